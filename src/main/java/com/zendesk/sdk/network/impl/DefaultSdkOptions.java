package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.SdkOptions;

import java.util.Arrays;
import java.util.List;

import okhttp3.ConnectionSpec;

/** The SDK options when the host app sets none: OkHttp's own default connection specs. */
class DefaultSdkOptions implements SdkOptions {

    @Override
    public ServiceOptions getServiceOptions() {
        return new ServiceOptions() {
            @Override
            public List<ConnectionSpec> getConnectionSpecs() {
                return Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
            }
        };
    }
}

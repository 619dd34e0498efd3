package com.zendesk.sdk.network;

import java.util.List;

import okhttp3.ConnectionSpec;

/** Options of the SDK set by the host app. */
public interface SdkOptions {

    ServiceOptions getServiceOptions();

    /** Options of the SDK's HTTP client. */
    interface ServiceOptions {

        /** The TLS (and cleartext) specs that the client may connect with. */
        List<ConnectionSpec> getConnectionSpecs();
    }
}

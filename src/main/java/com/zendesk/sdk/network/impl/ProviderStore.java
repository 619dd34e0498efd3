/*
 * Immutable holder for five providers. The constructor fixes them once in final fields, and each
 * accessor returns the same instance on every call, so all callers share one provider of each
 * kind.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.PushRegistrationProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.network.UploadProvider;

/** The SDK's providers, as {@link ZendeskConfig#provider()} hands them out. Null in the stub state. */
public class ProviderStore {

    private final SdkSettingsProvider sdkSettingsProvider;
    private final PushRegistrationProvider pushRegistrationProvider;
    private final UploadProvider uploadProvider;
    private final BlipsProvider blipsProvider;
    private final RequestProvider requestProvider;

    /**
     * Arguments are stored as given with no null checks, so an accessor returns exactly what was
     * passed.
     */
    ProviderStore(SdkSettingsProvider sdkSettingsProvider, PushRegistrationProvider pushRegistrationProvider,
                  UploadProvider uploadProvider, BlipsProvider blipsProvider, RequestProvider requestProvider) {
        this.sdkSettingsProvider = sdkSettingsProvider;
        this.pushRegistrationProvider = pushRegistrationProvider;
        this.uploadProvider = uploadProvider;
        this.blipsProvider = blipsProvider;
        this.requestProvider = requestProvider;
    }

    public SdkSettingsProvider sdkSettingsProvider() {
        return sdkSettingsProvider;
    }

    public PushRegistrationProvider pushRegistrationProvider() {
        return pushRegistrationProvider;
    }

    public UploadProvider uploadProvider() {
        return uploadProvider;
    }

    /**
     * Unlike the other four, this provider is exposed as the package's concrete class rather than
     * an interface type.
     */
    public BlipsProvider blipsProvider() {
        return blipsProvider;
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}

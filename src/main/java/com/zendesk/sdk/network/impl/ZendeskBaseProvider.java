/*
 * Resolves the SdkConfiguration, mobile settings plus an access token, that the push and request
 * providers fetch before each call. configureSdk takes settings from storage or else fetches them.
 * configureIdentity then checks the stored identity against the settings' authentication type. It
 * either reuses the stored token or asks the access provider for one. Each failure ends in the
 * caller's onError, and a null callback is tolerated at every step.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.AuthenticationType;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.sdk.network.AccessProvider;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.SdkSettingsStorage;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

/**
 * Settings come from storage, or from the server when none are stored. The stored identity must
 * be of the kind that the settings expect; its token comes from storage, or from the server when
 * none is stored.
 */
class ZendeskBaseProvider implements BaseProvider {

    private static final String LOG_TAG = "ZendeskBaseProvider";

    private final AccessProvider accessProvider;
    private final SdkSettingsStorage sdkSettingsStorage;
    private final IdentityStorage identityStorage;
    private final SdkSettingsProvider sdkSettingsProvider;

    ZendeskBaseProvider(AccessProvider accessProvider, SdkSettingsStorage sdkSettingsStorage,
                        IdentityStorage identityStorage, SdkSettingsProvider sdkSettingsProvider) {
        this.accessProvider = accessProvider;
        this.sdkSettingsStorage = sdkSettingsStorage;
        this.identityStorage = identityStorage;
        this.sdkSettingsProvider = sdkSettingsProvider;
    }

    @Override
    public void configureSdk(final ZendeskCallback<SdkConfiguration> callback) {
        SafeMobileSettings stored = sdkSettingsStorage.getStoredSettings();
        // A stored copy short-circuits the network fetch; settings come from the server only when
        // storage holds none.
        if (stored != null) {
            configureIdentity(stored, callback);
            return;
        }
        // A settings fetch error reaches the caller through the pass-through callback, and
        // configureIdentity never runs.
        sdkSettingsProvider.getSettings(new PassThroughErrorZendeskCallback<SafeMobileSettings>(callback) {
            @Override
            public void onSuccess(SafeMobileSettings settings) {
                configureIdentity(settings, callback);
            }
        });
    }

    private void configureIdentity(final SafeMobileSettings settings, final ZendeskCallback<SdkConfiguration> callback) {
        Identity identity = identityStorage.getIdentity();
        AuthenticationType expected = settings.getAuthenticationType();
        // Only two pairs pass: ANONYMOUS with an AnonymousIdentity, or JWT with a JwtIdentity; a
        // null identity or any other authentication type fails.
        boolean matches = (expected == AuthenticationType.ANONYMOUS && identity instanceof AnonymousIdentity)
                || (expected == AuthenticationType.JWT && identity instanceof JwtIdentity);
        if (!matches) {
            String message = new AuthenticationLoggerHelper(expected, identity).getLogMessage();
            Logger.e(LOG_TAG, message);
            if (callback != null) {
                callback.onError(new ErrorResponseAdapter(message));
            }
            return;
        }
        // A stored token is used as is; the access provider goes to the server only when storage
        // has none.
        AccessToken token = identityStorage.getStoredAccessToken();
        if (token != null) {
            if (callback != null) {
                callback.onSuccess(new SdkConfiguration(token, settings));
            }
            return;
        }
        // getAndStoreAuthToken writes the new token into identity storage, so the next
        // configureSdk takes the stored-token branch above.
        accessProvider.getAndStoreAuthToken(identity, new PassThroughErrorZendeskCallback<AccessToken>(callback) {
            @Override
            public void onSuccess(AccessToken result) {
                if (callback != null) {
                    callback.onSuccess(new SdkConfiguration(result, settings));
                }
            }
        });
    }
}

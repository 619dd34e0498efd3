/*
 * Registers and unregisters the device for push in two asynchronous steps. configureSdk first
 * yields the settings and bearer header, and then the push service call runs with that header. A
 * successful registration is written to push storage before the caller's callback runs, and a
 * successful unregistration clears push storage. An error from either step skips the rest and
 * reaches the caller's onError through the pass-through callbacks.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.push.PushRegistrationRequestWrapper;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.push.PushRegistrationResponseWrapper;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.PushRegistrationProvider;
import com.zendesk.sdk.storage.PushRegistrationResponseStorage;
import com.zendesk.service.ZendeskCallback;

import java.util.Locale;

/** Registers the device for push with the server as the current end user, and keeps the registration. */
class ZendeskPushRegistrationProvider implements PushRegistrationProvider {

    /**
     * Sent as the request's third field only by registerDeviceWithUAChannelId;
     * registerDeviceWithIdentifier sends null there.
     */
    private static final String UA_CHANNEL_ID = "urban_airship_channel_id";

    private final BaseProvider baseProvider;
    private final ZendeskPushRegistrationService pushService;
    private final PushRegistrationResponseStorage pushStorage;

    ZendeskPushRegistrationProvider(BaseProvider baseProvider, ZendeskPushRegistrationService pushService,
                                    PushRegistrationResponseStorage pushStorage) {
        this.baseProvider = baseProvider;
        this.pushService = pushService;
        this.pushStorage = pushStorage;
    }

    @Override
    public void registerDeviceWithIdentifier(String pushIdentifier, Locale locale, ZendeskCallback<PushRegistrationResponse> callback) {
        // The locale becomes the API's tag before sending: Locale.US gives "en-US", lowercased to
        // "en-us", and a language-only German locale gives "de".
        register(new PushRegistrationRequestWrapper(pushIdentifier, new ZendeskLocaleConverter().toZendeskLocaleString(locale), null), callback);
    }

    @Override
    public void registerDeviceWithUAChannelId(String pushIdentifier, Locale locale, ZendeskCallback<PushRegistrationResponse> callback) {
        register(new PushRegistrationRequestWrapper(pushIdentifier, new ZendeskLocaleConverter().toZendeskLocaleString(locale), UA_CHANNEL_ID), callback);
    }

    /**
     * Both public register methods end here; the request is built before configureSdk, so a failed
     * configuration sends nothing.
     */
    private void register(final PushRegistrationRequestWrapper request, final ZendeskCallback<PushRegistrationResponse> callback) {
        baseProvider.configureSdk(new PassThroughErrorZendeskCallback<SdkConfiguration>(callback) {
            @Override
            public void onSuccess(SdkConfiguration config) {
                pushService.registerDevice(config.getBearerAuthorizationHeader(), request,
                        new PassThroughErrorZendeskCallback<PushRegistrationResponseWrapper>(callback) {
                            @Override
                            public void onSuccess(PushRegistrationResponseWrapper result) {
                                // Storing first means the registration is already in storage when
                                // the caller's onSuccess runs.
                                pushStorage.storePushRegistrationResponse(result.getRegistrationResponse());
                                if (callback != null) {
                                    callback.onSuccess(result.getRegistrationResponse());
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void unregisterDevice(final String identifier, final ZendeskCallback<Void> callback) {
        baseProvider.configureSdk(new PassThroughErrorZendeskCallback<SdkConfiguration>(callback) {
            @Override
            public void onSuccess(SdkConfiguration config) {
                pushService.unregisterDevice(config.getBearerAuthorizationHeader(), identifier,
                        new PassThroughErrorZendeskCallback<Void>(callback) {
                            @Override
                            public void onSuccess(Void result) {
                                // This clears the whole push preferences file through
                                // PreferencesStorage.clearUserData, not only the registration key.
                                pushStorage.clearUserData();
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });
            }
        });
    }
}

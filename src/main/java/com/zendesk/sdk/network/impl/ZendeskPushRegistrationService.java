/*
 * Adapter over the push registration endpoints: each method passes the Authorization header value
 * and payload to the Retrofit service, enqueues the call and bridges the result to a
 * ZendeskCallback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.push.PushRegistrationRequestWrapper;
import com.zendesk.sdk.model.push.PushRegistrationResponseWrapper;
import com.zendesk.sdk.network.PushRegistrationService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

class ZendeskPushRegistrationService {

    private final PushRegistrationService pushService;

    ZendeskPushRegistrationService(PushRegistrationService pushService) {
        this.pushService = pushService;
    }

    /**
     * Callers pass the value from SdkConfiguration.getBearerAuthorizationHeader, obtained through
     * configureSdk just before.
     */
    void registerDevice(String header, PushRegistrationRequestWrapper request, ZendeskCallback<PushRegistrationResponseWrapper> callback) {
        pushService.registerDevice(header, request).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }

    void unregisterDevice(String header, String identifier, ZendeskCallback<Void> callback) {
        pushService.unregisterDevice(header, identifier).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }
}

package com.zendesk.sdk.network;

import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Locale;

/**
 * Every method returns void, so results arrive only through the callback. Callers must not assume
 * registration or unregistration has finished when the call returns. Identifier-based and Urban
 * Airship channel registration share the same response type, while unregistering reports Void.
 */
public interface PushRegistrationProvider {

    /**
     * Register client with Zendesk Module to receive push notifications
     *
     * @param pushIdentifier     the device identifier
     * @param locale             the locale to register the device with
     * @param callback          callback triggered with registration response
     */
    void registerDeviceWithIdentifier(String pushIdentifier,
                                      Locale locale,
                                      ZendeskCallback<PushRegistrationResponse> callback);

    /**
     * Register client with Zendesk Module to receive push notifications
     *
     * @param pushIdentifier     the Urban Airship channel id
     * @param locale             the locale to register the device with
     * @param callback          callback triggered with registration response
     */
    void registerDeviceWithUAChannelId(String pushIdentifier,
                                       Locale locale,
                                       ZendeskCallback<PushRegistrationResponse> callback);

    /**
     * Unregister client from receiving push notifications
     *
     * @param identifier the device identifier
     * @param callback the callback triggered with the response
     */
    void unregisterDevice(String identifier, ZendeskCallback<Void> callback);
}

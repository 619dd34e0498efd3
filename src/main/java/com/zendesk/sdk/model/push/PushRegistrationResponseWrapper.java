package com.zendesk.sdk.model.push;

/** The answer to a push registration: {"push_notification_device": ...}. */
public class PushRegistrationResponseWrapper {

    private PushRegistrationResponse pushNotificationDevice;

    public PushRegistrationResponse getRegistrationResponse() {
        return pushNotificationDevice;
    }
}

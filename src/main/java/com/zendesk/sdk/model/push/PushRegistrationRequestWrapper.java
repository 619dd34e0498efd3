package com.zendesk.sdk.model.push;

/**
 * The body of a push registration: {"push_notification_device": {"identifier", "locale",
 * "token_type"}}; the token type is "urban_airship_channel_id" for an Urban Airship channel and
 * absent for a plain device token.
 */
public class PushRegistrationRequestWrapper {

    private final Device pushNotificationDevice;

    public PushRegistrationRequestWrapper(String identifier, String locale, String tokenType) {
        this.pushNotificationDevice = new Device(identifier, locale, tokenType);
    }

    private static class Device {
        private final String identifier;
        private final String locale;
        private final String tokenType;

        Device(String identifier, String locale, String tokenType) {
            this.identifier = identifier;
            this.locale = locale;
            this.tokenType = tokenType;
        }
    }
}

package com.zendesk.sdk.model.push;

/** A device registered for push, as the server keeps it. */
public class PushRegistrationResponse {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}

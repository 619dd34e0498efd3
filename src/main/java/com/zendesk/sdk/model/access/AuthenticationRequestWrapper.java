package com.zendesk.sdk.model.access;

/** The body of a token request: {"user": identity}. */
public class AuthenticationRequestWrapper {

    private final Identity user;

    public AuthenticationRequestWrapper(Identity user) {
        this.user = user;
    }
}

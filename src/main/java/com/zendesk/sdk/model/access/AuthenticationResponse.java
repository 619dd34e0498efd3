package com.zendesk.sdk.model.access;

/** The answer to a token request: {"authentication": access token}. */
public class AuthenticationResponse {

    private AccessToken authentication;

    public AccessToken getAuthentication() {
        return authentication;
    }
}

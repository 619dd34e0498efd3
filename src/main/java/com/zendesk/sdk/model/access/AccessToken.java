package com.zendesk.sdk.model.access;

/** The access token that the server gave an identity, with the server's id of that user. */
public class AccessToken {

    private String accessToken;
    private Long userId;

    public String getAccessToken() {
        return accessToken;
    }

    public Long getUserId() {
        return userId;
    }
}

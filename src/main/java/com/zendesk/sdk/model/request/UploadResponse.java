package com.zendesk.sdk.model.request;

/** An uploaded file: the token that a request refers to it by. */
public class UploadResponse {

    private String token;

    public String getToken() {
        return token;
    }
}

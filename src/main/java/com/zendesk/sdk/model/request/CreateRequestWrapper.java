package com.zendesk.sdk.model.request;

/** The body of a new request, and the server's answer: {"request": ...}. */
public class CreateRequestWrapper {

    private final CreateRequest request;

    public CreateRequestWrapper(CreateRequest request) {
        this.request = request;
    }

    public CreateRequest getRequest() {
        return request;
    }
}

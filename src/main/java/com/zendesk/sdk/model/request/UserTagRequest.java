package com.zendesk.sdk.model.request;

import java.util.List;

/** Tags to add to the end user: {"tags": [...]}. */
public class UserTagRequest {

    private final List<String> tags;

    public UserTagRequest(List<String> tags) {
        this.tags = tags;
    }
}

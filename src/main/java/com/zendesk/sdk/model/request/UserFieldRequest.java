package com.zendesk.sdk.model.request;

import java.util.Collections;
import java.util.Map;

/** Values of the end user's fields, by field key: {"user": {"user_fields": {...}}}. */
public class UserFieldRequest {

    private final Map<String, Map<String, String>> user;

    public UserFieldRequest(Map<String, String> userFields) {
        this.user = Collections.singletonMap("user_fields", userFields);
    }
}

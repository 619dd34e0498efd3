package com.zendesk.sdk.model.request;

import java.io.Serializable;

/** A value for a custom ticket field, put on the tickets that the SDK creates. */
public class CustomField implements Serializable {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }
}

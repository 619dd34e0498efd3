package com.zendesk.sdk.model.settings;

import java.util.List;
import java.io.Serializable;

/** Settings of the contact form: the tags put on each request. */
public class ContactUsSettings implements Serializable {

    private List<String> tags;

    public List<String> getTags() {
        return tags;
    }
}

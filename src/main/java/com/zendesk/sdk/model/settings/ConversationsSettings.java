package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Whether end users can see their requests (conversations). */
public class ConversationsSettings implements Serializable {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}

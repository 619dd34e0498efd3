package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Whether end users may attach files, and up to which size in bytes. */
public class AttachmentSettings implements Serializable {

    private boolean enabled;
    private long maxAttachmentSize;

    public boolean isEnabled() {
        return enabled;
    }

    public long getMaxAttachmentSize() {
        return maxAttachmentSize;
    }
}

package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Account part of the mobile settings. */
public class AccountSettings implements Serializable {

    private AttachmentSettings attachments;

    public AttachmentSettings getAttachmentSettings() {
        return attachments;
    }
}

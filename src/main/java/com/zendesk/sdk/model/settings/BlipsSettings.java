package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Settings of the blips (usage events) that the SDK sends. */
public class BlipsSettings implements Serializable {

    private BlipsPermissions permissions;

    public BlipsPermissions getBlipsPermissions() {
        return permissions;
    }
}

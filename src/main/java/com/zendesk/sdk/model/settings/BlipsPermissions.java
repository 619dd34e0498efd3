package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Which blips the account allows. */
public class BlipsPermissions implements Serializable {

    private boolean pathfinder;

    public boolean isPathfinder() {
        return pathfinder;
    }
}

package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Whether Help Center is on, and in which locale. */
public class HelpCenterSettings implements Serializable {

    private boolean enabled;
    private String locale;

    public boolean isEnabled() {
        return enabled;
    }

    public String getLocale() {
        return locale;
    }
}

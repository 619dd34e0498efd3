package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.model.settings.SafeMobileSettings;

/** The account's mobile settings as last fetched from the server. */
public class SdkSettingsStorage extends PreferencesStorage {

    private static final String SETTINGS = "settings";

    SdkSettingsStorage(Context context, Gson gson) {
        super(context, gson, "zendesk-sdk-settings");
    }

    /** The stored settings, or null when none were fetched. */
    public SafeMobileSettings getStoredSettings() {
        MobileSettings settings = read(SETTINGS, MobileSettings.class);
        return settings == null ? null : new SafeMobileSettings(settings);
    }

    public void setStoredSettings(SafeMobileSettings settings) {
        write(SETTINGS, settings.getMobileSettings());
    }

    public void deleteStoredSettings() {
        clearUserData();
    }
}

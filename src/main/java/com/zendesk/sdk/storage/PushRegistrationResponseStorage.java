/*
 * Keeps one push registration as JSON under a single key in the preferences file. Storing replaces
 * the previous registration, and storing null removes it. Reads give null before init or when
 * nothing is stored.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.zendesk.sdk.model.push.PushRegistrationResponse;

/** The device's current push registration. */
public class PushRegistrationResponseStorage extends PreferencesStorage {

    private static final String REGISTRATION = "registration";

    PushRegistrationResponseStorage(Context context, Gson gson) {
        super(context, gson, "zendesk-push");
    }

    public PushRegistrationResponse getPushRegistrationResponse() {
        return read(REGISTRATION, PushRegistrationResponse.class);
    }

    public void storePushRegistrationResponse(PushRegistrationResponse response) {
        write(REGISTRATION, response);
    }
}

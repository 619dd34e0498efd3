package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

/** The end user's support requests known on this device. */
public class RequestStorage extends PreferencesStorage {

    RequestStorage(Context context, Gson gson) {
        super(context, gson, "zendesk-requests");
    }
}

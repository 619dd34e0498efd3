package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * A user storage kept as JSON values in a private shared-preferences file. Without a context (the
 * SDK's stub state before init) it keeps nothing and reads nothing.
 */
abstract class PreferencesStorage implements UserStorage {

    private final SharedPreferences preferences;
    private final Gson gson;

    PreferencesStorage(Context context, Gson gson, String name) {
        this.preferences = context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.gson = gson;
    }

    <T> T read(String key, Class<T> type) {
        String json = preferences == null ? null : preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    void write(String key, Object value) {
        if (preferences != null) {
            preferences.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
        }
    }

    @Override
    public void clearUserData() {
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }
}

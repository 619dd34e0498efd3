package com.amazon.whisperlink.port;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identifiers of the local device.
 */
public class DeviceIds {
    private static final String PREFS = "whisperlink_device_ids";
    private static final String KEY_UUID = "device_app_uuid";

    /**
     * An id of this device for this application: made once at random and kept in the
     * application's preferences.
     */
    public static synchronized String getDevicePlusAppId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }
}

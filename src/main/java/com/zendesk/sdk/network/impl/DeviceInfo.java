package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Build;

/** The device that the SDK runs on. */
class DeviceInfo {

    private final String model;
    private final int apiVersion;

    DeviceInfo(Context context) {
        this.model = Build.MODEL;
        this.apiVersion = Build.VERSION.SDK_INT;
    }
}

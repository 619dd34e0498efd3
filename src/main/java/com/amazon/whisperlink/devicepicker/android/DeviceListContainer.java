package com.amazon.whisperlink.devicepicker.android;

import android.view.View;

/**
 * What shows the device list (the picker's dialog): its anchor view, told when the list changes
 * and asked to close.
 */
public interface DeviceListContainer {
    View getView();

    void onDeviceListChanged();

    void dismissDialog();
}

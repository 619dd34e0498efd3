/*
 * Callbacks through which the device picker reports selections, dialog closing and whether any
 * device is available, each with the picker's view.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.view.View;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * The application's listener of the device picker.
 */
public interface DeviceListListener {
    void onDeviceSelected(View view, Device device, String serviceId);

    void onDeviceUnselected(View view, Device device, String serviceId);

    void onDeviceDialogClose(View view, List<Device> devices, List<String> serviceIds);

    void onDeviceAvailabilityChanged(View view, boolean available);
}

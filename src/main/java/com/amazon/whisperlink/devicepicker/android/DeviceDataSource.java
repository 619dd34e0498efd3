package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

import java.util.List;

/**
 * A source of devices for the device picker; observers hear of devices added and removed.
 */
public interface DeviceDataSource {
    List<Device> getDevices();

    void addObserver(DeviceDataSourceObserver observer);

    void removeObserver(DeviceDataSourceObserver observer);
}

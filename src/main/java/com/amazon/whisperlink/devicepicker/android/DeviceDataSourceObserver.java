package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * Told of the changes of a {@link DeviceDataSource}.
 */
public interface DeviceDataSourceObserver {
    void deviceAdded(DeviceDataSource deviceDataSource, Device device);

    void deviceRemoved(DeviceDataSource deviceDataSource, Device device);

    void update(DeviceDataSource deviceDataSource);
}

package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * An application's filter of the devices the picker lists.
 */
public interface DeviceListFilter {
    boolean isApplicable(Device device);
}

package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Device;

/**
 * This class allows for us to have our own equals() functionality. It tests equality of 2 Devices based on UUID.
 * 
 */
public final class DeviceModel extends Device {
    private Device device;

    public DeviceModel(Device device) {
        // Equality and hashing use only the UUID, so two models of one device with different
        // fields are equal.
        super(device);
        this.device = device;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DeviceModel)) {
            return false;
        }

        DeviceModel deviceModel = (DeviceModel) obj;

        // Both devices must have a non-null UUID, or this throws.
        return device.getUuid().equals(deviceModel.getDevice().getUuid());
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public int hashCode() {
        return device.getUuid().hashCode();
    }
}

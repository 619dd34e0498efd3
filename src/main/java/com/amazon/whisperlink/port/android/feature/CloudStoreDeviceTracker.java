/*
 * Declares a device tracker for a cloud store that records each device's status with a
 * timestamp-like long, serves cached data, clears its local cache, and offers a forced update
 * returning a Future alongside a setter for a Callable<Boolean> update function.
 */
package com.amazon.whisperlink.port.android.feature;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * @hide
 */
public interface CloudStoreDeviceTracker {
    /**
     * Status passed to updateDeviceInfo for a device.
     */
    public static enum DeviceStatus {
        ONLINE,
        OFFLINE,
        IDLE
    }

    String getDataForCloudCache();

    String getValidCachedDataFor(String str);

    void updateDeviceInfo(String str, String str2, DeviceStatus deviceStatus, long j);

    Future<Boolean> forceUpdate();

    void clearLocalCache();

    void setForceUpdateFunction(Callable<Boolean> callable);
}

/*
 * Notified when the device goes to sleep and wakes up.
 */
package com.amazon.whisperlink.platform.listener;

public interface DeviceStateListener extends EventListener {
    void onSleep();

    void onWakeUp();
}

/*
 * Notified after the platform has started and when it begins stopping.
 */
package com.amazon.whisperlink.platform.listener;

public interface PlatformStateListener extends EventListener {
    void onStarted();

    void onStopping();
}

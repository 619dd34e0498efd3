/*
 * Notified when the system clock or time zone changes.
 */
package com.amazon.whisperlink.platform.listener;

public interface TimeChangeEventListener extends EventListener {
    void handleSystemTimeChange();
}

package com.amazon.whisperlink.platform.listener;

/**
 * A listener of platform events, registered with {@code PlatformManager.registerListener}.
 */
public interface EventListener {
}

package com.amazon.whisperlink.platform;

/**
 * The host environment a {@link WPPlatform} is initialized with (on Android, {@link AndroidPlatformContext}).
 */
public interface PlatformContext {
}

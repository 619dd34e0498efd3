package com.amazon.whisperlink.platform;

/**
 * An optional capability of the platform, looked up by its class through
 * {@code PlatformManager.getFeature(Class)}.
 */
public interface PlatformFeature {
}

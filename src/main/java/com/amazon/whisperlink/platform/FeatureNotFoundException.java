package com.amazon.whisperlink.platform;

/**
 * Thrown when a platform feature that the platform does not support is requested.
 */
public class FeatureNotFoundException extends RuntimeException {
    public FeatureNotFoundException() {
        super("Feature not supported by this platform");
    }
}

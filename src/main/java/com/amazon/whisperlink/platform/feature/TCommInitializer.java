package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Marks the feature that sets up the device's communication (account) data.
 */
public interface TCommInitializer extends PlatformFeature {
}

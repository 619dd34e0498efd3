package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Decides whether an application package may use the services reserved to the platform maker's applications.
 */
public interface AmazonAccessLevel extends PlatformFeature {
    boolean isAmazonApplication(String packageName);
}

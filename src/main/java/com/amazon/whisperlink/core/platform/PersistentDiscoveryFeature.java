package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Gives the discovery store the persistent cache of service lists by hash.
 */
public interface PersistentDiscoveryFeature extends PlatformFeature {
    HashServicesProvider getHashServicesProvider();
}

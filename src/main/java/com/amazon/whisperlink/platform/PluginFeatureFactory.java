package com.amazon.whisperlink.platform;

import java.util.Map;

/**
 * A plugin factory that adds its platform features to the given map.
 */
public interface PluginFeatureFactory {
    void createFeatures(Map<Class<? extends PlatformFeature>, PlatformFeature> features);
}

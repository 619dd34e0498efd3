package com.amazon.whisperlink.platform.plugin;

import android.content.Context;

import java.util.Map;

/**
 * The entry class of a plugin: returns the plugin's factories keyed by the factory type they implement.
 */
public interface PlugInConfiguration {
    Map<Class<?>, Object> initPlugin(Context context);
}

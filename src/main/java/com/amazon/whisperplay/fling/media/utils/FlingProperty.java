package com.amazon.whisperplay.fling.media.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties of the fling clients seen by this receiver (the controller's manufacturer, model, OS
 * and SDK version), kept for the life of the process.
 */
public final class FlingProperty {
    private static final Map<String, String> sProperties = new ConcurrentHashMap<String, String>();

    private FlingProperty() {
    }

    public static void setProperty(String key, String value) {
        sProperties.put(key, value);
    }
}

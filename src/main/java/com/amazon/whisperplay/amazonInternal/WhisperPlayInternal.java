/*
 * Passes a property map directly to setProperties on the shared WhisperPlayImpl instance.
 */
package com.amazon.whisperplay.amazonInternal;

import com.amazon.whisperlink.platform.WhisperPlayImpl;

import java.util.Map;

public class WhisperPlayInternal {
    
    public static void setProperties(Map<String, String> properties) {
        WhisperPlayImpl.getInstance().setProperties(properties);
    }
}

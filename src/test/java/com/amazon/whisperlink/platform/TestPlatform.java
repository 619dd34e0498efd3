package com.amazon.whisperlink.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Test helper: the one platform of the test JVM, on this machine's loopback and without mDNS. */
public final class TestPlatform {
    private TestPlatform() {
    }

    /**
     * Initializes the platform through its own initializer (once per JVM) and points the inet
     * channel at loopback; mDNS stays off unless a test turns it on.
     */
    public static synchronized void presetLoopbackSettings(Context context) {
        if (PlatformManager.getPlatformManager() == null) {
            PlatformManager.initialize(new AndroidPlatformContext(context));
        }
        Map<String, String> settings = new HashMap<>();
        settings.put("wlink.inet.address", "127.0.0.1");
        settings.put("wlink.mdns.explorer.enabled", "false");
        PlatformManager.getPlatformManager().getRemoteSettingsMonitor()
                .presetLocalValues(RemoteSettingsMonitor.Namespace.AppLocal, settings);
    }
}

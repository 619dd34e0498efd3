package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the one platform of the test JVM, made by the platform's own initializer with the
 * local settings a device would ship in assets/whisperplay/settings.xml: the inet channel on this
 * machine's loopback, and the mDNS explorer there too.
 */
public final class TestPlatform {
    private TestPlatform() {
    }

    public static synchronized void presetLoopbackSettings(Context context) {
        if (PlatformManager.getPlatformManager() != null) {
            return;
        }
        PlatformCoreManager.initialize(new PlatformInitializerImpl(new AndroidPlatformContext(context)) {
            @Override
            public void loadLocalSettings() {
                super.loadLocalSettings();
                Map<String, String> settings = new HashMap<>();
                settings.put("wlink.inet.address", "127.0.0.1");
                settings.put("wlink.mdns.explorer.enabled", "true");
                getRemoteSettingsMonitor().presetLocalValues(RemoteSettingsMonitor.Namespace.AppLocal, settings);
            }
        });
    }
}

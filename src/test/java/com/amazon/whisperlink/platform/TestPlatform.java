package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** Binds the platform as an application does and waits for it; unbind the listener returned. */
    public static WhisperLinkPlatformListener bind(Context context) throws InterruptedException {
        presetLoopbackSettings(context);
        final CountDownLatch connected = new CountDownLatch(1);
        WhisperLinkPlatformListener listener = new WhisperLinkPlatformListener() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnectFailed(int errorCode) {
            }

            @Override
            public void onDisconnectFailed(int errorCode) {
            }
        };
        WhisperLinkPlatform.bind(context, listener);
        if (!connected.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("platform did not start");
        }
        return listener;
    }
}

package com.amazon.whisperlink.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import unnamed.ServiceClient;
import unnamed.TServiceClientFactory;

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
        awaitDeviceManager();
        return listener;
    }

    /**
     * Waits until the device manager, which peers reach over inet, takes connections: the platform
     * reports that it is up once its servers' listeners are queued on their pools.
     */
    public static void awaitDeviceManager() throws InterruptedException {
        awaitListening(new DeviceCallback(WhisperLinkUtil.getLocalDevice(false),
                WhisperLinkUtil.getDeviceManagerServiceDescription()), new DeviceManager.Client.Factory());
    }

    /**
     * Another device on this machine's loopback, for jobs that need a peer: it is announced over
     * mDNS (on the Wi-Fi network the platform is told of) with this platform's inet route, so the
     * explorer finds it and gets its services from this platform's device manager. Returns once
     * the registrar knows it; close the JmDNS returned to take it away.
     */
    public static JmDNS announcePeer(String uuid) throws Exception {
        Context platformContext = PlatformManager.getPlatformManager()
                .getFeature(AndroidApplicationContext.class).getAndroidContext();
        ConnectivityManager cm = (ConnectivityManager) platformContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        PlatformManager.getPlatformManager().onNetworkConnected("inet");

        Route inet = new Route(WhisperLinkUtil.getLocalDevice(true).getRoutes().get("inet"));
        Device peer = new Device("Living room", uuid, 0);
        peer.setRoutes(Collections.singletonMap("inet", inet));
        Map<String, String> txt = AndroidMdnsUtil.compileAvahiTxtRecordPairs("tcp", null, peer,
                WhisperLinkUtil.getDeviceManagerServiceDescription());
        txt.values().removeAll(Collections.singleton(null));
        JmDNS other = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        other.registerService(ServiceInfo.create("_amzn-wplay._tcp.local.",
                AndroidMdnsUtil.compileAvahiServiceName("amzn.dmgr", uuid, "hash" + uuid.hashCode(), 1),
                inet.getUnsecurePort(), 0, 0, txt));
        for (int i = 0; i < 300 && WhisperLinkUtil.getDevice(uuid) == null; i++) {
            Thread.sleep(100);
        }
        if (WhisperLinkUtil.getDevice(uuid) == null) {
            other.close();
            throw new AssertionError("peer not found");
        }
        return other;
    }

    /**
     * Waits until the callback's server takes connections: WPServer.start() starts its listeners
     * on its pool, and a notice sent before they listen is lost.
     */
    public static <T extends ServiceClient> void awaitListening(DeviceCallback callback,
            TServiceClientFactory<T> factory) throws InterruptedException {
        for (int tries = 0; ; tries++) {
            Connection<Object, T> connection = new Connection<>(callback, factory);
            try {
                connection.connect();
                return;
            } catch (Exception e) {
                if (tries == 80) {
                    throw new AssertionError("callback not listening", e);
                }
                Thread.sleep(250);
            } finally {
                connection.close();
            }
        }
    }

    /** Adds an external channel to the running platform, as a plug-in's channel factory would. */
    public static void addExternalChannel(com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory channel) {
        PlatformManager.getPlatformManager().mExternalChannels.put(channel.getCommunicationChannelId(), channel);
    }
}

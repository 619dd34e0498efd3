package com.amazon.whisperlink.core.android.explorers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.platform.WhisperPlayImpl;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.LifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Another device announces itself over mDNS on this machine's loopback; the platform's mDNS
 * explorer finds it, exchanges services with it over the inet channel and the registrar knows it;
 * the other device sees this one advertised in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class JmdnsExplorerTest {

    @Test
    public void deviceAnnouncedOverMdnsIsDiscovered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestPlatform.presetLoopbackSettings(context);
        final CountDownLatch ready = new CountDownLatch(1);
        WhisperPlayImpl.getInstance().addListener(context, new LifecycleListener() {
            @Override
            public void onReady() {
                ready.countDown();
            }
        });
        ready.await(20, TimeUnit.SECONDS);

        // The device joins a Wi-Fi network, which the platform's network listener reports as the
        // inet network connecting; the explorer starts on it. (The platform, and so the context
        // whose network it checks, outlives the test's application.)
        Context platformContext = PlatformManager.getPlatformManager()
                .getFeature(AndroidApplicationContext.class).getAndroidContext();
        ConnectivityManager cm = (ConnectivityManager) platformContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        PlatformManager.getPlatformManager().onNetworkConnected("inet");

        // The other device: its device manager record, reachable on this machine's inet port.
        Route inet = new Route(WhisperLinkUtil.getLocalDevice(true).getRoutes().get("inet"));
        // A fresh uuid, so that another run on this machine's loopback is not taken for this device.
        Device peer = new Device("Living room", java.util.UUID.randomUUID().toString().replace("-", ""), 0);
        peer.setRoutes(Collections.singletonMap("inet", inet));
        Map<String, String> txt = AndroidMdnsUtil.compileAvahiTxtRecordPairs("tcp", null, peer,
                WhisperLinkUtil.getDeviceManagerServiceDescription());
        txt.values().removeAll(Collections.singleton(null));
        JmDNS other = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        try {
            other.registerService(ServiceInfo.create("_amzn-wplay._tcp.local.",
                    AndroidMdnsUtil.compileAvahiServiceName("amzn.dmgr", peer.getUuid(), "peerhash", 1),
                    inet.getUnsecurePort(), 0, 0, txt));

            Device found = null;
            for (int i = 0; i < 300 && found == null; i++) {
                Thread.sleep(100);
                found = WhisperLinkUtil.getDevice(peer.getUuid());
            }
            assertNotNull(found);
            assertEquals("127.0.0.1", found.getRoutes().get("inet").getIpv4());
            assertEquals(inet.getUnsecurePort(), found.getRoutes().get("inet").getUnsecurePort());

            // The other way round: this device advertises its device manager, which the other finds.
            String local = WhisperLinkUtil.getLocalDeviceUUID();
            ServiceInfo advertised = null;
            for (int i = 0; i < 100 && advertised == null; i++) {
                for (ServiceInfo info : other.list("_amzn-wplay._tcp.local.", 100)) {
                    advertised = info.getName().contains(local) ? info : advertised;
                }
            }
            assertNotNull(advertised);
            assertEquals(inet.getUnsecurePort(), advertised.getPort());

            // A device whose first resolve comes without its TXT record: the later one that has it
            // gives its friendly name, type, account hint and version.
            Device late = new Device("Kitchen", java.util.UUID.randomUUID().toString().replace("-", ""), 5);
            late.setAccountHint("hint");
            late.setExtProtocolVersion(2);
            late.setRoutes(Collections.singletonMap("inet", inet));
            Map<String, String> lateTxt = AndroidMdnsUtil.compileAvahiTxtRecordPairs("tcp", null, late,
                    WhisperLinkUtil.getDeviceManagerServiceDescription());
            lateTxt.values().removeAll(Collections.singleton(null));
            ServiceInfo bare = ServiceInfo.create("_amzn-wplay._tcp.local.",
                    AndroidMdnsUtil.compileAvahiServiceName("amzn.dmgr", late.getUuid(), "latehash", 1),
                    inet.getUnsecurePort(), 0, 0, Collections.<String, String>emptyMap());
            other.registerService(bare);
            for (int i = 0; i < 50 && WhisperLinkUtil.getDevice(late.getUuid()) == null; i++) {
                Thread.sleep(100);
            }
            bare.setText(lateTxt);
            found = null;
            for (int i = 0; i < 300 && (found == null || found.getFriendlyName() == null); i++) {
                Thread.sleep(100);
                found = WhisperLinkUtil.getDevice(late.getUuid());
            }
            assertNotNull(found);
            assertEquals("Kitchen", found.getFriendlyName());
            assertEquals(5, found.getDeviceType());
            assertEquals("hint", found.getAccountHint());
            assertEquals(2, found.getExtProtocolVersion());

            // A service reported lost on a device the store does not hold (never found, or purged)
            // changes nothing and is not passed on.
            PlatformCoreManager platform = PlatformCoreManager.getPlatformManager();
            Device unknown = new Device("Gone", java.util.UUID.randomUUID().toString().replace("-", ""), 0);
            platform.getRegistrar().getDiscoveryManager().serviceLost(platform.getExplorers().iterator().next(),
                    WhisperLinkUtil.getDeviceManagerServiceDescription(), unknown);
            assertNull(WhisperLinkUtil.getDevice(unknown.getUuid()));
        } finally {
            other.close();
        }
    }
}

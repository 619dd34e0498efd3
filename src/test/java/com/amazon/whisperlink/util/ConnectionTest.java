package com.amazon.whisperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.platform.WhisperPlayImpl;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperplay.LifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A connection to a service by its description on another device, reached over the inet channel
 * (TCP with the WhisperLink handshake), here this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** The local device as a peer sees it: another uuid, only its inet route. */
    private static Device remoteView() throws Exception {
        TestPlatform.presetLoopbackSettings(RuntimeEnvironment.getApplication());
        final CountDownLatch ready = new CountDownLatch(1);
        WhisperPlayImpl.getInstance().addListener(RuntimeEnvironment.getApplication(), new LifecycleListener() {
            @Override
            public void onReady() {
                ready.countDown();
            }
        });
        assertTrue(ready.await(20, TimeUnit.SECONDS));
        TestPlatform.awaitDeviceManager();
        Device local = WhisperLinkUtil.getLocalDevice(true);
        Device remote = new Device(local);
        remote.setUuid("peer-" + local.getUuid());
        Map<String, Route> routes = new HashMap<>();
        routes.put("inet", local.getRoutes().get("inet"));
        remote.setRoutes(routes);
        return remote;
    }

    @Test
    public void generatedClientCallsAServiceOverInet() throws Exception {
        Device remote = remoteView();
        // Each wire format advertised to peers (bp, cp, jp) carries the call: the client names it in
        // the handshake and the server reads the call with it.
        for (String protocol : WhisperLinkUtil.supportedProtocolsCSV().split(",")) {
            Connection<DeviceManager.Iface, DeviceManager.Client> connection = new Connection<>(remote,
                    WhisperLinkUtil.getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory());
            try {
                DeviceManager.Iface deviceManager = connection.connect("inet", protocol, 0);
                assertEquals("inet", connection.getChannel());
                assertEquals(protocol,
                        WhisperLinkUtil.convertProtocolToString(connection.getWhisperLinkTransport().getClientProtocol()));
                assertEquals(WhisperLinkUtil.getLocalDeviceUUID(), deviceManager.getFullDeviceInfo().getUuid());
            } finally {
                connection.close();
            }
        }
    }
}

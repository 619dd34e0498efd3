/*
 * Runs the fling SDK end to end on loopback. It waits for the SDK lifecycle to report ready, hosts
 * a Greeter service, and waits until that service's port accepts connections. It then finds the
 * service through a discovery listener and calls it. Next it announces a second device over mDNS,
 * drains discovery batches until one carries that device's uuid, and calls it as well. Finally it
 * stops the service and polls the registrar until no device offers it. Every step shares one SDK
 * singleton and one discovery queue, so each assertion relies on the steps before it.
 */
package com.amazon.whisperlink.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperplay.LifecycleListener;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.discovery.Filter;
import com.amazon.whisperplay.hosting.ServiceDescription;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;

/**
 * The fling SDK's lifecycle, hosting and discovery: a service hosted here is found, called and
 * stopped. The README names this test as the SDK's example.
 */
@RunWith(RobolectricTestRunner.class)
public class WhisperPlayHostingTest {

    public interface Greeter {
        /**
         * Field id 1 gives greet its identity on the wire. The same interface is used both to host
         * the service and to build its clients.
         */
        @TFunctionMetadata(ids = {1})
        String greet(String name);
    }

    public static class GreeterImpl implements Greeter {
        @Override
        public String greet(String name) {
            // The reply echoes the argument, so each call can check which name reached the
            // service: greet("tv") gives "hello tv".
            return "hello " + name;
        }
    }

    @Test
    public void hostedServiceIsDiscoveredAndCalled() throws Exception {
        // The loopback settings go in before the SDK starts, so the device advertises and connects
        // on the local address.
        TestPlatform.presetLoopbackSettings(RuntimeEnvironment.getApplication());
        final CountDownLatch ready = new CountDownLatch(1);
        WhisperPlayImpl sdk = WhisperPlayImpl.getInstance();
        sdk.addListener(RuntimeEnvironment.getApplication(), new LifecycleListener() {
            @Override
            public void onReady() {
                ready.countDown();
            }
        });
        // If the ready callback does not come within 20 seconds, the test fails before anything is
        // hosted.
        assertTrue(ready.await(20, TimeUnit.SECONDS));

        ServiceEndpoint hosted = sdk.hosting().startService(new ServiceDescription.Builder()
                .setServiceIdentifier("test.greeter").setIsAdvertised(true).build(), Greeter.class, new GreeterImpl());
        assertEquals("test.greeter", hosted.getServiceId());
        // Only a connection is opened, so any generated client will do.
        TestPlatform.awaitListening(new DeviceCallback(WhisperLinkUtil.getLocalDevice(false),
                new Description("test.greeter", null, 0, 0, 0, (short) 0)), new DeviceManager.Client.Factory());

        // Discovery calls arrive on another thread. The queue hands each non-empty batch to the
        // test thread in order, and empty batches are dropped, so a successful poll never yields
        // an empty list.
        final BlockingQueue<List<ServiceEndpoint>> found = new LinkedBlockingQueue<>();
        sdk.discovery().addListener(new DiscoveryManager.DiscoveryListener() {
            @Override
            public void servicesAvailable(List<ServiceEndpoint> endpoints) {
                if (!endpoints.isEmpty()) {
                    found.add(endpoints);
                }
            }

            @Override
            public void refreshComplete() {
            }
        }, Filter.createFilter("test.greeter"));
        List<ServiceEndpoint> endpoints = found.poll(20, TimeUnit.SECONDS);
        // At this point only the local device offers the service, so the first batch holds exactly
        // one endpoint.
        assertEquals(1, endpoints.size());
        ServiceEndpoint endpoint = endpoints.get(0);
        assertEquals("test.greeter", endpoint.getServiceId());

        // The client built from the discovered endpoint reaches the hosted GreeterImpl, whose
        // reply carries the argument.
        assertEquals("hello tv", endpoint.createClient(Greeter.class).greet("tv"));

        // The service found on another device (this platform, announced over mDNS) is called over inet.
        String peerUuid = "00000000000000000000000000000e11";
        JmDNS peer = TestPlatform.announcePeer(peerUuid);
        try {
            ServiceEndpoint remote = null;
            // Batches keep arriving as devices change. The loop drains them until one holds the
            // announced peer, and the ternary replaces remote only on a match, so a match already
            // seen is kept.
            while (remote == null) {
                for (ServiceEndpoint e : found.poll(20, TimeUnit.SECONDS)) {
                    remote = peerUuid.equals(((ServiceEndpointImpl) e).getUuid()) ? e : remote;
                }
            }
            assertEquals("hello phone", remote.createClient(Greeter.class).greet("phone"));
        } finally {
            // The peer's mDNS announcer is closed even if the call fails, so it does not outlive
            // the test.
            peer.close();
        }

        // A stopped service leaves the registrar's records of the device.
        sdk.hosting().stopService(endpoint);
        RegistrarService registrar = PlatformCoreManager.getPlatformManager().getRegistrar();
        // Removal happens asynchronously. The registrar is polled every 50 ms for at most 100
        // rounds, about five seconds, before the final assertion.
        for (int i = 0; i < 100 && !registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter("test.greeter")).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter("test.greeter")).isEmpty());
    }
}

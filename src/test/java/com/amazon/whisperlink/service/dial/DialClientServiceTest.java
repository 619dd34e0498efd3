/*
 * Drives a DIAL client against a DIAL server hosted in this process but reached as if it were on
 * another device. The test binds the platform, starts the server and waits for it to listen. It
 * then builds a copy of the local device with a new uuid and only the inet route, so the
 * Connection goes over inet. The calls walk one application through its states, so each assertion
 * depends on the ones before it. The finally block closes the connection before stopping the
 * server and unbinding.
 */
package com.amazon.whisperlink.service.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * DIAL: the client's calls reach a DIAL server (the stand-in in stubs/) on another device over
 * inet on loopback: install, launch, query and stop an application.
 */
@RunWith(RobolectricTestRunner.class)
public class DialClientServiceTest {

    @Test
    public void clientLaunchesQueriesAndStopsAnApplication() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        DialServerService dialServer = new DialServerService();
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {dialServer});
        server.start();
        TestPlatform.awaitListening(new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), dialServer.getDescription()),
                new DialClientService.Client.Factory());
        // The server's device as the client sees it: another device, reached over inet.
        Device local = WhisperLinkUtil.getLocalDevice(true);
        // A copy with a changed uuid makes the target look like a different device, while its inet
        // route still points at this process's server.
        Device tv = new Device(local);
        tv.setUuid("tv-" + local.getUuid());
        // Keeping only the inet route leaves the connection one channel to use, which the channel
        // check below confirms.
        tv.setRoutes(Collections.singletonMap("inet", new Route(local.getRoutes().get("inet"))));
        Description service = new Description();
        // Only the sid is set, and that is all the connection needs to reach the service.
        service.setSid(DialServerService.SID);
        Connection<DialClientService.Iface, DialClientService.Client> connection =
                new Connection<>(tv, service, new DialClientService.Client.Factory());
        try {
            DialClientService.Iface dial = connection.connect();
            assertEquals("inet", connection.getChannel());

            // Before installation the application reports NOT_INSTALLED and cannot be launched.
            assertEquals(ApplicationStatus.NOT_INSTALLED.getValue(), dial.getApplicationStatus("Radio").getValue());
            assertFalse(dial.launchApplication("Radio", "station=jazz"));
            try {
                dial.getApplicationInfo("Radio");
                throw new AssertionError("info of an unknown application");
            } catch (DialException e) {
                // Asking for an unknown application's info fails with the INTERNAL DIAL error
                // rather than returning a status.
                assertEquals(DialError.INTERNAL.getValue(), e.error.getValue());
            }

            assertTrue(dial.installApplication("Radio"));
            assertTrue(dial.launchApplication("Radio", "station=jazz"));
            assertEquals(ApplicationStatus.RUNNING.getValue(), dial.getApplicationStatus("Radio").getValue());
            DialApplicationInfo info = dial.getApplicationInfo("Radio");
            assertEquals(ApplicationStatus.RUNNING.getValue(), info.status.getValue());
            // A running application reports that it may be stopped.
            assertTrue(info.allowStop);

            assertTrue(dial.stopApplication("Radio"));
            // Stopping an application that is already stopped returns false.
            assertFalse(dial.stopApplication("Radio"));
            assertEquals(ApplicationStatus.STOPPED.getValue(), dial.getApplicationStatus("Radio").getValue());
        } finally {
            connection.close();
            server.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}

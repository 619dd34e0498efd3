/*
 * Serves a real install service from a loopback device, announces it as a peer, and checks that
 * InstallDiscoveryController finds it and can use it. The package is registered with Robolectric's
 * package manager first, so the service has a version to report. The WPServer is started and
 * awaited before the peer is announced, so discovery can't reach the device before it listens.
 * Discovered services arrive on a listener and pass through a queue to the test thread, which
 * reads versions and makes an install request. The finally block tears the setup down in reverse
 * order.
 */
package com.amazon.whisperplay.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.service.install.DeviceInstallService;
import com.amazon.whisperplay.service.install.InstallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;

/**
 * Remote install: a device's install service is found with InstallDiscoveryController on a
 * loopback peer, asked for a package's version and asked to install a product.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallDiscoveryControllerTest {

    @Test
    public void remoteInstallServiceAnswersVersionsAndTakesInstallRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo radio = new PackageInfo();
        radio.packageName = "com.example.radio";
        radio.versionName = "2.4";
        // Gives the device-side service a known package, so the remote query for it must answer
        // "2.4".
        shadowOf(app.getPackageManager()).installPackage(radio);
        WhisperLinkPlatformListener binding = TestPlatform.bind(app);
        DeviceInstallService service = new DeviceInstallService(app);
        WPServer device = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {service});
        device.start();
        TestPlatform.awaitListening(new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), service.getDescription()),
                new InstallService.Client.Factory());
        // The identifier announced here is the same string the discovery loop below matches.
        JmDNS peer = TestPlatform.announcePeer("00000000000000000000000000000a11");
        InstallDiscoveryController controller = new InstallDiscoveryController(app);
        try {
            // The listener may be called from discovery threads, so results go through a blocking
            // queue that the test polls with a timeout.
            final BlockingQueue<RemoteInstallService> found = new LinkedBlockingQueue<>();
            controller.start(new InstallDiscoveryController.IInstallDiscoveryListener() {
                @Override
                public void discoveryFailure() {
                }

                @Override
                public void installServiceDiscovered(RemoteInstallService service) {
                    found.add(service);
                }

                @Override
                public void installServiceLost(RemoteInstallService service) {
                }
            });
            // Peers that other tests announced may be found too; this test's is the one it asks.
            RemoteInstallService remote = found.poll(20, TimeUnit.SECONDS);
            // Skips peers that have a different identifier. After 20 seconds with no new service,
            // poll returns null, the loop ends, and the test then fails on the next line.
            while (remote != null && !"00000000000000000000000000000a11".equals(remote.getUniqueIdentifier())) {
                remote = found.poll(20, TimeUnit.SECONDS);
            }
            assertEquals("00000000000000000000000000000a11", remote.getUniqueIdentifier());

            assertEquals("2.4", remote.getInstalledPackageVersion("com.example.radio").get(10, TimeUnit.SECONDS));
            // A package the device doesn't have is reported as the PACKAGE_NOT_INSTALLED constant,
            // not as an error.
            assertEquals(RemoteInstallService.PACKAGE_NOT_INSTALLED,
                    remote.getInstalledPackageVersion("com.example.absent").get(10, TimeUnit.SECONDS));

            remote.installByASIN("B00EXAMPLE").get(10, TimeUnit.SECONDS);
            // An install request by ASIN ends in the device starting a store activity, which
            // Robolectric records on the application.
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals("market://details?id=B00EXAMPLE", store.getDataString());
        } finally {
            // Stopping happens even when an assertion fails, so a later test doesn't find this
            // peer or this server still running.
            controller.stop();
            peer.close();
            device.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.Hashtable;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class BonjourManagerTest {
    /** A service registered through the manager is found by another mDNS host on the device's Wi-Fi address (loopback here), then withdrawn. */
    @Test
    public void registeredServiceIsAdvertisedThenWithdrawn() throws Exception {
        ServiceInfo info = registerOnLoopbackWifi();
        String name = info.getName();

        JmDNS desktop = JmDNS.create(InetAddress.getLoopbackAddress(), "desktop");
        try {
            ServiceInfo[] found = awaitFound(desktop, name);
            assertEquals(1, found.length);
            assertEquals(9968, found[0].getPort());
            assertEquals("1", found[0].getPropertyString("DNTPVersion"));

            BonjourManager.getInstance(RuntimeEnvironment.getApplication()).unregisterService(info);
            assertEquals(0, awaitWithdrawn(desktop, name));
        } finally {
            desktop.close();
        }
    }

    /** Shutting the manager down withdraws what it still advertises (its JmDNS closes). */
    @Test
    public void shutdownWithdrawsTheServicesStillRegistered() throws Exception {
        String name = registerOnLoopbackWifi().getName();

        JmDNS desktop = JmDNS.create(InetAddress.getLoopbackAddress(), "desktop");
        try {
            assertEquals(1, awaitFound(desktop, name).length);

            BonjourManager.shutdown();
            assertEquals(0, awaitWithdrawn(desktop, name));
        } finally {
            desktop.close();
        }
    }

    /** With the device's Wi-Fi address on this machine's loopback, registers a sync service of this run through the manager. */
    private static ServiceInfo registerOnLoopbackWifi() {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        Hashtable<String, String> txt = new Hashtable<String, String>();
        txt.put("DNTPVersion", "1");
        // a name of this run: sync tests of other runs on this machine advertise the same type on loopback
        String name = "bonjour-test-" + Long.toHexString(System.nanoTime());
        ServiceInfo info = ServiceInfo.create("_dntp._tcp.local.", name, 9968, 0, 0, txt);
        BonjourManager.getInstance(app).registerService(info);
        return info;
    }

    /** The service as listed once its TXT record has come too (a first answer may lack it). */
    private static ServiceInfo[] awaitFound(JmDNS desktop, String name) {
        ServiceInfo[] found = ours(desktop, name, 1000);
        for (long deadline = System.currentTimeMillis() + 15000; (found.length == 0 || !found[0].getPropertyNames().hasMoreElements())
                && System.currentTimeMillis() < deadline; )
            found = ours(desktop, name, 1000);
        return found;
    }

    private static int awaitWithdrawn(JmDNS desktop, String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (ours(desktop, name, 500).length != 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(200);
        return ours(desktop, name, 500).length;
    }

    private static ServiceInfo[] ours(JmDNS desktop, String name, long timeout) {
        return java.util.Arrays.stream(desktop.list("_dntp._tcp.local.", timeout)).filter(s -> s.getName().equals(name)).toArray(ServiceInfo[]::new);
    }
}

/*
 * Drives OnboardingManager through Robolectric's shadow Wi-Fi and connectivity services. Scan
 * broadcasts turn matching access points into onboardees held by PlayerManager. connect() starts a
 * connection whose states reach the PlayerManager listener. A network-state broadcast records the
 * joined SSID. Two loopers are involved: broadcasts are handled on the main looper, and state
 * callbacks are handled on the SDK handler's looper. Each must be idled before its effects can be
 * asserted.
 */
package com.qualcomm.qce.allplay.controllersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingManagerTest {

    /**
     * Builds a scan result with only an SSID and a capability string. The capability string is
     * what the auth type is derived from: "[WPA2-PSK-CCMP][ESS]" gives WPA2_CCMP.
     */
    private static ScanResult accessPoint(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    /**
     * A speaker's access point shows up in a scan and is listed; connecting joins it; the
     * speaker is then looked for on its network, which can't happen without the SDK's native
     * library, so the discovery times out and the previous network is rejoined.
     */
    @Test
    public void onboardsTheSpeakerAccessPointUntilDiscoveryTimesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Of these two access points, only the first is expected to become an onboardee; HomeNet
        // is not listed.
        shadowOf(wifi).setScanResults(Arrays.asList(accessPoint("Kitchen1A2B3C_AJ", "[WPA2-PSK-CCMP][ESS]"), accessPoint("HomeNet", "[WPA2-PSK-CCMP][ESS]")));

        PlayerManager players = PlayerManager.getInstance();
        final List<ConnectionState> states = new ArrayList<>();
        // Records connection states in the order the SDK reports them.
        players.setListener(new PlayerManager.Listener() {
            public void onConnectionStateChanged(IOnboardee onboardee, ConnectionState state) {
                states.add(state);
            }

            public void onOnboardingStateChanged(String deviceId, OnboardingState state) {
            }
        });
        // State callbacks are posted here, so this looper is idled separately from the main one.
        Looper sdkLooper = players.getHandler().getLooper();

        OnboardingManager manager = OnboardingManager.getInstance(app, wifi, players);
        manager.start();
        manager.startOnboardingScan();
        // The scan-results broadcast is handled on the main looper, so that looper is idled before
        // the onboardee list is checked.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, players.getOnboardees().size());
        IOnboardee speaker = players.getOnboardees().get(0);
        assertEquals("Kitchen1A2B3C_AJ", speaker.getScanInfo().SSID);
        assertEquals(ScanInfo.AuthType.WPA2_CCMP, speaker.getScanInfo().authType);

        // connect returns at once. The CONNECTING state only reaches the listener after the SDK
        // looper runs.
        assertEquals(Error.NONE, manager.connect(speaker, "password1"));
        shadowOf(sdkLooper).idle();
        assertEquals(Arrays.asList(ConnectionState.CONNECTING), states);
        // A second connect while the first is still in progress is refused, not queued.
        assertEquals(Error.CONNECTION_IN_PROGRESS, manager.connect(new WifiOnboardee("Other1A2B3C_AJ", ScanInfo.AuthType.OPEN, false), ""));

        // the phone joins the speaker's access point
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("Kitchen1A2B3C_AJ");
        shadowOf(wifi).setConnectionInfo(joined);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow WifiManager and ConnectivityManager are both updated, so the manager sees a
        // connected Wi-Fi network with the speaker's SSID.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kitchen1A2B3C_AJ", manager.getCurrentSSID());
        assertTrue(manager.isInConnection());

        // Advancing the SDK looper's clock by 61 seconds runs the pending discovery timeout. The
        // speaker can't be found, so DISCOVERING_DEVICE_TIMEOUT follows CONNECTING.
        shadowOf(sdkLooper).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList(ConnectionState.CONNECTING, ConnectionState.DISCOVERING_DEVICE_TIMEOUT), states);

        // the access point goes away: the speaker is no longer listed
        shadowOf(wifi).setScanResults(Arrays.asList(accessPoint("HomeNet", "[WPA2-PSK-CCMP][ESS]")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.getOnboardees().isEmpty());
        // Stops the manager once the list has been checked.
        manager.stop();
    }
}

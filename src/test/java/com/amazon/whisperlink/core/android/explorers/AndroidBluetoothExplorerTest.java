/*
 * Checks that the Bluetooth explorer works against Robolectric's shadow adapter once the platform
 * is bound and a Bluetooth socket factory is registered as an external channel. The test gives the
 * adapter an address and enables it, binds the platform through TestPlatform, then registers and
 * starts the channel. It then starts the explorer with a provider whose only live callback counts
 * completed searches. A search must put the adapter into discovery, and stopping it must report
 * exactly one completion. The finally block removes the channel and unbinds the platform, so later
 * tests in the same JVM find neither.
 */
package com.amazon.whisperlink.core.android.explorers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.CachedServiceUpdates;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.port.android.transport.TBluetoothSocketFactory;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Bluetooth explorer on the platform's "bt" channel, over Robolectric's Bluetooth adapter:
 * it starts, searches, reports the search complete and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBluetoothExplorerTest {

    @Test
    public void explorerStartsSearchesAndStopsOnTheBluetoothChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        adapter.enable();
        WhisperLinkPlatformListener binding = TestPlatform.bind(app);
        TBluetoothSocketFactory channel = new TBluetoothSocketFactory(app);
        // The channel is stored under its own channel id; the finally block removes it under "bt",
        // the same id the explorer is asserted to report.
        TestPlatform.addExternalChannel(channel);
        channel.start();
        try {
            assertTrue(channel.isChannelReady());
            final AtomicInteger searchesComplete = new AtomicInteger();
            // Only searchComplete records anything. The other callbacks return null or false, or
            // do nothing, because the test checks nothing but the number of completed searches.
            DescriptionProvider provider = new DescriptionProvider() {
                @Override
                public Device getDevice(String deviceId) {
                    return null;
                }

                @Override
                public boolean deviceFound(Explorer explorer, Device device) {
                    return false;
                }

                @Override
                public CachedServiceUpdates getCachedServiceUpdates() {
                    return null;
                }

                @Override
                public DiscoveryStore getDiscoveryStore() {
                    return null;
                }

                @Override
                public void deviceLost(Explorer explorer, Device device) {
                }

                @Override
                public void discoverableComplete(Explorer explorer) {
                }

                @Override
                public void onNetworkConnected(String network) {
                }

                @Override
                public void onNetworkDisconnected(String network) {
                }

                @Override
                public void searchComplete(Explorer explorer) {
                    searchesComplete.incrementAndGet();
                }

                @Override
                public void serviceFound(Explorer explorer, Description service, Device device) {
                }

                @Override
                public void serviceLost(Explorer explorer, Description service, Device device) {
                }
            };
            AndroidBluetoothExplorer explorer = new AndroidBluetoothExplorer();
            explorer.start(provider, PlatformCoreManager.getPlatformManager().getRegistrar(), null);
            assertEquals("bt", explorer.getExplorerIdentifier());

            // search(true) must leave the shadow adapter discovering. The stopSearch call that
            // follows must then report one completed search through the provider, so the counter
            // reads 1.
            explorer.search(true);
            assertTrue(adapter.isDiscovering());
            explorer.stopSearch();
            assertEquals(1, searchesComplete.get());
            explorer.stop(false);
        } finally {
            // This runs even when an assertion fails, so the channel and the platform binding do
            // not leak into the next test.
            PlatformManager.getPlatformManager().removeExternalChannel("bt");
            WhisperLinkPlatform.unbind(binding);
        }
    }
}

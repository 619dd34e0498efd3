/*
 * Drives the device picker against a bound platform, with peers announced over mDNS on loopback.
 * Each test starts a server offering "test.speaker" on this device and announces peers whose inet
 * routes point back at this platform. It then builds a Robolectric activity and a picker anchored
 * to a view, clicks the anchor, and polls the newest dialog until its list holds the expected
 * uuids. The first test filters one peer out, picks the other and checks the selection and the
 * close callback. The second changes transports between two identical setServiceIds calls and
 * expects the kitchen to appear. Each test releases everything in finally.
 */
package com.amazon.whisperlink.devicepicker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.whisperlink.devicepicker.android.resources.R;
import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;

import unnamed.TProcessor;

/**
 * Device picker: the dialog lists the devices the platform found with the service asked for,
 * less those the application's filter refuses, and reports the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePickerTest {
    /**
     * These are fixed uuids, so the filter and the assertions can name each peer; each one is
     * announced through TestPlatform.announcePeer.
     */
    private static final String KITCHEN = "0000000000000000000000000000c001";
    private static final String GARAGE = "0000000000000000000000000000c002";

    /**
     * This service is registered under "test.speaker", the id the picker is asked for. Its
     * processor returns false for every call; the tests only need the service to be found, and
     * never call it.
     */
    static class Speaker extends DefaultService {
        Speaker() {
            super("test.speaker");
        }

        @Override
        public TProcessor createProcessor() {
            return (in, out) -> false;
        }

        @Override
        public Object getProcessorImpl() {
            return this;
        }
    }

    /**
     * This scans the adapter item by item. Each item is cast to DeviceModel, so an adapter holding
     * anything else would throw ClassCastException.
     */
    private static boolean lists(ListView list, String uuid) {
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            if (((DeviceModel) list.getAdapter().getItem(k)).getDevice().getUuid().equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /** The picker dialog's list once it lists every one of the uuids, or as it is after 20 s. */
    private static ListView awaitListed(String... uuids) throws InterruptedException {
        ListView list = null;
        // Polls for up to 200 rounds of 100 ms. Each round drains the main looper, so dialog and
        // adapter updates posted there take effect, then fetches the latest dialog again, since it
        // may not exist yet. On timeout the list is returned as it is, possibly null.
        for (int i = 0; i < 200 && (list == null || !listsAll(list, uuids)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            list = dialog == null ? null : (ListView) dialog.findViewById(R.id.deviceList);
            Thread.sleep(100);
        }
        return list;
    }

    /**
     * An empty uuid list passes at once; otherwise every uuid must appear somewhere in the list.
     */
    private static boolean listsAll(ListView list, String... uuids) {
        for (String uuid : uuids) {
            if (!lists(list, uuid)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void pickerListsFilteredDevicesAndReportsThePick() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        WPServer speaker = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {new Speaker()});
        speaker.start();
        // Each call returns only once the registrar knows that peer, so both peers are known
        // before the dialog opens.
        JmDNS kitchen = TestPlatform.announcePeer(KITCHEN);
        JmDNS garage = TestPlatform.announcePeer(GARAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        DevicePicker picker = new DevicePicker(activity, anchor);
        try {
            final List<String> selected = new ArrayList<>();
            final List<String> closed = new ArrayList<>();
            picker.setServiceIds(Collections.singletonList("test.speaker"));
            // The filter refuses the garage and lets every other device through, this one
            // included.
            picker.setCustomFilter(device -> !GARAGE.equals(device.getUuid()));
            picker.setListener(new DeviceListListener() {
                @Override
                public void onDeviceSelected(View view, Device device, String serviceId) {
                    selected.add(device.getUuid() + " " + serviceId);
                }

                @Override
                public void onDeviceUnselected(View view, Device device, String serviceId) {
                }

                @Override
                public void onDeviceDialogClose(View view, List<Device> devices, List<String> serviceIds) {
                    closed.add(devices.get(0).getUuid());
                }

                @Override
                public void onDeviceAvailabilityChanged(View view, boolean available) {
                }
            });
            // Clicking the anchor opens the dialog. Its rows arrive asynchronously, which is why
            // awaitListed polls.
            picker.onClick(anchor);

            // This device is awaited too, because it offers test.speaker from the server started
            // above.
            ListView list = awaitListed(KITCHEN, WhisperLinkUtil.getLocalDeviceUUID());
            assertNotNull(list);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Play on", ((TextView) dialog.findViewById(R.id.title_text1)).getText().toString());
            // The garage is filtered out; the kitchen is listed (and this device, as the initial one).
            List<String> listed = new ArrayList<>();
            for (int k = 0; k < list.getAdapter().getCount(); k++) {
                listed.add(((DeviceModel) list.getAdapter().getItem(k)).getDevice().getUuid());
            }
            assertTrue(listed.contains(WhisperLinkUtil.getLocalDeviceUUID()));
            assertFalse(listed.contains(GARAGE));
            int kitchenRow = listed.indexOf(KITCHEN);
            assertTrue(kitchenRow >= 0);
            // A row view is built from the adapter, so the click has a view to pass on; the
            // position is the kitchen's row and the id is 0.
            View row = list.getAdapter().getView(kitchenRow, null, list);

            list.performItemClick(row, kitchenRow, 0);
            // The click's effects are posted to the main looper, which is drained before anything
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // There is exactly one selection, recorded as the uuid and the service id joined by a
            // space.
            assertEquals(Collections.singletonList(KITCHEN + " test.speaker"), selected);
            assertTrue(!dialog.isShowing());
            // The close callback must name the kitchen as the first device in its list.
            assertEquals(Collections.singletonList(KITCHEN), closed);
        } finally {
            // This runs even when an assertion fails, so later tests start without this picker,
            // the peers, the server or the binding.
            picker.tearDown();
            kitchen.close();
            garage.close();
            speaker.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }

    @Test
    public void transportsSetBetweenTheSameServiceIdsReachTheListedDevices() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        WPServer speaker = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {new Speaker()});
        speaker.start();
        JmDNS kitchen = TestPlatform.announcePeer(KITCHEN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        DevicePicker picker = new DevicePicker(activity, anchor);
        try {
            List<String> ids = Collections.singletonList("test.speaker");
            // At first the only transport is cloud, so the source built by the first setServiceIds
            // call does not cover the kitchen's inet route.
            picker.setTransports(Collections.singleton("cloud"));
            picker.setServiceIds(ids);
            // The same ids keep the source; the kitchen's inet route is now among its transports.
            picker.setTransports(Collections.singleton("inet"));
            // If the inet transport did not reach the source kept across this call, the kitchen
            // would never appear and awaitListed would give up after 20 s.
            picker.setServiceIds(ids);
            picker.onClick(anchor);

            ListView list = awaitListed(KITCHEN);
            // awaitListed may return null on timeout, which is why the null check sits inside the
            // assertion.
            assertTrue(list != null && lists(list, KITCHEN));
        } finally {
            picker.tearDown();
            kitchen.close();
            speaker.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}

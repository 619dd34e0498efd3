package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for interfacing to {@link DeviceDataSource} and providing methods for {@link DeviceListArrayAdapter} class which is responsible for UI handling.
 * 
 * This class may interact to multiple {@link DeviceDataSource}. It also interacts to {@link DeviceListFilter}.
 * 
 */
public class DeviceListArrayAdapterHelper implements
        DeviceDataSourceObserver {
    private static final String TAG = "DeviceListArrayAdapterHelper";

    private DefaultDeviceDataSource defaultDS;

    private final DeviceListArrayAdapter adapter;

    private final List<DeviceDataSource> otherDS;

    private DeviceListFilter customFilter;

    /**
     * Only applied to a default data source created later; it is forwarded directly while one
     * exists.
     */
    private boolean showLocalDevice = false;

    private Set<String> transportIds;
    
    /**
     * protected by this pointer to prevent race conditions with tearDown
     */
    private volatile boolean isSetupCalled = false;

    DeviceListArrayAdapterHelper(Context context, DeviceListArrayAdapter adapter) {
        this.adapter = adapter;
        this.otherDS = new ArrayList<>();
    }

    /**
     * Data sources may call this from other threads, so all adapter work is posted to the UI
     * thread. Each batch is filtered, then sorted and redrawn once.
     */
    private void filterAndAddToAdapter(final List<Device> devices) {
        Log.debug(TAG, "filterAndAddToAdapter - received device count:"
                + devices.size());

        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                Log.perf(TAG, "DevicePicker_CustomFilter", "Perf Logging", Log.LogHandler.PerfIndicator.START);
                for (final Device device : devices) {
                    boolean shouldAdd = shouldAddDevice(device);
                    if (shouldAdd) {
                        adapter.add(device);
                    }
                }

                Log.perf(TAG, "DevicePicker_CustomFilter", "Perf Logging", Log.LogHandler.PerfIndicator.END);

                // Sorting once after the whole batch avoids re-sorting for each added device.
                adapter.sort();
                adapter.notifyDataSetChanged();

                Log.perf(TAG, "DevicePicker_AddToDialog", "Perf Logging", Log.LogHandler.PerfIndicator.END);
            }

            private boolean shouldAddDevice(Device device) {
                // if the device is present in the adapter, dont add it again. Since we use Uuid to the key.
                if (adapter.getPosition(device) >= 0) {
                    // Duplicates are detected by UUID, so a re-reported device keeps its existing
                    // row.
                    return false;
                }

                // Use custom filter, if any
                if (customFilter != null) {
                    if (!customFilter.isApplicable(device)) {
                        return false;
                    }
                }

                return true;
            }
        });

    }

    private void setUpDefaultDataSource(List<String> serviceIds) {
        // Observer, local-device flag and transports are applied before setUp, so the source
        // starts with the current settings.
        synchronized (this) {
            Log.debug(TAG,
                    "setUpDefaultDataSource - set up new defaultDS");
            defaultDS = DefaultDeviceDataSourceCache.getDataSource(serviceIds);
            defaultDS.addObserver(this);
            defaultDS.showLocalDevice(showLocalDevice);
            defaultDS.setTransports(transportIds);
            // If setUp has not been called yet, startup is deferred until setUp() runs it on this
            // source.
            if (isSetupCalled) {
                defaultDS.setUp();//setup will only happen again if set up was called
            }
            defaultDS.setServiceIds(serviceIds);
        }
    }

    private void tearDownDefaultDataSource() {
        synchronized (this) {
            Log.debug(TAG,
                    "tearDownDefaultDataSource - clean up old defaultDS");
            if (defaultDS != null) {
                // The observer is removed before the source goes back to the cache so it stops
                // feeding this adapter. Rows it already added remain.
                defaultDS.removeObserver(this);
                DefaultDeviceDataSourceCache.removeDataSource(defaultDS);
                defaultDS = null;
            }
        }
    }

    public void addDataSource(DeviceDataSource deviceDataSource) {
        Log.debug(TAG, "addDataSource");
        // Is the DataSource new to us?
        if (!otherDS.contains(deviceDataSource)) {
            deviceDataSource.addObserver(this);
            otherDS.add(deviceDataSource);
            List<Device> devices = deviceDataSource.getDevices();
            filterAndAddToAdapter(devices);
        }
    }

    /**
     * From {@link DeviceDataSourceObserver} interface
     */
    @Override
    public void deviceAdded(DeviceDataSource deviceDataSource, Device device) {
        Log.debug(TAG, "deviceAdded");
        List<Device> devices = new ArrayList<>();
        devices.add(device);
        filterAndAddToAdapter(devices);
    }

    /**
     * From {@link DeviceDataSourceObserver} interface
     * 
     */
    @Override
    public void deviceRemoved(DeviceDataSource deviceDataSource,
            final Device device) {
        // The adapter is modified on the UI thread.
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "deviceRemoved");
                adapter.remove(device);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * @param uuid
     *            : The uuid to query for primary sid
     * @return String representing sid from defaultDS or null
     */
    public String getDevicePrimarySid(String uuid) {
        synchronized (this) {
            String sid = null;
            // Null until setServiceIds has created a default source, and again after tearDown.
            if (defaultDS != null)
                sid = defaultDS.getDevicePrimarySid(uuid);
            return sid;
        }
    }

    /**
     * Call after we dismiss dialog box or hide popupWindow.
     */
    public void onDetachFromWindow() {
        Log.debug(TAG, "onDetach");
    }

    /**
     * Use {@link DevicePicker#removeAllDeviceDataSource()}
     */
    public void removeAllDataSource() {
        for (DeviceDataSource ds : otherDS) {
            ds.removeObserver(this);
        }
        otherDS.clear();
        // Clearing the adapter also clears the selection.
        adapter.clear();
    }

    public void setCustomFilter(DeviceListFilter filter) {
        Log.debug(TAG, "setCustomFilter");
        customFilter = filter;
    }

    public void setServiceIds(List<String> serviceIds) {
        // Method to lock DDS and setup/tearDown, should not impede showing dialog

        synchronized (this) {
            Log.debug(TAG, "setServiceIds : " + serviceIds);
            // Unchanged service ids reuse the existing source and only refresh it, avoiding a
            // teardown and rebuild.
            if (defaultDS != null && defaultDS.isSameServiceIds(serviceIds)) {
                Log.debug(TAG,
                        "setServiceIds - reusing same defaultDS as sids are the same");
                defaultDS.refreshDeviceDataList();
            } else {
                tearDownDefaultDataSource();
                setUpDefaultDataSource(serviceIds);
            }
        }
    }

    public final void setTransports(Set<String> transportIds) {
        synchronized (this) {
            Log.debug(TAG, "setUp");
            // Kept for a default source created later, and handed to the current one.
            this.transportIds = transportIds;
            if (defaultDS != null) {
                defaultDS.setTransports(transportIds);
            }
        }
    }

    public void setUp() {
        // Method to lock DDS and setup/tearDown, should not impede showing dialog

        synchronized (this) {
            Log.debug(TAG, "setUp");
            if (defaultDS != null) {
                defaultDS.setUp();
            }
            // Set even with no default source, so one created later is set up immediately.
            isSetupCalled = true;
        }
    }

    public void showLocalDevice(boolean showLocalDevice) {
        synchronized (this) {
            this.showLocalDevice = showLocalDevice;
            if (defaultDS != null) {
                defaultDS.showLocalDevice(showLocalDevice);
            }
        }
    }

    public void tearDown() {
        // Method to lock DDS and setup/tearDown, should not impede showing dialog

        synchronized (this) {
            Log.debug(TAG, "tearDown");
            tearDownDefaultDataSource();
            // Cleared so that a default source created after teardown is not started until setUp
            // is called again.
            isSetupCalled = false;
        }
    }

    /**
     * From {@link DeviceDataSourceObserver} interface
     */
    @Override
    public void update(DeviceDataSource deviceDataSource) {
    	Log.debug(TAG, "update");
        List<Device> devices = deviceDataSource.getDevices();
        filterAndAddToAdapter(devices);

    }

}

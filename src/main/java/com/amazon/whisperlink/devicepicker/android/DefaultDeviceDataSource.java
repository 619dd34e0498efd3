/*
 * Tracks the devices that offer one of the filtered service ids, or any device when there is no
 * filter, and that have a route on a supported, ready transport. It tells observers when that set
 * changes. The map from device uuid to matched sid is filled in bulk from the registrar on the WP
 * thread, then kept current by registrar callbacks through serviceAdded and serviceRemoved. setUp
 * starts the callbacks and runs a pending fill; tearDown stops them and marks a fill as needed.
 * refreshDeviceDataList fills at once when set up and otherwise defers the fill to setUp.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.RegistrarTransportException;

public class DefaultDeviceDataSource implements DeviceDataSource {
    /**
     * Value stored for a device held without a matched sid; getDevicePrimarySid turns it into
     * null.
     */
    private static final String NULL_SID = "";
    private static final String TAG = "DefaultDeviceDataSource";
    /**
     * Device uuid to the sid it matched, or the empty string when no filter applies or the device
     * is the local one added by showLocalDevice.
     */
    private final Map<String, String> deviceToSidMap;
    /**
     * Service ids to match; null or empty means every known device qualifies. The caller's list is
     * stored as given.
     */
    private final List<String> filterSids;
    private volatile boolean isFillDataListRequired;
    /**
     * True between setUp and tearDown; while false, refreshes only set isFillDataListRequired so
     * the fill runs at the next setUp.
     */
    private volatile boolean isWhisperPlayReady;
    private WPServer mCallbackHandler;
    private RegistrarCB mRegistrarCB;
    private final List<DeviceDataSourceObserver> observerList;
    private boolean showLocalDevice;
    /**
     * Transport ids that a device route must use to count; it starts as inet and cloud.
     */
    private final Set<String> supportedTransports;

    @Deprecated
    public DefaultDeviceDataSource() {
        // Instances come only through the cache, which shares one source per list of service ids.
        throw new UnsupportedOperationException("Please use DefaultDeviceDataSourceCache.getDataSource to get DefaultDeviceDataSource instance.");
    }

    protected DefaultDeviceDataSource(List<String> serviceIds) {
        this.filterSids = serviceIds;
        this.observerList = new CopyOnWriteArrayList();
        this.deviceToSidMap = new ConcurrentHashMap();
        this.supportedTransports = new HashSet();
        setUpDefaultTransports();
        this.isWhisperPlayReady = false;
        this.isFillDataListRequired = true;
    }

    private void fillDataList() {
        // Runs off the caller's thread: it refills the map, sends update to observers, then asks
        // for a connectivity check on the devices now listed.
        ThreadUtils.postToWPThread("DefaultDeviceDataSource_fill", new Runnable() {
            public void run() {
                DefaultDeviceDataSource.this.fillDeviceList(DefaultDeviceDataSource.this.filterSids);
                DefaultDeviceDataSource.this.notifyChanged();
                WhisperLinkUtil.verifyConnectivity(DefaultDeviceDataSource.this.getDevices());
            }
        });
    }

    private void fillDeviceList(List<String> sids) {
        Log.debug(TAG, "fillDeviceList");
        Map<String, String> deviceToSidMapFromRegistrar = getDeviceToServiceMapFromRegistrar(sids);
        // The registrar query runs outside the lock. Only the clear and refill are synchronized,
        // so serviceAdded and serviceRemoved, which take the same lock, never see the map
        // half-filled.
        synchronized (this) {
            this.deviceToSidMap.clear();
            this.deviceToSidMap.putAll(deviceToSidMapFromRegistrar);
            // The local device is added with the empty sid even when it offers no filtered service
            // or has no ready route.
            if (this.showLocalDevice && !this.deviceToSidMap.containsKey(WhisperLinkUtil.getLocalDeviceUUID())) {
                this.deviceToSidMap.put(WhisperLinkUtil.getLocalDeviceUUID(), "");
            }
        }
        Log.debug(TAG, "Devices running, count=" + this.deviceToSidMap.size());
    }

    /**
     * Without a filter, every known device is mapped to the empty string. With a filter, each sid
     * is queried in list order, and a device offering several sids keeps the first one. For
     * example, with filter [a, b] and device D offering both, D maps to a. On a registrar
     * transport failure, the devices gathered so far are returned, possibly none, and the
     * connection is closed either way.
     */
    private Map<String, String> getDeviceToServiceMapFromRegistrar(List<String> sids) {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        Map<String, String> deviceToService = new HashMap();
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            if (sids == null || sids.isEmpty()) {
                for (Device device : ((Registrar.Iface) connection.getClient()).getKnownDevices(null)) {
                    if (shallAddDevice(deviceToService, device)) {
                        deviceToService.put(device.getUuid(), "");
                    }
                }
            } else {
                for (String sid : sids) {
                    for (Device device2 : ((Registrar.Iface) connection.getClient()).getKnownDevices(new SimpleFilter.ServiceIdFilter(sid))) {
                        if (shallAddDevice(deviceToService, device2)) {
                            deviceToService.put(device2.getUuid(), sid);
                        }
                    }
                }
            }
        } catch (RegistrarTransportException re) {
            Log.error(TAG, "Exception when filling device list:", re);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return deviceToService;
    }

    private Set<Device> getDevices(Set<String> uuids) {
        // Uuids whose device lookup returns null are left out.
        Set<Device> retValue = new HashSet();
        for (String uuid : uuids) {
            Device device = WhisperLinkUtil.getDevice(uuid);
            if (device != null) {
                retValue.add(device);
            }
        }
        return retValue;
    }

    private boolean isExplorerSupported(String explorerId) {
        // Maps the explorer to its transport id and checks that id against the supported set.
        return this.supportedTransports.contains(TransportUtil.getTransportIdByExplorerId(explorerId));
    }

    /**
     * A transport counts as ready only when the platform manager exists and has a channel factory
     * for it whose channel reports ready.
     */
    private boolean isTransportReadyForConnection(String transportId) {
        PlatformManager manager = PlatformManager.getPlatformManager();
        if (manager != null) {
            TExternalCommunicationChannelFactory channelFactory = manager.getExternalChannel(transportId);
            if (channelFactory != null && channelFactory.isChannelReady()) {
                return true;
            }
        }
        return false;
    }

    private void notifyAdded(Device device) {
        for (DeviceDataSourceObserver observer : this.observerList) {
            observer.deviceAdded(this, device);
        }
    }

    private void notifyRemoved(Device device) {
        for (DeviceDataSourceObserver observer : this.observerList) {
            observer.deviceRemoved(this, device);
        }
    }

    private void setUpDefaultTransports() {
        this.supportedTransports.add("inet");
        this.supportedTransports.add("cloud");
    }

    private boolean shallAddDevice(Map<String, String> deviceToService, Device device) {
        // Rejects a uuid already in the map, so the first match wins. It also rejects a device
        // with no route on a supported, ready transport.
        return (deviceToService.containsKey(device.getUuid()) || !isDeviceConnectableOnSupportedTransports(device)) ? false : true;
    }

    private boolean shallRemoveDevice(Device device, String sid, String explorerId) {
        boolean z = false;
        synchronized (this) {
            // Removal needs three things: the device is tracked, the removed sid is in the filter
            // (any sid when there is no filter), and the explorer's transport is supported. The
            // sid is checked against the filter, not against the sid stored for the device.
            if (this.deviceToSidMap.containsKey(device.getUuid()) && ((this.filterSids == null || this.filterSids.isEmpty() || this.filterSids.contains(sid)) && isExplorerSupported(explorerId))) {
                z = true;
            }
        }
        return z;
    }

    private void startRegistrarCallbackServer() {
        // Creates the callback server once and reuses it. The callback is registered only when the
        // server was not already serving, so a repeated setUp does not register it twice.
        if (this.mCallbackHandler == null) {
            this.mRegistrarCB = new RegistrarCB(this);
            this.mCallbackHandler = WhisperLinkUtil.createDefaultServer("DefaultDeviceDataSource", new WPProcessor[]{this.mRegistrarCB});
        }
        if (!this.mCallbackHandler.isServing()) {
            try {
                Log.debug(TAG, "setUp - starting callback:" + this.mCallbackHandler);
                this.mCallbackHandler.start();
                WhisperLinkUtil.addRegistrarCallback(this.mRegistrarCB.getRegisteredCallback());
            } catch (RegistrarTransportException re) {
                Log.error(TAG, "Internal Error. Registrar down after got service up notification.", re);
            }
        }
    }

    private void stopRegistrarCallbackServer() {
        // Unregisters the callback before stopping the server; a registrar failure is logged and
        // the server is still stopped.
        if (this.mCallbackHandler != null) {
            Log.debug(TAG, "tearDown - regular tearDown");
            try {
                WhisperLinkUtil.removeRegistrarCallback(this.mRegistrarCB.getRegisteredCallback());
            } catch (RegistrarTransportException re) {
                Log.error(TAG, "exception in tearDown", re);
            }
            Log.debug(TAG, "tearDown - stopping callback:" + this.mCallbackHandler);
            this.mCallbackHandler.stop();
        }
    }

    public void addObserver(DeviceDataSourceObserver observer) {
        // An observer already in the list is not added again, so it gets each notification once.
        if (!this.observerList.contains(observer)) {
            this.observerList.add(observer);
        }
    }

    /**
     * Returns null for an empty uuid, an untracked uuid, or a device held with the empty sid.
     */
    String getDevicePrimarySid(String uuid) {
        if (StringUtil.isEmpty(uuid)) {
            return null;
        }
        String primarySid = (String) this.deviceToSidMap.get(uuid);
        if ("".equals(primarySid)) {
            return null;
        }
        return primarySid;
    }

    public List<Device> getDevices() {
        List<Device> result = new ArrayList();
        // Devices are resolved from the current keys. Apart from the local device moved to the
        // front, the order follows a hash set.
        result.addAll(getDevices(this.deviceToSidMap.keySet()));
        // The local device, if present, is moved to the front of the list.
        int index = -1;
        int i = 0;
        while (i < result.size()) {
            if (WhisperLinkUtil.isLocalDevice((Device) result.get(i))) {
                index = i;
                break;
            }
            i++;
        }
        if (index >= 0) {
            result.add(0, result.remove(index));
        }
        return result;
    }

    List<String> getServiceIds() {
        // Returns a copy, or null when there is no filter, which matches the null key the cache
        // uses for such sources.
        return this.filterSids == null ? null : new ArrayList(this.filterSids);
    }

    /**
     * True when at least one of the device's routes uses a supported transport whose channel is
     * ready; a null device or one without routes is never connectable.
     */
    boolean isDeviceConnectableOnSupportedTransports(Device device) {
        if (device == null || device.getRoutesSize() == 0) {
            return false;
        }
        for (String transportId : device.getRoutes().keySet()) {
            if (this.supportedTransports.contains(transportId) && isTransportReadyForConnection(transportId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null and empty lists count as equal. Otherwise the lists must match element by element in
     * order, so [a, b] and [b, a] differ.
     */
    protected boolean isSameServiceIds(List<String> serviceIds) {
        if ((this.filterSids == null || this.filterSids.isEmpty()) && (serviceIds == null || serviceIds.isEmpty())) {
            return true;
        }
        if (this.filterSids == null || !this.filterSids.equals(serviceIds)) {
            return false;
        }
        return true;
    }

    public void notifyChanged() {
        for (DeviceDataSourceObserver observer : this.observerList) {
            observer.update(this);
        }
    }

    protected void refreshDeviceDataList() {
        synchronized (this) {
            if (this.isWhisperPlayReady) {
                fillDataList();
            } else {
                this.isFillDataListRequired = true;
            }
        }
    }

    public void removeObserver(DeviceDataSourceObserver observer) {
        this.observerList.remove(observer);
    }

    void searchComplete() {
        Log.debug(TAG, "searchComplete");
    }

    /**
     * A uuid is added only once. With a filter, the device is recorded under the added service's
     * sid only if that sid is in the filter. Observers get deviceAdded only when the map actually
     * changes.
     */
    void serviceAdded(Device device, Description description, String explorerId) {
        synchronized (this) {
            Log.debug(TAG, "serviceAdded - " + description.toString() + " ; " + WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerId);
            if (shallAddDevice(this.deviceToSidMap, device)) {
                if (this.filterSids == null || this.filterSids.isEmpty()) {
                    this.deviceToSidMap.put(device.getUuid(), "");
                    notifyAdded(device);
                } else {
                    Iterator it = this.filterSids.iterator();
                    while (it.hasNext()) {
                        String selectedSid = (String) it.next();
                        if (selectedSid.equals(description.sid)) {
                            this.deviceToSidMap.put(device.getUuid(), selectedSid);
                            notifyAdded(device);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the whole device, whatever sid it was stored under, and tells observers.
     */
    void serviceRemoved(Device device, Description description, String explorerId) {
        synchronized (this) {
            Log.debug(TAG, "serviceRemoved - " + description.toString() + " ; " + WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerId);
            if (shallRemoveDevice(device, description.getSid(), explorerId)) {
                Log.debug(TAG, "serviceRemoved - removing matching device:" + WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerId);
                this.deviceToSidMap.remove(device.getUuid());
                notifyRemoved(device);
            }
        }
    }

    @Deprecated
    public void setServiceIds(List<String> serviceIds) {
        // The given ids are ignored; only a refresh with the existing filter is triggered.
        refreshDeviceDataList();
    }

    /**
     * Null restores the inet and cloud defaults. Devices already in the map are not re-checked
     * against the new set until the next fill or callback.
     */
    public final void setTransports(Set<String> transports) {
        synchronized (this) {
            this.supportedTransports.clear();
            if (transports == null) {
                setUpDefaultTransports();
            } else {
                this.supportedTransports.addAll(transports);
            }
        }
    }

    public void setUp() {
        // Posted to the WP thread: it marks the source ready, starts callbacks, and runs any fill
        // deferred by the constructor, tearDown or refreshDeviceDataList. Because the fill is
        // itself posted, it runs after this task.
        ThreadUtils.postToWPThread("DefaultDeviceDataSource_setup", new Runnable() {
            public void run() {
                Log.debug(DefaultDeviceDataSource.TAG, "setUp");
                DefaultDeviceDataSource.this.isWhisperPlayReady = true;
                DefaultDeviceDataSource.this.startRegistrarCallbackServer();
                if (DefaultDeviceDataSource.this.isFillDataListRequired) {
                    DefaultDeviceDataSource.this.fillDataList();
                    DefaultDeviceDataSource.this.isFillDataListRequired = false;
                }
            }
        });
    }

    public void showLocalDevice(boolean showLocalDevice) {
        // Read only during a fill, so a change shows after the next refresh or setUp.
        this.showLocalDevice = showLocalDevice;
    }

    public void tearDown() {
        // Posted to the same thread as setUp, so each setUp and tearDown takes effect in the order
        // the thread runs them.
        ThreadUtils.postToWPThread("DefaultDeviceDataSource_tearDn", new Runnable() {
            public void run() {
                Log.debug(DefaultDeviceDataSource.TAG, "tearDown");
                DefaultDeviceDataSource.this.isWhisperPlayReady = false;
                DefaultDeviceDataSource.this.stopRegistrarCallbackServer();
                // Keeps the device map but marks a fill as needed, so the next setUp refreshes the
                // list with changes made while the callbacks were stopped.
                DefaultDeviceDataSource.this.isFillDataListRequired = true;
            }
        });
    }
}

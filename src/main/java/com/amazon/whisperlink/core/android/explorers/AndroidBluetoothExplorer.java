/*
 * Connects Bluetooth discovery to the explorer framework, both finding remote devices and telling
 * known peers about local service changes. search opens a new session in DiscoveryQueue and starts
 * adapter discovery. The Bluetooth manager then calls deviceFound for each device, and the device
 * is queued there. A timer, or discoveryStopped, pokes a worker thread that exchanges service
 * descriptions with each queued device over the "bt" route and reports the results to the
 * DescriptionProvider, retrying devices that fail. addDiscoveryRecord and removeDiscoveryRecord
 * push a local service change to every known remote peer with a "bt" route. The provider is only
 * set by start, and calls on the adapter are serialized by locking btManager.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.bluetooth.BluetoothDevice;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.port.android.transport.BluetoothConnectionManager;
import com.amazon.whisperlink.port.android.transport.TBluetoothSocketFactory;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RegistrarTransportException;

/**
 * Registers itself as a listener on the Bluetooth connection manager during start, so the
 * manager's callbacks below drive discovery.
 */
public class AndroidBluetoothExplorer implements Explorer, BluetoothConnectionManager.BTListener {
    private static final String TAG = "AndroidBluetoothExplorer";
    /**
     * Null until start runs, so stopSearch, discoveryStopped, onNetworkDisconnected and the queue
     * worker all need start to have been called first.
     */
    private DescriptionProvider provider;
    /**
     * One queue per explorer, shared by the Bluetooth callbacks, search and stopSearch.
     */
    private DiscoveryQueue discoveryQueue = new DiscoveryQueue();
    /**
     * Also used as the monitor for adapter state checks, so check-then-act sequences such as
     * makeDiscoverable and search run atomically.
     */
    private BluetoothConnectionManager btManager;
    /**
     * Read and written only while holding this explorer's monitor, in start and stop.
     */
    private boolean started;

    public AndroidBluetoothExplorer() {
        // Construction fails with a RuntimeException when the platform has no external channel
        // registered under "bt".
        TBluetoothSocketFactory bluetoothChannel = (TBluetoothSocketFactory) PlatformCoreManager.getPlatform().getExternalChannel("bt");
        if (bluetoothChannel == null) {
            throw new RuntimeException("BT channel not setup.");
        }
        this.btManager = bluetoothChannel.getCommunicationManager();
        this.started = false;
    }

    /**
     * Each call gets a fresh, unpooled thread, so the caller returns at once and two consecutive
     * updates may reach peers in either order.
     */
    private void runInWorker(Runnable r) {
        new Thread(r).start();
    }

    /**
     * Runs on a worker thread: it asks the registrar which devices host the device manager
     * service, then calls remoteServicesFound on each remote one over Bluetooth, passing only this
     * one description.
     */
    public void addDiscoveryRecord(final Description description) {
        runInWorker(new Runnable() {
            public void run() {
                Description regInterface = WhisperLinkUtil.getDeviceManagerServiceDescription();
                List<Device> knownDevices = null;
                Connection connection = null;
                try {
                    // The registrar connection is closed in finally whether or not the query
                    // succeeded, before any peer is contacted.
                    connection = WhisperLinkUtil.getRegistrarConnection();
                    knownDevices = ((Registrar.Iface) connection.getClient()).getKnownDevices(new SimpleFilter.ServiceIdFilter(regInterface.sid));
                } catch (Exception e) {
                    Log.error(AndroidBluetoothExplorer.TAG, "Exception when gettign known devices from registrar :", e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
                Connection deviceManagerConnection;
                // A failed registrar query leaves knownDevices null, so no peer is told anything
                // about this change.
                if (knownDevices == null) {
                    Log.info(AndroidBluetoothExplorer.TAG, "known devices null");
                    return;
                }
                List<Description> serviceAdded = new ArrayList();
                serviceAdded.add(description);
                Device localDevice = WhisperLinkUtil.getLocalDevice(true);
                for (Device d : knownDevices) {
                    // The local device is skipped, as is any device whose route map lacks a "bt"
                    // entry, because connect("bt") below needs that route.
                    if (!WhisperLinkUtil.isLocalDevice(d)) {
                        if (d.routes == null || !d.routes.containsKey("bt")) {
                            Log.debug(AndroidBluetoothExplorer.TAG, "No BT route to device :" + d.uuid + ": skipping service addition update.");
                        } else {
                            deviceManagerConnection = null;
                            try {
                                // Each peer gets its own connection; a failure is logged and the
                                // loop goes on to the next peer, so one unreachable device does
                                // not block the rest.
                                deviceManagerConnection = new Connection(d, regInterface, new DeviceManager.Client.Factory());
                                ((com.amazon.whisperlink.service.DeviceManager.Iface) deviceManagerConnection.connect("bt")).remoteServicesFound(localDevice, serviceAdded, AndroidBluetoothExplorer.this.getExplorerIdentifier());
                            } catch (Exception e) {
                                Log.error(AndroidBluetoothExplorer.TAG, "Exception when calling device manager service :", e);
                            } finally {
                                if (deviceManagerConnection != null) {
                                    deviceManagerConnection.close();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors addDiscoveryRecord but calls remoteServicesLost, on its own worker thread, for every
     * remote known device that has a "bt" route.
     */
    public void removeDiscoveryRecord(final Description description) {
        runInWorker(new Runnable() {
            public void run() {
                Description regInterface = WhisperLinkUtil.getDeviceManagerServiceDescription();
                List<Device> knownDevices = null;
                Connection connection = null;
                try {
                    connection = WhisperLinkUtil.getRegistrarConnection();
                    knownDevices = ((Registrar.Iface) connection.getClient()).getKnownDevices(new SimpleFilter.ServiceIdFilter(regInterface.sid));
                } catch (Exception e) {
                    Log.error(AndroidBluetoothExplorer.TAG, "Exception when getting known devices from registrar :", e);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
                Connection deviceManagerConnection;
                // When the registrar query failed, knownDevices stays null and the loss is not
                // sent to any peer.
                if (knownDevices != null) {
                    List<Description> serviceList = new ArrayList();
                    serviceList.add(description);
                    Device localDevice = WhisperLinkUtil.getLocalDevice(true);
                    for (Device d : knownDevices) {
                        if (!WhisperLinkUtil.isLocalDevice(d)) {
                            if (d.routes == null || !d.routes.containsKey("bt")) {
                                Log.debug(AndroidBluetoothExplorer.TAG, "No BT route to device :" + d.uuid + ": skipping service deletion update.");
                            } else {
                                deviceManagerConnection = null;
                                try {
                                    deviceManagerConnection = new Connection(d, regInterface, new DeviceManager.Client.Factory());
                                    ((com.amazon.whisperlink.service.DeviceManager.Iface) deviceManagerConnection.connect("bt")).remoteServicesLost(localDevice, serviceList, AndroidBluetoothExplorer.this.getExplorerIdentifier());
                                } catch (Exception e) {
                                    Log.error(AndroidBluetoothExplorer.TAG, "Exception when calling device manager service on :" + WhisperLinkUtil.printDeviceUuid(d), e);
                                } finally {
                                    if (deviceManagerConnection != null) {
                                        deviceManagerConnection.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing; service changes reach peers only through addDiscoveryRecord and
     * removeDiscoveryRecord.
     */
    public void announceDiscoveryRecords(ServiceUpdate serviceList) {
    }

    public boolean isExplorerPrivate() {
        return false;
    }

    public boolean isEnabled() {
        boolean isEnabled;
        // Reads the state under the same monitor that search, stopSearch and makeDiscoverable
        // hold, so it does not interleave with their checks.
        synchronized (this.btManager) {
            isEnabled = this.btManager.isEnabled();
        }
        return isEnabled;
    }

    public boolean isDiscoverable() {
        boolean isDiscoverable;
        synchronized (this.btManager) {
            isDiscoverable = this.btManager.isDiscoverable();
        }
        return isDiscoverable;
    }

    /**
     * Only disabling has an effect: it runs discoveryStopped, which reports discoverable
     * completion and pokes the queue so devices already found are still processed.
     */
    public void setEnabled(boolean isEnabled) {
        if (!isEnabled) {
            discoveryStopped();
        }
    }

    /**
     * Checking and setting under one lock keeps two concurrent callers from both requesting
     * discoverability.
     */
    public void makeDiscoverable() {
        synchronized (this.btManager) {
            if (!this.btManager.isDiscoverable()) {
                this.btManager.setDiscoverable();
            }
        }
    }

    public void reAnnounceDiscoveryRecords(ServiceUpdate changeList, boolean bypassAnnounceDelay) {
    }

    public void clearDiscoveredCache() {
    }

    public void stopDiscoverable() {
    }

    /**
     * Begins a search session: clearing the tried set lets devices seen in earlier searches be
     * tried again.
     */
    public void search(boolean discoverAll) {
        Log.perf(TAG, "BlueToothE2E_Discovery", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        synchronized (this.btManager) {
            this.discoveryQueue.newSession();
            // startDiscovery is only attempted when the adapter is not already searching. If it
            // returns false, stopSearch shuts down the queue and reports the search as complete.
            if (!this.btManager.isSearching() && !this.btManager.getBluetoothAdapter().startDiscovery()) {
                stopSearch();
                Log.error(TAG, "Failed to start Bluetooth discovery.");
            }
        }
    }

    /**
     * Cancels adapter discovery if it is running, stops the queue worker, and always reports
     * searchComplete to the provider.
     */
    public void stopSearch() {
        synchronized (this.btManager) {
            if (this.btManager.isSearching() && !this.btManager.getBluetoothAdapter().cancelDiscovery()) {
                Log.error(TAG, "Failed to stop Bluetooth discovery.");
            }
            if (this.discoveryQueue.isRunning()) {
                this.discoveryQueue.stop();
            }
            this.provider.searchComplete(this);
        }
    }

    /**
     * Has no effect after the first call until stop runs, so a second provider is ignored. The
     * monitors are taken in the order this, then btManager, the same order stop uses.
     */
    public void start(DescriptionProvider descriptionProvider, Registrar.Iface registrar, ServiceUpdate serviceList) {
        synchronized (this) {
            if (!this.started) {
                synchronized (this.btManager) {
                    this.btManager.registerListener(this);
                }
                this.provider = descriptionProvider;
                this.started = true;
            }
        }
    }

    /**
     * The reset flag is not used, and the provider reference is kept after stopping.
     */
    public void stop(boolean reset) {
        synchronized (this) {
            if (this.started) {
                synchronized (this.btManager) {
                    this.btManager.deregisterListener(this);
                }
                this.started = false;
            }
        }
    }

    public void connected(boolean connected, BluetoothDevice device) {
    }

    public void discoveryStarted() {
    }

    /**
     * Called by the Bluetooth manager for each device it reports; deduplication and scheduling
     * happen in DiscoveryQueue.add.
     */
    public void deviceFound(BluetoothDevice device) {
        Log.perf(TAG, "BlueTooth_Discovery_Device", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        this.discoveryQueue.add(device);
    }

    /**
     * Adapter discovery has ended, so the queue is poked at once rather than waiting out the 5 s
     * timer.
     */
    public void discoveryStopped() {
        this.provider.discoverableComplete(this);
        this.discoveryQueue.poke();
    }

    /**
     * Delegates to stopDiscoverable, which has an empty body.
     */
    public void discoverableFinished() {
        stopDiscoverable();
    }

    public void onNetworkConnected(String connectedSsid) {
    }

    /**
     * Losing the network makes every remote device the registrar returns for a null filter be
     * reported lost to the provider; a registrar transport error is only logged.
     */
    public void onNetworkDisconnected(String disconnectedSsid) {
        RegistrarService registrar = PlatformCoreManager.getPlatform().getRegistrar();
        try {
            for (Device device : registrar.getKnownDevices(null)) {
                if (!WhisperLinkUtil.isLocalDevice(device)) {
                    this.provider.deviceLost(this, device);
                }
            }
        } catch (RegistrarTransportException te) {
            Log.warning(TAG, "Exception when connecting to registrar for searching", te);
        }
    }

    public String getExplorerIdentifier() {
        return "bt";
    }

    public String[] getAssociatedTransportIdentifiers() {
        return new String[]{"bt"};
    }

    /**
     * Pairs a device with the number of failed service-discovery attempts made on it; instances
     * live in DiscoveryQueue.failedDevices.
     */
    static class DeviceRetries {
        private final BluetoothDevice device;
        private int numRetries;

        public DeviceRetries(BluetoothDevice device, int numRetries) {
            this.device = device;
            this.numRetries = numRetries;
        }

        /**
         * Two entries are equal when both devices are null, or when both are non-null and have
         * equal non-null addresses.
         */
        public boolean equals(Object obj) {
            if (obj instanceof DeviceRetries) {
                DeviceRetries other = (DeviceRetries) obj;
                if ((this.device == null || other.device == null || this.device.getAddress() == null || !this.device.getAddress().equals(other.device.getAddress())) && (this.device != null || other.device != null)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public int hashCode() {
            if (this.device != null) {
                return this.device.hashCode();
            }
            return 0;
        }

        public BluetoothDevice getDevice() {
            return this.device;
        }

        public int getNumRetries() {
            return this.numRetries;
        }

        public void incrementRetries() {
            this.numRetries++;
        }
    }

    /**
     * Collects found devices and processes them one at a time on a single worker thread. Every
     * field except the volatile flags is guarded by this queue's monitor.
     */
    class DiscoveryQueue implements Runnable {
        /**
         * These three constants are not referenced. The literals 5000 in add, 1000 in run and 3 in
         * run carry the same values.
         */
        private static final int FOUND_DEVICE_TIMEOUT = 5000;
        private static final long MIN_RETRY_INTERVAL = 1000;
        private static final int MAX_RETRIES_FOR_SERVICE_DISCOVERY = 3;
        /**
         * Devices whose service exchange returned no result, waiting to be retried when the main
         * queue is empty.
         */
        List<DeviceRetries> failedDevices = new ArrayList();
        Timer foundDeviceTimer = new Timer();
        /**
         * Devices waiting for their first service exchange, in the order they were found.
         */
        List<BluetoothDevice> queue = new ArrayList();
        /**
         * Both flags are read outside the lock by the worker's loop condition, which is why they
         * are volatile.
         */
        volatile boolean running = false;
        volatile Thread worker = null;
        /**
         * The pending timer task; it is replaced each time a new device arrives.
         */
        TimerTask task = null;
        /**
         * Every device queued in the current session. Devices in this list are not queued again
         * until newSession clears it or a device exhausts its retries.
         */
        List<BluetoothDevice> triedConnection = new ArrayList();

        DiscoveryQueue() {
        }

        /**
         * Debounces processing: each newly seen device cancels the pending task and schedules a
         * poke 5 s later. For example, devices found at 0 s, 2 s and 3 s cause a single poke at
         * about 8 s.
         */
        void add(BluetoothDevice device) {
            synchronized (this) {
                if (device == null) {
                    Log.warning(AndroidBluetoothExplorer.TAG, "Cannot add null device to queue");
                    return;
                }
                Log.debug(AndroidBluetoothExplorer.TAG, "Trying to add device with MAC :" + device.getAddress());
                boolean scheduleNextProcessing = false;
                // A device already tried in this session is ignored, and the timer is left as it
                // was.
                if (!this.triedConnection.contains(device)) {
                    this.queue.add(device);
                    scheduleNextProcessing = true;
                    this.triedConnection.add(device);
                }
                if (scheduleNextProcessing) {
                    if (this.task != null) {
                        this.task.cancel();
                    }
                    this.task = new TimerTask() {
                        public void run() {
                            synchronized (DiscoveryQueue.this) {
                                DiscoveryQueue.this.poke();
                            }
                        }
                    };
                    this.foundDeviceTimer.schedule(this.task, 5000);
                }
            }
        }

        /**
         * Leaves the queue and failedDevices as they are, so work from an earlier session still
         * runs.
         */
        void newSession() {
            synchronized (this) {
                this.triedConnection.clear();
                if (this.task != null) {
                    this.task.cancel();
                }
            }
        }

        /**
         * Wakes a worker that is waiting, or starts a new worker thread if none is running.
         */
        void poke() {
            synchronized (this) {
                if (this.running) {
                    notifyAll();
                } else {
                    this.running = true;
                    this.worker = new Thread(this);
                    this.worker.start();
                }
            }
        }

        /**
         * Clears the flag and wakes a waiting worker so it can leave its loop. A worker in the
         * middle of a service exchange finishes that exchange first.
         */
        void stop() {
            synchronized (this) {
                this.running = false;
                if (this.task != null) {
                    this.task.cancel();
                }
                notifyAll();
            }
        }

        boolean isRunning() {
            return this.running;
        }

        /**
         * Returns false when the exchange over the device's MAC route gives no result. Exceptions
         * reach the caller in run; on success the device and then each of its services go to the
         * provider.
         */
        private boolean getServicesFrom(BluetoothDevice device) {
            Log.debug(AndroidBluetoothExplorer.TAG, "Getting services from :" + device.getAddress());
            DeviceServices deviceServices = DiscoveryUtil.exchangeServicesAndGetUuid("bt", RouteUtil.createRouteWithMacAddr(device.getAddress()), AndroidBluetoothExplorer.this);
            Log.perf(AndroidBluetoothExplorer.TAG, "BlueTooth_Discovery_Device", "Perf Logging", Log.LogHandler.PerfIndicator.END);
            if (deviceServices == null) {
                return false;
            }
            Device foundDevice = deviceServices.getDevice();
            AndroidBluetoothExplorer.this.provider.deviceFound(AndroidBluetoothExplorer.this, foundDevice);
            for (Description service : deviceServices.getServices()) {
                AndroidBluetoothExplorer.this.provider.serviceFound(AndroidBluetoothExplorer.this, service, foundDevice);
            }
            return true;
        }

        public void run() {
            // Runs until stop clears the flag or a newer worker thread replaces this one.
            while (this.running && this.worker == Thread.currentThread()) {
                BluetoothDevice device = null;
                DeviceRetries retryNeeded = null;
                long sleepInterval = 0;
                synchronized (this) {
                    Log.debug(AndroidBluetoothExplorer.TAG, "Starting processing. Discovery Queue size :" + this.queue.size());
                    if (this.queue.size() == 0) {
                        // Queue is empty: retry devices whose service discovery failed before waiting again
                        if (this.failedDevices.size() > 0) {
                            // Spreads the retries over about one second per round: with 4 failed
                            // devices, each retry waits 1000 / 4 = 250 ms.
                            sleepInterval = (long) (1000 / this.failedDevices.size());
                            retryNeeded = (DeviceRetries) this.failedDevices.remove(0);
                        } else {
                            Log.perf(AndroidBluetoothExplorer.TAG, "BlueToothE2E_Discovery", "Perf Logging", Log.LogHandler.PerfIndicator.END);
                            try {
                                // Waits with no timeout, and releases the monitor while waiting,
                                // until poke or stop calls notifyAll.
                                wait(0);
                            } catch (InterruptedException e2) {
                                Log.debug(AndroidBluetoothExplorer.TAG, "Interrupted", e2);
                            }
                        }
                    } else {
                        device = (BluetoothDevice) this.queue.remove(0);
                    }
                }
                if (retryNeeded != null) {
                    try {
                        // Sleeps outside the monitor, so add, poke and stop are not blocked during
                        // the pause or the exchange.
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        Log.debug(AndroidBluetoothExplorer.TAG, "Interrupted", e);
                    }
                    boolean retrySucceeded = false;
                    try {
                        retrySucceeded = getServicesFrom(retryNeeded.getDevice());
                    } catch (Exception e4) {
                        Log.error(AndroidBluetoothExplorer.TAG, "Failed to discover services on Bluetooth device on retry", e4);
                    }
                    if (!retrySucceeded) {
                        synchronized (this) {
                            retryNeeded.incrementRetries();
                            // The first failure is recorded as 1, so a device gets its first
                            // attempt plus two retries. After that it leaves triedConnection, and
                            // a later deviceFound in the same session can queue it again.
                            if (retryNeeded.getNumRetries() < 3) {
                                this.failedDevices.add(retryNeeded);
                            } else {
                                Log.debug(AndroidBluetoothExplorer.TAG, "Removing the device from tried devices to give it another chance");
                                this.triedConnection.remove(retryNeeded.getDevice());
                            }
                        }
                    }
                }
                if (device != null) {
                    try {
                        Log.info(AndroidBluetoothExplorer.TAG, "Cancelling discovery before connecting to devices.");
                        // Adapter discovery is cancelled, and searchComplete reported, before each
                        // connection attempt.
                        AndroidBluetoothExplorer.this.btManager.getBluetoothAdapter().cancelDiscovery();
                        AndroidBluetoothExplorer.this.provider.searchComplete(AndroidBluetoothExplorer.this);
                        // Only a false result records a retry. An exception is logged, the device
                        // gets no retry entry, and it stays in triedConnection for the rest of the
                        // session.
                        if (!getServicesFrom(device)) {
                            synchronized (this) {
                                this.failedDevices.add(new DeviceRetries(device, 1));
                            }
                        }
                    } catch (Exception e3) {
                        Log.error(AndroidBluetoothExplorer.TAG, "Failed to discover services on Bluetooth device: " + device.getName(), e3);
                    }
                }
            }
        }
    }
}

/*
 * Keeps a shared discovery store in step with what the explorers report, and passes each change on
 * to the DescriptionProvider it was built with. Explorer callbacks update the store first, and the
 * downstream listener is told only when the store reports a change. Public control calls (search,
 * discoverable, discovery records, network events) are sent to explorers taken from the platform
 * manager at call time; failures are collected per explorer and then raised together as one
 * IllegalStateException. A device reported from an incoming connection is checked, then its
 * services are exchanged on a worker thread, with a synchronized set of UUIDs so only one exchange
 * runs per device at a time. start() starts the connectivity verifier and the explorers, and drops
 * any explorer that reports NotSupportedException; stop() stops both.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import com.amazon.whisperlink.internal.verifier.ConnectivityVerifier;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.RegistrarTransportException;

/**
 * Acts as the explorers' callback sink and also wraps the provider given to its constructor, so
 * each event runs through the store here before it is forwarded.
 */
public class DiscoveryManager implements DescriptionProvider {
    private static final String TAG = "DiscoveryManager";
    private static final int SERVICES_EXCHANGE_NUM_THREADS = 3;

    /**
     * Downstream listener that receives each found or lost event once the store has accepted the
     * change.
     */
    private final DescriptionProvider devFoundListener;
    private final DiscoveryStore discoveryStore;
    private final Registrar.Iface registrar;
    /**
     * Its cached services are taken as a snapshot and handed to explorers in start() and in
     * reAnnounceDiscoveryRecords().
     */
    private final CachedServiceUpdates announcementCache;
    private final ConnectivityVerifier connectivityVerifier;
    /**
     * UUIDs of devices whose service exchange is running. It is synchronized because worker
     * threads add and remove entries concurrently.
     */
    private final Set<String> servicesExchangeInProgress;

    public DiscoveryManager(DescriptionProvider descProvider, Registrar.Iface registrar) {
        this.registrar = registrar;
        // The store and the cache are whatever the provider returns, so this manager and the
        // downstream provider work on the same objects.
        this.discoveryStore = descProvider.getDiscoveryStore();
        this.announcementCache = descProvider.getCachedServiceUpdates();
        this.devFoundListener = descProvider;
        // The verifier gets this manager, but it is only started in start() and stopped in stop().
        this.connectivityVerifier = new ConnectivityVerifier(this);
        this.servicesExchangeInProgress = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * An id counts as failed when no explorer matches it or when stopSearch throws. The loop keeps
     * going, so one bad explorer does not stop the others from being cancelled.
     */
    private Set<String> cancelSearchAndGetFailedExplorers(List<String> explorerIds) {
        final Set<String> failedToCancelExplorerIds = new HashSet<>();

        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer == null) {
                failedToCancelExplorerIds.add(explorerId);
            } else {
                try {
                    explorer.stopSearch();
                } catch (Throwable e) { // NOSONAR
                    Log.debug(TAG, "Failed to mark discoverable for explorer, explore id=" + explorerId, e);
                    failedToCancelExplorerIds.add(explorerId);
                }
            }
        }

        return failedToCancelExplorerIds;
    }

    /**
     * The flag picks makeDiscoverable (true) or stopDiscoverable (false) on each explorer. Unknown
     * ids and explorers that throw are collected and do not stop the loop.
     */
    private Set<String> changeDiscoverabilityByExplorerIds(List<String> explorerIds, boolean isDiscoverable) {
        final Set<String> failedExplorerIds = new HashSet<>();

        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer == null) {
                failedExplorerIds.add(explorerId);
            } else {
                try {
                    if (isDiscoverable) {
                        explorer.makeDiscoverable();
                    } else {
                        explorer.stopDiscoverable();
                    }
                } catch (Throwable e) { // NOSONAR
                    Log.debug(TAG, "Failed to mark discoverable for explorer, explore id=" + explorerId, e);
                    failedExplorerIds.add(explorerId);
                }
            }
        }

        return failedExplorerIds;
    }

    /**
     * A null list means every non-private explorer. An empty list is passed on unchanged, so
     * nothing is acted on and no exception follows.
     */
    private List<String> getExplorerIdList(List<String> explorerIds) {
        return explorerIds == null ? getAvailableExplorers() : explorerIds;
    }

    private List<String> getListFromArray(String[] array) {
        // A null array stays null, so getExplorerIdList later expands it to all available
        // explorers instead of to none.
        return array == null ? null : Arrays.asList(array);
    }

    /**
     * A device is accepted only when it is non-null, has a UUID and has exactly one route. Each
     * rejection increments its own counter metric; for example, a device with two routes logs
     * MULTIPLE_ROUTES and returns false. deviceFoundFromConnection depends on the single route,
     * because it takes that route's key as the channel.
     */
    private boolean isRemoteDeviceValid(Device remoteDevice) {
        if (remoteDevice == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NULL", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device is null");
            return false;
        } else if (remoteDevice.getUuid() == null) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_UUID", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device has no UUID");
            return false;
        }

        if (remoteDevice.getRoutesSize() == 0) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device has no routes :" + remoteDevice.getUuid());
            return false;
        } else if (remoteDevice.getRoutesSize() != 1) {
            Log.metric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "Remote device has multiple routes :" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(
                    remoteDevice));
            return false;
        }

        return true;
    }

    private Set<String> makeDiscoverableAndGetFailedExplorers(List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, true);
    }

    private Set<String> makeNotDiscoverableAndGetFailedExplorers(List<String> explorerIds) {
        return changeDiscoverabilityByExplorerIds(explorerIds, false);
    }

    /**
     * On failure the id recorded is the explorer's own identifier, not the one requested. Unknown
     * ids are recorded exactly as requested.
     */
    private Set<String> searchForDevicesAndGetFailedExplorers(List<String> explorerIds, boolean newSearch) {
        Set<String> failedExplorerIds = new HashSet<>();

        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer == null) {
                failedExplorerIds.add(explorerId);
            } else {
                try {
                    explorer.search(newSearch);
                } catch (Throwable t) { // NOSONAR
                    Log.debug(TAG, "Fail to search on explorer, explorer id=" + explorer.getExplorerIdentifier());
                    failedExplorerIds.add(explorer.getExplorerIdentifier());
                }
            }
        }

        return failedExplorerIds;
    }

    /**
     * Exceptions are swallowed so that stop() reaches every explorer and then the connectivity
     * verifier.
     */
    private void stopExplorerSafely(Explorer explorer, boolean force) {
        if (explorer == null) {
            return;
        }

        try {
            explorer.stop(force);
        } catch (Throwable th) { // NOSONAR
            Log.debug(TAG, "Fail to stop the explorer", th);
        }
    }

    /**
     * Example message for two failures: "Start search failed on explorers, explorers ids=[a, b]".
     * The order follows the HashSet and is not fixed.
     */
    private void throwIfActionFailed(Set<String> failedExplorerIds, String methodName) {
        if (!failedExplorerIds.isEmpty()) {
            throw new IllegalStateException(methodName + " failed on explorers, explorers ids=" + failedExplorerIds);
        }
    }

    /**
     * @deprecated Use stopSearch(explorerIds) instead.
     *
     * @param explorerIds explorer identifiers list
     */
    @Deprecated
    public void cancelSearch(List<String> explorerIds) {
        stopSearch(explorerIds);
    }

    /**
     * @deprecated Use stopSearch(explorerIds) instead.
     *
     * @param explorerIdentifiers explorer identifiers array
     */
    @Deprecated
    public void cancelSearch(String[] explorerIdentifiers) {
        cancelSearch(getListFromArray(explorerIdentifiers));
    }

    /**
     * The store is cleared first, then each explorer's discovered cache. Only explorers listed by
     * getAvailableExplorers are visited, so the caches of private explorers are kept.
     */
    public void clearExternalDevices() {
        discoveryStore.clearExternalDevices();
        final List<String> explorerIds = getAvailableExplorers();
        for (String explorerId : explorerIds) {
            Explorer explorer = getExplorerById(explorerId);
            if (explorer != null) {
                explorer.clearDiscoveredCache();
            }
        }
    }

    @Override
    public boolean deviceFound(Explorer explorer, Device device) {
        Log.debug(TAG, "Device :" + WhisperLinkUtil.getFormattedDeviceUuid(device)
                + " found in explorer :" + explorer.getExplorerIdentifier());
        // A device recognized as local is refused: nothing is stored or forwarded, and false is
        // returned.
        if (WhisperLinkUtil.isLocalDevice(device)) {
            Log.error(TAG, "Local device re-discovered again! This should not happen");
            return false;
        }

        List<Description> transferredServices = null;

        // Check for any duplicate devices (WhisperCast Displays only)
        Device duplicate = WPDeviceUtil.findDeviceByCdsId(discoveryStore.getDevices(true),
                device.getCdsId());

        // When another stored device has the same CDS id and the display device type, it is
        // removed and its services are carried over to the new device. A match of any other type
        // is only logged and stays in the store.
        if (duplicate != null) {
            if (duplicate.getDeviceType() != DeviceType.WHISPERCAST_DISPLAY.getValue()) {
                // A device with another device type shares the same CDS ID? Not expected
                Log.debug(TAG, "Found CDS Duplicate that is not a WhisperCastDisplay! New Device="
                        + WhisperLinkUtil.getFormattedDeviceUuid(device) + " duplicate=" + WhisperLinkUtil.getFormattedDeviceUuid(duplicate));
            } else {
                // We found a duplicate - look at the services to be transferred
                Log.info(TAG, "Found duplicate WhisperCast device - removing and transferring services");
                // The services are read before deviceLost removes the duplicate, while they are
                // still stored under its UUID.
                transferredServices = discoveryStore.getServices(duplicate.getUuid());

                // Runs the usual loss path, so the listener gets serviceLost for each old service
                // and then deviceLost.
                deviceLost(explorer, duplicate);
            }
        }

        // The store's return value gates every notification below. If it reports no change, the
        // listener hears nothing and the carried-over services are not added.
        boolean updated = discoveryStore.addOrUpdateDevice(explorer, device);
        Log.info(TAG, "device found updated=" + updated);

        if (updated) {
            // The device is reported before its services, so the listener already knows the device
            // when the serviceFound calls arrive.
            devFoundListener.deviceFound(explorer, device);
            if (transferredServices != null) {
                for (Description description : transferredServices) {
                    Log.debug(TAG, "service transferred: device=" + WhisperLinkUtil.getFormattedDeviceUuid(device) + ", service=" + description.getSid());
                    // Goes through this manager's serviceFound, so each service is stored under
                    // the new device's UUID and then forwarded.
                    serviceFound(explorer, description, device);
                }
            }
        }

        return updated;
    }

    public void deviceFoundFromConnection(Device remoteDevice, String servicesHash) {
        if (!isRemoteDeviceValid(remoteDevice)) {
            return;
        }

        // After validation there is exactly one route, and its key is used as the transport id.
        String channel = remoteDevice.getRoutes().keySet().iterator().next();
        // When several explorers share this transport, the one used is whichever the HashSet
        // iterator returns first. If none share it, the device is dropped after an info log.
        Set<Explorer> explorers = getExplorersByTransport(channel);
        if (explorers.size() == 0) {
            Log.info(TAG, "Could not process device found from connection as channel :"
                    + channel + " is not related to any explorer.");
            return;
        } else {
            // The services exchange runs on a worker thread.
            ThreadUtils.runInWorker("DiscoveryManager_SvcExchng", new ExchangeDeviceServicesRunnable
                    (remoteDevice, explorers.iterator().next(), servicesHash, channel));
        }
    }

    @Override
    public void deviceLost(Explorer explorer, Device device) {
        Log.debug(TAG, "Device :" + WhisperLinkUtil.printDeviceUuid(device) + " lost in explorer :" + explorer.getExplorerIdentifier());
        // Services are read before removal so serviceLost can still be fired for each one
        // afterwards.
        List<Description> currentServices = discoveryStore.getServices(device.getUuid());

        boolean updated = discoveryStore.removeDevice(explorer, device);
        Log.debug(TAG, "device lost update=" + updated);
        // The listener is told only if the store really removed the device. All serviceLost calls
        // come before deviceLost.
        if (updated) {
            if (currentServices != null) {
                for (Description svc : currentServices) {
                    devFoundListener.serviceLost(explorer, svc, device);
                }
            }
            devFoundListener.deviceLost(explorer, device);
        }
    }

    @Override
    public void discoverableComplete(Explorer explorer) {
        devFoundListener.discoverableComplete(explorer);
    }

    /**
     * @deprecated Use getExplorerById(String) instead.
     */
    @Deprecated
    public Explorer explorerGet(String explorerIdentifier) {
        return getExplorerById(explorerIdentifier);
    }

    /**
     * Return all explorers in the current system.
     *
     * @return explorer identifier list
     */
    public List<String> getAvailableExplorers() {
        // Private explorers are left out. As a result, any call that passes a null id list never
        // touches a private explorer.
        Collection<Explorer> explorerList = getExplorers();
        List<String> results = new ArrayList<>(explorerList.size());

        for (Explorer explorer : explorerList) {
            if (!explorer.isExplorerPrivate()) {
                results.add(explorer.getExplorerIdentifier());
            }
        }

        return results;
    }

    @Override
    public CachedServiceUpdates getCachedServiceUpdates() {
        return announcementCache;
    }

    @Override
    public Device getDevice(String deviceUuid) {
        return discoveryStore.getDevice(deviceUuid, true);
    }

    /**
     * A null or empty service id returns the input list object itself. Otherwise each device's
     * services are fetched from the registrar. A device whose lookup throws
     * RegistrarTransportException is logged and left out; for example, with three devices where
     * one lookup fails and one lacks the service, the result holds one device.
     */
    public List<Device> getDevicesWithService(List<Device> devices, String serviceId) {
        if (StringUtil.isEmpty(serviceId)) {
            return devices;
        }

        final List<Device> filteredDevices = new ArrayList<>(devices.size());
        for (Device device : devices) {
            try {
                final List<Description> services = registrar.getServicesByDevice(device);
                if (WhisperLinkUtil.containsService(services, serviceId)) {
                    filteredDevices.add(device);
                }
            } catch (RegistrarTransportException e) {
                Log.error(TAG, "Fail to get all services by device, device=" + WhisperLinkUtil.printDeviceUuid(device));
            }
        }

        return filteredDevices;
    }

    public Device getDisabledDevice(String deviceUuid) {
        return discoveryStore.getDisabledDevice(deviceUuid);
    }

    /**
     * @return the discoveryStore
     */
    @Override
    public DiscoveryStore getDiscoveryStore() {
        return discoveryStore;
    }

    /**
     * Return the explorer by identifier.
     *
     * @param explorerIdentifier explorer identifier
     * @return explorer by identifier
     */
    public Explorer getExplorerById(String explorerIdentifier) {
        // An empty id returns null without asking the platform manager, so callers count it as a
        // failed explorer.
        if (StringUtil.isEmpty(explorerIdentifier)) {
            return null;
        }

        return PlatformCoreManager.getPlatformManager().getExplorer(explorerIdentifier);
    }

    /**
     * Reads the platform manager on every call, so an explorer removed during start() no longer
     * appears here.
     */
    protected Collection<Explorer> getExplorers() {
        return PlatformCoreManager.getPlatformManager().getExplorers();
    }

    /**
     * Collects every explorer listing the channel among its transports. A null channel gives an
     * empty set, and an explorer that lists the same transport twice is added once because the
     * result is a set.
     */
    public Set<Explorer> getExplorersByTransport(String channel) {
        final Collection<Explorer> explorers = getExplorers();
        final Set<Explorer> result = new HashSet<>(
                explorers.size() * 2);

        for (Explorer explorer : explorers) {
            for (String transportId : explorer.getAssociatedTransportIdentifiers()) {
                if (channel != null && channel.equals(transportId)) {
                    result.add(explorer);
                }
            }
        }

        return result;
    }

    /**
     * @deprecated Use startDiscoverable(int, explorerIds) instead.
     * @param duration Unused
     * @param explorerIds explorer identifier list
     */
    @Deprecated
    public void makeDiscoverable(int duration, List<String> explorerIds) {
        startDiscoverable(duration, explorerIds);
    }

    /**
     * @deprecated Use stopDiscoverable(explorerIds) instead.
     * @param explorerIds explorer identifier list
     */
    @Deprecated
    public void makeNotDiscoverable(List<String> explorerIds) {
        stopDiscoverable(explorerIds);
    }

    @Override
    public void onNetworkConnected(String channel) {
        Log.debug(TAG, "Network connected, transportId=" + channel);
        // Every explorer bound to the transport is told, private ones included.
        for (Explorer explorer : getExplorersByTransport(channel)) {
            explorer.onNetworkConnected(channel);
        }
    }

    @Override
    public void onNetworkDisconnected(String channel) {
        Log.debug(TAG, "Network disconnected, transportId=" + channel);
        for (Explorer explorer : getExplorersByTransport(channel)) {
            explorer.onNetworkDisconnected(channel);
        }
        // Connectivity state for the channel is cleared only after the explorers have been told.
        connectivityVerifier.clear(channel);
    }

    public void reAnnounceDiscoveryRecords(boolean enqueue) {
        // One snapshot of the cached services goes to every explorer, private ones included. A
        // failing explorer is logged and the rest are still processed.
        final ServiceUpdate update = announcementCache.getCachedServices();
        Log.debug(TAG, "update=" + update);
        for (Explorer explorer : getExplorers()) {
            try {
                explorer.reAnnounceDiscoveryRecords(update, enqueue);
            } catch (Exception e) {
                String prefix = "Explorer " + (explorer == null ? "null" : explorer.getExplorerIdentifier());
                Log.error(TAG, prefix + " failed adding discovery record for " + update.addedServices, e);
            }
        }
    }

    /**
     * A null description is ignored. Otherwise the record is offered to every explorer, and
     * failures are logged one explorer at a time.
     */
    public void registerDiscoveryRecord(Description description) {
        if (description != null) {
            for (Explorer explorer : getExplorers()) {
                Log.debug(TAG, "adding discovery record="
                        + description.sid + ", explorer=" + explorer.getExplorerIdentifier());
                try {
                    explorer.addDiscoveryRecord(description);
                } catch (Exception e) {
                    String prefix = "Explorer " + (explorer == null ? "null" : explorer.getExplorerIdentifier());
                    Log.error(TAG, prefix + " failed adding discovery record for " + description, e);
                }
            }
        }
    }

    @Override
    public void searchComplete(Explorer explorer) {
        devFoundListener.searchComplete(explorer);
    }

    /**
     *
     * @param service service to search for
     * @param explorerId explorer id
     * @param newSearch true to start a new search, otherwise false
     */
    public void searchForDevices(Description service, String explorerId, boolean newSearch) {
        // A single id is wrapped in a one-element list, so a null id is not expanded to all
        // explorers the way a null list is.
        startSearch(service, Arrays.asList(explorerId), newSearch);
    }

    /**
     * @deprecated Use startSearch(service, List<String>, boolean) instead.
     *
     * @param service service to search for
     * @param explorerIds explorer identifier list
     * @param newSearch true to start a new search, otherwise false
     */
    @Deprecated
    public void searchForDevices(Description service, String[] explorerIds, boolean newSearch) {
        Log.debug(TAG, "searching for devices");
        startSearch(service, getListFromArray(explorerIds), newSearch);
    }

    @Override
    public void serviceFound(Explorer explorer, Description service, Device device) {
        Log.debug(TAG, "serviceFound: device=" + device.getUuid() + ", service=" + service.getSid()
                + ", explorer=" + explorer.getExplorerIdentifier());
        // The store is updated without condition, unlike serviceLost, and the listener is always
        // told afterwards.
        discoveryStore.addOrUpdateService(service, device);
        devFoundListener.serviceFound(explorer, service, device);
    }

    @Override
    public void serviceLost(Explorer explorer, Description service, Device device) {
        Log.debug(TAG, "serviceLost: device=" + device.getUuid() + ", service=" + service.getSid()
                + ", explorer=" + explorer.getExplorerIdentifier());
        // Forwards only when the store actually held the service, so repeated loss reports reach
        // the listener once.
        if (discoveryStore.removeService(device.getUuid(), service.getSid())) {
            devFoundListener.serviceLost(explorer, service, device);
        }
    }

    public void start() {
        Log.debug(TAG, "starting explorers");
        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.START);

        // The verifier starts before the explorers, so it is running by the time any device events
        // arrive.
        connectivityVerifier.start();

        final List<Explorer> unsupportedExplorers = new ArrayList<>();
        final ServiceUpdate update = announcementCache.getCachedServices();
        Log.debug(TAG, "update=" + update);

        for (final Explorer explorer : getExplorers()) {
            try {
                // Each explorer gets this manager as its callback sink, the registrar, and the
                // same cached-service snapshot.
                explorer.start(this, registrar, update);
            } catch (NotSupportedException e) {
                // Catch if one explorer failed to start and continue to start the others
                Log.error(TAG, "Failed to start an explorer: " + explorer.getExplorerIdentifier(), e);
                // Only NotSupportedException is caught here; other exceptions leave start().
                // Removal waits until every explorer has been tried.
                unsupportedExplorers.add(explorer);
            }
        }

        PlatformCoreManager manager = PlatformCoreManager.getPlatformManager();
        for (final Explorer explorer : unsupportedExplorers) {
            // If start failed, remove the explorer from the system
            manager.removeExplorer(explorer.getExplorerIdentifier());
        }
        Log.perf(TAG, "DiscoveryManager_Start", "Perf Logging", Log.LogHandler.PerfIndicator.END);
    }

    /**
     * Start to make the device discoverable for a particular period.
     *
     * @param duration make discoverable period
     * @param explorerIds explorer identifier list
     * @exception IllegalStateException
     */
    public void startDiscoverable(int duration, List<String> explorerIds) {
        // Every requested explorer is tried before the exception is thrown, so the ones that
        // succeeded stay discoverable.
        throwIfActionFailed(makeDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIds)), "Start discoverable");
    }

    /**
     * Start to search the given service on given explorers.
     *
     * @param service the service desired, null means all
     * @param explorerIds explorer identifier list
     * @param newSearch true to start a new search, otherwise false
     * @exception IllegalStateException
     */
    public void startSearch(Description service, List<String> explorerIds, boolean newSearch) {
        // The search is run on each explorer with newSearch. Failures are collected first and then
        // raised as one IllegalStateException.
        throwIfActionFailed(searchForDevicesAndGetFailedExplorers(getExplorerIdList(explorerIds), newSearch), "Start search");
    }

    /**
     * purge is passed to each explorer as its force flag. The verifier is stopped only after all
     * explorers.
     */
    public void stop(boolean purge) {
        Log.debug(TAG, "Stopping explorers");
        for (Explorer explorer : getExplorers()) {
            stopExplorerSafely(explorer, purge);
        }
        connectivityVerifier.stop();
    }

    /**
     * Stop discoverable on given explorers.
     *
     * @param explorerIds explorer identifier list
     * @exception IllegalStateException
     */
    public void stopDiscoverable(List<String> explorerIds) {
        // Like startDiscoverable, every explorer is tried first, and one IllegalStateException
        // lists all the explorers that failed.
        throwIfActionFailed(makeNotDiscoverableAndGetFailedExplorers(getExplorerIdList(explorerIds)), "Stop discoverable");
    }

    /**
     * Stop searching on given explorers.
     *
     * @param explorerIds explorer identifier list
     * @exception IllegalStateException
     */
    public void stopSearch(List<String> explorerIds) {
        // A null list cancels the search on all non-private explorers. Unknown ids make the call
        // throw after the rest have been cancelled.
        throwIfActionFailed(cancelSearchAndGetFailedExplorers(getExplorerIdList(explorerIds)), "Stop search");
    }

    public void unregisterDiscoveryRecord(Description description) {
        // A null description is ignored. Otherwise the record is removed from every explorer the
        // platform manager lists.
        if (description != null) {
            for (Explorer explorer : getExplorers()) {
                Log.info(TAG, "removing discovery record="
                        + description.sid + ", explorer=" + explorer.getExplorerIdentifier());
                explorer.removeDiscoveryRecord(description);
            }
        }
    }

    public void verifyConnectivity(List<Device> devices) {
        // The check is done entirely by the connectivity verifier created in the constructor.
        connectivityVerifier.checkConnectivity(devices);
    }

    /**
     * Carries one device's data to the worker thread. It uses the outer manager's store and
     * in-progress set, and passes the outer manager as the callback sink.
     */
    class ExchangeDeviceServicesRunnable implements Runnable {
        private final Device remoteDevice;
        private final Explorer explorer;
        private final String servicesHash;
        private final String channel;

        private ExchangeDeviceServicesRunnable(Device remoteDevice, Explorer explorer, String
                servicesHash, String channel) {
            this.explorer = explorer;
            this.remoteDevice = remoteDevice;
            this.servicesHash = servicesHash;
            this.channel = channel;
        }

        @Override
        public void run() {
            // add returns false when this UUID is already being exchanged, so a second concurrent
            // request is only logged. The finally block removes the UUID even when an exception is
            // thrown, so later exchanges for the device are not blocked.
            if (servicesExchangeInProgress.add(remoteDevice.getUuid())) {
                try {
                    String remoteServices = DiscoveryUtil.servicesFoundWithHash(remoteDevice, servicesHash,
                            discoveryStore, DiscoveryManager.this, explorer, false);
                    // A full service exchange over the connection's channel runs only when the
                    // hash-based lookup returns null.
                    if (remoteServices == null) {
                        // Exchange device services with this device
                        DiscoveryUtil.exchangeDeviceServices(remoteDevice, DiscoveryManager.this, channel, explorer, discoveryStore);
                    }
                } finally {
                    servicesExchangeInProgress.remove(remoteDevice.getUuid());
                }
            } else {
                Log.info(TAG, "Services already being exchanged for :" + remoteDevice.getUuid());
            }
        }
    }
}

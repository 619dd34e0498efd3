/*
 * Tracks the mDNS services that JmDNS reports and decides, for each service name, whether a device
 * can be reported straight from the discovery store or must first be resolved and have its
 * services fetched. processServiceAdded calls getDeviceForService, and when that returns null it
 * asks the ThreadSafeJmdnsManager to resolve the service. The resolved event comes back through
 * processServiceResolved, which builds a device and description from the event and the stored
 * record and then calls propagateChanges. The resolve state set on the record when the service was
 * added chooses, in propagateChanges, between a full service exchange and a lookup by hash.
 * mdnsStore is shared by every method, but only clearDiscoveredCache takes a lock, on this.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.core.android.explorers.AndroidMdnsRecord.ResolveState;
import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.util.DiscoveryUtil;
import javax.jmdns.ServiceEvent;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

public class JmdnsServiceManager {
    private static final String TAG = "JmdnsServiceManager";
    private ThreadSafeJmdnsManager jmdns;
    private AndroidMdnsStore mdnsStore;
    private DiscoveryStore discoveryStore;
    private Explorer explorer;
    private DescriptionProvider descriptionProvider;

    public JmdnsServiceManager(Explorer explorer, ThreadSafeJmdnsManager jmdns, DescriptionProvider descriptionProvider) {
        this.explorer = explorer;
        this.jmdns = jmdns;
        this.descriptionProvider = descriptionProvider;
        this.discoveryStore = descriptionProvider.getDiscoveryStore();
        this.mdnsStore = new AndroidMdnsStore();
    }

    /**
     * Returns a device only when the stored record for the same service is completed, carries the
     * same hash and the same sequence, and the discovery store still holds a device for its uuid.
     * In every other case the new record goes into mdnsStore with a resolve state and null is
     * returned, which tells the caller to resolve the service. A name that cannot be parsed into a
     * record throws IllegalArgumentException, which processServiceAdded catches.
     */
    private Device getDeviceForService(String serviceName) {
        AndroidMdnsRecord record = AndroidMdnsRecord
                .getInstance(serviceName);
        if (record == null) {
            throw new IllegalArgumentException(String.format(
                    "Could not create a mdns record. Service Name: %s",
                    serviceName));
        }
        AndroidMdnsRecord prevRecord = mdnsStore.getMatchingRecord(record);
        if (prevRecord != null) {
            // Check if previous device is complete. If it is find
            // that device and return.
            boolean completed = prevRecord.isCompleted();
            boolean hashMatches = prevRecord.getHash().equals(
                    record.getHash());
            boolean sameVersion = record.getSequence() == prevRecord
                    .getSequence();
            boolean hashOnFile = discoveryStore.hasHash(record.getHash());
            // An unfinished earlier record or a changed hash: when the discovery store already
            // knows the new hash, NEED_RESOLVE lets propagateChanges try servicesFoundWithHash
            // first; otherwise NEED_CONNECT forces a full exchange.
            if (!completed || !hashMatches) {
                Log.debug(TAG, "Old device not completed or hash changed");
                mdnsStore.updateMatchingRecord(prevRecord, record);
                record.setResolveState(hashOnFile ? ResolveState.NEED_RESOLVE
                        : ResolveState.NEED_CONNECT);
            } else if (!sameVersion) {
                Log.debug(TAG, "new version and old version are different");
                // Need more information from the device
                mdnsStore.updateMatchingRecord(prevRecord, record);
                record.setResolveState(ResolveState.NEED_CONNECT);
            } else {
                // New version and old version are same
                Device d = discoveryStore.getDevice(
                        record.getUuid(), false);

                Log.debug(TAG, "Same record was discovered. DiscoveryStore has device:"
                        + (d != null));

                // Nothing is stored or changed here, so the caller reports this device without
                // resolving it.
                if (d != null) {
                    return d;
                } else {
                    // Device is not in the discovery store, connect again
                    mdnsStore.updateMatchingRecord(prevRecord, record);
                    record.setResolveState(ResolveState.NEED_CONNECT);
                }
            }
        } else {
            Log.debug(TAG, "New record for device. Service Name: " + serviceName);
            // A service name never seen before always starts with a full exchange.
            record.setResolveState(ResolveState.NEED_CONNECT);
            mdnsStore.addRecord(record);
        }
        return null;
    }

    /**
     * In the NEED_CONNECT state the services are always exchanged. In any other state a lookup by
     * the record's hash is tried first, and the code falls back to an exchange when that lookup
     * returns null. The resolve state ends as COMPLETED either way.
     */
    private void propagateChanges(Device device, Description description,
                                  String serviceName) {
        String routes = null;
        AndroidMdnsRecord record = mdnsStore.getRecord(serviceName);
        if (record == null) {
            Log.warning(TAG, "Cannot find the record. Service Name: " + serviceName);
            return;
        }

        if (record.getResolveState() == ResolveState.NEED_CONNECT) {
            Log.info(TAG, "Device info only or hash unknown, exchange services");
            routes = DiscoveryUtil.exchangeDeviceServices(
                    device, descriptionProvider, "inet", explorer,
                    discoveryStore);
        } else {
            Log.info(TAG, "Services found with known hash");
            routes = DiscoveryUtil.servicesFoundWithHash(device,
                    record.getHash(), discoveryStore, descriptionProvider,
                    explorer, true);
            if (routes == null) { // services hash too old, request for new
                routes = DiscoveryUtil.exchangeDeviceServices(
                        device, descriptionProvider, "inet", explorer,
                        discoveryStore);
            }
        }

        // The completed flag is set only when routes were found. With an empty result isCompleted
        // stays false, so the next time the same service is added getDeviceForService takes the
        // not-completed branch and requests another resolve.
        if (!StringUtil.isEmpty(routes)) {
            record.setCompleted(true);
        }

        record.setResolveState(ResolveState.COMPLETED);
        Log.perf(TAG, "End2EndDiscovery_"
                + explorer.getExplorerIdentifier(), "Perf Logging",
                Log.LogHandler.PerfIndicator.END);
    }


    public void clearDiscoveredCache() {
        synchronized (this) {
            mdnsStore.clear();
        }
    }

    public boolean hasRecord(String serviceName) {
        AndroidMdnsRecord record = mdnsStore.getRecord(serviceName);
        return record != null;
    }

    /**
     * A name with no stored record also counts as resolved, so callers only wait on services that
     * are known and still pending.
     */
    public boolean isServiceResolved(String serviceName) {
        AndroidMdnsRecord record = mdnsStore.getRecord(serviceName);
        return (record == null || record.isCompleted());
    }

    /**
     * Unlike getDeviceForService, this does not compare against a stored record; it always starts
     * the new record in the NEED_CONNECT state. It returns false only when the name cannot be
     * parsed.
     */
    public boolean processNewResolvedService(String serviceName) {
        AndroidMdnsRecord record = AndroidMdnsRecord
                .getInstance(serviceName);

        if (record == null) {
            Log.error(TAG, String.format(
                    "Could not create a mdns record. Service Name: %s",
                    serviceName));
            return false;
        } else {
            record.setResolveState(ResolveState.NEED_CONNECT);
            mdnsStore.addRecord(record);
            Log.debug(TAG, String.format("Added new mdns record. Service Name: %s",
                    serviceName));
            return true;
        }
    }

    public void processServiceAdded(String serviceType, String serviceName, String subtype) {
        try {
            // A non-null device means the cached device is still current, so an update is sent and
            // no network resolve is made.
            Device d = getDeviceForService(serviceName);
            if (d != null) {
                DiscoveryUtil.notifyDeviceUpdated(d, discoveryStore,
                        descriptionProvider, explorer, true);
            } else {
                // Requesting resolve
                jmdns.resolve(serviceType, serviceName, subtype);
                // Starts the resolve timer that processServiceResolved ends.
                Log.perf(TAG, "JmDNSResolveService", "Perf Logging",
                        Log.LogHandler.PerfIndicator.START);
            }
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Invalid service", e);
        }
    }

    /**
     * Only the removal of a device-manager service reports the device as lost. Removing another
     * service, or a service whose device is missing, only logs a warning. The record itself stays
     * in mdnsStore.
     */
    public void processServiceRemoved(String serviceName) {
        AndroidMdnsRecord record = mdnsStore.getRecord(serviceName);
        if (record == null) {
            Log.warning(TAG, "Service already removed, no record found. ServiceName: "
                    + serviceName);
        } else {
            Device d = discoveryStore.getDevice(
                    record.getUuid(), true);
            if (d == null) {
                Log.warning(TAG, "Device not found. Service Name: " + serviceName);
                return;
            }
            if (WhisperLinkUtil.isDeviceManagerService(record.getSid())) {
                descriptionProvider.deviceLost(explorer, d);
            }
        }
    }

    public void processServiceResolved(ServiceEvent event) {
        Log.perf(TAG, "JmDNSResolveService", "Perf Logging", Log.LogHandler.PerfIndicator.END);
        String serviceName = event.getName();
        Log.debug(TAG, "Processing resolved service. Service Name: " + serviceName);
        // The device and description come from the resolved ServiceInfo together with the record
        // stored for this name, which may be null if the cache was cleared in between.
        AndroidMdnsUtil mdnsUtil = new AndroidMdnsUtil(event.getInfo(),
                mdnsStore.getRecord(serviceName));
        Device device = mdnsUtil.populateDevice();
        Description description = mdnsUtil.populateService();
        // On failure the record keeps its resolve state and isCompleted stays false, so the next
        // add of the service requests another resolve.
        if (device == null || description == null) {
            Log.error(TAG, "Failed to populate device or description");
            return;
        }
        propagateChanges(device, description, serviceName);
    }
}

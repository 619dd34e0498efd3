package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * In memory device and services cache. The class is thread safe.
 */
public class DiscoveryStore {
    private static final String TAG = "DiscoveryStore";

    private static final int DEFAULT_DEVICE_CACHE_SIZE = 300;
    private static final int DEFAULT_HASH_CACHE_SIZE = 2000;
    private static final int HASH_LENGTH = 10;
    /** time in milliseconds */
    private static final long DEFAULT_PURGE_INTERVAL = 12 * 3600 * 1000;
    /**
     * Volatile because cleanUp writes it on a caller's thread while the purge runnable reads it on
     * the WP thread.
     */
    private volatile long purgeInterval;

    /**
     * The comparator holds no state, so this single shared instance serves all threads and static
     * callers.
     */
    private static ServiceComparator serviceComparator = new ServiceComparator();
    private final int maxDeviceCacheSize;
    private final int maxHashCacheSize;

    private static final long INVALID_ID = -1;

    private final Map<String, DeviceServicesRecord> deviceServicesMap;

    /** Initializes Discovery Store and add the local device to it */
    public DiscoveryStore() {
        this(DEFAULT_DEVICE_CACHE_SIZE, DEFAULT_HASH_CACHE_SIZE,
                DEFAULT_PURGE_INTERVAL);
    }

    /**
     * Initializes Discovery Store and add the local device to it
     * 
     * @param deviceCacheSize
     *            the number of cached devices above which disabled devices
     *            are purged.
     * @param hashCacheSize
     *            the number of hash entries the database is purged to.
     * @param purgeInterval
     *            the interval to purge the database.
     */
    public DiscoveryStore(int deviceCacheSize, int hashCacheSize,
            long purgeInterval) {
        maxDeviceCacheSize = deviceCacheSize;
        maxHashCacheSize = hashCacheSize;
        this.purgeInterval = purgeInterval;
        // The initial capacity is only a sizing hint. The map still grows past deviceCacheSize,
        // and purging starts only above that size.
        deviceServicesMap = new HashMap<String, DeviceServicesRecord>(
                deviceCacheSize);
        // Add the local device to the cache.
        deviceServicesMap.put(WhisperLinkUtil.getLocalDeviceUUID(),
                new DeviceServicesRecord(WhisperLinkUtil.getLocalDevice(true)));

        // Start the purge runnable, repeating at the purge interval; a zero
        // interval cancels it.
        ThreadUtils.postDelayedToWPThread("DiscoveryStore_purge", new Runnable() {
            @Override
            public void run() {
                // Checked before any purging, so once cleanUp has zeroed the interval no further
                // purge work runs.
                if (DiscoveryStore.this.purgeInterval == 0L) {
                    throw new RuntimeException("cancel");
                }

                purgeDisabledEntries();
                purgeDatabase();
            }
        }, this.purgeInterval, this.purgeInterval);
    }

    /**
     * Stores the snapshot hash of the provided services in the hash service
     * database.
     * 
     * @param deviceID
     *            the id of the device whose services are being stored
     * @param hashServiceList
     *            the services of the device
     */
    public static void addToHashServiceMap(String deviceID,
            List<Description> hashServiceList) {
        if (hashServiceList == null || hashServiceList.isEmpty()) {
            Log.warning(TAG, "services is in valid, don't save to database");
            return;
        }
        String hash = getSnapshotHash(hashServiceList);
        if (StringUtil.isEmpty(hash)) {
            Log.error(TAG, "services are not empty, but snapshot hash is empty");
        } else {
            Log.debug(TAG, String.format(
                    "Adding hash %s for services from device %s", hash,
                    deviceID));
            // INVALID_ID is also what saveHashServicesToDB returns when there is no platform
            // manager or hash provider. Those cases are logged here as save failures too.
            if (saveHashServicesToDB(hash, hashServiceList) == INVALID_ID) {
                Log.error(TAG, "Fail to save hash services pair into database");
            }
        }
    }

    /**
     * Get the exposed services from the service list, keeping only those
     * within the hinted access level of the target device.
     * 
     * @param services
     *            the services to filter.
     * @param target
     *            the target device.
     * @return List of exposed services
     */
    public static List<Description> getExposedServices(
            List<Description> services, Device target) {
        // Null in gives null out. Otherwise a new list is returned and the input is not modified.
        if (services == null) {
            return null;
        }
        List<Description> retSvcs = new ArrayList<Description>();
        // The access threshold comes from the target device's hinted auth level. The same service
        // list can therefore expose different services to different targets.
        int minAuthLevel = WhisperLinkUtil.getHintedAuthLevel(target);
        for (Description svc : services) {
            // Add only if the service meets the security requirement of the
            // calling entity
            if (WhisperLinkUtil
                    .isServiceWithinAccessLevel(svc, minAuthLevel)) {
                retSvcs.add(svc);
            }
        }
        return retSvcs;
    }

    /**
     * Get a unique string based on a list of services registered on this device
     * 
     * @param services
     * 
     * @return String representing a unique device-state.
     */
    public static String getSnapshotHash(List<Description> services) {
        if (services == null || services.isEmpty()) {
            return EncryptionUtil.oneWayHash("");
        }

        // This sorts the caller's list in place, so callers see their list reordered by sid.
        // Sorting makes the hash independent of input order: [b, a] and [a, b] hash the same.
        // Collections.sort is stable, so services with equal sids keep their input order, which
        // still affects the string being hashed.
        Collections.sort(services, serviceComparator);
        String hash = EncryptionUtil.oneWayHash(services.toString());
        // Only non-empty lists are truncated. A longer digest keeps its first 10 characters. The
        // null or empty case above returns the full untruncated digest.
        if (hash.length() > HASH_LENGTH) {
            hash = hash.substring(0, HASH_LENGTH);
        }
        return hash;
    }

    /**
     * purge the database entries to the size of maxHashCacheSize
     */
    private void purgeDatabase() {
        PlatformCoreManager platformMgr = PlatformCoreManager
                .getPlatformManager();
        if (platformMgr != null) {
            PersistentDiscoveryFeature pdf = platformMgr
                    .getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hashProvider = pdf.getHashServicesProvider();
            if (hashProvider != null) {
                // With no provider, the database is left untouched; the in-memory map is purged
                // separately.
                hashProvider.countAndPurge(maxHashCacheSize);
            }
        }
    }

    private static long saveHashServicesToDB(String hash,
            List<Description> hashServiceList) {
        PlatformCoreManager platformMgr = PlatformCoreManager
                .getPlatformManager();
        if (platformMgr != null) {
            PersistentDiscoveryFeature pdf = platformMgr
                    .getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hashProvider = pdf.getHashServicesProvider();
            if (hashProvider != null) {
                return hashProvider.addHashServices(hash, hashServiceList);
            }
            Log.debug(TAG, "hash service provider doesn't exist");
        }
        // -1 signals that nothing was stored, either because no platform manager is set or because
        // no provider exists.
        return INVALID_ID;
    }

    /**
     * Sort the services in order.
     * 
     * @param services
     */
    public static void sortServices(List<Description> services) {
        if (services == null) {
            Log.error(TAG, "Invalid input null services, can't sort");
            return;
        }
        Collections.sort(services, serviceComparator);
    }

    /**
     * Add or update existing device to internal cache.
     * 
     * @param explorer
     *            explorers discovered the device.
     * @param device
     *            the device object.
     * @return whether or not the device was changed (meaning it is either new
     *         or it was removed before and now is added).
     */
    public boolean addOrUpdateDevice(Explorer explorer, Device device) {
        synchronized (this) {
            String uuid = device.getUuid();
            DeviceServicesRecord deviceServices = deviceServicesMap.get(uuid);
            boolean modifed = false;
            if (deviceServices == null) {
                // This is new device being added.
                deviceServices = new DeviceServicesRecord(device);
                deviceServicesMap.put(uuid, deviceServices);
                modifed = true;
            }
            // The non-short-circuit | is deliberate: updateDevice must run even for a brand-new
            // record so the explorer gets registered on it. With || a new device would skip that
            // call.
            return deviceServices.updateDevice(explorer, device) | modifed;
        }
    }

    /**
     * Add or update a service to the store.
     * 
     * @param service
     *            the service to add.
     * @param device
     *            the device broadcasting the service.
     * @return if the service was modified.
     */
    public boolean addOrUpdateService(Description service, Device device) {
        synchronized (this) {
            String uuid = device.getUuid();

            // Rejected before any map change, so an empty sid never creates a device record.
            if (StringUtil.isEmpty(service.getSid())) {
                Log.warning(TAG, "Empty service id from " + uuid
                        + " is not supported");
                return false;
            }
            boolean modified;
            if (deviceServicesMap.containsKey(uuid)) {
                DeviceServicesRecord deviceServices = deviceServicesMap
                        .get(uuid);
                modified = deviceServices.updateService(service);
            } else {
                // An unknown device is stored together with its first service and always counts as
                // modified.
                DeviceServicesRecord deviceServices = new DeviceServicesRecord(
                        device, service);
                // This is a new device, added together with its service.
                deviceServicesMap.put(uuid, deviceServices);
                modified = true;
            }
            return modified;
        }
    }

    /**
     * Add the local device's public services to the hash services map.
     * Returns the list of public local services.
     * 
     * @return List of public services registered to this device
     */
    public List<Description> addSelfToHashServiceMap() {
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        // The list returned to the caller has been sorted by sid, because addToHashServiceMap
        // hashes it in place.
        List<Description> services = getPublicServicesOnLocalDevice();
        addToHashServiceMap(localDevice.getUuid(), services);
        return services;
    }

    public void cleanUp() {
        // A zero interval makes the purge runnable throw on its next run instead of purging.
        purgeInterval = 0L;
    }

    /**
     * Clear internal stored cache.
     */
    public void clear() {
        synchronized (this) {
            // Unlike clearExternalDevices, this also drops the local device's record. Methods that
            // read the local record, such as getPublicServicesOnLocalDevice, need it put back
            // first.
            deviceServicesMap.clear();
        }
    }

    /**
     * Remove all the external devices from the list
     */
    public void clearExternalDevices() {
        synchronized (this) {
            String localDeviceId = WhisperLinkUtil.getLocalDeviceUUID();
            DeviceServicesRecord localDevice = deviceServicesMap
                    .remove(localDeviceId);
            deviceServicesMap.clear();
            // reAdd the localDevice
            deviceServicesMap.put(localDeviceId, localDevice);
        }
    }

    /**
     * Disable all devices that are registered with a particular explorer.
     * 
     * @param explorer
     *            the explorer that is going away.
     */
    public void disableAllDevices(Explorer explorer) {
        synchronized (this) {
            for (Map.Entry<String, DeviceServicesRecord> entry : deviceServicesMap
                    .entrySet()) {
                DeviceServicesRecord deviceStruct = entry.getValue();
                if (deviceStruct == null) {
                    continue;
                }

                deviceStruct.removeDevice(explorer);
            }
        }
    }

    /**
     * Get all the DeviceServices connected to a device
     * 
     * @return List of devices with their corresponding services.
     */
    public List<DeviceServices> getAllDeviceServices() {
        List<DeviceServices> retList = new ArrayList<DeviceServices>();
        synchronized (this) {
            for (Map.Entry<String, DeviceServicesRecord> entry : deviceServicesMap
                    .entrySet()) {
                // getEnabledDevice includes the local device unconditionally and skips null
                // records.
                Device vendor = getEnabledDevice(entry);
                if (vendor != null) {
                    DeviceServices device = new DeviceServices(vendor,
                            entry.getValue().getServices());
                    retList.add(device);
                }
            }
        }
        return retList;
    }

    /**
     * Get all the device and their corresponding exposed services connected to
     * the device.
     * 
     * @return List of devices with their corresponding exposed services.
     */
    public List<DeviceServices> getAllExposedDeviceServices() {
        List<DeviceServices> retList = new ArrayList<DeviceServices>();
        synchronized (this) {
            for (Map.Entry<String, DeviceServicesRecord> entry : deviceServicesMap
                    .entrySet()) {
                Device vendor = getEnabledDevice(entry);
                if (vendor != null) {
                    List<Description> services = entry.getValue()
                            .getServices();
                    // Each device's services are filtered against that device's own hinted auth
                    // level.
                    List<Description> exposedServices = getExposedServices(
                            services, vendor);
                    DeviceServices device = new DeviceServices(vendor,
                            exposedServices);
                    retList.add(device);
                }
            }
        }
        return retList;
    }

    /**
     * Retrieve a device that provides a particular service.
     * 
     * @param deviceStruct
     *            the struct listing all services on a device.
     * @param uuid
     *            the uuid of the device.
     * @param sid
     *            the service id we want.
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return the device providing the service, or null if none.
     */
    public Device getDevice(DeviceServicesRecord deviceStruct, String uuid,
            String sid, boolean enabledOnly) {
        synchronized (this) {
            Device device = null;
            if (deviceStruct != null) {
                if (deviceStruct.hasService(sid)) {
                    // The local device is always answered with a fresh local Device object, not
                    // the stored one. It is returned even when enabledOnly is set.
                    if (WhisperLinkUtil.isLocalDevice(uuid)) {
                        device = WhisperLinkUtil.getLocalDevice(true);
                    } else {
                        device = deviceStruct.getDevice(enabledOnly);
                    }
                }
            }
            return device;
        }
    }

    /**
     * Retrieve a device that provides a particular service.
     * 
     * @param uuid
     *            the uuid of the device.
     * @param sid
     *            the service id we want.
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return the device providing the service, or null if none.
     */
    public Device getDevice(String uuid, String sid, boolean enabledOnly) {
        synchronized (this) {
            // Monitor locks are reentrant, so calling the synchronized overload from inside this
            // block does not block.
            return getDevice(getDeviceServicesRecord(uuid), uuid, sid,
                    enabledOnly);
        }
    }

    /**
     * Retrieve a device.
     * 
     * @param uuid
     *            the uuid of the device.
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return the device with the given uuid, or null if none int it.
     */
    public Device getDevice(String uuid, boolean enabledOnly) {
        synchronized (this) {
            if (StringUtil.isEmpty(uuid)) {
                return null;
            } else if (uuid.equals(WhisperLinkUtil.getLocalDeviceUUID())) {
                return WhisperLinkUtil.getLocalDevice(true);
            } else {
                DeviceServicesRecord deviceServices = getDeviceServicesRecord(uuid);
                if (deviceServices == null) {
                    return null;
                }

                // With enabledOnly, a stored but disabled device yields null. Without it, any
                // stored device is returned.
                if (enabledOnly && deviceServices.isEnabled()) {
                    return deviceServices.getDevice(enabledOnly);
                } else if (!enabledOnly) {
                    return deviceServices.getDevice(enabledOnly);
                }
            }
        }
        return null;
    }

    /**
     * Retrieve the device from the record.
     * 
     * @param entry
     *            the record.
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return the device from that record.
     */
    public Device getDevice(Map.Entry<String, DeviceServicesRecord> entry,
            boolean enabledOnly) {
        synchronized (this) {
            if (entry == null) {
                return null;
            }
            String uuid = entry.getKey();
            Device device = null;
            DeviceServicesRecord deviceStruct = entry.getValue();
            if (StringUtil.isEmpty(uuid) || deviceStruct == null) {
                return null;
            } else if (WhisperLinkUtil.getLocalDeviceUUID().equals(uuid)) {
                device = WhisperLinkUtil.getLocalDevice(true);
            } else if ((enabledOnly && deviceStruct.isEnabled())
                    || !enabledOnly) {
                device = deviceStruct.getDevice(enabledOnly);
            }
            return device;
        }
    }

    /**
     * Retrieve the device struct for a uuid.
     * 
     * @param uuid
     *            the uuid.
     * @return the struct with that uuid, or null if none is stored.
     */
    public DeviceServicesRecord getDeviceServicesRecord(String uuid) {
        synchronized (this) {
            return deviceServicesMap.get(uuid);
        }
    }

    /**
     * Get list of Devices that can provide the provided service.
     * 
     * @param sid
     *            the Service id.
     * @return list of Devices that can provide the provided service.
     */
    public List<Device> getDevices(String sid) {
        synchronized (this) {
            // This single-argument form returns only devices registered with an explorer, apart
            // from the local device.
            return getDevices(sid, true);
        }
    }

    /**
     * Get list of Devices that can provide the provided service.
     * 
     * @param sid
     *            the service id.
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return list of Devices that can provide the provided service.
     */
    public List<Device> getDevices(String sid, boolean enabledOnly) {
        synchronized (this) {
            List<Device> deviceList = new ArrayList<Device>();
            for (Map.Entry<String, DeviceServicesRecord> entry : deviceServicesMap
                    .entrySet()) {
                String uuid = entry.getKey();

                DeviceServicesRecord deviceStruct = entry.getValue();
                Device device = getDevice(deviceStruct, uuid, sid, enabledOnly);
                if (device != null) {
                    deviceList.add(device);
                }
            }

            return deviceList;
        }
    }

    /**
     * Get the devices.
     * 
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return a list of all the stored devices.
     */
    public List<Device> getDevices(boolean enabledOnly) {
        synchronized (this) {
            List<Device> deviceList = new ArrayList<Device>(
                    deviceServicesMap.size());
            // Get the device information
            for (Map.Entry<String, DeviceServicesRecord> entry : deviceServicesMap
                    .entrySet()) {
                Device device = getDevice(entry, enabledOnly);
                if (device != null) {
                    deviceList.add(device);
                }
            }
            return deviceList;
        }
    }

    /**
     * Get the devices that have a particular service.
     * 
     * @param sid
     *            the service.
     * @param enabledOnly
     *            if the device must be registered with an explorer.
     * @return the devices that can provide the given serviec.
     */
    public List<Device> getDevicesWithExposedService(String sid,
            boolean enabledOnly) {
        synchronized (this) {
            List<Device> deviceList = new ArrayList<Device>();
            for (Map.Entry<String, DeviceServicesRecord> entry : deviceServicesMap
                    .entrySet()) {
                DeviceServicesRecord deviceStruct = entry.getValue();
                if (deviceStruct == null) {
                    continue;
                }
                // Get the device information
                Device device = deviceStruct.getDevice(enabledOnly);

                if (device != null) {
                    // An empty sid means any device that getDevice returned is included, with no
                    // service or access check.
                    if (StringUtil.isEmpty(sid)) {
                        deviceList.add(device);
                    } else {
                        Description service = deviceStruct.getService(
                                enabledOnly, sid);
                        if (service != null) {
                            // Add only if the service meets the security
                            // requirement of the calling
                            // entity
                            int minAuthLevel = WhisperLinkUtil
                                    .getHintedAuthLevel(device);
                            if (WhisperLinkUtil.isServiceWithinAccessLevel(
                                    service, minAuthLevel)) {
                                deviceList.add(device);
                            }
                        }
                    }
                }
            }

            return deviceList;
        }
    }

    /**
     * Get a device that is not enabled.
     * 
     * @param uuid
     *            the device uuid.
     * @return the device or null if none is disabled with that uuid.
     */
    public Device getDisabledDevice(String uuid) {
        synchronized (this) {

            if (StringUtil.isEmpty(uuid)) {
                return null;
            } else {
                DeviceServicesRecord deviceServices = getDeviceServicesRecord(uuid);
                if (deviceServices == null) {
                    return null;
                }
                return deviceServices.getDisabledDevice();
            }
        }
    }

    /**
     * Get an enabled device.
     * 
     * @param entry
     *            the record for that device.
     * @return the enabled device or null if there is none.
     */
    public Device getEnabledDevice(Map.Entry<String, DeviceServicesRecord> entry) {
        synchronized (this) {
            return getDevice(entry, true);
        }
    }

    /**
     * Get the enabled service for a device.
     * 
     * @param uuid
     *            the device uuid.
     * @param sid
     *            the service id.
     * @return the service or null if none is stored with that uuid, or that
     *         device is not enabled.
     */
    public Description getEnabledService(String uuid, String sid) {
        synchronized (this) {
            DeviceServicesRecord deviceStruct = getDeviceServicesRecord(uuid);
            // Unlike getDevice, the local uuid gets no special case here. The record itself must
            // report enabled.
            if (deviceStruct != null && deviceStruct.isEnabled()) {
                return deviceStruct.getService(sid);
            }
            return null;
        }
    }

    /**
     * Get the local snapshot hash for this device.
     * 
     * @return the local snapshot hash.
     */
    public String getLocalSnapshotHash() {
        synchronized (this) {
            // getSnapshotHash sorts this list by sid in place. The call is kept under the store's
            // lock.
            return getSnapshotHash(getPublicServicesOnLocalDevice());
        }
    }

    // Get the public services registered on the local device.
    public List<Description> getPublicServicesOnLocalDevice() {
        synchronized (this) {
            String uuid = WhisperLinkUtil.getLocalDeviceUUID();
            // Requires the local device's record to be present. It is added in the constructor but
            // removed by clear().
            DeviceServicesRecord currentServices = getDeviceServicesRecord(uuid);
            List<Description> services = currentServices
                    .getPublicServices(true);
            return services;
        }
    }

    /**
     * Get services on a particular device.
     * 
     * @param uuid
     *            the device uuid.
     * @return the list of services for the device, or an empty list if none.
     */
    public List<Description> getServices(String uuid) {
        synchronized (this) {
            DeviceServicesRecord deviceStruct = getDeviceServicesRecord(uuid);
            if (deviceStruct != null) {
                return deviceStruct.getServices();
            } else {
                // Immutable empty list, so callers must not modify it.
                return Collections.emptyList();
            }
        }
    }

    /**
     * Get the services that have the correct hash.
     * 
     * @param hash
     *            the hash to query.
     * @return the list of services.
     */
    public List<Description> getServicesByHash(String hash) {
        // An empty hash never reaches the provider. The returned empty list is immutable, so
        // callers must not add to it.
        if (StringUtil.isEmpty(hash)) {
            return Collections.emptyList();
        }
        List<Description> ret = Collections.emptyList();
        PlatformCoreManager platformMgr = PlatformCoreManager
                .getPlatformManager();
        if (platformMgr != null) {
            PersistentDiscoveryFeature pdf = platformMgr
                    .getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hashProvider = pdf.getHashServicesProvider();
            if (hashProvider != null) {
                List<Description> services = hashProvider
                        .getServicesByHash(hash);

                // A null from the provider is turned into the immutable empty list, so callers
                // never see null.
                if (services != null) {
                    return services;
                }
            }
        }
        return ret;
    }

    /**
     * See if we have a hash.
     * 
     * @param hash
     *            the hash of interest.
     * @return true if we have any services with that hash, false otherwise.
     */
    public boolean hasHash(String hash) {
        PlatformCoreManager platformMgr = PlatformCoreManager
                .getPlatformManager();
        if (platformMgr != null) {
            PersistentDiscoveryFeature pdf = platformMgr
                    .getFeature(PersistentDiscoveryFeature.class);
            HashServicesProvider hashProvider = pdf.getHashServicesProvider();
            if (hashProvider != null) {
                // Returns false both when the hash is unknown and when no platform or provider
                // exists; callers cannot tell these apart.
                return hashProvider.hasHash(hash);
            }
            Log.debug(TAG, "hash service provider doesn't exist");
        }
        return false;
    }

    /**
     * Remove all the disabled entries.
     */
    public void purgeDisabledEntries() {
        synchronized (this) {
            // if the size of the hashtable is more than maxDeviceCacheSize
            // then purge disabled devices.
            if (deviceServicesMap.size() > maxDeviceCacheSize) {
                Iterator<Map.Entry<String, DeviceServicesRecord>> i = deviceServicesMap
                        .entrySet().iterator();
                while (i.hasNext()) {
                    DeviceServicesRecord device = i.next().getValue();
                    // Null values can exist, see clearExternalDevices. They are never removed
                    // here.
                    if (device != null && !device.isEnabled()) {
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * Remove a device from a particular explorer.
     * 
     * @param explorer
     *            the explorer.
     * @param device
     *            the device.
     * @return if the device was removed.
     */
    public boolean removeDevice(Explorer explorer, Device device) {
        synchronized (this) {
            String uuid = device.getUuid();
            boolean modified;
            if (deviceServicesMap.containsKey(uuid)) {
                DeviceServicesRecord deviceServices = deviceServicesMap
                        .get(uuid);
                // Only the explorer registration is dropped; the record stays in the map. Entries
                // leave the map only through purgeDisabledEntries or the clear methods.
                modified = deviceServices.removeDevice(explorer);
            } else {
                modified = false;
            }
            return modified;
        }
    }

    /**
     * Remove a service on a device.
     * 
     * @param uuid
     *            the device uuid.
     * @param sid
     *            the service to remove.
     * @return true if the service is removed successfully.
     */
    public boolean removeService(String uuid, String sid) {
        synchronized (this) {
            // A uuid with no stored record (never found, or purged) has nothing to remove.
            DeviceServicesRecord deviceStruct = getDeviceServicesRecord(uuid);
            return deviceStruct != null && deviceStruct.removeService(sid);
        }
    }

    /**
     * Service comparator to compare services.
     */
    public static class ServiceComparator implements Comparator<Description> {
        @Override
        public int compare(Description service1, Description service2) {
            // Orders by sid alone, so two services with the same sid compare as equal. A null sid
            // on either side makes compareTo throw, which is one reason addOrUpdateService rejects
            // empty sids.
            int compareRet = service1.getSid().compareTo(service2.getSid());
            return compareRet;
        }
    }
}

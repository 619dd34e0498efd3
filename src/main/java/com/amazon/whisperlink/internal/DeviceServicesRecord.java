/*
 * Keeps one discovered device's state: a copy of the device, its service descriptions keyed by
 * sid, an enabled flag for each explorer that reported it, and a separate device per explorer that
 * holds only that explorer's inet route. updateDevice marks the reporting explorer enabled and
 * merges the new device into the stored one, sending inet routes to that explorer's own record.
 * The getDevice variants rebuild a deep copy whose inet route comes from the highest-ranked
 * explorer in the priority list, then filter routes by the transports that enabled explorers
 * support. removeDevice disables an explorer along with every other explorer reporting the same
 * inet route. Public methods lock on the record itself, and flag changes emit counter metrics.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DeviceServicesRecord {
    private static final String TAG = "DeviceServicesRecord";
    /**
     * Stored copy of the device; the constructor clears its routes, inet routes are kept out of it
     * by updateDevice, and they are added back only on read.
     */
    private Device device;
    private final Map<String, Description> servicesMap;
    /**
     * Explorer id to enabled flag; entries are only ever set to FALSE, never removed, so
     * getConsolidatedRouteDevice can fall back to disabled explorers.
     */
    private final Map<String, Boolean> enabledExplorers;
    /**
     * Per explorer id, a bare Device whose routes map holds that explorer's latest inet route;
     * getInetExplorerDevice creates entries lazily, even during reads.
     */
    private Map<String, Device> inetExplorerDevices;
    /**
     * Explorer ids in rank order for choosing the inet route; it starts as mdns then tclocal, and
     * only ids already present can be moved to the front.
     */
    private LinkedList<String> inetExplorersPriority;

    /**
     * Outcome of a merge: whether device info or any route changed, and whether an inet route was
     * merged into a per-explorer record, which is set even when that route did not change.
     */
    static class DeviceChangedResult {
        boolean hasDeviceChanged;
        boolean inetRouteDiscovered;
        public DeviceChangedResult(boolean deviceChanged, boolean newRouteDiscovered) {
            this.hasDeviceChanged = deviceChanged;
            this.inetRouteDiscovered = newRouteDiscovered;
        }
    }

    public DeviceServicesRecord(Device device) {
        this(device, (Description) null);
    }

    /**
     * Copies the device and drops the copy's routes so that routes are rebuilt only from explorer
     * updates; a null device leaves the field null. The optional description seeds the service map
     * under its sid.
     */
    public DeviceServicesRecord(Device device, Description description) {
        if (device != null) {
            this.device = new Device(device);
            this.device.routes = null;
        }
        servicesMap = new HashMap<String, Description>();
        if (description != null) {
            servicesMap.put(description.getSid(), description);
        }
        enabledExplorers = new HashMap<String, Boolean>();
        inetExplorerDevices = new HashMap<String, Device>();
        inetExplorersPriority = new LinkedList<String>();
        initializeInetExplorersPriority();
    }

    /**
     * Mutates and returns the given copy, dropping each route whose transport id no enabled
     * explorer supports; for example, with only an inet-supporting explorer enabled, a copy
     * holding inet and one other transport keeps just inet.
     */
    private Device getDeviceWithEnabledRoutes(Device deviceWithAllRoutes) {
        Map<String, Route> routes = deviceWithAllRoutes.getRoutes();
        if (deviceWithAllRoutes.getRoutesSize() == 0) {
            Log.debug(TAG, WhisperLinkUtil.printDeviceUuid(this.device) + " is enabled but it does not have any routes.");
        } else {
            Set<String> enabledTransports = getEnabledTransports();
            Iterator<Entry<String, Route>> iterator = routes.entrySet().iterator();
            while (iterator.hasNext()) {
                if (!enabledTransports.contains(iterator.next().getKey())) {
                    iterator.remove();
                }
            }
        }
        return deviceWithAllRoutes;
    }

    /**
     * Inverse of the method above: removes every route that an enabled explorer supports, so only
     * routes of transports covered by no enabled explorer remain.
     */
    private Device getDeviceWithDisabledRoutes(Device deviceWithAllRoutes) {
        for (String transport : getEnabledTransports()) {
            deviceWithAllRoutes.getRoutes().remove(transport);
        }
        return deviceWithAllRoutes;
    }

    /**
     * Union of the transport ids of all enabled explorers, looked up through the platform; an
     * enabled explorer unknown to the platform contributes nothing.
     */
    private Set<String> getEnabledTransports() {
        Set<String> enabledTransports = new HashSet<String>();
        for (String explorerId : this.enabledExplorers.keySet()) {
            if (this.enabledExplorers.get(explorerId).booleanValue()) {
                enabledTransports.addAll(getSupportedTransports(explorerId));
            }
        }
        return enabledTransports;
    }

    private Set<String> getEnabledExplorerIds() {
        Set<String> enabledExplorerIds = new HashSet<String>(this.enabledExplorers.keySet().size());
        for (String explorerId : this.enabledExplorers.keySet()) {
            if (this.enabledExplorers.get(explorerId).booleanValue()) {
                enabledExplorerIds.add(explorerId);
            }
        }
        return enabledExplorerIds;
    }

    /**
     * Sorted so that iteration order, and therefore the metric name built from it, is stable: ids
     * come out alphabetically.
     */
    private SortedSet<String> getEnabledExplorersDiscoveringRoute(String transport) {
        Set<String> explorerIds = getEnabledExplorerIds();
        SortedSet<String> discoveringExplorerSet = new TreeSet<String>();
        for (String explorerId : explorerIds) {
            if (getSupportedTransports(explorerId).contains(transport)) {
                discoveringExplorerSet.add(explorerId);
            }
        }
        return discoveringExplorerSet;
    }

    /**
     * Returns a fresh deep copy with the inet route filled in, regardless of enabled state.
     */
    public Device getDevice() {
        Device deviceCopy;
        synchronized (this) {
            deviceCopy = getConsolidatedRouteDevice();
        }
        return deviceCopy;
    }

    /**
     * With mustBeEnabled true, a disabled record yields null and an enabled one keeps only routes
     * of enabled transports; with false, the full consolidated copy is returned in either state.
     */
    public Device getDevice(boolean mustBeEnabled) {
        Device deviceCopy;
        synchronized (this) {
            deviceCopy = getConsolidatedRouteDevice();
            if (isEnabled() && mustBeEnabled) {
                deviceCopy = getDeviceWithEnabledRoutes(deviceCopy);
            } else if (mustBeEnabled) {
                deviceCopy = null;
            }
        }
        return deviceCopy;
    }

    /**
     * For an enabled record, strips the routes of enabled transports; a disabled record's copy
     * keeps all its routes.
     */
    public Device getDisabledDevice() {
        Device deviceCopy;
        synchronized (this) {
            deviceCopy = getConsolidatedRouteDevice();
            boolean isEnabled = isEnabled();
            if (isEnabled) {
                deviceCopy = getDeviceWithDisabledRoutes(deviceCopy);
            }
        }
        return deviceCopy;
    }

    public Description getService(String sid) {
        Description description;
        synchronized (this) {
            description = this.servicesMap.get(sid);
        }
        return description;
    }

    /**
     * Returns the description only when the record's enabled state equals mustBeEnabled, so false
     * asks specifically for disabled records.
     */
    public Description getService(boolean mustBeEnabled, String sid) {
        Description description = null;
        synchronized (this) {
            boolean isEnabled = isEnabled();
            if (isEnabled == mustBeEnabled) {
                description = this.servicesMap.get(sid);
            }
        }
        return description;
    }

    public List<Description> getServices() {
        synchronized (this) {
            return new ArrayList<Description>(this.servicesMap.values());
        }
    }

    /**
     * For the local device, only descriptions that are services with a public access level are
     * returned; for a remote device every stored description is returned. A state mismatch yields
     * an empty list, not null.
     */
    public List<Description> getPublicServices(boolean mustBeEnabled) {
        synchronized (this) {
            List<Description> publicServices = new ArrayList<Description>();
            boolean isEnabled = isEnabled();
            if (isEnabled != mustBeEnabled) {
                return publicServices;
            }
            if (WhisperLinkUtil.isLocalDevice(this.device)) {
                for (Description description : this.servicesMap.values()) {
                    if (WhisperLinkUtil.isService(description) && WhisperLinkUtil.isServicePublic(description.getAccessLevel())) {
                        publicServices.add(description);
                    }
                }
            } else {
                publicServices.addAll(this.servicesMap.values());
            }
            return publicServices;
        }
    }

    public boolean hasService(boolean mustBeEnabled, String sid) {
        synchronized (this) {
            if (StringUtil.isEmpty(sid)) {
                return false;
            } else if (this.servicesMap.containsKey(sid)) {
                boolean isEnabled = isEnabled();
                if (isEnabled == mustBeEnabled) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * The local device counts as enabled with no explorers at all; any other device needs at least
     * one explorer flagged TRUE.
     */
    public boolean isEnabled() {
        boolean z = false;
        synchronized (this) {
            if (WhisperLinkUtil.isLocalDevice(this.device)) {
                z = true;
            } else {
                for (String explorerId : this.enabledExplorers.keySet()) {
                    if (this.enabledExplorers.get(explorerId).booleanValue()) {
                        z = true;
                        break;
                    }
                }
            }
        }
        return z;
    }

    /**
     * Disables every recorded explorer whose inet route matches the given device's inet route.
     * Because areRoutesDifferent treats two null routes as different, explorers with no inet route
     * are never matched here. Nothing happens while the record holds no device.
     */
    public void removeInetExplorersWithMatchingRoute(Device device) {
        synchronized (this) {
            if (this.device != null) {
                Route route = getDeviceRoute(device, "inet");
                for (Entry<String, Device> inetExplorerDevice : this.inetExplorerDevices.entrySet()) {
                    if (!areRoutesDifferent(route, getDeviceRoute(inetExplorerDevice.getValue(), "inet"))) {
                        this.enabledExplorers.put(inetExplorerDevice.getKey(), Boolean.FALSE);
                    }
                }
            }
        }
    }

    public boolean hasService(String sid) {
        synchronized (this) {
            if (StringUtil.isEmpty(sid)) {
                return false;
            }
            boolean containsKey = this.servicesMap.containsKey(sid);
            return containsKey;
        }
    }

    /**
     * Unknown explorer ids read as disabled.
     */
    public boolean isExplorerEnabled(String explorerId) {
        Boolean bool;
        synchronized (this) {
            bool = Boolean.FALSE;
            if (this.enabledExplorers.containsKey(explorerId)) {
                bool = this.enabledExplorers.get(explorerId);
            }
        }
        return bool;
    }

    /**
     * Returns true only when an enabled explorer was switched off; its inet record is kept, and
     * every other explorer reporting the same inet route is disabled as well.
     */
    public boolean removeDevice(Explorer explorer) {
        synchronized (this) {
            String explorerId = explorer.getExplorerIdentifier();
            if (this.enabledExplorers.containsKey(explorerId) && this.enabledExplorers.get(explorerId).booleanValue()) {
                this.enabledExplorers.put(explorerId, Boolean.FALSE);
                if (this.inetExplorerDevices.containsKey(explorerId)) {
                    removeInetExplorersWithMatchingRoute(this.inetExplorerDevices.get(explorerId));
                }
                return true;
            }
            return false;
        }
    }

    public boolean removeService(String sid) {
        boolean containsKey;
        synchronized (this) {
            if (this.servicesMap.containsKey(sid)) {
                this.servicesMap.remove(sid);
                containsKey = true;
            } else {
                containsKey = false;
            }
        }
        return containsKey;
    }

    /**
     * Stores the device as given, without the copy and route clearing that the constructor does.
     */
    public void setDevice(Device device) {
        synchronized (this) {
            this.device = device;
        }
    }

    /**
     * Marks the explorer enabled first, then merges newDevice into the stored device. If the
     * explorer was just enabled and covers inet, it moves to the front of the inet priority list
     * unless it is tclocal; ids not already in the list are ignored. Returns true when the flag
     * flipped or any info or route changed.
     */
    public boolean updateDevice(Explorer explorer, Device newDevice) {
        boolean hasDeviceChanged;
        synchronized (this) {
            Log.debug(TAG, "Updating device=" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
            boolean explorerEnabledChanged = setEnabledExplorer(explorer.getExplorerIdentifier(), Boolean.TRUE);
            DeviceChangedResult result = hasDeviceChangedInternal(explorer, this.device, newDevice, this);
            if (explorerEnabledChanged && result.inetRouteDiscovered && !isCloudLocalDiscovery(explorer, "inet")) {
                assignInetExplorerHighestPriority(explorer.getExplorerIdentifier());
            }
            hasDeviceChanged = !explorerEnabledChanged ? result.hasDeviceChanged : true;
        }
        return hasDeviceChanged;
    }

    /**
     * With no record, inet routes are merged straight into oldDevice like any other transport, and
     * oldDevice is modified in place.
     */
    public static boolean hasDeviceChanged(Explorer explorer, Device oldDevice, Device newDevice) {
        return hasDeviceChangedInternal(explorer, oldDevice, newDevice, null).hasDeviceChanged;
    }

    /**
     * If either device is null, nothing is merged and both flags are false. Otherwise device info
     * and each of the explorer's transports are merged into oldDevice through WPDeviceUtil; when a
     * record is given, inet goes to that explorer's per-explorer device instead.
     */
    private static DeviceChangedResult hasDeviceChangedInternal(Explorer explorer, Device oldDevice, Device newDevice, DeviceServicesRecord deviceServicesRecord) {
        boolean deviceChanged = true;
        if (newDevice == null || oldDevice == null) {
            return new DeviceChangedResult(false, false);
        }
        boolean deviceInfoChanged = WPDeviceUtil.updateDeviceInfo(oldDevice, newDevice);
        Log.debug(TAG, "device info changed=" + deviceInfoChanged);
        boolean routeChanged = false;
        boolean newInetDiscoveryReported = false;
        for (String transportId : explorer.getAssociatedTransportIdentifiers()) {
            if (deviceServicesRecord == null || !transportId.equals("inet")) {
                routeChanged |= WPDeviceUtil.updateDeviceRoutes(oldDevice, newDevice, transportId, true);
            } else {
                // inet routes are kept per explorer rather than on the shared device
                String explorerId = explorer.getExplorerIdentifier();
                boolean deviceRouteInetChanged = WPDeviceUtil.updateDeviceRoutes(deviceServicesRecord.getInetExplorerDevice(explorerId), newDevice, transportId, true);
                routeChanged |= deviceRouteInetChanged;
                Log.debug(TAG, String.format("Updating record with local route. Explorer: %s Info changed: %s", new Object[]{explorerId, Boolean.valueOf(routeChanged)}));
                // Set whenever the explorer covers inet, whether or not the route changed.
                newInetDiscoveryReported = true;
            }
        }
        Log.debug(TAG, "route changed=" + routeChanged);
        if (!(deviceInfoChanged || routeChanged)) {
            deviceChanged = false;
        }
        return new DeviceChangedResult(deviceChanged, newInetDiscoveryReported);
    }

    /**
     * Adds a new sid, or replaces an existing description only when the new one is not equal; an
     * equal resubmission returns false.
     */
    public boolean updateService(Description description) {
        boolean addedOrUpdated;
        synchronized (this) {
            String serviceId = description.getSid();
            if (this.servicesMap.containsKey(serviceId)) {
                if (!this.servicesMap.get(serviceId).equals(description)) {
                    this.servicesMap.put(serviceId, description);
                    addedOrUpdated = true;
                } else {
                    addedOrUpdated = false;
                }
            } else {
                this.servicesMap.put(serviceId, description);
                addedOrUpdated = true;
            }
        }
        return addedOrUpdated;
    }

    /**
     * When the flag actually flips, compares the sorted set of enabled inet-discovering explorers
     * before and after the change; for example, if both cover inet, enabling mdns while tclocal is
     * enabled grows the set from 1 to 2 and writes an INET_EXPLORERS_mdns_tclocal_ metric. Metric
     * failures are caught so the flag change still stands. An unknown id reads as disabled, so
     * setting FALSE on it changes nothing.
     */
    private boolean setEnabledExplorer(String explorerId, Boolean enabled) {
        synchronized (this) {
            boolean changedOrigin;
            if (isExplorerEnabled(explorerId) != enabled.booleanValue()) {
                SortedSet<String> startingEnabledExplorers = getEnabledExplorersDiscoveringRoute("inet");
                this.enabledExplorers.put(explorerId, enabled);
                try {
                    if (enabled.booleanValue() && getSupportedTransports(explorerId).contains("inet")) {
                        writeLocalDiscoveryMetric(explorerId);
                    }
                    SortedSet<String> endingEnabledExplorers = getEnabledExplorersDiscoveringRoute("inet");
                    if (startingEnabledExplorers.size() != endingEnabledExplorers.size()) {
                        writeLocalExplorerSetMetric(endingEnabledExplorers);
                    }
                } catch (Exception e) {
                    Log.debug(TAG, "Caught error when generating ", e);
                }
                changedOrigin = true;
            } else {
                changedOrigin = false;
            }
            return changedOrigin;
        }
    }

    /**
     * The inet route comes from the top-ranked enabled explorer; if no enabled explorer is in the
     * priority list, it comes from the top-ranked explorer ever recorded, so a disabled record
     * still reports its last inet route. Explorers not in the priority list never supply the
     * route, and the lookup may create empty per-explorer records.
     */
    private Device getConsolidatedRouteDevice() {
        Device consolidatedDevice;
        synchronized (this) {
            consolidatedDevice = this.device.deepCopy();
            String rankedExplorerId = getHighestPriorityInetExplorerInSet(getEnabledExplorerIds());
            if (rankedExplorerId == null) {
                rankedExplorerId = getHighestPriorityInetExplorerInSet(this.enabledExplorers.keySet());
            }
            if (rankedExplorerId != null) {
                consolidatedDevice.putToRoutes("inet", getDeviceRoute(getInetExplorerDevice(rankedExplorerId), "inet"));
            }
            Log.debug(TAG, String.format("Returning inet route from for device %s - explorer %s; inet explorers recorded: %d, inet explorers enabled: %d", new Object[]{WhisperLinkUtil.getFormattedDeviceUuid(this.device), rankedExplorerId, Integer.valueOf(this.inetExplorerDevices.size()), Integer.valueOf(getEnabledExplorersDiscoveringRoute("inet").size())}));
        }
        return consolidatedDevice;
    }

    /**
     * Null for a null device, for a missing or empty routes map, or when no route exists for the
     * transport.
     */
    private Route getDeviceRoute(Device deviceRecord, String transportId) {
        if (deviceRecord == null) {
            return null;
        }
        Map<String, Route> routes = deviceRecord.routes;
        return (routes == null || routes.size() == 0) ? null : routes.get(transportId);
    }

    /**
     * Never returns null: a missing entry is created as an empty Device and stored, so
     * hasDeviceChangedInternal can merge into it and later reads find the same object.
     */
    private Device getInetExplorerDevice(String explorerId) {
        Device deviceRecord;
        synchronized (this) {
            deviceRecord = this.inetExplorerDevices.get(explorerId);
            if (deviceRecord == null) {
                deviceRecord = new Device();
                this.inetExplorerDevices.put(explorerId, deviceRecord);
            }
        }
        return deviceRecord;
    }

    /**
     * Calling addFirst in reverse order leaves mdns ahead of tclocal.
     */
    private void initializeInetExplorersPriority() {
        synchronized (this) {
            this.inetExplorersPriority.clear();
            this.inetExplorersPriority.addFirst("tclocal");
            this.inetExplorersPriority.addFirst("mdns");
        }
    }

    private void assignInetExplorerHighestPriority(String explorerId) {
        synchronized (this) {
            if (this.inetExplorersPriority.remove(explorerId)) {
                this.inetExplorersPriority.addFirst(explorerId);
            }
        }
    }

    /**
     * Walks the priority list rather than the set, so the first ranked id present wins; returns
     * null when no listed id is in the set.
     */
    private String getHighestPriorityInetExplorerInSet(Set<String> explorers) {
        synchronized (this) {
            Iterator<String> it = this.inetExplorersPriority.iterator();
            while (it.hasNext()) {
                String explorerId = it.next();
                if (explorers.contains(explorerId)) {
                    return explorerId;
                }
            }
            return null;
        }
    }

    /**
     * Empty list when the platform has no such explorer or the explorer reports no transports.
     */
    private List<String> getSupportedTransports(String explorerId) {
        Explorer explorer = getPlatformCoreManager().getExplorer(explorerId);
        if (explorer == null) {
            return Collections.emptyList();
        }
        String[] transportList = explorer.getAssociatedTransportIdentifiers();
        return transportList == null ? Collections.<String>emptyList() : Arrays.asList(transportList);
    }

    /**
     * For example, mdns gives INET_DISCOVERY_mdns.
     */
    String getLocalDiscoveryMetricName(String explorerId) {
        return String.format("%s%s", new Object[]{"INET_DISCOVERY_", explorerId});
    }

    private void writeLocalDiscoveryMetric(String explorerId) {
        Log.metric(null, getLocalDiscoveryMetricName(explorerId), Log.LogHandler.Metrics.COUNTER, 1.0d);
    }

    /**
     * Builds INET_EXPLORERS_, then the ids each followed by an underscore, then a dotted list
     * pointing each explorer at the first one sharing its inet route. For {mdns, tclocal} sharing
     * one route this gives INET_EXPLORERS_mdns_tclocal_0.0; with different routes, or both null,
     * it gives ..._0.1; an empty set gives INET_EXPLORERS_NONENONE.
     */
    String getLocalExplorerSetMetricName(SortedSet<String> explorerSet) {
        StringBuilder explorerSetCombination = new StringBuilder();
        if (explorerSet.size() == 0) {
            explorerSetCombination.append("NONE");
        } else {
            for (String explorerId : explorerSet) {
                explorerSetCombination.append(explorerId).append("_");
            }
        }
        StringBuilder explorerSetRoutes = new StringBuilder();
        if (explorerSet.size() == 0) {
            explorerSetRoutes.append("NONE");
        } else {
            // Routes are collected in the set's sorted order so their indexes line up with the ids
            // in the name.
            Route[] routeArray = new Route[explorerSet.size()];
            int counter = 0;
            for (String explorerId2 : explorerSet) {
                Device explorerDeviceRecord = getInetExplorerDevice(explorerId2);
                int counter2 = counter + 1;
                routeArray[counter] = getDeviceRoute(explorerDeviceRecord, "inet");
                counter = counter2;
            }
            // Each entry points to the first explorer whose inet route is the same
            int[] uniqueRouteIndicators = new int[explorerSet.size()];
            for (counter = 0; counter < uniqueRouteIndicators.length; counter++) {
                uniqueRouteIndicators[counter] = counter;
                boolean matched = false;
                for (int counter2 = 0; counter2 < counter && !matched; counter2++) {
                    if (!areRoutesDifferent(routeArray[counter], routeArray[counter2])) {
                        uniqueRouteIndicators[counter] = counter2;
                        matched = true;
                    }
                }
                if (counter != 0) {
                    explorerSetRoutes.append(".");
                }
                explorerSetRoutes.append(uniqueRouteIndicators[counter]);
            }
        }
        return String.format("%s%s%s", new Object[]{"INET_EXPLORERS_", explorerSetCombination, explorerSetRoutes});
    }

    /**
     * Returns what WPDeviceUtil.updateRoute reports when routeTwo is merged into a deep copy of
     * routeOne, so routeOne itself is not modified. When routeOne is null, a null routeTwo counts
     * as different, and a non-null one is checked against an empty Route.
     */
    private static boolean areRoutesDifferent(Route routeOne, Route routeTwo) {
        if (routeOne != null) {
            return WPDeviceUtil.updateRoute(routeOne.deepCopy(), routeTwo);
        }
        if (routeTwo == null || WPDeviceUtil.updateRoute(new Route(), routeTwo)) {
            return true;
        }
        return false;
    }

    private void writeLocalExplorerSetMetric(SortedSet<String> explorerSet) {
        Log.metric(null, getLocalExplorerSetMetricName(explorerSet), Log.LogHandler.Metrics.COUNTER, 1.0d);
    }

    /**
     * Only tclocal on inet qualifies; updateDevice uses this to keep tclocal from being promoted
     * in the inet priority list.
     */
    private static boolean isCloudLocalDiscovery(Explorer explorer, String transportId) {
        return "tclocal".equals(explorer.getExplorerIdentifier()) && "inet".equals(transportId);
    }

    PlatformCoreManager getPlatformCoreManager() {
        return PlatformCoreManager.getPlatform();
    }
}

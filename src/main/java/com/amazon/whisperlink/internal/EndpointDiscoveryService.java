/*
 * Serves endpoint discovery as a system service: clients register a filter map with a callback,
 * and each registration or registrar event rebuilds that filter's list of matching service
 * endpoints and pushes it to every callback of the filter through cached connections.
 * addServiceFilter and refresh start searches, build a snapshot from the registrar's known devices
 * and store it in the filter registry, while serviceAdded and serviceRemoved edit stored snapshots
 * one service at a time. Timed or active-transport searches record their explorer ids in
 * refreshExplorerIds and a RefreshCallback in refreshList, both guarded by the refreshExplorerIds
 * lock. searchComplete, or the SearchCompleteTask timer, drains them and sends refreshComplete;
 * searches and timer scheduling run through ThreadUtils.postToWPThread.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RegistrarTransportException;
import unnamed.TProcessor;

public class EndpointDiscoveryService extends DefaultSystemService implements EndpointDiscovery.Iface {
    private static final int DEFAULT_SEARCH_TIMEOUT = 60000;
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description("amzn.endpoint", null, 3, 0, 0,
            (short) 1);
    /**
     * Delay in milliseconds for the completion timer; it is static, so
     * setActiveTransportSearchTimeOut changes it for every instance.
     */
    private static int SEARCH_TIMEOUT = DEFAULT_SEARCH_TIMEOUT;
    private static ServiceDiscoveryCb.Client.Factory ServiceDiscoveryCbClientFactory = new ServiceDiscoveryCb.Client.Factory();
    private static final String TAG = "EndpointDiscoveryService";
    /**
     * Every notification to a callback goes through this cache's connections.
     */
    private final CallbackConnectionCache callbackConnectionCache;
    /**
     * Holds, per FilterMatcher, its registered callbacks and its last endpoint snapshot.
     */
    private DiscoveryFilterRegistry filterRegistry;
    /**
     * Explorer ids with an outstanding search; this list is also the lock object for refreshList.
     */
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<String> refreshExplorerIds = new ArrayList<>();
    /**
     * Callbacks waiting for refreshComplete, each with the explorers it still waits on.
     */
    @Concurrency.GuardedBy("refreshExplorerIds")
    private List<RefreshCallback> refreshList = new ArrayList<>();
    private final RegistrarService registrarService;
    /**
     * Replaced on each schedule, and the previous Timer is cancelled, so only the latest
     * SearchCompleteTask fires.
     */
    private Timer timer = null;

    EndpointDiscoveryService(RegistrarService registrarService, CallbackConnectionCache callbackConnectionCache) {
        this.registrarService = registrarService;
        this.callbackConnectionCache = callbackConnectionCache;
        filterRegistry = new DiscoveryFilterRegistry();
    }

    private void addCallbackConnection(@Nullable DeviceCallback callback) {
        // An IllegalArgumentException from the cache is logged and swallowed, so addServiceFilter
        // still registers the filter.
        try {
            callbackConnectionCache.addCallbackConnection(callback, ServiceDiscoveryCbClientFactory,
                    ServiceDiscoveryCb.class);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                    + " Reason:" + e.getMessage());
        }
    }

    private void addIfAbsent(List<Device> devices, Device device) {
        // Linear contains check keeps the list free of duplicates by equals.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    private void addRefreshCallback(FilterMatcher matcher, DeviceCallback callback, List<String> activeExplorerIds) {
        // Taken under the same lock that searchComplete and removeServiceFilter use to iterate
        // refreshList.
        synchronized (refreshExplorerIds) {
            refreshList.add(new RefreshCallback(matcher, callback, activeExplorerIds));
        }
    }

    /** Returns the position of the entry with the same device uuid and service id, or -1. */
    private int getIndex(List<ServiceEndpointData> endpoints, ServiceEndpointData data) {
        String uuid = data.getDevice().getUuid();
        String sid = data.getServiceDescription().getSid();
        int size = endpoints.size();
        for (int i = 0; i < size; i++) {
            ServiceEndpointData other = endpoints.get(i);
            if (uuid.equals(other.getDevice().getUuid()) && sid.equals(other.getServiceDescription().getSid())) {
                return i;
            }
        }
        return -1;
    }

    private List<ServiceEndpointData> getServiceEndpointSnapshot(FilterMatcher matcher) {
        String serviceId = matcher.getServiceId();
        // A filter without a service id yields an empty snapshot without contacting the registrar.
        if (StringUtil.isEmpty(serviceId)) {
            return Collections.emptyList();
        }
        try {
            // Asks the registrar only for devices exposing the service id, then applies the full
            // filter to each.
            return getServicesForFilter(matcher,
                    registrarService.getKnownDevices(new SimpleFilter.ServiceIdFilter(serviceId)));
        } catch (RegistrarTransportException e) {
            // A registrar failure becomes an empty snapshot, which processSnapshot still stores
            // and broadcasts.
            Log.error(TAG, "Exception in obtaining devices from registrar", e);
            return Collections.emptyList();
        }
    }

    private List<ServiceEndpointData> getServicesForFilter(FilterMatcher matcher, List<Device> knownDevices) {
        List<ServiceEndpointData> endpoints = new ArrayList<>();
        List<Device> matchingDevices = new ArrayList<>();
        String serviceId = matcher.getServiceId();
        for (Device device : knownDevices) {
            Description description = WhisperLinkUtil.quickDescriptionLookup(new SimpleFilter.ServiceIdDeviceFilter(serviceId,
                    device));
            Log.debug(TAG, String.format("looked up serviceDescription: %s", description));
            // The filter may also select channels; result.channelIds is carried into the endpoint.
            FilterMatcher.FilterResult result = matcher.passesFilter(device, description);
            if (result.passes) {
                Log.debug(TAG,
                        String.format("getMatchingServiceEndpoints: adding: Device: %s, Description: %s, channel: %s",
                        WhisperLinkUtil.getFormattedDeviceUuid(device), description, result.channelIds));
                endpoints.add(new ServiceEndpointData(device, description, result.channelIds));
                addIfAbsent(matchingDevices, device);
            }
        }
        // Connectivity is checked for matching devices only; a registrar failure there is logged
        // and the endpoints are still returned.
        verifyConnectivity(matchingDevices);
        return endpoints;
    }

    private void invokeCallbacks(FilterMatcher matcher, CallbackMethod method, List<ServiceEndpointData> snapshot) {
        // Every callback registered for this matcher receives the same snapshot.
        List<DeviceCallback> callbacks = filterRegistry.getCallbacks(matcher);
        if (callbacks.isEmpty()) {
            Log.warning(TAG, String.format("There is no callback for filter:%s", matcher));
        } else {
            Log.debug(TAG, String.format("Listener count for %s is %d", matcher, Integer.valueOf(callbacks.size())));
            for (DeviceCallback callback : callbacks) {
                Log.debug(TAG, String.format("Invoking callback %s for filter %s",
                        WhisperLinkUtil.getFormattedDeviceCallback(callback), matcher));
                invokeServiceDiscoveryCallback(callback, matcher, method, snapshot);
            }
        }
    }

    private void invokeServiceDiscoveryCallback(DeviceCallback callback, FilterMatcher filterMatcher,
            CallbackMethod method, List<ServiceEndpointData> snapshot) {
        // Device info is refreshed on the deepCopy result, not on the callback object held in the
        // registry.
        DeviceCallback updateCallback = callback.deepCopy();
        WhisperLinkUtil.refreshDeviceInCallback(updateCallback);
        // Delivery happens in the connect handler; a failed connection only logs its reason and
        // nothing is retried.
        callbackConnectionCache.invokeCachedCallbackForDevice(updateCallback,
                new Connection.ConnectCompleteHandler<ServiceDiscoveryCb.Iface>() {
            @Override
            public void connectFail(int reason) {
                Log.error(TAG, "Failed to connect to service updated callback: " + reason);
            }

            @Override
            public void connectSuccess(ServiceDiscoveryCb.Iface iface) {
                switch (method) {
                    case SERVICE_UPDATE:
                        Log.debug(TAG, String.format("Sending service endpoint to the callback:%s, Filter:%s, Snapshot:%s",
                                WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher, snapshot));
                        iface.servicesUpdate(filterMatcher.getFilter(), snapshot);
                        return;
                    case REFRESH_COMPLETE:
                        Log.debug(TAG, String.format("Invoking refreshComplete to the callback:%s, Filter:%s",
                                WhisperLinkUtil.getFormattedDeviceCallback(updateCallback), filterMatcher));
                        // The snapshot argument is not used here; searchComplete passes null for
                        // it.
                        iface.refreshComplete(filterMatcher.getFilter());
                        return;
                    default:
                        return;
                }
            }
        });
    }

    private boolean isSearchAllRequiredByAnyFilter() {
        for (FilterMatcher matcher : filterRegistry.getFilters()) {
            // One filter that accepts any account is enough to require a search across all
            // accounts.
            if (!matcher.requiresSameAccount()) {
                return true;
            }
        }
        return false;
    }

    private void processSnapshot(FilterMatcher matcher, List<ServiceEndpointData> snapshot) {
        // The registry is updated before any callback is invoked.
        updateSnapshot(matcher, snapshot);
        invokeCallbacks(matcher, CallbackMethod.SERVICE_UPDATE, snapshot);
    }

    private void removeCallbackConnection(@Nullable DeviceCallback callback) {
        try {
            callbackConnectionCache.removeCallbackConnection(callback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(callback)
                    + " Reason:" + e.getMessage());
        }
    }

    private void scheduleSearchComplete() {
        // Cancelling the old Timer discards its pending task, so repeated searches push the single
        // completion to SEARCH_TIMEOUT after the latest one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("ServiceDiscoveryTimer");
        timer.schedule(new SearchCompleteTask(), SEARCH_TIMEOUT);
        Log.debug(TAG, String.format("scheduled search complete, %d", Integer.valueOf(SEARCH_TIMEOUT)));
    }

    /** Rebuilds the snapshot of every matching filter, replacing or dropping the changed service. */
    private void serviceChanged(Device device, Description description, String explorerId, boolean added) {
        for (FilterMatcher matcher : filterRegistry.getFilters()) {
            FilterMatcher.FilterResult result = matcher.passesFilter(device, description, explorerId);
            if (result.passes) {
                // Works on a copy so the registry's list is not edited in place; a null or empty
                // snapshot starts from an empty list.
                List<ServiceEndpointData> snapshot = filterRegistry.getSnapshot(matcher);
                List<ServiceEndpointData> updated = new ArrayList<>();
                if (snapshot != null && !snapshot.isEmpty()) {
                    updated.addAll(snapshot);
                }
                ServiceEndpointData data = new ServiceEndpointData(device, description, result.channelIds);
                int index = getIndex(updated, data);
                // Example: snapshot [A, B]; serviceAdded for A removes and re-adds it, giving [B,
                // A]; serviceRemoved for A gives [B].
                if (index >= 0) {
                    Log.info(TAG, String.format("removing service: adding: Device: %s, Sid: %s, Explorer id: %s",
                            WhisperLinkUtil.getFormattedDeviceUuid(device), description.sid, explorerId));
                    updated.remove(index);
                }
                if (added) {
                    Log.info(TAG, String.format("adding service: adding: Device: %s, Sid: %s, Explorer id: %s",
                            WhisperLinkUtil.getFormattedDeviceUuid(device), description.sid, explorerId));
                    updated.add(data);
                }
                // Callbacks are notified even when a removed service was absent and nothing
                // changed.
                processSnapshot(matcher, updated);
            }
        }
    }

    private void turnOnAnyAccountSearch(FilterMatcher matcher) {
        // Filters marked active-search-only never trigger the all-account search.
        if (matcher.isActiveSearchOnly()) {
            Log.debug(TAG, String.format("skip passive all account search: %s", matcher));
        } else {
            // Checks every registered filter, not only this one; addServiceFilter has already
            // added this matcher when its callback was new.
            boolean searchAll = isSearchAllRequiredByAnyFilter();
            Log.debug(TAG, String.format("turnOnAnyAccountSearch, any account: %b", Boolean.valueOf(searchAll)));
            if (searchAll) {
                ThreadUtils.postToWPThread("EndpointDiscoveryService_acctOn", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The discovered cache is cleared before searching; inside this branch
                            // searchAll is true, so the last argument is false.
                            registrarService.clearDiscoveredCache();
                            registrarService.searchAll(null, null, !searchAll);
                        } catch (RegistrarTransportException e) {
                            Log.error(TAG, "Exception in making specific searches", e);
                        }
                    }
                });
            }
        }
    }

    private void turnOnTimedSearch(FilterMatcher filterMatcher, DeviceCallback callback) {
        boolean timedSearch = filterMatcher.isTimedSearch();
        List<String> activeTransports = filterMatcher.getActiveTransports();
        Log.debug(TAG, String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s",
                filterMatcher, Boolean.valueOf(timedSearch), activeTransports));
        // Example: a timed filter with no active transports still registers a RefreshCallback with
        // an empty explorer list, so it completes at the next searchComplete call that passes its
        // early return.
        if (timedSearch || !activeTransports.isEmpty()) {
            List<String> activeExplorerIds = new ArrayList<>(TransportUtil.getExplorerIdsByTransportIds(activeTransports));
            // Ids are recorded on the calling thread before the posted search runs, so
            // searchComplete already recognizes them.
            synchronized (refreshExplorerIds) {
                for (String explorerId : activeExplorerIds) {
                    if (!refreshExplorerIds.contains(explorerId)) {
                        refreshExplorerIds.add(explorerId);
                    }
                }
            }
            ThreadUtils.postToWPThread("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no explorer ids nothing is searched, but the refresh callback and
                        // timer are still set up.
                        if (!activeExplorerIds.isEmpty()) {
                            Log.debug(TAG, String.format(
                                    "turn on timed active transport searches, same account: %b, explorers: %s",
                                    Boolean.valueOf(filterMatcher.requiresSameAccount()), activeExplorerIds));
                            registrarService.searchAll(null, activeExplorerIds, filterMatcher.requiresSameAccount());
                        }
                        addRefreshCallback(filterMatcher, callback, activeExplorerIds);
                        scheduleSearchComplete();
                    } catch (RegistrarTransportException e) {
                        Log.error(TAG, "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    private void updateSnapshot(FilterMatcher matcher, List<ServiceEndpointData> snapshot) {
        filterRegistry.updateSnapshot(matcher, snapshot);
    }

    private void verifyConnectivity(List<Device> devices) {
        try {
            registrarService.verifyConnectivity(devices);
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception in verifying connectivity with registrar", e);
        }
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) {
        // Null arguments are rejected before any state changes.
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        FilterMatcher matcher = new FilterMatcher(filter);
        // A callback already registered for this filter is not connected or added again, but the
        // searches and snapshot below still run.
        if (!filterRegistry.getCallbacks(matcher).contains(callback)) {
            addCallbackConnection(callback);
            filterRegistry.addFilter(matcher, callback);
        }
        turnOnAnyAccountSearch(matcher);
        turnOnTimedSearch(matcher, callback);
        // The fresh snapshot goes to every callback of the filter, including ones registered
        // earlier.
        processSnapshot(matcher, getServiceEndpointSnapshot(matcher));
    }

    @Override
    public TProcessor createProcessor() {
        return new EndpointDiscovery.Processor<>(this);
    }

    @Override
    public Class<?>[] getCallbackInterfaces() {
        return new Class[]{ServiceDiscoveryCb.class};
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getSystemServiceDescription() {
        return ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION;
    }

    @Override
    public boolean refresh(Map<String, String> filter, DeviceCallback callback) {
        Log.debug(TAG, String.format("refresh: %s", filter));
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        FilterMatcher matcher = new FilterMatcher(filter);
        // Only timed filters already registered with this callback are refreshed; otherwise false
        // is returned and nothing changes.
        if (!matcher.isTimedSearch()) {
            Log.debug(TAG, "Skip refresh. Not a timed search");
            return false;
        }
        if (!filterRegistry.getCallbacks(matcher).contains(callback)) {
            Log.debug(TAG, "Skip refresh. Do not know the filter/callback");
            return false;
        }
        // The stored snapshot is cleared before the new one is built from the registrar.
        filterRegistry.clearSnapshot(matcher);
        turnOnTimedSearch(matcher, callback);
        processSnapshot(matcher, getServiceEndpointSnapshot(matcher));
        return true;
    }

    @Override
    public void removeServiceFilter(@NotNull Map<String, String> filter, @NotNull DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        // Runs even if the pair was never registered; pending refresh entries purged below never
        // receive refreshComplete.
        removeCallbackConnection(callback);
        FilterMatcher matcher = new FilterMatcher(filter);
        filterRegistry.removeFilter(matcher, callback);
        synchronized (refreshExplorerIds) {
            Iterator<RefreshCallback> iterator = refreshList.iterator();
            while (iterator.hasNext()) {
                RefreshCallback refreshCallback = iterator.next();
                // An entry is dropped only when both filter and callback match; other callbacks on
                // the same filter keep waiting.
                if (refreshCallback.filterMatcher.equals(matcher) && callback.equals(refreshCallback.callback)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Marks the search of the given explorer as complete, or of all explorers when null,
     * and notifies callbacks that have no explorers left to wait for.
     */
    protected void searchComplete(String explorerId) {
        List<RefreshCallback> completed = new ArrayList<>();
        synchronized (refreshExplorerIds) {
            // An explorer id not in the set returns without touching any callback; a null id
            // always proceeds.
            if (explorerId != null && !refreshExplorerIds.remove(explorerId)) {
                return;
            }
            Log.debug(TAG, String.format("searchComplete with %s, refreshingExplorerIds is now: %s", explorerId,
                    refreshExplorerIds));
            // Example: a callback waiting on [e1, e2] keeps [e2] after e1 completes; completion of
            // e2 empties it, so it is removed and notified.
            Iterator<RefreshCallback> iterator = refreshList.iterator();
            while (iterator.hasNext()) {
                RefreshCallback callback = iterator.next();
                if (explorerId == null) {
                    callback.activeExplorerIds.clear();
                } else {
                    callback.activeExplorerIds.remove(explorerId);
                }
                Log.debug(TAG, String.format("updated activeExplorerIds to %s for filter %s",
                        callback.activeExplorerIds, callback.filterMatcher));
                if (callback.activeExplorerIds.isEmpty()) {
                    completed.add(callback);
                    iterator.remove();
                }
            }
        }
        // Notifications are sent outside this method's own synchronized block.
        for (RefreshCallback callback : completed) {
            invokeServiceDiscoveryCallback(callback.callback, callback.filterMatcher, CallbackMethod.REFRESH_COMPLETE,
                    null);
        }
    }

    protected void serviceAdded(Device device, Description description, String explorerId) {
        Log.debug(TAG, String.format("serviceAdded: Device: %s, Sid: %s, Explorer id: %s",
                WhisperLinkUtil.getFormattedDeviceUuid(device), description.sid, explorerId));
        serviceChanged(device, description, explorerId, true);
    }

    protected void serviceRemoved(Device device, Description description, String explorerId) {
        Log.debug(TAG, String.format("serviceRemoved: Device: %s, Sid: %s, Explorer id: %s",
                WhisperLinkUtil.getFormattedDeviceUuid(device), description.sid, explorerId));
        serviceChanged(device, description, explorerId, false);
    }

    void setActiveTransportSearchTimeOut(int timeout) {
        // Example: 30000 sets a 30 second delay; 0 or a negative value restores
        // DEFAULT_SEARCH_TIMEOUT.
        if (timeout > 0) {
            SEARCH_TIMEOUT = timeout;
            return;
        }
        SEARCH_TIMEOUT = DEFAULT_SEARCH_TIMEOUT;
    }

    enum CallbackMethod {
        SERVICE_UPDATE,
        REFRESH_COMPLETE
    }

    /**
     * Pending refreshComplete target; it copies the explorer ids into its own list so
     * searchComplete can remove entries without touching the caller's list.
     */
    static class RefreshCallback {
        List<String> activeExplorerIds = new ArrayList<>();
        DeviceCallback callback;
        FilterMatcher filterMatcher;

        public RefreshCallback(FilterMatcher filterMatcher, DeviceCallback callback, List<String> activeExplorerIds) {
            this.filterMatcher = filterMatcher;
            this.callback = callback;
            this.activeExplorerIds.addAll(activeExplorerIds);
        }
    }

    /**
     * Runs once, SEARCH_TIMEOUT after the latest scheduleSearchComplete, on the Timer's thread.
     */
    class SearchCompleteTask extends TimerTask {
        private SearchCompleteTask() {}

        @Override
        public void run() {
            synchronized (refreshExplorerIds) {
                try {
                    Log.debug(TAG, String.format("Complete search for: %s", refreshExplorerIds));
                    // No outstanding explorer, so every pending refresh completes at once.
                    if (refreshExplorerIds.isEmpty()) {
                        searchComplete(null);
                    } else {
                        // Otherwise asks the registrar to cancel the remaining searches, passing a
                        // copy of the guarded list.
                        registrarService.cancelSearch(new ArrayList<>(refreshExplorerIds));
                    }
                } catch (RegistrarTransportException e) {
                    // If cancelling fails, every outstanding id is dropped and every pending
                    // refresh is completed.
                    Log.error(TAG, "Exception in canceling searches", e);
                    refreshExplorerIds.clear();
                    searchComplete(null);
                }
            }
        }
    }
}

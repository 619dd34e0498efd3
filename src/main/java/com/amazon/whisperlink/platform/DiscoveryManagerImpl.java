/*
 * Keeps, for each discovery listener, its filter flattened to a string map and a refresh state,
 * and registers or unregisters those filters with the endpoint discovery service on the WP thread
 * over short-lived connections. Results come back through servicesUpdate and refreshComplete,
 * which find every listener holding an equal filter and hand it endpoint snapshots or a completion
 * notice. Timed filters cycle between started and complete through refresh; other filters stay
 * continuous and are never refreshed. onPlatformReady builds and starts a callback server around
 * serviceDiscoveryCB, onPlatformNotReady disposes it and forgets all listeners, and shutDown
 * unregisters filters and stops it.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.EndpointDiscovery;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.discovery.Filter;
import com.amazon.whisperplay.discovery.FilterKey;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import unnamed.RegistrarTransportException;

/**
 * This class is used to manage the discovery listeners and their filters, it is acting as a proxy
 * for users in addition to do book-keeping, filter matching works on the endpoint discovery service.
 */
public class DiscoveryManagerImpl implements DiscoveryManager {

    // Common constants
    private static final String TAG = "DiscoveryManagerImpl";
    /**
     * Maximum worker threads for the callback server built in createCallbackHandler.
     */
    private static final int DEFAULT_MAX_THREADS = 10;
    /**
     * Description of the endpoint discovery service that each getDiscoveryConnection call connects
     * to.
     */
    private static Description ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION = new Description(
            "amzn.endpoint",
            null,
            3,
            0,
            0,
            (short) 1);

    private final WhisperPlayImpl whisperPlayImpl;

    /**
     * REFRESH_STARTED means a timed search is running. REFRESH_COMPLETE means refreshComplete has
     * matched the listener, and its service updates are dropped until refresh is called.
     * REFRESH_CONTINUOUSLY marks non-timed filters, which are never refreshed.
     */
    enum ListenerState {
        REFRESH_STARTED,
        REFRESH_COMPLETE,
        REFRESH_CONTINUOUSLY
    }

    /**
     * Set by addListener and refresh, advanced by refreshComplete, and dropped by removeListener
     * or the clearing paths; a listener with no entry counts as refreshable and still receives
     * updates.
     */
    @Concurrency.GuardedBy("refreshList")
    ConcurrentMap<DiscoveryListener, ListenerState> listenerStateMap = new ConcurrentHashMap<DiscoveryListener, ListenerState>();

    /**
     * Pairs a listener with its converted filter, so refreshComplete can match a finished search
     * to the listeners waiting on it.
     */
    static class RefreshListener {
        Map<String, String> convertedFilter;
        DiscoveryListener listener;

        public RefreshListener(Map<String, String> filter, DiscoveryListener listener) {
            this.convertedFilter = filter;
            this.listener = listener;
        }
    }

    // A map of the discovery listener to its converted filter.
    // The mapping is used for reverseLookup when servicesUpdate is called.
    private ConcurrentMap<DiscoveryListener, Map<String, String>> listenerToFilterMap
            = new ConcurrentHashMap<DiscoveryListener, Map<String, String>>();

    /**
     * Holds only listeners whose timed search is running. addListener adds them for timed filters
     * and refresh re-adds them; refreshComplete or removeListener removes them. Its monitor also
     * guards listenerStateMap.
     */
    @Concurrency.GuardedBy("refreshList")
    List<RefreshListener> refreshList = new ArrayList<RefreshListener>();

    /**
     * Server hosting serviceDiscoveryCB; replaced by createCallbackHandler and accessed under this
     * object's monitor.
     */
    private WPServer callbackHandler;
    ServiceDiscoveryCB serviceDiscoveryCB;

    DiscoveryManagerImpl(WhisperPlayImpl whisperPlayImpl){
        this.whisperPlayImpl = whisperPlayImpl;
    }

    // A listener can't be refreshed while a refresh is ongoing or while its filter is continuous
    private boolean canRefreshListener(DiscoveryListener listener) {
        // A null state, for a listener never added or already removed, falls through to true.
        ListenerState state = null;
        synchronized (refreshList) {
            state = listenerStateMap.get(listener);
        }

        if (ListenerState.REFRESH_STARTED == state) {
            Log.warning(TAG, String.format("Refresh is ongoing, skipping refresh", listener));
            return false;
        }
        if (ListenerState.REFRESH_CONTINUOUSLY == state) {
            Log.debug(TAG, String.format("This is an ongoing filter, skipping refresh", listener));
            return false;
        }

        return true;
    }

    private void createCallbackHandler() {
        // serviceDiscoveryCB is created once and kept across calls, while a new server is built
        // around it each time, overwriting any earlier callbackHandler reference.
        synchronized (this) {
            if (serviceDiscoveryCB == null) {
                serviceDiscoveryCB = new ServiceDiscoveryCB(this);
            }
            callbackHandler = WhisperLinkUtil.createDefaultServer(TAG,
                    new WPProcessor[]{serviceDiscoveryCB},
                    DEFAULT_MAX_THREADS);
        }
    }

    /**
     * Each FilterKey becomes its name, and its values become the string from that key's
     * valueToString. Two filters with the same entries yield equal maps, which is what
     * reverseLookUp and refreshComplete match on.
     */
    private Map<String, String> getConvertedFilter(@NotNull Filter filter) {
        Map<String, String> convertedFilter = new HashMap<String, String>();

        for (Map.Entry<FilterKey, Iterable> entry : filter.getFilterMap().entrySet()) {
            convertedFilter.put(entry.getKey().getName(),
                    entry.getKey().valueToString(entry.getValue()));
        }

        Log.debug(TAG, String.format("getConvertedFilter returning: %s", convertedFilter));

        return convertedFilter;
    }

    /**
     * Timed searches, as judged by FilterMatcher, start in REFRESH_STARTED and take part in
     * refresh tracking; all other filters are REFRESH_CONTINUOUSLY.
     */
    private ListenerState getListenerState(Map<String, String> convertedFilter) {
        ListenerState state;

        FilterMatcher matcher = new FilterMatcher(convertedFilter);

        if (matcher.isTimedSearch()) {
            state = ListenerState.REFRESH_STARTED;
        } else {
            state = ListenerState.REFRESH_CONTINUOUSLY;
        }

        return state;
    }

    /**
     * Builds one new ServiceEndpoint per data entry from its device and service description,
     * attaching the channel ids as extended info under DISCOVERED_CHANNEL_IDS; an empty input
     * gives an empty list.
     */
    private List<ServiceEndpoint> getServiceEndpointsSnapshot(@NotNull List<ServiceEndpointData> serviceEndpointDataList) {
        List<ServiceEndpoint> newSnapshot = new ArrayList<ServiceEndpoint>();
        for (ServiceEndpointData serviceEndpointData : serviceEndpointDataList) {
            ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
            builder.fromDevice(serviceEndpointData.getDevice());
            builder.fromDescription(serviceEndpointData.getServiceDescription());
            builder.extendedInfo(
                    "DISCOVERED_CHANNEL_IDS",
                    serviceEndpointData.getChannelIds());
            newSnapshot.add(builder.build());
        }
        return newSnapshot;
    }

    /**
     * Remove all discovery listeners when shutting down.
     */
    private void removeAllDiscoveryListeners() {
        // Local refresh bookkeeping is cleared before unregistering, so no pending refresh remains
        // for the listeners being removed.
        synchronized (refreshList) {
            listenerStateMap.clear();
            refreshList.clear();
        }

        synchronized (listenerToFilterMap) {
            if (!listenerToFilterMap.isEmpty()) {
                // One connection serves all removals. A failure for one filter is logged and the
                // loop moves on, while a failure to connect skips every removal. The map is
                // cleared either way, and the connection is closed in finally.
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> c = null;
                try {
                    c = getDiscoveryConnection();
                    for (DiscoveryListener listener : listenerToFilterMap.keySet()) {
                        try {
                            c.getClient().removeServiceFilter(listenerToFilterMap.get(listener), serviceDiscoveryCB.getRegisteredCallback());
                            Log.debug(TAG, String.format("removeAllDiscoveryListeners: removed listener %s, callback:%s",
                                    listener, serviceDiscoveryCB.getRegisteredCallback()));
                        } catch (RegistrarTransportException e) {
                            Log.error(TAG, "Exception when removing service filter:", e);
                        }
                    }
                } catch (RegistrarTransportException e) {
                    Log.error(TAG, "Exception when getting registrar connection:", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                listenerToFilterMap.clear();
            }
        }
    }

    /**
     * Matches by map equality, so every listener whose filter has the same entries is returned,
     * and listeners sharing one filter all receive its updates. Returns an empty list, never null,
     * when none match.
     */
    private List<DiscoveryListener> reverseLookUp(Map<String, String> convertedFilter) {
        List<DiscoveryListener> listeners = new ArrayList<DiscoveryListener>();
        for (Map.Entry<DiscoveryListener, Map<String, String>> entry : listenerToFilterMap.entrySet()) {
            if (entry.getValue().equals(convertedFilter)) {
                listeners.add(entry.getKey());
            }
        }

        Log.debug(TAG, String.format("reverseLookUp returning: %s", listeners));

        return listeners;
    }

    /**
     * Must run after createCallbackHandler, because callbackHandler is used without a null check.
     * A server already serving is left as it is, and a start failure is only logged.
     */
    private void startCallbackHandler() {
        synchronized (this) {
            if (!callbackHandler.isServing()) {
                try {
                    callbackHandler.start();
                } catch (RegistrarTransportException e) {
                    Log.error(TAG, "exception when starting registrar callback", e);
                }
            }
        }
    }

    /**
     * The null check lets shutDown run even if the handler was never created.
     */
    private void stopCallbackHandler() {
        synchronized (this) {
            if (callbackHandler != null) {
                callbackHandler.stop();
            }
        }
    }

    @Override
    public void addListener(@NotNull DiscoveryListener listener, @NotNull Filter filter) throws WPNotReadyException {
        // Readiness is checked before the arguments, so a not-ready platform reports
        // WPNotReadyException even for null input.
        whisperPlayImpl.checkWPReady();

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }

        // Each listener may hold only one filter; adding it again throws instead of replacing the
        // filter.
        if (listenerToFilterMap.containsKey(listener)) {
            throw new IllegalArgumentException("Listener is already added.");
        }

        Map<String, String> convertedFilter = getConvertedFilter(filter);

        ListenerState state = getListenerState(convertedFilter);

        // Continuous listeners get a state entry but no refreshList entry, so refreshComplete
        // never matches them.
        synchronized (refreshList) {
            listenerStateMap.put(listener, state);
            if (ListenerState.REFRESH_CONTINUOUSLY != state) {
                refreshList.add(new RefreshListener(convertedFilter, listener));
            }
        }

        // Registration with the discovery service is posted to the WP thread. The method returns
        // before registration completes, and transport errors are only logged there.
        synchronized (listenerToFilterMap) {
            listenerToFilterMap.putIfAbsent(listener, convertedFilter);
            Log.debug(TAG, String.format("added listener %s for %s", listener, convertedFilter));
            addOrRemoveServiceFilterAsync(convertedFilter, true);
        }
    }

    /**
     * Diff old and new endpoint lists.
     *
     * @param oldEndpoints old Endpoint List
     * @param newEndpoints new Endpoint List
     * @return Newly discovered Endpoints
     */
    @Override
    public List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints) {
        return ServiceEndpointDiff.addedEndpoints(oldEndpoints, newEndpoints);
    }

    /**
     * Diff old and new endpoint lists.
     *
     * @param oldEndpoints old Endpoint List
     * @param newEndpoints new Endpoint List
     * @param keys         attributes for diff
     * @return Updated Endpoints
     */
    @Override
    public List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints, String... keys) {
        return ServiceEndpointDiff.changedEndpoints(oldEndpoints, newEndpoints, keys);
    }

    /**
     * Returns a client that is already connected; the caller owns it and must close it, as each
     * use in this class does in a finally block.
     */
    Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> getDiscoveryConnection() {
        Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> newDiscoveryConnection
                = new Connection<EndpointDiscovery.Iface,
                EndpointDiscovery.Client>(ENDPOINT_DISCOVERY_SERVICE_DESCRIPTION,
                new EndpointDiscovery.Client.Factory());
        newDiscoveryConnection.connect();
        return newDiscoveryConnection;
    }

    /**
     * Sends the same readiness notice that onPlatformReady sends directly when WhisperPlay is
     * already ready.
     */
    protected void onCBStart() {
        whisperPlayImpl.onServiceDiscoveryReady();
    }

    /**
     * Disposes the server and forgets all listeners locally without calling removeServiceFilter,
     * so listeners must be added again once the platform is back. Locks are taken in the order
     * this, refreshList, listenerToFilterMap.
     */
    void onPlatformNotReady() {
        synchronized (this) {
            Log.debug(TAG, "onPlatformNotReady");
            if (callbackHandler != null) {
                callbackHandler.dispose();
            }

            synchronized (refreshList) {
                listenerStateMap.clear();
                refreshList.clear();
            }

            synchronized (listenerToFilterMap) {
                listenerToFilterMap.clear();
            }
        }
    }

    /**
     * If WhisperPlay is already ready, only the readiness notice is sent. Otherwise a new callback
     * server is built and then started, in that order because starting needs the server.
     */
    void onPlatformReady() {
        synchronized (this) {
            Log.debug(TAG, "onPlatformReady");
            if (whisperPlayImpl.isReady()) {
                Log.debug(TAG, "onPlatformReady: wp was ready");
                whisperPlayImpl.onServiceDiscoveryReady();
            } else {
                Log.debug(TAG, "onPlatformReady: create and start up callback handler");
                createCallbackHandler();
                startCallbackHandler();
            }
        }
    }

    @Override
    public void refresh(@NotNull final DiscoveryListener listener) throws WPNotReadyException {
        whisperPlayImpl.checkWPReady();

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        // A listener never added, or already removed, has no filter, and the call returns after a
        // warning.
        final Map<String, String> convertedFilter = listenerToFilterMap.get(listener);
        if (convertedFilter == null) {
            Log.warning(TAG, String.format("There is no filter set for listener %s", listener));
            return;
        }

        // Only a listener in REFRESH_COMPLETE, or with no state, gets here. It goes back to
        // REFRESH_STARTED and rejoins refreshList, so the next matching refreshComplete notifies
        // it again.
        if (canRefreshListener(listener)){
            synchronized (refreshList) {
                listenerStateMap.put(listener, ListenerState.REFRESH_STARTED);
                refreshList.add(new RefreshListener(convertedFilter, listener));
            }
            // The posted task unregisters and then re-registers the filter; each step posts a
            // further task of its own, so this task only queues them.
            ThreadUtils.postToWPThread("DiscoveryManagerImpl_refresh", new Runnable() {
                @Override
                public void run() {
                    Log.debug(TAG, String.format("Removing filter %s for listener %s", convertedFilter, listener));
                    addOrRemoveServiceFilterAsync(convertedFilter, false);

                    Log.debug(TAG, String.format("Adding filter %s for listener %s", convertedFilter, listener));
                    addOrRemoveServiceFilterAsync(convertedFilter, true);
                }
            });
        }
    }

    /**
     * Moves every listener waiting in refreshList with an equal filter from REFRESH_STARTED to
     * REFRESH_COMPLETE and drops it from the list. Example: two timed listeners sharing filter F
     * are both notified by one refreshComplete(F), while a continuous listener on F is not,
     * because it has no list entry.
     */
    protected void refreshComplete(Map<String, String> convertedFilter) {
        List<DiscoveryListener> listeners = new ArrayList<DiscoveryListener>();

        synchronized (refreshList) {
            Iterator<RefreshListener> iter = this.refreshList.iterator();
            while (iter.hasNext()) {
                RefreshListener refreshListener = iter.next();
                if (refreshListener.convertedFilter.equals(convertedFilter) &&
                        ListenerState.REFRESH_STARTED == listenerStateMap.get(refreshListener.listener)) {
                    listenerStateMap.put(refreshListener.listener, ListenerState.REFRESH_COMPLETE);
                    listeners.add(refreshListener.listener);
                    iter.remove();
                }
            }
        }

        // Callbacks run after the lock is released, so a listener's refreshComplete runs without
        // refreshList held.
        for (DiscoveryListener listener : listeners) {
            listener.refreshComplete();
        }
    }

    @Override
    public void removeListener(@NotNull DiscoveryListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }

        // Every refreshList entry for the listener is dropped along with its state.
        synchronized (refreshList) {
            Iterator<RefreshListener> iter = this.refreshList.iterator();
            while (iter.hasNext()) {
                if (listener.equals(iter.next().listener)) {
                    iter.remove();
                }
            }
            this.listenerStateMap.remove(listener);
        }
        try {
            synchronized (listenerToFilterMap) {
                // Removing a listener that was never added gives a null filter, which
                // addOrRemoveServiceFilterAsync ignores, so nothing is sent to the discovery
                // service.
                Map<String, String> filter = listenerToFilterMap.remove(listener);
                Log.debug(TAG, String.format("removed listener %s for %s", listener, filter));
                addOrRemoveServiceFilterAsync(filter, false);
            }
        } catch (Exception e) {
            Log.error(TAG, "Error removing discovery listener", e);
        }
    }

    /**
     * Diff old and new endpoint lists.
     *
     * @param oldEndpoints old Endpoint List
     * @param newEndpoints new Endpoint List
     * @return Removed Endpoints
     */
    @Override
    public List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints) {
        return ServiceEndpointDiff.removedEndpoints(oldEndpoints, newEndpoints);
    }

    /**
     * Does nothing for a null filter. Otherwise it posts one task that opens its own connection,
     * adds or removes the filter with serviceDiscoveryCB's registered callback, and closes the
     * connection in finally.
     */
    private void addOrRemoveServiceFilterAsync(final Map<String, String> convertedFilter, final boolean addFilter) {
        if (convertedFilter == null) {
            return;
        }

        ThreadUtils.postToWPThread("DiscoveryManagerImpl_svcFilt", new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, String.format("addOrRemoveServiceFilterAsync: %s", convertedFilter));
                Connection<EndpointDiscovery.Iface, EndpointDiscovery.Client> c = null;
                try {
                    c = getDiscoveryConnection();
                    if (addFilter) {
                        c.getClient().addServiceFilter(convertedFilter, serviceDiscoveryCB.getRegisteredCallback());
                        Log.debug(TAG, String.format("added service filter for %s, callback: %s", convertedFilter, serviceDiscoveryCB.getRegisteredCallback()));
                    } else {
                        c.getClient().removeServiceFilter(convertedFilter, serviceDiscoveryCB.getRegisteredCallback());
                        Log.debug(TAG, String.format("removed service filter for %s, callback: %s", convertedFilter, serviceDiscoveryCB.getRegisteredCallback()));
                    }
                } catch (RegistrarTransportException e) {
                    Log.error(TAG, "Exception when adding service filter:", e);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * Each listener gets its own snapshot list built from the data. Listeners in REFRESH_COMPLETE
     * are skipped, so a timed search stops delivering once its refresh is complete, until refresh
     * is called again.
     */
    protected void servicesUpdate(Map<String, String> convertedFilter, List<ServiceEndpointData> serviceEndpointDataList) {
        // find the listener(s) for the filter
        List<DiscoveryListener> listeners = reverseLookUp(convertedFilter);
        if (listeners == null || listeners.isEmpty()) {
            Log.warning(TAG, String.format("servicesUpdated do not find the discovery listener for the corresponding filter: %s", convertedFilter));
        } else {
            for (DiscoveryListener listener : listeners) {
                if (ListenerState.REFRESH_COMPLETE == listenerStateMap.get(listener)) {
                    Log.debug(TAG, String.format("Skipped servicesUpdate for refresh complete listener: %s", listener));
                    continue;
                }
                updateListener(listener, getServiceEndpointsSnapshot(serviceEndpointDataList));
            }
        }
    }

    private void updateListener(@NotNull DiscoveryListener listener, @NotNull List<ServiceEndpoint> newSnapshot) {
        listener.servicesAvailable(newSnapshot);
    }

    /**
     * Filters are unregistered with the discovery service first, while the callback server still
     * runs, and then the server is stopped.
     */
    void shutDown(){
        synchronized (this){
            removeAllDiscoveryListeners();
            stopCallbackHandler();
        }
    }
}

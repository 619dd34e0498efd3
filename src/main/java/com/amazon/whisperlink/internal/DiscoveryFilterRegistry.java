/*
 * Maps each discovery filter to the callbacks registered for it and to the latest service endpoint
 * snapshot for that filter. addFilter and removeFilter change the callback lists under a lock on
 * the callback map, so the check-then-create and check-then-remove steps happen as a unit. Readers
 * use the concurrent maps and copy-on-write lists without locking. When a filter's last callback
 * is removed, its map entry and its snapshot are dropped together.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.impl.FilterMatcher;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {
    private static final String TAG = "DiscoveryFilterRegistry";

    /**
     * The lists are CopyOnWriteArrayList so getCallbacks can hand out the live list for iteration
     * while callbacks are added or removed.
     */
    private ConcurrentMap<FilterMatcher, List<DeviceCallback>> filterToCallbacksMap = new ConcurrentHashMap<FilterMatcher, List<DeviceCallback>>();
    /**
     * Snapshot lists are stored as given; an entry exists only after updateSnapshot and is dropped
     * when the filter loses its last callback.
     */
    private ConcurrentMap<FilterMatcher, List<ServiceEndpointData>> filterToServiceEndpointSnapshot = new ConcurrentHashMap<FilterMatcher, List<ServiceEndpointData>>();

    /**
     * Returns true when the filter has no callbacks left, either because it had no entry or
     * because this removal emptied its list and deleted the entry; removeFilter uses that result
     * to clear the snapshot.
     */
    private boolean removeCallback(@NotNull FilterMatcher filterMatcher, @NotNull DeviceCallback callback) {
        synchronized (this.filterToCallbacksMap) {
            List<DeviceCallback> callbacks = this.filterToCallbacksMap.get(filterMatcher);
            if (callbacks == null) {
                return true;
            }
            callbacks.remove(callback);
            Log.debug(TAG, String.format("removeCallback: %s, removing %s, has %d", new Object[]{filterMatcher, WhisperLinkUtil.getFormattedDeviceCallback(callback), Integer.valueOf(callbacks.size())}));
            if (callbacks.isEmpty()) {
                this.filterToCallbacksMap.remove(filterMatcher);
                Log.debug(TAG, String.format("removeCallback, removed entry: %s", new Object[]{filterMatcher}));
                return true;
            }
            return false;
        }
    }

    /**
     * Creates the list on first use; adding a callback that is already present does nothing, so
     * each callback appears at most once per filter.
     */
    void addFilter(@NotNull FilterMatcher filterMatcher, @NotNull DeviceCallback callback) {
        Log.debug(TAG, String.format("addFilter: %s, %s", new Object[]{filterMatcher, WhisperLinkUtil.getFormattedDeviceCallback(callback)}));
        synchronized (this.filterToCallbacksMap) {
            List<DeviceCallback> callbacks = this.filterToCallbacksMap.get(filterMatcher);
            if (callbacks == null) {
                Log.debug(TAG, String.format("addFilter: creating new list for %s", new Object[]{filterMatcher}));
                callbacks = new CopyOnWriteArrayList<DeviceCallback>();
                this.filterToCallbacksMap.put(filterMatcher, callbacks);
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            Log.debug(TAG, String.format("addFilter: %s, adding %s, has %d", new Object[]{filterMatcher, WhisperLinkUtil.getFormattedDeviceCallback(callback), Integer.valueOf(callbacks.size())}));
        }
    }

    /**
     * Returns the live list, or an immutable empty list for an unknown filter.
     */
    List<DeviceCallback> getCallbacks(@NotNull FilterMatcher filterMatcher) {
        List<DeviceCallback> callbacks = this.filterToCallbacksMap.get(filterMatcher);
        if (callbacks == null) {
            return Collections.emptyList();
        }
        return callbacks;
    }

    /**
     * Live key-set view of the concurrent map, so it reflects later additions and removals.
     */
    Set<FilterMatcher> getFilters() {
        return this.filterToCallbacksMap.keySet();
    }

    /**
     * Null when no snapshot has been stored for the filter.
     */
    List<ServiceEndpointData> getSnapshot(@NotNull FilterMatcher filterMatcher) {
        return this.filterToServiceEndpointSnapshot.get(filterMatcher);
    }

    void removeFilter(@NotNull FilterMatcher filterMatcher, @NotNull DeviceCallback callback) {
        Log.debug(TAG, String.format("removeFilter: %s, %s", new Object[]{filterMatcher, WhisperLinkUtil.getFormattedDeviceCallback(callback)}));
        // The lock is held across callback removal and snapshot clearing so a concurrent addFilter
        // cannot re-register the filter between the two steps.
        synchronized (this.filterToCallbacksMap) {
            if (removeCallback(filterMatcher, callback)) {
                clearSnapshot(filterMatcher);
            }
        }
    }

    void updateSnapshot(@NotNull FilterMatcher filterMatcher, @NotNull List<ServiceEndpointData> servicesSnapshot) {
        this.filterToServiceEndpointSnapshot.put(filterMatcher, servicesSnapshot);
    }

    void clearSnapshot(@NotNull FilterMatcher filterMatcher) {
        this.filterToServiceEndpointSnapshot.remove(filterMatcher);
    }
}

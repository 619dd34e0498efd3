package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.services.DeviceCallbackRegistry;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.TServiceClientFactory;
import unnamed.ServiceClient;
import unnamed.TransportException;

/**
 * A cache responsible for managing opened connections to callback devices&
 * services. Each entry in the cache is identified by the DeviceCallback's
 * callback service SID.
 * 
 * Each entry keeps its own connection and a single-thread executor on which
 * the callbacks for that entry are invoked.
 */
public class CallbackConnectionCache {
    private static final String TAG = "CallbackConnectionCache";
    /**
     * Time limit in milliseconds for each connect attempt made when a callback runs.
     */
    private static final int CALLBACK_CONNECT_TIMEOUT_MILLIS = 500;

    /*
     * Each callback ID is a unique key identifying a single application on a
     * particular device.
     */
    @Concurrency.GuardedBy("rwLock")
    private final HashMap<String, Data> callbackIdsToData;
    @Concurrency.GuardedBy("rwLock")
    private final DeviceCallbackRegistry deviceCallbackRegistry;
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Creates a new cache.
     */
    CallbackConnectionCache(@Nullable Class<?>[] callbackInterfaces) {
        callbackIdsToData = new HashMap<String, Data>();
        deviceCallbackRegistry = new DeviceCallbackRegistry(callbackInterfaces);
    }

    /**
     * Check and insert happen under one write lock. A duplicate key is logged and ignored, so the
     * first clientFactory and interface registered for a sid are kept.
     */
    private <N, T extends ServiceClient> void addCallbackDataIfAbsent(final DeviceCallback callback,
            TServiceClientFactory<T> clientFactory, Class<N> callbackInterface) {
        this.rwLock.writeLock().lock();
        try {
            // callbackToKey throws for an invalid callback; the finally block still releases the
            // lock.
            if (callbackIdsToData.containsKey(callbackToKey(callback))) {
                Log.warning(TAG, "Redundant call for addCallbackConnection for callback: "
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback));
            } else {
                Data<N, T> data = new Data<N, T>(callback, clientFactory);
                callbackIdsToData.put(callbackToKey(callback), data);
                deviceCallbackRegistry.addDeviceCallback(callbackInterface, callback);
            }
        } finally {
            this.rwLock.writeLock().unlock();
        }
    }

    /// the key is the sid of the callback service
    private static String callbackToKey(DeviceCallback callback) {
        // Entries are keyed by the callback service sid alone, so callbacks sharing a sid share
        // one entry.
        if (callback == null || callback.getCallbackService() == null
                || StringUtil.isEmpty(callback.getCallbackService().getSid())) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }
        return callback.getCallbackService().getSid();
    }

    private Data getDataForCallback(DeviceCallback callback) {
        rwLock.readLock().lock();
        try {
            return callbackIdsToData.get(callbackToKey(callback));
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private boolean hasDataForCallback(DeviceCallback callback) {
        return (getDataForCallback(callback) != null);
    }

    /**
     * Order matters. The entry leaves the map first, so no new invocations find it.
     * setConnectNotAllowed then waits on the data lock for any connect in progress. Closing comes
     * last, so no later task reconnects. Tasks still queued after shutdown() run but see
     * allowConnect false and do nothing.
     */
    private void removeCallbackConnection(String callbackKey) {
        Data data = removeCallbackDataIfPresent(callbackKey);
        if (data != null) {
            data.setConnectNotAllowed();
            data.connection.close();
            data.executor.shutdown();
        }
    }

    private <N, T extends ServiceClient> Data<N, T> removeCallbackDataIfPresent(String callbackKey) {
        rwLock.writeLock().lock();
        try {
            Data<N, T> data = callbackIdsToData.remove(callbackKey);
            Log.info(TAG, ((data == null) ? "No callback entry found for: " : "Removing callback connection for: ")
                    + callbackKey);
            // Registry entries for the key are removed even when no data entry was found.
            deviceCallbackRegistry.removeDeviceCallbacksByApp(callbackKey);
            return data;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * This method does not initialize a connection to the remote device. Rather
     * it stores the relevant information needed to create a connection to the
     * callback device/service.
     */
    public <N, T extends ServiceClient> void addCallbackConnection(final DeviceCallback callback,
            TServiceClientFactory<T> clientFactory, Class<N> callbackInterface) {
        if (!shouldCacheCallback(callback)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- callback must be hosted on local device");
        }

        // This unlocked pre-check only skips the deepCopy; addCallbackDataIfAbsent checks again
        // under the write lock. The stored object is callback.deepCopy(), not the caller's
        // instance.
        if (!hasDataForCallback(callback)) {
            addCallbackDataIfAbsent(callback.deepCopy(), clientFactory, callbackInterface);
        }
    }

    /**
     * Completely clears out the cache.
     */
    public void clear() {
        // The write lock is reentrant, so removeCallbackConnection can take it again while it is
        // held here.
        rwLock.writeLock().lock();
        try {
            // Make a copy of key set so we don't get
            // ConcurrentModificationException when removing callbacks.
            ArrayList<String> copyOfCallbackKeys = new ArrayList<String>(callbackIdsToData.keySet());
            for (String callbackKey : copyOfCallbackKeys) {
                removeCallbackConnection(callbackKey);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Gets a set of DeviceCallbacks mapped to the parameter
     * callbackInterface that were previously added through
     * addCallbackConnection.
     */
    public Set<DeviceCallback> getDeviceCallbacks(@NotNull Class<?> callbackInterface) {
        rwLock.readLock().lock();
        try {
            return deviceCallbackRegistry.getDeviceCallbacks(callbackInterface);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Uses the connection associated with the given deviceCallback to call that
     * deviceCallback via the given ConnectCompleteHandler. Note: A
     * cache entry may not exist for the deviceCallback if
     * <ul>
     * <li> addCallbackConnection has not been called or
     * <li> the deviceCallback was not registered locally or
     * <li> the deviceCallback has already been removed. This can happen if an
     * exception occurs when trying to invoke a callback.
     * </ul>
     * This method invokes the deviceCallback asynchronously.
     * 
     * @param deviceCallback
     *            the deviceCallback to invoke
     * @param fn
     *            how to perform the callback using the N given to the connect
     *            success callback
     */
    public <N, T extends ServiceClient> void invokeCachedCallbackForDevice(@NotNull DeviceCallback deviceCallback,
            @NotNull Connection.ConnectCompleteHandler<N> fn) {
        // Missing entries are logged and dropped, never thrown. Each entry's single-thread
        // executor runs its callbacks one at a time, in submission order.
        Data<N, T> cachedData = getDataForCallback(deviceCallback);
        if (cachedData == null) {
            Log.info(TAG, "No callback data found when trying to invoke callback: "
                    + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback));
            return;
        }
        try {
            cachedData.executor.execute(new CachedCallbackRunnable<N, T>(deviceCallback, fn,
                    cachedData));
        } catch (RejectedExecutionException e) {
            Log.info(TAG, "couldn't invoke callback on executor. reason: " + e.getMessage());
        }
    }

    /**
     * Removes callback from the cache and closes its connection, if the
     * callback is one that would be cached.
     * 
     */
    public void removeCallbackConnection(DeviceCallback callback) {
        // Non-cacheable callbacks are ignored silently. Passing that check also guarantees
        // callbackToKey will not throw.
        if (shouldCacheCallback(callback)) {
            removeCallbackConnection(callbackToKey(callback));
        }
    }

    /**
     * Removes the device callbacks whose key contains the given
     * (device,application) info.
     */
    public void removeDeviceCallbacksByApp(String keyContainingDeviceAndApp) {
        Log.debug(TAG, "removing device callbacks for: " + keyContainingDeviceAndApp);
        // An empty value is contained in every key and would remove all entries, so it is
        // rejected.
        if (StringUtil.isEmpty(keyContainingDeviceAndApp)) {
            return;
        }
        rwLock.writeLock().lock();
        try {
            // Make a copy of key set so we don't get
            // ConcurrentModificationException when removing callbacks.
            ArrayList<String> copyOfCallbackKeys = new ArrayList<String>(callbackIdsToData.keySet());
            for (String callbackKey : copyOfCallbackKeys) {
                // This is a substring match, so one argument can remove several entries.
                if (callbackKey.contains(keyContainingDeviceAndApp)) {
                    removeCallbackConnection(callbackKey);
                }
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /*
     * The callback should only be cached if
     * 1) The callback exists
     * 2) The callback device/service contains an actual sid
     * 3) The callback device/app is the local device
     */
    public boolean shouldCacheCallback(DeviceCallback callback) {
        // The short-circuit order guards each later getter against a null from the earlier one.
        return callback != null && callback.getDevice() != null
                && callback.getCallbackService() != null
                && !StringUtil.isEmpty(callback.getCallbackService().getSid())
                && WhisperLinkUtil.isLocalDevice(callback.getDevice());
    }

    class Data<N, T extends ServiceClient> {
        public final Connection<N, T> connection;
        public final ExecutorService executor;
        // Whether connecting via this connection object is still allowed;
        // cleared when the entry is removed from the cache.
        @Concurrency.GuardedBy("this")
        private boolean allowConnect;

        public Data(DeviceCallback callback, TServiceClientFactory<T> clientFactory) {
            connection = new Connection<N, T>(callback, clientFactory);
            executor = ThreadUtils.newSingleThreadExecutor("CallbackConnectionCache_Data");
            allowConnect = true;
        }

        public boolean isConnectionAllowed() {
            synchronized (this) {
                return allowConnect;
            }
        }

        public void setConnectNotAllowed() {
            synchronized (this) {
                allowConnect = false;
            }
        }
    }

    class CachedCallbackRunnable<N, T extends ServiceClient> implements Runnable {
        private final DeviceCallback callback;
        private final Connection.ConnectCompleteHandler<N> handler;
        private final Data<N, T> cachedConnectionData;

        public CachedCallbackRunnable(@NotNull DeviceCallback cbInfo,
                @NotNull Connection.ConnectCompleteHandler<N> handler,
                @NotNull Data<N, T> cachedConnectionData) {
            this.callback = cbInfo;
            this.handler = handler;
            this.cachedConnectionData = cachedConnectionData;
        }

        private void logErrorForCallbackException(Exception e, DeviceCallback callback) {
            if (e instanceof WPTException) {
                WPTException te = (WPTException) e;
                Log.error(TAG, "Exception, when attempting to connect to callback:"
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ", reason=" + te.getType()
                        + ", message=" + te.getMessage());
            } else if (e instanceof TransportException) {
                TransportException te = (TransportException) e;
                Log.error(TAG, "Exception, when attempting to connect to callback:"
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback) + ", reason=" + te.getType()
                        + ", message=" + te.getMessage());
            } else {
                Log.error(TAG, "Failed to connect to callback: "
                        + WhisperLinkUtil.getFormattedDeviceCallback(callback), e);
            }
        }

        /**
         * A failed connect closes the connection so the next task starts fresh. Null tells the
         * caller to skip the callback.
         */
        private N connectIfNeeded(@NotNull Connection<N, T> cachedConnection) {
            // connects under the connection's lock; on failure the connection
            // is closed and null is returned
            synchronized (cachedConnection) {
                try {
                    return cachedConnection.connect(CALLBACK_CONNECT_TIMEOUT_MILLIS);
                } catch (Exception e) {
                    logErrorForCallbackException(e, callback);
                    cachedConnection.close();
                    return null;
                }
            }
        }

        /**
         * Locks are taken data first, then connection. A removal blocks until a connect in
         * progress returns, which can take up to the connect timeout.
         */
        private N getClientIfCallbackIsValid() {
            // Holding the data's lock while connecting keeps the entry from
            // being marked as not allowed in the middle of a connect.
            synchronized (cachedConnectionData) {
                boolean allowConnect = cachedConnectionData.isConnectionAllowed();
                return allowConnect ? connectIfNeeded(cachedConnectionData.connection) : null;
            }
        }

        private void handleCallbackInvocationError(Exception e) {
            if (e instanceof WPTException) {
                WPTException te = (WPTException) e;
                // Only WPTException type 1006 drops the entry; other failures keep it for later
                // invocations.
                if (te.getType() == 1006) {
                    // Runs on this entry's own executor. shutdown() lets the current task finish.
                    removeCallbackConnection(callback);
                }
            }
        }

        private void invokeCallbackOnClient(@NotNull N client) {
            try {
                // Serializes handlers that share the same client object.
                synchronized (client) {
                    handler.connectSuccess(client);
                }
            } catch (Exception e) {
                logErrorForCallbackException(e, callback);
                handleCallbackInvocationError(e);
            }
        }

        @Override
        public void run() {
            N client = getClientIfCallbackIsValid();
            if (client != null) {
                invokeCallbackOnClient(client);
            }
        }
    }
}

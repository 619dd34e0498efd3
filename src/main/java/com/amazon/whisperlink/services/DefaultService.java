package com.amazon.whisperlink.services;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.annotation.VisibleForTesting;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import unnamed.TServiceClientFactory;
import unnamed.ServiceClient;
import unnamed.TransportException;

/**
 * Default WP 2.0 service implementation, WP developers should extend this class when implementing
 * custom services.
 */
public abstract class DefaultService extends DefaultProcessor implements WPService {

    /** The default number of worker threads for the service to invoke callback. */
    private static final int DEFAULT_CB_MIN_WORKING_THREADS = 5;

    /** The default maximum number of worker threads for the service to invoke callback. */
    private static final int DEFAULT_CB_MAX_WORKING_THREADS = 5;

    /**
     * Callback delivery runs on mExecutor. It is created lazily on the first callback invocation
     * unless setExecutor supplied one.
     */
    private static final String TAG = "DefaultService";
    /**
     * The thread executor for callbacks.
     *
     * @deprecated Executor needs to be stored in mExecutor
     */
    @Deprecated protected volatile ThreadExecutor executor;
    /** The thread executor for callbacks. */
    protected volatile Executor mExecutor;
    /**
     * The callback interfaces, looked up by index.
     *
     * @deprecated Mapping needs to be stored in deviceCallbackRegistry
     */
    @Deprecated protected Class<?>[] mCallbackMap = null;
    /** A map to hold all device callbacks and their corresponding callback interfaces. */
    protected DeviceCallbackRegistry deviceCallbackRegistry;

    /** The Description object for this service instance */
    protected Description description;

    /**
     * The constructor for {@link DefaultService}
     *
     * @param description the service description.
     */
    protected DefaultService(final Description description) {
        // init runs from the constructor and calls the overridable getCallbackInterfaces before
        // subclass field initializers have run. Overrides must not depend on subclass instance
        // fields.
        this.description = description;
        init();
    }

    /**
     * The constructor for {@link DefaultService}
     *
     * @param sid the service id.
     */
    protected DefaultService(final String sid) {
        // With a null or empty sid, no lookup happens and description stays null, so
        // getDescription returns null until register replaces it.
        if (!StringUtil.isEmpty(sid)) {
            try {
                // The lookup can throw if the core is not ready yet. The exception is only logged
                // and handled by the null check below.
                description =
                        WhisperLinkUtil.quickDescriptionLookup(
                                new DescriptionFilter(sid, WhisperLinkUtil.getLocalDevice(false)));
            } catch (Exception e) {
                Log.warning(TAG, "Attempted quickDescriptionLookup before core ready.", e);
            }
            if (description == null) {
                Log.error(TAG, "Failed to create Description during DefaultService creation for service " + sid);
                // Fallback Description carries only the sid. Other fields keep their defaults
                // until register replaces it.
                description = new Description();
                description.setSid(sid);
            }
        }
        init();
    }

    /**
     * Get the number of working threads for the service to invoke callback. This value is
     * meaningless when the user sets up his own executor by using {@link
     * DefaultService#setExecutor(ThreadExecutor)}
     *
     * @return the number of working threads for the service to invoke callback.
     */
    protected int getDefaultCBMinWorkingThreads() {
        // initExecutor sizes its pool from the max value only. This min value is not read in this
        // class.
        return DEFAULT_CB_MIN_WORKING_THREADS;
    }

    /**
     * Get the maximum number of working threads for the service to invoke callback. This value is
     * meaningless when the user sets up his own executor by using {@link
     * DefaultService#setExecutor(ThreadExecutor)}
     *
     * @return the maximum number of working threads for the service to invoke callback.
     */
    protected int getDefaultCBMaxWorkingThreads() {
        return DEFAULT_CB_MAX_WORKING_THREADS;
    }

    /**
     * Get the user defined callback interfaces for the service.
     *
     * @return the user defined callback interfaces for the service.
     */
    public Class<?>[] getCallbackInterfaces() {
        return null;
    }

    private Class<?> getCallbackInterfaceByIndex(int index) {
        Class<?> returnValue = null;

        // Out-of-range indexes, and services without callback interfaces, yield null. Callers log
        // this and skip the operation.
        if (index >= 0 && mCallbackMap != null && index < mCallbackMap.length) {
            returnValue = mCallbackMap[index];
        }

        return returnValue;
    }

    private void init() {
        // set callbacks interfaces
        Class<?>[] tempMap = getCallbackInterfaces();
        // The registry is built even for a null list. It then supports no interface, so every add
        // is rejected.
        deviceCallbackRegistry = new DeviceCallbackRegistry(tempMap);
        if (tempMap != null) {
            // The registry and mCallbackMap share one array, so index i and its interface always
            // refer to the same callback type.
            mCallbackMap = tempMap;
        }
    }

    protected void initExecutor() {
        // The pool size is the max thread count, 5 unless overridden. The wrapper below reads
        // mExecutor on each call, so a later setExecutor redirects it too.
        mExecutor = ThreadUtils.newFixedThreadPool(TAG, getDefaultCBMaxWorkingThreads());
        executor = new ThreadExecutor() {
            @Override
            public void execute(Runnable runnable) {
                mExecutor.execute(runnable);
            }

            @Override
            public void shutdown() {
                // Shuts down whichever executor is current at call time, not the pool created
                // here.
                shutdownExecutor();
            }
        };
    }

    private void shutdownExecutor() {
        if (mExecutor != null) {
            // Only these three executor types can be shut down. Any other Executor passed to
            // setExecutor is replaced without being stopped.
            if (mExecutor instanceof ExecutorService) {
                ((ExecutorService) mExecutor).shutdown();
            } else if (mExecutor instanceof ThreadExecutorAdaptor) {
                ((ThreadExecutorAdaptor) mExecutor).shutdown();
            } else if (mExecutor instanceof TaskExecutor) {
                ((TaskExecutor) mExecutor).shutDown(2000L, 5000L);
            }
        }
    }

    /**
     * Add a listener for a specific callback defined by its index, on behalf of the user. This
     * method is meaningful to be invoked only if the service defines callback interfaces through
     * {@link #getCallbackInterfaces()}.
     *
     * @param index the index of the callback
     * @param cb the user wp callback object
     * @deprecated Use {@link DefaultService#addListener(Class, DeviceCallback)}
     */
    @Deprecated
    protected void addListener(int index, @Nullable DeviceCallback cb) {
        // An unknown index is logged and ignored. The caller gets no error.
        Class<?> callbackInterface = getCallbackInterfaceByIndex(index);
        if (callbackInterface == null) {
            Log.debug(TAG, "Skip addListener, no callback with the matching index=" + index);
            return;
        }

        deviceCallbackRegistry.addDeviceCallback(callbackInterface, cb);
    }

    /**
     * Add a listener for a specific callback defined by its callbackInterface, on the user's
     * behalf. This method is meaningful to be invoked only if the service defines callback
     * interfaces through {@link #getCallbackInterfaces()}.
     *
     * @param callbackInterface the type of the callback
     * @param cb the user wp callback object
     */
    protected void addListener(@Nullable Class<?> callbackInterface, @Nullable DeviceCallback cb) {
        // The registry rejects null arguments and interfaces not returned by
        // getCallbackInterfaces. Its false result is discarded here.
        deviceCallbackRegistry.addDeviceCallback(callbackInterface, cb);
    }

    /**
     * Remove a listener for a specific callback defined by its index, on behalf of the user. This
     * method is meaningful to be invoked only if the service defines callback interfaces through
     * {@link #getCallbackInterfaces()}.
     *
     * @param index the index of the callback
     * @param cb the user wp callback object
     * @deprecated Use {@link DefaultService#removeListener(Class, DeviceCallback)}
     */
    @Deprecated
    protected void removeListener(int index, @Nullable DeviceCallback cb) {
        Class<?> callbackInterface = getCallbackInterfaceByIndex(index);
        if (callbackInterface == null) {
            Log.debug(TAG, "No callback with the matching index=" + index);
            return;
        }

        deviceCallbackRegistry.removeDeviceCallback(callbackInterface, cb);
    }

    /**
     * Remove a listener for a specific callback defined by its callbackInterface, on the user
     * behalf. This method is meaningful to be invoked only if the service defines callback
     * interfaces through {@link #getCallbackInterfaces()}.
     *
     * @param callbackInterface the type of the callback
     * @param cb the user wp callback object
     */
    protected void removeListener(
            @Nullable Class<?> callbackInterface, @Nullable DeviceCallback cb) {
        deviceCallbackRegistry.removeDeviceCallback(callbackInterface, cb);
    }

    /**
     * Remove all listeners for the service that belong to the requesting app
     *
     * @param appName Full Package name of the app
     */
    protected void removeListeners(String appName) {
        Log.info(TAG, "Removing all callbacks for app=" + appName);
        deviceCallbackRegistry.removeDeviceCallbacksByApp(appName);
    }

    /**
     * Get the index for the given interface name defined by the user defined callbacks
     *
     * @return the index of the interface, -1 if the service has no callback interfaces.
     * @throws IllegalArgumentException if the interface doesn't match any of the callbacks defined.
     * @deprecated Substitute index with callbackInterface
     */
    @Deprecated
    protected int getIndexForInterface(Class<?> interfaceName) {
        int index = -1;
        if (mCallbackMap == null || mCallbackMap.length == 0) {
            return index;
        }

        // Without a match the loop ends with index == length. Example: with 3 interfaces and no
        // match, index is 3, which triggers the exception below.
        for (index = 0; index < mCallbackMap.length; index++) {
            if (mCallbackMap[index].equals(interfaceName)) {
                break;
            }
        }

        if (index < 0 || index >= mCallbackMap.length) {
            throw new IllegalArgumentException(
                    "Interface " + interfaceName.getName() + " not supported");
        }

        return index;
    }

    @Override
    public final Description getDescription() {
        return description;
    }

    /**
     * Used by a service to invoke a callback action. The callback receiver is identified by the
     * index of the callback.
     *
     * @param <N> the type passed to the complete handler
     * @param index the index of the callback
     * @param factory the client factory for the callback action.
     * @param completeHandler the complete handler for the callback action.
     * @deprecated Use {@link DefaultService#invokeCallback(Class, TServiceClientFactory, Connection.ConnectCompleteHandler)}.
     */
    @Deprecated
    protected <N, T extends ServiceClient> void invokeCallback(
            int index, TServiceClientFactory<T> factory, Connection.ConnectCompleteHandler<N> completeHandler) {
        // Java monitors are reentrant, so the nested synchronized block in invokeCallback does not
        // block this thread.
        synchronized (this) {

            Class<?> callbackInterface = getCallbackInterfaceByIndex(index);
            if (callbackInterface == null) {
                Log.debug(
                        TAG, "Skip invokeCallback, no callback with the matching index=" + index);
                return;
            }

            invokeCallback(callbackInterface, factory, completeHandler);
        }
    }

    /**
     * Used by a service to invoke a callback action. The callback receiver is identified by its
     * interface.
     *
     * @param <N> the type passed to the complete handler
     * @param callbackInterface of the callback
     * @param factory the client factory for the callback action.
     * @param completeHandler the complete handler for the callback action.
     */
    public <N, T extends ServiceClient> void invokeCallback(
            @NotNull Class<?> callbackInterface,
            @NotNull TServiceClientFactory<T> factory,
            @NotNull Connection.ConnectCompleteHandler<N> completeHandler) {
        synchronized (this) {
            // Lazy creation happens under the lock, so concurrent invocations create only one
            // pool.
            if (mExecutor == null) {
                initExecutor();
            }
            // The registry returns a copy, so removals made by queued runnables cannot disturb
            // this loop.
            Set<DeviceCallback> deviceCallbacks =
                    deviceCallbackRegistry.getDeviceCallbacks(callbackInterface);
            Log.debug(TAG, "Invoke callback, number of callbacks=" + deviceCallbacks.size());
            for (DeviceCallback deviceCallback : deviceCallbacks) {
                invokeCallbackForDevice(callbackInterface, deviceCallback, factory, completeHandler);
            }
        }
    }

    /**
     * Used by a service to invoke a callback action on a specific device.
     * @param <N> The type passed to the complete handler
     * @param <T> The T extends {@link ServiceClient}
     * @param callbackInterface The callback interface to invoke the callback
     * @param cb The unique cb for a device
     * @param factory The {@link TServiceClientFactory} to create the Client to the Service
     * @param completeHandler The connection handler  for the connection
     */
    protected final <N, T extends ServiceClient> void invokeCallbackForDevice(
            @NotNull final Class<?> callbackInterface,
            @NotNull final DeviceCallback cb,
            @NotNull final TServiceClientFactory<T> factory,
            @NotNull final Connection.ConnectCompleteHandler<N> completeHandler) {
        // This method is protected and called without the lock by subclasses, so it repeats the
        // lazy executor creation.
        synchronized (this) {
            if (mExecutor == null) {
                initExecutor();
            }
        }
        final Runnable runnable =
                new Runnable() {
                    @Override
                    public void run() {
                        // check to make sure the callback interface and deviceCallback is still
                        // registered
                        if (!deviceCallbackRegistry.hasDeviceCallback(callbackInterface, cb)) {
                            return;
                        }
                        // One connection per delivery. It is closed in finally on success and on
                        // every failure path.
                        Connection connection = new Connection(cb, factory);
                        try {
                            // connect
                            Object client = connection.connect();
                            // notify the listener that the connection is successful
                            completeHandler.connectSuccess((N) client);
                        } catch (WPTException e) {
                            Log.error(
                                    TAG,
                                    "Exception, when attempting to connect to callback:"
                                            + WhisperLinkUtil.getFormattedDeviceCallback(cb)
                                            + ", reason="
                                            + e.getType()
                                            + ", message="
                                            + e.getMessage());
                            // Only WPTException type 1006 unregisters the callback. All other
                            // failures leave it registered for later invocations.
                            if (e.getType() == 1006) {
                                deviceCallbackRegistry.removeDeviceCallback(callbackInterface, cb);
                            }
                        } catch (TransportException e) {
                            // Transport failures are only logged. The callback stays registered
                            // and is retried on the next invocation.
                            Log.error(
                                    TAG,
                                    "Exception, when attempting to connect to callback:"
                                            + WhisperLinkUtil.getFormattedDeviceCallback(cb)
                                            + ", reason="
                                            + e.getType()
                                            + ", message="
                                            + e.getMessage());
                        } catch (Exception e) {
                            // Also catches exceptions thrown by completeHandler.connectSuccess,
                            // including a ClassCastException from a client that does not match N,
                            // so one callback's failure never reaches the executor.
                            Log.error(TAG, "Failed to notify listener", e);
                        } finally {
                            if (connection != null) {
                                connection.close();
                            }
                        }
                    }
                };
        // A ThreadExecutorAdaptor turns a TransportException into a RuntimeException here. That
        // exception reaches the invokeCallback caller while the lock is still held.
        mExecutor.execute(runnable);
    }

    /**
     * Register to the Registrar.
     *
     * @param registrar the registrar to register to.
     * @param possibleTransports the transports passed to the registrar along with this service's
     *     description.
     */
    @Override
    public void register(Registrar.Iface registrar, List<String> possibleTransports) {
        // The registrar's returned Description replaces the local one, and getDescription returns
        // it from now on.
        this.description = registrar.registerService(description, possibleTransports);
    }

    /**
     * Thread pool to invoke the callbacks.
     *
     * @deprecated Use {@link Executor} instead
     */
    @Deprecated
    public interface ThreadExecutor {

        /**
         * Executor runnable.
         *
         * @param runnable the runnable to execute.
         * @throws TransportException if the runnable cannot be executed.
         */
        void execute(Runnable runnable) throws TransportException;

        /** Shut down this executor. */
        void shutdown();
    }

    /**
     * Internal class to handle executors and keep backward compatibility
     * @deprecated Use {@link Executor} instead
     */
    @Deprecated
    static class ThreadExecutorAdaptor implements Executor {
        /**
         * Bridges the deprecated ThreadExecutor to Executor so mExecutor can hold either kind.
         */
        private ThreadExecutor mExec;

        public ThreadExecutorAdaptor(ThreadExecutor exec) {
            mExec = exec;
        }

        @Override
        public void execute(Runnable command) {
            try {
                mExec.execute(command);
            } catch (TransportException e) {
                // Executor.execute cannot throw checked exceptions, so TransportException is
                // wrapped unchecked.
                throw new RuntimeException("Cannot run service", e);
            }
        }

        public void shutdown() {
            mExec.shutdown();
        }
    }

    /**
     * @param executor The executor to use with the service. The service will start using a
     *     "fixed thread pool" by default. if the developer wants to create his own thread pool,
     *     he can use this method. The existing executor is shut down.
     * @deprecated Use {@link #setExecutor(Executor executor)} instead
     */
    @Deprecated
    public void setExecutor(@NotNull final ThreadExecutor executor) {
        // The current mExecutor is shut down inside the call before the adaptor replaces it. The
        // deprecated field is updated afterwards so both fields refer to the same executor.
        setExecutor(new ThreadExecutorAdaptor(executor));
        this.executor = executor;
    }

    /**
     * @param executor The executor to use with the service. The service will start using a
     *     "fixed thread pool" by default. if the developer wants to create his own thread pool,
     *     he can use this method. The existing executor is shut down.
     */
    public void setExecutor(@NotNull final Executor executor){
        // The previous executor is shut down before the new one is installed. Callbacks already
        // queued on it follow that executor's own shutdown rules.
        shutdownExecutor();
        mExecutor = executor;
    }

    @VisibleForTesting
    void setDeviceCallbackRegistry(DeviceCallbackRegistry deviceCallbackRegistry) {
        this.deviceCallbackRegistry = deviceCallbackRegistry;
    }
}

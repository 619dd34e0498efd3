/*
 * Runs a single shared lifecycle manager that binds the WhisperLink platform when the first
 * lifecycle listener is added and tears it down when the last one leaves, after a delay. Add,
 * remove, start and shut-down requests are posted as runnables to the WP thread through
 * ThreadUtils, and currentState, refCount and firstReady are changed under stateLock. Callbacks
 * from platformListener drive the state between STARTING and back, and onServiceDiscoveryReady
 * moves it to STARTED and notifies listeners. onReadyListeners records who received onReady, so
 * those listeners later get a matching onNotReady on removal or shut down.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperplay.LifecycleListener;
import com.amazon.whisperplay.LifecycleManager;
import com.amazon.whisperplay.WPFatalException;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.hosting.HostingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class WhisperPlayImpl implements LifecycleManager {
    private static final String TAG = "WhisperPlayImpl";
    /**
     * Ten seconds converted to milliseconds, so 10000. It is the wait between the last listener
     * leaving and the non-forced shut down, and setTearDownDelay replaces it.
     */
    private long DELAY_SHUT_DOWN_TIME = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
    private Object stateLock;
    @Concurrency.GuardedBy("stateLock")
    private volatile State currentState;
    private DiscoveryManagerImpl discovery;
    private HostingManagerImpl hosting;
    private final Runnable delayedShutDownRunnable;
    @Concurrency.GuardedBy("stateLock")
    private int refCount;
    @Concurrency.GuardedBy("stateLock")
    private volatile boolean firstReady;
    /**
     * addIfAbsent on this list rejects a listener that is already registered, which keeps refCount
     * in step with the list.
     */
    private CopyOnWriteArrayList<LifecycleListener> wpListenerList;
    private Set<LifecycleListener> onReadyListeners;
    private Context context;
    /**
     * A single thread, so callbacks queued for one listener, such as onCreate followed by onReady,
     * run in the order queued.
     */
    private ExecutorService mLifecycleCallbackThread;
    /**
     * The same instance is passed to bind and unbind, so both calls refer to one registration.
     */
    private final WhisperLinkPlatformListener platformListener;

    enum State {
        STOPPED("STOPPED"),
        STARTING("STARTING"),
        STARTED("STARTED"),
        UNRECOVERABLE_ERROR("UNRECOVERABLE_ERROR");

        private final String name;

        private State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    enum CallbackFunction {
        onCreate,
        onReady,
        onNotReady,
        onDestroy
    }

    static class SingletonHolder {
        /**
         * Holder idiom: the instance is built when SingletonHolder is first initialized, and JVM
         * class initialization makes that happen once.
         */
        private static final WhisperPlayImpl INSTANCE = new WhisperPlayImpl();

        private SingletonHolder() {
        }

        public static WhisperPlayImpl getInstance() {
            return INSTANCE;
        }
    }

    private WhisperPlayImpl() {
        this.stateLock = new Object();
        this.currentState = State.STOPPED;
        this.delayedShutDownRunnable = new DelayShutDownRunnable();
        this.refCount = 0;
        this.firstReady = false;
        this.wpListenerList = new CopyOnWriteArrayList<LifecycleListener>();
        this.onReadyListeners = Collections.synchronizedSet(new HashSet<LifecycleListener>());
        this.mLifecycleCallbackThread = ThreadUtils.newSingleThreadExecutor("WPLifecycle");
        // A connection moves toward ready, and a failed connect forces a shut down whose fatal
        // exception reaches listeners' onDestroy. A disconnect or a failed disconnect only marks
        // the platform not ready.
        this.platformListener = new WhisperLinkPlatformListener() {
            @Override
            public void onConnected() {
                Log.info(TAG, "onConnected");
                WhisperPlayImpl.this.onPlatformReady();
            }

            @Override
            public void onDisconnected() {
                Log.info(TAG, "onDisconnected");
                WhisperPlayImpl.this.onPlatformNotReady();
            }

            @Override
            public void onConnectFailed(int reason) {
                Log.info(TAG, "onConnectFailed");
                WhisperPlayImpl.this.shutDown(true, new WPFatalException("Cannot start WhisperPlay"));
            }

            @Override
            public void onDisconnectFailed(int reason) {
                Log.info(TAG, "onDisconnectFailed");
                WhisperPlayImpl.this.onPlatformNotReady();
            }
        };
        this.currentState = State.STOPPED;
    }

    /**
     * Returns null when the platform manager does not support the feature, so callers must check
     * for null.
     */
    private <T extends PlatformFeature> T getComponent(@NotNull Class<T> featureClass) {
        if (PlatformManager.getPlatformManager().isFeatureSupported(featureClass)) {
            return (T) PlatformManager.getPlatformManager().getFeature(featureClass);
        }
        return null;
    }

    public static WhisperPlayImpl getInstance() {
        return SingletonHolder.getInstance();
    }

    private void invokeListener(LifecycleListener listener, CallbackFunction function, Exception destroyException) {
        Log.debug(TAG, String.format("invokeListener: callback function: %s, Listener: %s", function, listener));
        try {
            switch (function) {
                case onCreate:
                    listener.onCreate();
                    break;
                case onReady:
                    // Recorded before onReady is called, so the listener is tracked even if
                    // onReady throws. This lets a later remove or shut down send it onNotReady.
                    onReadyListeners.add(listener);
                    listener.onReady();
                    break;
                case onNotReady:
                    listener.onNotReady();
                    break;
                case onDestroy:
                    listener.onDestroy(destroyException);
                    break;
            }
        } catch (Exception e) {
            Log.error(TAG, "LifecycleListener error", e);
        }
    }

    private void invokeListenerAsync(final LifecycleListener wpListener, final CallbackFunction callbackFunction, final Exception ex) {
        mLifecycleCallbackThread.execute(new Runnable() {
            @Override
            public void run() {
                invokeListener(wpListener, callbackFunction, ex);
            }
        });
    }

    private void invokeListeners(final Collection<LifecycleListener> listeners, final CallbackFunction callbackFunction, final Exception ex) {
        // All listeners are notified inside one runnable on the WP thread, in the collection's
        // iteration order, after the caller has returned.
        ThreadUtils.postToWPThread("WhisperPlayImpl_invkLsn", new Runnable() {
            public void run() {
                Log.debug(TAG, String.format("invokeListeners: callback function: %s, Listeners: %s", callbackFunction, listeners));
                for (LifecycleListener listener: listeners) {
                    invokeListener(listener, callbackFunction, ex);
                }
            }
        });
    }

    private void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        ThreadUtils.postToWPThread("WhisperPlayImpl_notRdy", new PlatformNotReadyRunnable());
    }

    private void onPlatformReady() {
        Log.debug(TAG, "onPlatformReady");
        ThreadUtils.postToWPThread("WhisperPlayImpl_rdy", new PlatformReadyRunnable());
    }

    private void scheduleShutDown(long delay) {
        ThreadUtils.postDelayedToWPThread("WhisperPlayImpldelayShutDn", this.delayedShutDownRunnable, delay);
        Log.debug(TAG, String.format("scheduled shut down with delay %d", delay));
    }

    public void addListener(@NotNull Context context, @NotNull LifecycleListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        } else if (listener == null) {
            throw new IllegalArgumentException("LifecycleListener cannot be null");
        }
        // The last context passed here is the one StartWhisperPlayRunnable binds with.
        this.context = context;
        // Registration happens later on the WP thread, so the listener is not yet in
        // wpListenerList when this returns.
        ThreadUtils.postToWPThread("WhisperPlayImpl_addLsn", new AddListenerRunnable(listener));
    }

    public void checkWPReady() throws WPNotReadyException {
        if (!isReady()) {
            throw new WPNotReadyException();
        }
    }

    public DiscoveryManager discovery() {
        return this.discovery;
    }

    public HostingManager hosting() {
        return this.hosting;
    }

    public boolean isReady() {
        if (currentState == State.STARTED) {
            return true;
        }
        return false;
    }

    public void onServiceDiscoveryReady() {
        Log.debug(TAG, "onServiceDiscoveryReady");
        synchronized (stateLock) {
            // A readiness signal that arrives after shut down is dropped, so STOPPED is never
            // overwritten by STARTED.
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }
            this.currentState = State.STARTED;
            // firstReady is only true after a 0-to-1 listener transition, so onCreate goes out
            // once per start rather than on every readiness.
            if (firstReady) {
                this.invokeListeners(this.wpListenerList , CallbackFunction.onCreate, null);
                firstReady = false;
            }
            this.invokeListeners(this.wpListenerList , CallbackFunction.onReady, null);
        }
    }

    public void removeListener(@NotNull LifecycleListener listener) {
        ThreadUtils.postToWPThread("WhisperPlayImpl_remLsn", new RemoveListenerRunnable(listener));
    }

    public void setProperties(@NotNull Map<String, String> properties) {
        if (properties == null) {
            throw new IllegalArgumentException("Properties map cannot be null");
        }
        // Runs only if at least one key is present. A missing key leaves that field null, and the
        // properties are silently ignored when AccountSpecifier is unsupported.
        if (properties.containsKey("ACCOUNT") || properties.containsKey("DEVICE_NAME")) {
            AccountSpecifier accountSpecifier = (AccountSpecifier) getComponent(AccountSpecifier.class);
            if (accountSpecifier != null) {
                AccountSpecifier.AccountFields accountFields = new AccountSpecifier.AccountFields();
                accountFields.account = (String) properties.get("ACCOUNT");
                accountFields.deviceName = (String) properties.get("DEVICE_NAME");
                accountSpecifier.setAccountFields(accountFields);
            }
        }
    }

    public void setTearDownDelay(long delay) {
        // Zero is allowed and means the shut down is posted without waiting.
        if (delay < 0) {
            throw new IllegalArgumentException("Tear down delay value should be 0 or larger");
        }
        this.DELAY_SHUT_DOWN_TIME = delay;
        Log.debug(TAG, String.format("new tear down delay set to %d", delay));
    }

    public void shutDown() {
        // Forced, so it tears down even while listeners are still registered.
        shutDown(true, null);
    }

    void shutDown(boolean force, Exception destroyException) {
        ThreadUtils.postToWPThread("WhisperPlayImpl_shutDn", new ShutDownWhisperPlayRunnable(force, destroyException));
    }

    class DelayShutDownRunnable implements Runnable {
        private DelayShutDownRunnable() {
        }

        public void run() {
            Log.debug(TAG, "running delayed shut down...");
            // Not forced, so it does nothing if a listener was added during the delay and
            // wpListenerList is no longer empty.
            WhisperPlayImpl.this.shutDown(false, null);
        }
    }

    class AddListenerRunnable implements Runnable {
        private final LifecycleListener whisperPlayListener;

        AddListenerRunnable(LifecycleListener whisperPlayListener) {
            this.whisperPlayListener = whisperPlayListener;
        }

        @Override
        public void run() {
            if (wpListenerList.addIfAbsent(whisperPlayListener)) {
                synchronized (stateLock) {
                    refCount++;
                    Log.debug(TAG, "addListener, refCount:" + refCount);
                    // Only the first listener triggers a start, posted as its own runnable that
                    // runs after this one.
                    if (refCount == 1) {
                        firstReady = true;
                        ThreadUtils.postToWPThread("WhisperPlayImpl_start", new StartWhisperPlayRunnable());
                    }
                    // A listener joining an already started manager gets onCreate then onReady
                    // right away. If the state is still STARTING, it is notified later by
                    // onServiceDiscoveryReady along with the others.
                    if (currentState == State.STARTED) {
                        invokeListenerAsync(whisperPlayListener, CallbackFunction.onCreate, null);
                        invokeListenerAsync(whisperPlayListener, CallbackFunction.onReady, null);
                    }
                }
                return;
            }
            Log.warning(TAG, "Listener is already added.");
        }
    }

    class PlatformNotReadyRunnable implements Runnable {
        private PlatformNotReadyRunnable() {
        }

        public void run() {
            synchronized (stateLock) {
                if (currentState == State.STOPPED) {
                    Log.warning(TAG, "Platform not ready after WP shut down. Ignoring...");
                    return;
                }
                // Drops back to STARTING rather than STOPPED, so a later connection can reach
                // STARTED again without rebinding.
                WhisperPlayImpl.this.currentState = State.STARTING;
            }
            if (discovery != null) {
                discovery.onPlatformNotReady();
            }
            if (hosting != null) {
                hosting.onPlatformNotReady();
            }
            // All registered listeners get onNotReady, but onReadyListeners is not cleared here.
            invokeListeners(wpListenerList, CallbackFunction.onNotReady, null);
        }
    }

    class PlatformReadyRunnable implements Runnable {
        private PlatformReadyRunnable() {
        }

        public void run() {
            // Read without stateLock, relying on currentState being volatile.
            if (currentState == State.STOPPED) {
                Log.warning(TAG, "Platform ready after WP shut down. Ignoring...");
                return;
            }
            ConnectionManager.getInstance().start();
            if (discovery != null) {
                Log.debug(TAG, "invoking Discovery onPlatformReady");
                // The state stays STARTING here, and STARTED is only set once
                // onServiceDiscoveryReady is called.
                discovery.onPlatformReady();
            }
        }
    }

    class RemoveListenerRunnable implements Runnable {
        private final LifecycleListener whisperPlayListener;

        RemoveListenerRunnable(LifecycleListener whisperPlayListener) {
            this.whisperPlayListener = whisperPlayListener;
        }

        @Override
        public void run() {
            if (wpListenerList.remove(whisperPlayListener)) {
                // Only a listener that had received onReady gets onNotReady, while onDestroy is
                // always sent.
                if (onReadyListeners.remove(whisperPlayListener)) {
                    invokeListenerAsync(whisperPlayListener, CallbackFunction.onNotReady, null);
                }
                invokeListenerAsync(whisperPlayListener, CallbackFunction.onDestroy, null);
                synchronized (stateLock) {
                    refCount--;
                    Log.debug(TAG, String.format("removeListener, refCount:%d", refCount));
                    if (refCount == 0) {
                        // The last removal schedules a non-forced shut down, so adding a listener
                        // within the delay keeps the platform running.
                        scheduleShutDown(DELAY_SHUT_DOWN_TIME);
                    }
                }
                return;
            }
            Log.warning(TAG, "Listener has never been added.");
        }
    }

    class ShutDownWhisperPlayRunnable implements Runnable {
        private final boolean forceStop;
        private final Exception destroyException;

        ShutDownWhisperPlayRunnable(boolean forceStop, Exception destroyException) {
            this.forceStop = forceStop;
            this.destroyException = destroyException;
        }

        @Override
        public void run() {
            synchronized (stateLock) {
                if (currentState == State.STOPPED) {
                    Log.debug(TAG, "WhisperPlay already stopped");
                    return;
                } else if (forceStop || wpListenerList.isEmpty()) {
                    Log.debug(TAG, "shutDown");
                    refCount = 0;
                    // Snapshots are passed because invokeListeners iterates later on the WP
                    // thread, and the originals are cleared on the next lines. Without the copies
                    // those callbacks would see empty collections.
                    invokeListeners(new HashSet<LifecycleListener>(onReadyListeners), CallbackFunction.onNotReady, null);
                    onReadyListeners.clear();
                    invokeListeners(new ArrayList<LifecycleListener>(wpListenerList), CallbackFunction.onDestroy, destroyException);
                    wpListenerList.clear();

                    if (discovery != null) {
                        discovery.shutDown();
                        // discovery is set to null so the next start creates a fresh
                        // DiscoveryManagerImpl, while hosting is kept and reused.
                        discovery = null;
                    }
                    if (hosting != null) {
                        hosting.shutDown();
                    }
                    ConnectionManager.getInstance().shutDown();
                    Log.debug(TAG, "shutDown with platformListener:" + WhisperPlayImpl.this.platformListener + ";" + this);
                    WhisperLinkPlatform.unbind(WhisperPlayImpl.this.platformListener);
                    currentState = State.STOPPED;
                } else {
                    Log.debug(TAG, "There is LifecycleListener, skip shut down");
                    return;
                }
            }
        }
    }

    class StartWhisperPlayRunnable implements Runnable {
        StartWhisperPlayRunnable() {
        }

        @Override
        public void run() {
            synchronized (stateLock) {
                // Starting is a no-op while already started or starting, so repeated start posts
                // are harmless.
                if (currentState == State.STARTED || currentState == State.STARTING) {
                    Log.debug(TAG, "WhisperPlay already started");
                    return;
                } else if (currentState == State.STOPPED) {
                    if (discovery == null) {
                        discovery = new DiscoveryManagerImpl(WhisperPlayImpl.this);
                    }
                    if (hosting == null) {
                        hosting = new HostingManagerImpl();
                    }
                    Log.debug(TAG, "start with platformListener:" + WhisperPlayImpl.this.platformListener + ";" + this);
                    boolean started = WhisperLinkPlatform.bind(WhisperPlayImpl.this.context, WhisperPlayImpl.this.platformListener);
                    if (started) {
                        currentState = State.STARTING;
                    } else {
                        // A failed bind leaves the manager in UNRECOVERABLE_ERROR, where further
                        // starts take the else branch. Only a shut down returns it to STOPPED.
                        currentState = State.UNRECOVERABLE_ERROR;
                        // Listeners get onDestroy with a fatal exception but remain in
                        // wpListenerList, and refCount is unchanged.
                        invokeListeners(wpListenerList, CallbackFunction.onDestroy, new WPFatalException("Cannot start WhisperPlay"));
                    }
                } else {
                    Log.warning(TAG, "WhisperPlay is not stopped. Cannot start WhisperPlay.");
                    return;
                }

            }
        }
    }
}

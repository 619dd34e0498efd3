package com.amazon.whisperlink.services.android;

import android.content.Context;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.platform.AndroidPlatformContext;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Platform manager initialization class. This class initializes the Platform Manager and holds
 * a reference.
 * When creating a service implementation the service will start this Service Manager,
 * bind to services, etc. Once all services have unbound the Service Manager stops. So users of
 * this class need not stop or start the Platform Manager.
 * <p>
 * You must call {@link #bind(Context context, WhisperLinkPlatformListener whisperLinkPlatformListener)}
 * and {@link #unbind(WhisperLinkPlatformListener)} at the create and destroy points of your service/activity
 * lifecycle methods.
 */
@Concurrency.ThreadSafe
public class WhisperLinkPlatform {
    private static final String TAG = WhisperLinkPlatform.class.getSimpleName();
    /**
     * Event codes matched by CallbackRunnable. An unmatched code calls no listener.
     */
    private static final int onConnected = 1;
    private static final int onDisconnected = 2;
    private static final int onConnectFailed = 3;
    private static final int onDisconnectFailed = 4;

    /**
     * This counts attempts, not extra retries: retryCount runs 1, 2, 3, and after the third
     * failure listeners get onConnectFailed with error code 1.
     */
    private final int MAX_RETRIES = 3;
    private String applicationName = "";
    private Object lifeCycleLock = new Object();
    @Concurrency.GuardedBy("lifecycleLock")
    private AndroidPlatformState platformState = AndroidPlatformState.STOPPED;
    /**
     * Copy-on-write lets CallbackRunnable iterate on the WhisperLink thread without the lock while
     * bind and unbind change the set. Each broadcast sees a snapshot.
     */
    private final Set<WhisperLinkPlatformListener> listenerSet = new CopyOnWriteArraySet<>();
    private AndroidPlatformContext.LifecycleListener platformListener;

    private WhisperLinkPlatform() {
        // Core starts and stops that happen outside bind and unbind are broadcast to every
        // listener. platformState is not changed here.
        platformListener = new AndroidPlatformContext.LifecycleListener() {
            @Override
            public void abnormalStart() {
                Log.info(TAG, "on whisperlink core abnormal start");
                synchronized (lifeCycleLock) {
                    try {
                        invokeCallbackOnAllListeners(onConnected, 0);
                    } catch (Exception e) {
                        Log.error(TAG, "WhisperLinkPlatformListener error", e);
                    }
                }
            }

            @Override
            public void abnormalStop() {
                synchronized (lifeCycleLock) {
                    Log.info(TAG, "on whisperlink core abnormal stop");
                    try {
                        invokeCallbackOnAllListeners(onDisconnected, 0);
                    } catch (Exception e) {
                        Log.error(TAG, "WhisperLinkPlatformListener error", e);
                    }
                }
            }
        };
    }

    /**
     * The holder class defers creating the singleton until first use, and JVM class initialization
     * makes that creation happen once.
     */
    static class SingletonHolder {
        private static final WhisperLinkPlatform INSTANCE = new WhisperLinkPlatform();

        private SingletonHolder() {
        }

        public static WhisperLinkPlatform getInstance() {
            return INSTANCE;
        }
    }

    enum AndroidPlatformState {
        STOPPED, STARTING, RUNNING
    }

    /**
     * Binds to WhisperLink core for the specified context and WhisperLinkPlatformListener. When
     * using a callback, implement the following methods:
     * <p>
     * <code>onConnected()</code>
     * <blockquote>
     * Invoked when the platform is started and the services are available.
     * </blockquote>
     * <p>
     * <code>onConnectFailed()</code>
     * <blockquote>
     * Invoked when the platform could not be started after all start attempts failed.
     * </blockquote>
     * <p>
     * <code>onDisconnected()</code>
     * <blockquote>
     * Invoked when the WhisperLink core stops abnormally. To start the platform again,
     * {@link #bind(Context, WhisperLinkPlatformListener)}
     * method has to be called.  The platform will stop only when all the listeners have unbound.
     * </blockquote>
     * <p>
     * <code>onDisconnectFailed()</code>
     * <blockquote>
     * Currently this callback is never called.
     * </blockquote>
     * <p>
     * <p>Make sure whenever this method is called, a {@link #unbind(WhisperLinkPlatformListener)}
     * method will be called later to stop the platform if it is not longer needed.
     *
     * @param context  hosting the WhisperLinkPlatform
     * @param whisperLinkPlatformListener to receive state change callbacks. Cannot be <b>null</b>.
     * @return <code>true</code> if the binding was established, <code>false</code> otherwise.
     */
    public static boolean bind(Context context, WhisperLinkPlatformListener whisperLinkPlatformListener) {
        if (null == context) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (null == whisperLinkPlatformListener) {
            throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
        }
        // The singleton keeps the application context rather than the caller's Activity or
        // Service.
        return SingletonHolder.getInstance().bindSdk(context.getApplicationContext(),
                whisperLinkPlatformListener);
    }

    private boolean bindSdk(Context context, WhisperLinkPlatformListener whisperLinkPlatformListener) {
        boolean result = true;
        synchronized (lifeCycleLock) {
            // Overwritten by each bind and used only in log messages.
            applicationName = context.getPackageName();
            Log.info(TAG, "bindSdk: app=" + applicationName);
            final AndroidPlatformContext platformContext = new AndroidPlatformContext(context);
            platformContext.lifecycleCallback = platformListener;
            try {
                // A set ignores duplicates, so binding the same listener twice registers it once
                // and a single unbind removes it.
                if (!listenerSet.contains(whisperLinkPlatformListener)) {
                    listenerSet.add(whisperLinkPlatformListener);
                }
                switch (platformState) {
                    case STOPPED:
                        Log.debug(TAG, "bindSdk: starting platform");
                        startPlatformManagerAsync(platformContext);
                        break;
                    case STARTING:
                        Log.debug(TAG, "bindSdk: already is starting");
                        break;
                    case RUNNING:
                        Log.debug(TAG, "bindSdk: already started");
                        // Only the newly bound listener is told here, because the others were
                        // notified when the platform started. In STARTING no call is made, since
                        // the listener is already in the set that the pending start will broadcast
                        // to.
                        invokeOnConnectedCallbackOnListener(whisperLinkPlatformListener);
                        break;
                    default:
                        result = false;
                        Log.error(TAG, "bindSdk: unrecognized platform state:" + platformState);
                        break;
                }
            } catch (Exception e) {
                Log.error(TAG, "bindSdk: error initializing PlatformManager.", e);
                platformState = AndroidPlatformState.STOPPED;
                result = false;
            }
            Log.info(TAG, "bindSdk: done, result=" + result);
        }
        return result;
    }

    private void initializeWPPlatform(AndroidPlatformContext platformContext) {
        // PlatformManager is initialized only while none exists. Later starts reuse it and ignore
        // the new platform context.
        if (PlatformManager.getPlatformManager() == null) {
            PlatformManager.initialize(platformContext);
        }
    }

    private void invokeCallbackOnAllListeners(final int eventType, final int errorCode) {
        synchronized (this) {
            // Listeners run in the posted task rather than here, so they are not called while
            // lifeCycleLock is held.
            ThreadUtils.postToWPThread("WhisperLinkPlatform_callbk", new CallbackRunnable(eventType, errorCode));
        }
    }

    private void invokeOnConnectedCallbackOnListener(final WhisperLinkPlatformListener listener) {
        synchronized (this) {
            ThreadUtils.postToWPThread("WhisperLinkPlatform_cnct", new Runnable() {
                @Override
                public void run() {
                    listener.onConnected();
                }
            });
        }
    }

    private void invokeOnDisconnectedCallbackOnListener(final WhisperLinkPlatformListener listener) {
        synchronized (this) {
            ThreadUtils.postToWPThread("WhisperLinkPlatform_dcnct", new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnected();
                }
            });
        }
    }

    private void startPlatformManagerAsync(final AndroidPlatformContext platformContext) {
        // Set while bindSdk holds lifeCycleLock, so a concurrent bind sees STARTING and does not
        // post a second start.
        platformState = AndroidPlatformState.STARTING;
        ThreadUtils.postToWPThread("WhisperLinkPlatform_start", new Runnable() {
            public void run() {
                Log.createMetricEventHolder();
                initializeWPPlatform(platformContext);

                int retryCount = 0;
                while (retryCount < MAX_RETRIES) {
                    retryCount++;
                    try {
                        // Start runs on the posted thread outside the lock, so bind and unbind are
                        // not blocked while it runs or retries.
                        PlatformManager.getPlatformManager().start();
                        synchronized (lifeCycleLock) {
                            // Setting RUNNING and posting the broadcast under the lock means any
                            // later bind takes the RUNNING branch and asks for its own
                            // onConnected. An unbind during the start has already set STOPPED and
                            // posted a stop, so that state is kept.
                            if (platformState == AndroidPlatformState.STARTING) {
                                platformState = AndroidPlatformState.RUNNING;
                                invokeCallbackOnAllListeners(onConnected, 0);
                            }
                        }
                        return;
                    } catch (Exception e) {
                        Log.error(TAG, "Could not start Platform Manager on retry: " + retryCount, e);
                        if (retryCount < MAX_RETRIES) {
                            continue;
                        }
                        synchronized (lifeCycleLock) {
                            platformState = AndroidPlatformState.STOPPED;
                            invokeCallbackOnAllListeners(onConnectFailed, 1);
                            return;
                        }
                    }
                }
            }
        });
    }

    private void stopPlatformManagerAsync() {
        ThreadUtils.postToWPThread("WhisperLinkPlatform_stop", new Runnable() {
            public void run() {
                PlatformManager.getPlatformManager().stop();
            }
        });
    }

    /**
     * Unbind a previously bound {@link WhisperLinkPlatformListener} to WhisperLink core.
     * This method should always be called whenever bind(...) is called previously unless the bind(...)
     * was not successful.
     *
     * @param whisperLinkPlatformListener to unbind. Cannot be <b>null</b>.
     * @return <code>true</code> if the whisperLinkPlatformListener was successfully unbound.
     */
    public static boolean unbind(WhisperLinkPlatformListener whisperLinkPlatformListener) {
        if (null == whisperLinkPlatformListener) {
            throw new IllegalArgumentException("WhisperLinkPlatformListener cannot be null");
        }
        return SingletonHolder.getInstance().unbindSdk(whisperLinkPlatformListener);
    }

    private boolean unbindSdk(WhisperLinkPlatformListener whisperLinkPlatformListener) {
        boolean result = true;
        synchronized (lifeCycleLock) {
            Log.info(TAG, "unbindSdk: app=" + applicationName);
            // Unbinding a listener that is not bound throws instead of returning false.
            if (!listenerSet.contains(whisperLinkPlatformListener)) {
                throw new IllegalArgumentException("Given listener is not currently bound to WhisperPlay.");
            }
            try {
                // NOTE: We need to decrement the number of clients
                // whenever WhisperPlay is being disconnected.
                listenerSet.remove(whisperLinkPlatformListener);
                // The unbound listener is told on its own, as bind tells a listener that joins a
                // running platform.
                invokeOnDisconnectedCallbackOnListener(whisperLinkPlatformListener);
                // Nothing to stop when the platform never started, its start failed, or it was
                // already stopped.
                if (platformState == AndroidPlatformState.STOPPED) {
                    Log.debug(TAG, "unbindSdk: already stopped");
                } else if (listenerSet.isEmpty()) { // ref count zero
                    Log.debug(TAG, "unbindSdk: stopping platform");
                    platformState = AndroidPlatformState.STOPPED;
                    stopPlatformManagerAsync();
                }
            } catch (Exception e) {
                result = false;
                Log.error(TAG, "unbindSdk: Failed to stop platform.", e);
            }
            Log.info(TAG, "unbindSdk: done, result=" + result);
        }
        return result;
    }

    class CallbackRunnable implements Runnable {
        private final int eventType;
        private final int errorCode;

        public CallbackRunnable(int eventType, int errorCode) {
            this.eventType = eventType;
            this.errorCode = errorCode;
        }

        private void invokeCallbackOnAllListeners() {
            // One listener's exception is logged, and the remaining listeners are still called.
            for (WhisperLinkPlatformListener listener : listenerSet) {
                try {
                    switch (eventType) {
                        case onConnected:
                            listener.onConnected();
                            break;
                        case onDisconnected:
                            listener.onDisconnected();
                            break;
                        case onConnectFailed:
                            listener.onConnectFailed(errorCode);
                            break;
                        case onDisconnectFailed:
                            listener.onDisconnectFailed(errorCode);
                            break;
                    }
                } catch (Exception e) {
                    Log.error(TAG, "WhisperLinkPlatformListener error", e);
                }
            }
        }

        @Override
        public void run() {
            invokeCallbackOnAllListeners();
        }
    }
}

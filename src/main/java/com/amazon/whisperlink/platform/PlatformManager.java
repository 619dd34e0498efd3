/*
 * Holds the process-wide platform state: one static instance created by initialize, the WPPlatform
 * and initializer it was built from, and the tables of internal and external channel factories.
 * initialize(PlatformContext) loads the initializer class by name through reflection; the private
 * overload then gets an uninitialized manager from it, publishes that manager as the singleton and
 * runs doInitialization. start and stop share a static counter, so only the first start brings up
 * the platform and channels, and only the stop that brings the count back to zero tears them down.
 * Lifecycle, network and time events go out through the EventManager.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.platform.event.EventManager;
import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PlatformManager holds the WPPlatform object, its features and its
 * communication channels.
 */
public class PlatformManager {

    private static final String TAG = "PlatformManager";
    /**
     * The initializer class loaded by initialize(PlatformContext); it must declare a constructor
     * taking a PlatformContext.
     */
    private static final String DEFAULT_CONFIG_NAME = "com.amazon.whisperlink.platform.PlatformInitializerImpl";
    private static final String PLATFORM_LOAD_FAILED_ERROR = "Could not load default Whisperlink SDK Implementation.";
    /**
     * The counter value right after the first start; start runs the full startup only when the
     * incremented counter is at or below this value.
     */
    private static final int FIRST_TIME_START = 1;

    /**
     * Set once by initialize under the class lock, and read by getPlatformManager under the same
     * lock.
     */
    protected static PlatformManager mPlatformManager;
    /**
     * Static, so every instance shares a single start count.
     */
    protected static AtomicInteger mStartCounter = new AtomicInteger();

    protected EventManager mEventManager = new EventManager();
    /**
     * Empty until doInitialization, which replaces the map with the one built by the initializer.
     */
    protected Map<String, TInternalCommunicationChannelFactory> mInternalChannels;
    protected Map<String, TExternalCommunicationChannelFactory> mExternalChannels;
    /**
     * True until doInitialization copies the initializer's canSleep value.
     */
    protected boolean mCanSleep = true;

    protected WPPlatform<? extends PlatformContext> mPlatformImpl;
    /**
     * Volatile so isStarted can read it without taking the manager lock.
     */
    private volatile boolean mStarted;
    /**
     * Null until doInitialization; getFeature and isFeatureSupported check it for null, but the
     * getters that read it directly do not.
     */
    private PlatformInitializer<? extends WPPlatform<?>> mConfig;

    public PlatformManager() {
        mInternalChannels = new ConcurrentHashMap<>();
        mExternalChannels = new ConcurrentHashMap<>();
    }

    public static PlatformManager getPlatform() {
        synchronized (PlatformManager.class) {
            return getPlatformManager();
        }
    }

    public static PlatformManager getPlatformManager() {
        synchronized (PlatformManager.class) {
            return mPlatformManager;
        }
    }

    /**
     * Each caught reflective failure is rethrown as an IllegalArgumentException with the same
     * message and the cause attached.
     */
    public static PlatformManager initialize(PlatformContext context) {
        synchronized (PlatformManager.class) {
            PlatformInitializer<? extends WPPlatform<?>> config;
            try {
                Class<? extends PlatformInitializer<? extends WPPlatform<?>>> cls = (Class<? extends PlatformInitializer<? extends WPPlatform<?>>>) Class.forName(DEFAULT_CONFIG_NAME);
                Constructor<? extends PlatformInitializer<? extends WPPlatform<?>>> constructor = cls.getDeclaredConstructor(PlatformContext.class);
                config = constructor.newInstance(context);
            } catch (InstantiationException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            } catch (SecurityException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            } catch (InvocationTargetException e) {
                throw new IllegalArgumentException(PLATFORM_LOAD_FAILED_ERROR, e);
            }
            // The class lock is reentrant, so the private overload can take it again while it is
            // already held here.
            return initialize(config);
        }
    }

    private static PlatformManager initialize(PlatformInitializer<? extends WPPlatform<?>> config) {
        synchronized (PlatformManager.class) {
            // A second initialize throws, and nothing shown here resets the singleton.
            if (mPlatformManager != null) {
                throw new InvalidParameterException("Platform already initialized!!");
            }
            PlatformManager plat = config.getNonInitializedPlatformManager();
            // The manager is published before doInitialization runs. If doInitialization throws,
            // the field stays set, and a later initialize call hits the check above.
            mPlatformManager = plat;
            plat.doInitialization(config);
            return plat;
        }
    }

    public boolean canPlatformSleep() {
        return mCanSleep;
    }

    public void deregisterListener(final EventListener listener) {
        mEventManager.deregisterListener(listener);
    }

    /**
     * Order matters: settings and features come first, then the platform, then the channel
     * builders, which receive that platform through unchecked casts to the initializer's platform
     * type.
     */
    public <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> config) {
        mConfig = config;

        mConfig.loadLocalSettings();
        mConfig.createFeatures();
        WPPlatform<?> impl = mConfig.createPlatform();
        mPlatformImpl = impl;
        mCanSleep = mConfig.canSleep();
        mInternalChannels = config.createInternalChannels((T) mPlatformImpl);
        mExternalChannels = config.createExternalChannels((T) mPlatformImpl);
    }

    /**
     * Returns the map's live values view rather than a copy, so it reflects later removals.
     */
    public Collection<TExternalCommunicationChannelFactory> getAllExternalChannels() {
        return mExternalChannels.values();
    }

    public Collection<TInternalCommunicationChannelFactory> getAllInternalChannels() {
        return mInternalChannels.values();
    }

    /**
     * This getter and the others that delegate to mPlatformImpl need doInitialization to have run;
     * before that the field is null.
     */
    public String getAppId() {
        return mPlatformImpl.getAppId();
    }

    public String getDefaultInternalChannel() {
        return mConfig.getDefaultInternalChannel();
    }

    public TExternalCommunicationChannelFactory getExternalChannel(@Nullable String channelId) {
        // A null or empty id is logged and answered with null, without touching the map.
        if (StringUtil.isEmpty(channelId)) {
            Log.warning(TAG, "Input channel id is null, can't query external channel");
            return null;
        }
        return mExternalChannels.get(channelId);
    }

    @SuppressWarnings("unchecked")
    public <F extends PlatformFeature> F getFeature(final Class<F> featureClass) {
        synchronized (this) {
            // The platform is asked first and the initializer second, so when both support a
            // class, the platform's feature is returned.
            if (mPlatformImpl != null && mPlatformImpl.supportsFeature(featureClass))
                return mPlatformImpl.getFeature(featureClass);

            if (mConfig != null && mConfig.supportsFeature(featureClass))
                return mConfig.getFeature(featureClass);

            throw new FeatureNotFoundException();
        }
    }

    public TInternalCommunicationChannelFactory getInternalChannel(Description desc, String channelId) {
        return mInternalChannels.get(channelId);
    }

    /**
     * Returns the internal channel with the given id, without a description.
     *
     * @deprecated Use {@link PlatformManager#getInternalChannel(Description, String)}.
     */
    @Deprecated
    public TInternalCommunicationChannelFactory getInternalChannel(@Nullable String channelId) {
        if (StringUtil.isEmpty(channelId)) {
            Log.warning(TAG, "Input channel id is null, can't query internal channel");
            return null;
        }
        return mInternalChannels.get(channelId);
    }

    @NotNull
    public Device getLocalDevice(boolean forceRefresh) {
        return mPlatformImpl.getLocalDevice(forceRefresh);
    }

    public String getLocalDeviceType() {
        return mPlatformImpl.getLocalDeviceType();
    }

    public String getLocalDeviceUUID() {
        return mPlatformImpl.getLocalDeviceUUID();
    }

    public PlugInStore getPluginStore() {
        return mConfig.getPlugInStore();
    }

    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return mConfig.getRemoteSettingsMonitor();
    }

    public <F extends PlatformFeature> boolean isFeatureSupported(final Class<F> featureClass) {
        synchronized (this) {
            return ((mPlatformImpl != null && mPlatformImpl.supportsFeature(featureClass))
                    || (mConfig != null && mConfig.supportsFeature(featureClass)));
        }
    }

    public boolean isLocalDevice(Device device) {
        return mPlatformImpl.isLocalDevice(device);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Only a known channel is notified and produces a listener event; an unknown id only logs a
     * warning.
     */
    public void onNetworkConnected(final String channelId) {
        TExternalCommunicationChannelFactory channel = mExternalChannels.get(channelId);
        if (channel != null) {
            channel.onNetworkConnected();
            mEventManager.sendOnNetworkConnectedEvent(channelId);
        } else {
            Log.warning(TAG, "External channel not available :" + channelId);
        }
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0);
    }

    public void onNetworkDisconnected(final String channelId) {
        TExternalCommunicationChannelFactory channel = mExternalChannels.get(channelId);
        if (channel != null) {
            channel.onNetworkDisconnected();
            mEventManager.sendOnNetworkDisconnectedEvent(channelId);
        } else {
            Log.warning(TAG, "External channel not available :" + channelId);
        }
    }

    public void onTimeChange() {
        mEventManager.sendSystemTimeChangedEvent();
    }

    public void registerListener(final EventListener listener) {
        mEventManager.registerListener(listener);
    }

    /**
     * A removed factory is also stopped; an unknown id is only logged.
     */
    public void removeExternalChannel(String channelId) {
        TExternalCommunicationChannelFactory removed = mExternalChannels.remove(channelId);
        if (removed == null) {
            Log.debug(TAG, "Could not get factory for channel :" + channelId);
        } else {
            Log.debug(TAG, "Stopping channel :" + channelId + " and removing");
            removed.stop();
        }
    }

    public void sleep() {
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0);
        // When sleeping is disallowed, listeners get no sleep event.
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep mode nor wake up, skip");
            return;
        }
        mEventManager.sendOnSleepEvent();
    }

    public void start() {
        Log.info(TAG, "Starting; waiting on platform.waitForStart().");
        // Runs outside the manager lock, so a blocking wait does not hold the monitor that stop
        // and getFeature need.
        mPlatformImpl.waitForStart();

        synchronized (this) {
            int startCounterVal = mStartCounter.incrementAndGet();
            // Example: the first start moves the counter from 0 to 1 and runs startup; a second
            // start moves it to 2 and is only logged.
            if (startCounterVal <= FIRST_TIME_START) {
                Log.info(TAG, "Starting platform; counter=" + startCounterVal);
                mPlatformImpl.start();

                Log.debug(TAG, "Starting channel factories.");
                for (TInternalCommunicationChannelFactory internalChannel : mInternalChannels.values()) {
                    internalChannel.start();
                }
                Log.debug(TAG, "Start; initializing consumer.");
                // Runs with the app id after the internal channels and before the external ones.
                whisperlinkConsumerInit();
                for (TExternalCommunicationChannelFactory externalChannel : mExternalChannels.values()) {
                    externalChannel.start();
                }
                // Set only after every channel has started, just before the started event goes
                // out.
                mStarted = true;
                mEventManager.sendOnStartedEvent();
                Log.info(TAG, "Started.");
            } else {
                Log.info(TAG, "Start request ignored; already started, counter=" + startCounterVal);
            }
        }
    }

    /**
     * The stopping event and mStarted = false happen in every branch. Example: with the counter at
     * 2, the decrement to 1 aborts; from 1 to 0 everything is torn down; from 0 to -1 the counter
     * is put back to 0 and the call is ignored.
     */
    public void stop() {
        synchronized (this) {
            Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0);
            Log.info(TAG, "Stopping.");
            mEventManager.sendOnStoppingEvent();
            mStarted = false;
            int startCounterVal = mStartCounter.decrementAndGet();
            Log.info(TAG, "Stopping platform manager, counter=" + startCounterVal);

            if (startCounterVal < FIRST_TIME_START) {
                if (startCounterVal < 0) {
                    mStartCounter.incrementAndGet();
                    Log.info(TAG, "Stop request ignored; already stopped.");
                } else {
                    // Teardown runs in reverse of startup: external channels first, then internal
                    // channels, then the platform.
                    for (final TExternalCommunicationChannelFactory factory : mExternalChannels.values()) {
                        factory.stop();
                    }
                    for (final TInternalCommunicationChannelFactory factory : mInternalChannels.values()) {
                        factory.stop();
                    }

                    mPlatformImpl.stop();

                    Log.info(TAG, "Stopped.");
                }
            } else {
                Log.info(TAG, "Stop aborted; other components are using the platform object; counter=" + startCounterVal);
            }
        }
    }

    public void wakeUp() {
        Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0);
        // Gated by the same flag as sleep, so when sleeping is disallowed no wake-up event is sent
        // either.
        if (!canPlatformSleep()) {
            Log.info(TAG, "Platform can't go to sleep mode nor wakeup, skip");
            return;
        }
        mEventManager.sendOnWakeUpEvent();
    }

    public void whisperlinkConsumerInit() {
        WhisperLinkUtil.whisperlinkConsumerInit(getAppId());
    }
}

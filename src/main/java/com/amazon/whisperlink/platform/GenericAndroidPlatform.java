/*
 * Provides the Android platform: the constructor fills a feature registry, initialize binds an
 * Android context and builds the local device, account handler, hash provider and hosted-service
 * config, and start/stop run the runtime pieces. initialize must run before start, stop,
 * getLocalDevice or getLocalDeviceUUID, because they dereference fields only initialize assigns.
 * start replaces the handler thread, registers network and time broadcast receivers on it, hands
 * the parsed services to the registrar and starts the hash provider on the WP thread. stop undoes
 * these steps in turn. getLocalDevice refreshes routes from discoverable external channels under a
 * lock on the local device, then returns a copy.
 */
package com.amazon.whisperlink.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.core.android.WhisperlinkConfig;
import com.amazon.whisperlink.core.android.listener.TimeChangeListener;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.core.platform.PersistentDiscoveryFeature;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.feature.AccountHandler;
import com.amazon.whisperlink.platform.feature.AccountSpecifier;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevelBypasser;
import com.amazon.whisperlink.platform.feature.DataExporterFactory;
import com.amazon.whisperlink.platform.feature.TCommInitializer;
import com.amazon.whisperlink.port.DeviceIds;
import com.amazon.whisperlink.port.android.AndroidHashServicesProvider;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.datatransfer.DataExporterService;
import com.amazon.whisperlink.services.datatransfer.DataReaderFactory;
import com.amazon.whisperlink.services.datatransfer.DefaultFileReaderFactory;
import com.amazon.whisperlink.settings.ConnectionSettings;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.TransportException;

/**
 * A {@link WPPlatform} implementation for typical use on a device running the
 * {@code android} operating system.
 */
@Concurrency.NotThreadSafe
public class GenericAndroidPlatform implements WPPlatform<AndroidPlatformContext>,
        AndroidApplicationContext {
    /**
     * Serves both as the log tag and as the name of the handler thread created in start.
     */
    private static final String TAG = "GenericAndroidPlatform";
    /**
     * Returned by getAppId while no Android context is set, that is, before initialize.
     */
    private static final String DEFAULT_APP_ID = "com.amzn.wp.default";

    // Device types of the local device
    public static final String MAJOR_TYPE = "Computer";
    public static final String MINOR_TYPE = "Android";

    /**
     * Null means no time receiver is registered; set in start and cleared in stop.
     */
    protected TimeChangeListener timeChangeListener;
    /**
     * Null means no network receiver is registered, so setUpNetworkChangeListener only creates and
     * registers one when this is null.
     */
    private NetworkStateChangeListener networkStateChangeListener;
    /**
     * Built in initialize; start reads its services and dialServices lists.
     */
    private WhisperlinkConfig appConfig;
    /**
     * Created in initialize; the persistent discovery feature reads this field at call time and
     * returns null before then.
     */
    private AndroidHashServicesProvider hashProvider;
    /**
     * Its route map is refreshed by updateDirtyLocalDevice, and getLocalDevice also uses it as a
     * lock.
     */
    private Device localDevice;
    /**
     * Bound to handlerThread's looper; both receivers dispatch onReceive on it. Replaced on every
     * start that has a context.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Maps each feature interface to its implementation; getFeature and supportsFeature look up
     * the exact class key.
     */
    private final Map<Class<? extends PlatformFeature>, PlatformFeature> platformFeatures;
    private Context ctx;
    /**
     * Registered in initialize under three feature keys: authentication, account specifier and
     * TComm initializer.
     */
    private AccountHandler accountHandler;

    /**
     * Creates a platform instance with a default log handler.
     */
    public GenericAndroidPlatform() {
        this(new GenericAndroidLogHandler());
    }

    /**
     * Creates a platform instance with the specified logger.
     *
     * @param logHandler
     *            the log handler to be used by this platform. Logs produced
     *            from calls to {@link Log} will be routed to this handler.
     */
    public GenericAndroidPlatform(final Log.LogHandler logHandler) {
        appConfig = null;
        Log.setLogHandler(logHandler);
        // Compares exact classes, so a subclass of GenericAndroidLogHandler gets a new empty map,
        // not the handler's features.
        if (logHandler.getClass().equals(GenericAndroidLogHandler.class)) {
            platformFeatures = ((GenericAndroidLogHandler) logHandler).getFeatures();
        } else {
            platformFeatures = new HashMap<Class<? extends PlatformFeature>,
                    PlatformFeature>();
        }
        // Reads hashProvider on each call rather than at construction, so it sees the provider
        // created later in initialize.
        platformFeatures.put(PersistentDiscoveryFeature.class, new PersistentDiscoveryFeature() {
            @Override
            public HashServicesProvider getHashServicesProvider() {
                return hashProvider;
            }
        });
        // Add automatic Amazon access level bypass
        platformFeatures.put(AmazonAccessLevel.class, new AmazonAccessLevelBypasser());
        // A server whose processors provide data gets one exporter service for all of them,
        // reading with the given factory, else from files.
        platformFeatures.put(DataExporterFactory.class, new DataExporterFactory() {
            @Override
            public WPProcessor buildExporterService(WPProcessor[] services, DataReaderFactory readerFactory) {
                DataExporterService exporter = null;
                for (WPProcessor service : services) {
                    if (service != null && service.isDataProvider()) {
                        // The exporter is built only on the first data provider, so a list with
                        // none returns null. For [a (not a provider), null, b, c], the null is
                        // skipped and one exporter serves b and c under their descriptions.
                        if (exporter == null) {
                            exporter = new DataExporterService(
                                    readerFactory != null ? readerFactory : new DefaultFileReaderFactory());
                        }
                        exporter.addDataProvider(service.getDescription(), service);
                    }
                }
                return exporter;
            }
        });
    }

    private HandlerThread createAndStartNewHandlerThread() {
        // Each call creates a new thread and overwrites the field, so any earlier thread must be
        // quit first, as start does.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        return handlerThread;
    }

    private Handler createHandler() {
        handlerThread = createAndStartNewHandlerThread();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // Handler is never built on a null looper.
        handler = new Handler(handlerThread.getLooper());
        return handler;
    }

    /**
     * Returns true only when unregisterReceiver succeeds; any exception is logged and turned into
     * false, and null input returns false without a call.
     */
    private boolean deregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                return true;
            } catch (Exception e) {
                Log.warning(TAG, "Could not deregister receiver", e);
            }
        } else {
            Log.debug(TAG, "Fail to deregister receiver due to invalid input, " +
                    "context=" + context + ", receiver=" + receiver);
        }
        return false;
    }

    private void quitOldHandlerThread() {
        if (handlerThread != null) {
            // quit ends the looper, interrupt wakes the thread if blocked, and nulling lets the
            // next start create a new one.
            handlerThread.quit();
            handlerThread.interrupt();
            handlerThread = null;
        }
    }

    private void setUpNetworkChangeListener(Handler handler) {
        Log.debug(TAG, "Seting up network state change listener, listner=" + networkStateChangeListener);
        // Creating only when null keeps a second call from registering the same kind of receiver
        // twice.
        if (networkStateChangeListener == null) {
            networkStateChangeListener = new GenericAndroidNetworkStateChangeListener(handler, this);
            try {
                Log.info(TAG, "Registering network state change listener, listener=" + networkStateChangeListener);
                // Passing the handler makes onReceive run on the handler thread; the null
                // permission puts no sender restriction on broadcasts.
                ctx.registerReceiver(networkStateChangeListener,
                        networkStateChangeListener.getIntentFilter(),
                        null, handler);
            } catch (Exception e) {
                // Cleared so a later start can try again; the RuntimeException propagates out of
                // start.
                networkStateChangeListener = null;
                throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
            }
        }
    }

    private void setUpTimeChangeListener(Handler handler) {
        if (timeChangeListener == null) {
            timeChangeListener = new TimeChangeListener();
            try {
                ctx.registerReceiver(timeChangeListener, timeChangeListener.getIntentFilter(),
                        null, handler);
            } catch (Exception e) {
                // Cleared so a later start can retry registration; the failure propagates out of
                // start.
                timeChangeListener = null;
                throw new RuntimeException("Starting timeChangeListener failed");
            }
        }
    }

    private void setupLocalDevice() {
        // The uuid from DeviceIds for this context is what isLocalDevice and getLocalDeviceUUID
        // compare or return.
        localDevice = new Device("", DeviceIds.getDevicePlusAppId(ctx), 0);
        final HashMap<String, Route> routeMap = new HashMap<String, Route>();
        // Starts with no routes; updateDirtyLocalDevice fills this map when getLocalDevice is
        // called.
        localDevice.setRoutes(routeMap);
        ExtendedInfo exInfo = new ExtendedInfo(MAJOR_TYPE, MINOR_TYPE, Build.MANUFACTURER,
                Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
        exInfo.setCapabilities(new Dictionary());
        // The capabilities dictionary carries version 1 and no entries.
        exInfo.capabilities.setVersion((short) 1);
        localDevice.setExInfo(exInfo);
    }

    private void tearDownNetworkChangeListener() {
        Log.info(TAG, "Tearing down network state change listener, listner=" + networkStateChangeListener);
        if (networkStateChangeListener != null) {
            // The field is cleared even when deregistration fails, so the next start registers a
            // fresh receiver.
            deregisterReceiverSafely(ctx, networkStateChangeListener);
            networkStateChangeListener = null;
        }
    }

    private void tearDownTimeChangeListener() {
        Log.info(TAG, "Tearing down time change listener");
        if (timeChangeListener != null) {
            deregisterReceiverSafely(ctx, timeChangeListener);
            timeChangeListener = null;
        }
    }

    @Override
    public Context getAndroidContext() {
        return ctx;
    }

    /**
     * @return the application id associated with the platform context that
     * this platform was initialized with.
     */
    @Override
    public String getAppId() {
        // ctx is null until initialize runs.
        if (ctx == null) {
            return DEFAULT_APP_ID;
        }
        return ctx.getPackageName();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public <F extends PlatformFeature> F getFeature(final Class<F> feature) {
        // Returns null for an unregistered feature; the unchecked cast holds because every put
        // pairs a key class with an instance of it.
        return (F) platformFeatures.get(feature);
    }

    /**
     * @return the internet connection settings used by the core.
     */
    public ConnectionSettings getInetConnectionSettings() {
        return new ConnectionSettings() {
            @Override
            public int getReadTimeOut() {
                // 3 hours: 3 × 3,600,000 = 10,800,000 ms, well within int range.
                return (int) (3 * DateUtils.HOUR_IN_MILLIS);
            }
        };
    }

    /**
     * Retrieves a new {@link Device} object containing a copy of the populated
     * local device information.
     * <p>
     * This calls updateDirtyLocalDevice() prior to copying the device, so the
     * returned device carries the current routes.
     * </p>
     *
     * @return the local device.
     */
    @Override
    public Device getLocalDevice(final boolean forSerialization) {
        // Holding the lock keeps a route refresh and the copy from interleaving with another
        // caller's; forSerialization is not used.
        synchronized (localDevice) {
            updateDirtyLocalDevice();
            return new Device(localDevice);
        }
    }

    /**
     * Gets the local device type.
     *
     * @return The local device type.
     */
    @Override
    public String getLocalDeviceType() {
        // Not supported
        return null;
    }

    /**
     * Gets the local device UUID.
     *
     * @return The local device UUID.
     */
    @Override
    public String getLocalDeviceUUID() {
        return localDevice.uuid;
    }


    /**
     * Initializes the platform.
     */
    @Override
    public void initialize(AndroidPlatformContext platformContext) {
        Log.info(TAG, "Initializing.");

        // Set before everything else, since the device id, account handler, hash provider and
        // config all read it.
        ctx = platformContext.androidContext;
        // Must precede AccountHandler creation, which takes localDevice.
        setupLocalDevice();
        accountHandler = new AccountHandler(ctx, localDevice);
        platformFeatures.put(AuthenticationFeatures.class, accountHandler);
        platformFeatures.put(AccountSpecifier.class, accountHandler);
        platformFeatures.put(TCommInitializer.class, accountHandler);
        // Lets callers reach the Android context through the feature lookup.
        platformFeatures.put(AndroidApplicationContext.class, this);
        // Start the auth data storage already on initialize
        accountHandler.getAuthDataStorageProvider().start();

        // Set up the hash provider
        hashProvider = new AndroidHashServicesProvider(ctx);

        // Set up the services hosted by this application.
        appConfig = new WhisperlinkConfig(ctx, new GenericDescriptionFactoryImpl());
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Services are hosted only when the manifest meta-data has a "whisperplay" key; its
            // int value is an XML resource id.
            if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey("whisperplay")) {
                Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                int xmlResId = applicationInfo.metaData.getInt("whisperplay");
                // Any exception from lookup or parsing is caught below; appConfig stays assigned,
                // so start still reads its lists.
                appConfig.processConfigs(resources.getXml(xmlResId), applicationInfo.packageName);
                Log.debug(TAG, "Found " + appConfig.services.size() + " services, and " +
                        appConfig.dialServices.size() + " dial services in " + applicationInfo.packageName + " xml");
            } else {
                Log.info(TAG, "No Whisperplay XML, will not be hosting any services");
            }
        } catch (Exception e) {
            Log.error(TAG, "Error parsing Application XML file. No services will be hosted", e);
        }

        Log.info(TAG, "Initialized.");
    }

    @Override
    public void waitForStart() {
        // Nothing to wait for
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLocalDevice(final Device dev) {
        // A null device or one without a uuid never counts as local.
        if (dev == null || dev.uuid == null) {
            return false;
        }
        return dev.uuid.equals(localDevice.uuid);
    }

    /**
     * Starts the platform.
     */
    @Override
    public void start() {
        Log.debug(TAG, "Starting.");

        AuthenticationFeatures authFeatures = getFeature(AuthenticationFeatures.class);
        // initialize already started the storage, so this branch only acts when start follows a
        // stop.
        if (!authFeatures.getAuthDataStorageProvider().isStarted()) {
            // If it has been started there is no reason to start again
            authFeatures.getAuthDataStorageProvider().start();
        }
        // Authentication data is reset on every start, including the first.
        accountHandler.resetAuthenticationData();

        // Without a context no handler thread or receivers are set up; the remaining steps still
        // run.
        if (ctx != null) {
            // Quitting first replaces any earlier thread before receivers are bound to the new
            // handler.
            quitOldHandlerThread();
            handler = createHandler();
            setUpNetworkChangeListener(handler);
            setUpTimeChangeListener(handler);
        }

        // Passes the services parsed in initialize to the registrar.
        PlatformCoreManager.getPlatformManager().getRegistrar()
                .addStartableServices(appConfig.services, appConfig.dialServices);

        // Posted rather than called, so start returns before the hash provider has started.
        ThreadUtils.postToWPThread("GenericAndroidPlatform_hashStart", new Runnable() {
            @Override
            public void run() {
                hashProvider.start();
            }
        });
        Log.debug(TAG, "Started.");
    }

    /**
     * Stops the platform.
     */
    @Override
    public void stop() {
        AuthenticationFeatures authFeature = getFeature(AuthenticationFeatures.class);
        // Stopping storage here is what makes the isStarted check in start restart it.
        authFeature.getAuthDataStorageProvider().stop();

        Log.debug(TAG, "Stopping.");
        if (ctx != null) {
            tearDownNetworkChangeListener();
            tearDownTimeChangeListener();
            quitOldHandlerThread();
        }

        // Posted, so stop returns before the hash provider has stopped.
        ThreadUtils.postToWPThread("GenericAndroidPlatform_hashStop", new Runnable() {
            @Override
            public void run() {
                hashProvider.stop();
            }
        });
        Log.debug(TAG, "Stopped.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <F extends PlatformFeature> boolean
    supportsFeature(final Class<F> featureClass) {
        return platformFeatures.containsKey(featureClass);
    }

    /**
     * Updates the local device object with the local connection information of
     * every discoverable external channel.
     */
    public void updateDirtyLocalDevice() {
        final TTransportManager transportManager = TTransportManager.getTransportManager();
        final TExternalCommunicationChannelFactory[] channels = transportManager.getExternalChannels();

        // With no channels the method returns early, leaving any earlier routes unchanged.
        if (channels == null || channels.length == 0) {
            Log.error(TAG, "No external channel is available");
            return;
        }

        for (final TExternalCommunicationChannelFactory channel : channels) {
            // Only discoverable channels contribute routes.
            if (!channel.isDiscoverable()) {
                continue;
            }

            try {
                final Route route = channel.getLocalConnInfo();
                // Routes are keyed by channel id, so a refresh overwrites that channel's entry
                // while routes for channels not processed this time stay in the map.
                if (route != null) {
                    // Always replace the route
                    localDevice.putToRoutes(channel.getCommunicationChannelId(), route);
                }
            } catch (TransportException e) {
                // A failing channel is logged and skipped; the remaining channels are still
                // processed.
                Log.warning(TAG, "Couldn't add route for channel: " + channel.getCommunicationChannelId() +
                        ". Reason :" + e.getMessage());
            }
        }
    }
}

/*
 * Links the fling media controller to the WhisperLink platform, with all state held in static
 * fields shared across the process. initialize stores the discovery listener and service id,
 * builds a service-id filter and binds to the platform. When the platform reports a connection, a
 * worker thread starts a callback server with two processors, registers the registrar listener,
 * starts a search and reports devices the registrar already knows. getHandler blocks until that
 * setup has finished and then hands out the local status callback, while teardown stops the server
 * and unbinds. initialize must run before the package-level helpers, which depend on the service
 * id and the player map.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.fling.media.controller.DiscoveryController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RegistrarTransportException;

/**
 * Every member is static, so one adaptor state serves every caller in the process.
 */
public class WhisperplayControllerAdaptor {
    private static final String TAG = "WPControllerAdapter";
    /**
     * Receives playerDiscovered, playerLost and discoveryFailure; initialize sets it, teardown
     * clears it, and deviceAdded, deviceRemoved and onConnectFailed do nothing while it is null.
     */
    private static DiscoveryController.IDiscoveryListener mDiscoveryListener;
    /**
     * Callback server built in onConnected; its RegistrarListener and ProxyStatusCallback
     * processors are fetched by class, and it is null before connection and after shutdownAdapter.
     */
    private static WPServer mCallbackHandler;
    private static String mServiceId;
    /**
     * Held around looking up the registrar callback and adding or deregistering it, so
     * initRegistrarListener and removeRegistrarListener never interleave.
     */
    private static Object mRegistrarCallbackLock=new Object();
    private static String mClientPackageName;
    /**
     * The max number of threads in the callback server.
     */
    private static final int MAX_SERVER_THREADS = 12;
    /**
     * Built by initialize from mServiceId; limits the known-device query to devices offering that
     * service.
     */
    private static DescriptionFilter IdFilter;
    /**
     * Players keyed by device UUID; deviceAdded and statusChange read it, deviceRemoved and
     * unregisterHandlerForDevice remove entries, and registerHandlerForDevice checks membership.
     */
    private static Map<String, PlayerDeviceImpl> mListenerMap = new HashMap<String, PlayerDeviceImpl>();
    /**
     * Monitor for mWhisperPlayAvailable; getHandler waits on it and onConnected wakes all waiters.
     */
    private static Object mWhisperPlayAvailableLock = new Object();

    /**
     * Capability entry that getHandler merges into the local device's advertised capabilities.
     */
    private static final String CAPABILITY_KEY = "FlingSDKVersion";
    private static final String CAPABILITY_VALUE = "1.3.1";

    /**
     * Set true only at the end of onConnected's setup and reset by teardown; getHandler blocks
     * while it is false.
     */
    private static volatile boolean mWhisperPlayAvailable = false;

    /**
     * Connects to the registrar and adds the RegistrarListener callback so device events arrive,
     * searches every explorer except tcomm, then reports matching known devices so ones already
     * found are announced at once. Transport failures are logged, not thrown, and the connection
     * is closed in all cases.
     */
    private static final void initRegistrarListener() {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = connection.connect();
            // mCallbackHandler is assigned and started in onConnected before this runs; if it is
            // null, nothing is registered.
            if (null != mCallbackHandler) {
                synchronized(mRegistrarCallbackLock) {
                    final DeviceCallback listener =
                            ((WPCallback) mCallbackHandler.findProcessor(RegistrarListener.class))
                                    .getRegisteredCallback();
                    registrar.addRegistrarListener(listener);
                    Log.i(TAG, "initRegistrarListener - searchAll");
                    List<String> disoverers=registrar.getAvailableExplorers();
                    if (disoverers !=null) {
                        // Exclude the TCOMM explorer from the search
                        disoverers.remove("tcomm");
                    } else {
                        // With no explorers reported, searchAll still gets a list, just an empty
                        // one.
                        disoverers = new ArrayList<String>();
                    }
                    registrar.searchAll(null, disoverers, false);

                    List<Device> devices = getKnownDevicesExceptTCOMMOnlyTransports(registrar, IdFilter);
                    if (devices != null) {
                        for (Device device : devices) {
                            // Each listener call is caught separately, so one failing callback
                            // does not stop the rest of the devices from being reported.
                            try {
                                mDiscoveryListener.playerDiscovered(new PlayerDeviceImpl(device));
                            } catch (Exception e) {
                                Log.e(TAG, "Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:" + (devices == null?0:devices.size()));
                } // end synch (mRegistrarCallbackLock...
            } else {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }
        } catch (RegistrarTransportException ex) {
            Log.e(TAG, "TException connecting to registrar", ex);
        } finally {
            if (null != connection) {
                connection.close();
            }
        }
    }

    /**
     * Gets the devices known to the Registrar that match the filter, leaving out devices whose only
     * route is the one checked by {@link #isDeviceHasOnlyTCOMMRouteOrNone(Device)}.
     */
    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface registrar, DescriptionFilter filter) throws RegistrarTransportException {
        // Example: devices whose routes are {cloud} or unset are dropped, while {cloud, inet} or
        // {inet} are kept.
        List<Device> devicesExceptTCOMMOnly = new ArrayList<Device>();
        List<Device> allDevices = registrar.getKnownDevices(filter);

        for(Device d: allDevices) {
            if(!isDeviceHasOnlyTCOMMRouteOrNone(d)) {
                devicesExceptTCOMMOnly.add(d);
            }
        }
        return devicesExceptTCOMMOnly;
    }

    /**
     * Returns true when routes are unset, empty, or exactly the single key "cloud". Example:
     * {inet} gives false at the first check, {cloud, inet} gives false on size, {cloud} reaches
     * true.
     */
    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device d) {
        // check if route field exists
        if(d.isSetRoutes()) {
            Map<String, Route> routes = d.getRoutes();
            Log.d(TAG, "device=" + d.getUuid() + " routes=" + routes.keySet().toString());

            // An empty map falls through to true, the same as an unset routes field.
            if(routes.size() > 0) {
                // if "cloud" is not part of routes, the device has another route
                if(!routes.containsKey("cloud"))  return false;

                // if "cloud" is not the only route, the device has another route
                if(routes.size() != 1) return false;
            }
        }

        return true;
    }

    /**
     * Listener passed to both bind and unbind; only connect and connect-failure events do any
     * work.
     */
    private static final WhisperLinkPlatformListener mListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnectFailed(int errorCode) {
            // A failed connection only informs the discovery listener; no retry is made here.
            if (null != mDiscoveryListener) {
                try {
                    mDiscoveryListener.discoveryFailure();
                }catch (Exception e) {
                    Log.e(TAG, "Exception in client discovery failure callback", e);
                }
            }

        }

        @Override
        public void onConnected() {
            // Setup is handed to a worker thread, so the platform callback itself returns at once.
            ThreadUtils.runInWorker(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "WhisperLinkPlatform connected");
                        // Create a new callback handler.
                        WPProcessor[] handlers = new WPProcessor[2];
                        // Both processors are later found by class through findProcessor, so their
                        // array positions are not relied on here.
                        handlers[0] = new RegistrarListener(mServiceId);
                        handlers[1] = new ProxyStatusCallback();
                        mCallbackHandler = WhisperLinkUtil
                                .createDefaultServer(handlers,
                                        MAX_SERVER_THREADS);
                        // Start the Device Callback Listener and the Device Registrar Listener
                        Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                        // The server must be started before initRegistrarListener, which fetches
                        // the registered callback from it.
                        mCallbackHandler.start();
                        Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                        initRegistrarListener();
                        // Availability is set last; if any earlier step throws, the catch skips
                        // this block and getHandler callers keep waiting.
                        synchronized (mWhisperPlayAvailableLock) {
                            Log.i(TAG, "WhisperLinkPlatform connected - synchronized enter");
                            mWhisperPlayAvailable = true;
                            mWhisperPlayAvailableLock.notifyAll();
                            Log.i(TAG, "WhisperLinkPlatform connected - synchronized exit");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: ", e);
                    }
                }
            });
        }

        // Disconnect events change no state here.
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onDisconnectFailed(int errorCode) {

        }

    };
    /**
     * Deregisters the RegistrarListener callback; every exception, including a failed connect, is
     * logged and swallowed so shutdown carries on.
     */
    private static void removeRegistrarListener() {
        try {
            Log.i(TAG,"removeRegistrarListener - Enter");
            Connection<Registrar.Iface, Registrar.Client> connection = WhisperLinkUtil.getRegistrarConnection();
            try {
                Registrar.Iface registrar = connection.connect();
                if (null != mCallbackHandler) {
                    synchronized(mRegistrarCallbackLock) {
                        final DeviceCallback listener =
                                ((WPCallback) mCallbackHandler.findProcessor(RegistrarListener.class))
                                        .getRegisteredCallback();
                        registrar.deregisterCallback(listener);
                        Log.i(TAG,"removeRegistrarListener - Exit");
                    }
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception msg= ", e);
        }
    }

    /**
     * Expects a non-null mCallbackHandler; shutdownAdapter checks this before calling.
     */
    private static void cleanupCallbackHandler() {
        removeRegistrarListener();
        mCallbackHandler.stop();
    }

    /**
     * Service id used by the two-argument initialize.
     */
    private static String DefaultServiceId = "amzn.thin.pl";
    /**
     * Waits until onConnected signals availability, logging InterruptedException and waiting
     * again, then returns the ProxyStatusCallback callback after filling its device's extended
     * info with Build manufacturer and model and merging the FlingSDKVersion capability. Existing
     * capability entries are reused, so other keys survive and an older FlingSDKVersion value is
     * overwritten.
     */
    static final DeviceCallback getHandler() {
        synchronized(mWhisperPlayAvailableLock) {
                while(!mWhisperPlayAvailable) {
                try {
                    Log.d(TAG, "getHandler - wait for WhisperPlayAvailable");
                    mWhisperPlayAvailableLock.wait();
                } catch(InterruptedException e) {
                    Log.e(TAG, "InterruptedException msg=" + e);
                }
            }
        }
        // Can be null if shutdownAdapter ran after availability was signalled.
        if (mCallbackHandler != null) {
            final WPCallback callback = (WPCallback) mCallbackHandler.findProcessor(ProxyStatusCallback.class);
            DeviceCallback deviceCallback = callback.getRegisteredCallback();

            if(deviceCallback.device.getExInfo() == null) {
                deviceCallback.device.setExInfo(new ExtendedInfo());
            }

            deviceCallback.device.exInfo.setManufacturer(Build.MANUFACTURER);
            deviceCallback.device.exInfo.setModel(Build.MODEL);
            deviceCallback.device.exInfo.setManufacturerIsSet(true);
            deviceCallback.device.exInfo.setModelIsSet(true);

            // Fresh dictionary and map are used only when the device has no capabilities or no
            // entries yet.
            Dictionary capabilities = new Dictionary();
            Map<String, String> entries = new HashMap<String, String>();

            if(deviceCallback.device.exInfo.getCapabilities() != null)
            {
                capabilities = deviceCallback.device.exInfo.getCapabilities();
                if (capabilities.getEntries() != null) {
                    entries = capabilities.getEntries();
                }
            }

            entries.put(CAPABILITY_KEY, CAPABILITY_VALUE);
            capabilities.setEntries(entries);
            capabilities.setEntriesIsSet(true);

            deviceCallback.device.exInfo.setCapabilities(capabilities);
            deviceCallback.device.exInfo.setCapabilitiesIsSet(true);

            return deviceCallback;
        } else {
            Log.e(TAG, "getHandler - mCallbackHandler was null");
            return null;
        }
    }

    /**
     * Skipped when no server exists, so teardown before a connection only unbinds; nulling the
     * field lets a later onConnected build a new server.
     */
    private static void shutdownAdapter() {
        Log.i(TAG,"shutdownAdapter - Init");
        if (null != mCallbackHandler) {
            Log.i(TAG,"shutdownAdapter - Enter");
            cleanupCallbackHandler();
            mCallbackHandler.stop();
            mCallbackHandler = null;
            Log.i(TAG,"shutdownAdapter - Exit");
        }
    }

    /**
     * Initializes this class with the default service id and binds to the WhisperLink platform.
     *
     * @param context
     *            The context used to bind to the platform.
     * @param listener
     *            The listener to get discovery information.
     */
    public static final void initialize(Context context, DiscoveryController.IDiscoveryListener listener) {
        // Use the default Service ID
        initialize(context, DefaultServiceId, listener);
    }


    /**
     * Replaces all static configuration and clears tracked players before binding; discovery
     * begins only after the asynchronous onConnected, and context must be non-null for
     * getPackageName.
     */
    public static final void initialize(Context context, String serviceId, DiscoveryController.IDiscoveryListener listener) {
        mDiscoveryListener = listener;
        mServiceId = serviceId;
        mClientPackageName = context.getPackageName();
        IdFilter = new SimpleFilter.ServiceIdFilter(mServiceId);
        mListenerMap.clear();
        WhisperLinkPlatform.bind(context, mListener);
    }

    /**
     * Shuts this class down: drops the discovery listener, stops the callback handler and unbinds
     * from the WhisperLink platform.
     */
    public static final void teardown() {

        // Cleared first so discovery events arriving during shutdown are dropped by deviceAdded
        // and deviceRemoved.
        mDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mListener);
        // Reset after unbinding so later getHandler calls block until the next connection
        // completes.
        mWhisperPlayAvailable = false;

    }

    /**
     * Reports the tracked PlayerDeviceImpl for this UUID when one exists; otherwise wraps the
     * device in a new one that is not added to the map.
     */
    static final void deviceAdded(Device device) {
        if (mDiscoveryListener != null) {
            try {
                PlayerDeviceImpl player = mListenerMap.get(device.getUuid());
                if (player == null) {
                    player = new PlayerDeviceImpl(device);
                }
                mDiscoveryListener.playerDiscovered(player);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery callback", e);
            }
        }
    }

    /**
     * Returns null when the UUID is already tracked; otherwise returns getHandler's callback,
     * possibly after blocking. It does not add the device to the map.
     */
    static final DeviceCallback registerHandlerForDevice(Device device) {
        DeviceCallback callback = null;

        if (mListenerMap.containsKey(device.getUuid())) {
            Log.i(TAG,"registerHandlerForDevice - already registered");
        } else {
            Log.i(TAG,"registerHandlerForDevice - getting from processor");
            callback = getHandler();

        }

        return callback;
    }

    /**
     * Removing a UUID that is not tracked has no effect.
     */
    static final void unregisterHandlerForDevice(Device device) {
        Log.i(TAG,"unregisterHandlerForDevice - Removing device from the map");
        mListenerMap.remove(device.getUuid());
    }

    /**
     * Removes the tracked player and reports it as lost, falling back to a fresh wrapper when none
     * was tracked.
     */
    static final void deviceRemoved(Device device) {
        if (mDiscoveryListener != null) {
            try {
                PlayerDeviceImpl player = mListenerMap.remove(device.getUuid());
                if (player == null) {
                    player = new PlayerDeviceImpl(device);
                }
                mDiscoveryListener.playerLost(player);
            } catch (Exception e) {
                Log.e(TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    /**
     * Looks up the description for mServiceId on this device, so initialize must have set the
     * service id first.
     */
    static final Connection<SimplePlayer.Iface, SimplePlayer.Client> getConnection(Device device) {
        return new Connection<SimplePlayer.Iface, SimplePlayer.Client>(device, WhisperLinkUtil
                .quickDescriptionLookup(new SimpleFilter.ServiceIdDeviceFilter(mServiceId, device)),
                new SimplePlayer.Client.Factory());
    }

    /**
     * Forwards the status and sequenceId to the tracked player; updates for ids not in the map are
     * dropped.
     */
    static final void statusChange(String playerId, SimplePlayerStatus status,
            final long sequenceId) {
        PlayerDeviceImpl player = mListenerMap.get(playerId);
        if (player != null) {
            player.statusChange(status, sequenceId);
        }
    }

    /**
     * Returns the live map, so changes made by callers affect every lookup in this class.
     */
    protected static final Map<String, PlayerDeviceImpl> getListenerMap() {
        return mListenerMap;
    }

    /**
     * Null until initialize has run.
     */
    public static String getClientPackageName() {
        return mClientPackageName;
    }
}

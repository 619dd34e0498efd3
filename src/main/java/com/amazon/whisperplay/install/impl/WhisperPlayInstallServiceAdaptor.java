/*
 * Holds the static discovery state that links the platform connection, the registrar and the
 * client's IInstallDiscoveryListener. initialize stores the listener and the service-id filter,
 * then binds to WhisperLinkPlatform. Once the platform reports connected, a worker thread builds
 * and starts a callback server around InstallServiceRegistrarListener and calls
 * initRegistrarListener, which registers that callback, starts a search and reports devices
 * already known. Later changes arrive through deviceAdded and deviceRemoved, which wrap each
 * device in a new RemoteInstallServiceImpl. teardown clears the listener, deregisters and stops
 * the callback server, then unbinds.
 */
package com.amazon.whisperplay.install.impl;

import android.content.Context;
import android.util.Log;

import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.install.InstallDiscoveryController;
import com.amazon.whisperplay.service.install.InstallService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.RegistrarTransportException;

public class WhisperPlayInstallServiceAdaptor
{
    private static final String TAG = WhisperPlayInstallServiceAdaptor.class.getName();

    /**
     * Set by initialize and cleared first in teardown, so deviceAdded, deviceRemoved and
     * onConnectFailed stay silent after teardown.
     */
    private static InstallDiscoveryController.IInstallDiscoveryListener mServiceDiscoveryListener;

    /**
     * WPCallbackhandler setup instance.
     */
    private static WPServer mRegistrarCallbackHandlerService;

    /**
     * Local lock Object to prevent concurrent modications of the registrar callback service..
     */
    private static Object mServiceRegistrarCallbackLock = new Object();

    /**
     * Filter matching the install service id.
     */
    private static DescriptionFilter IdFilterService;

    /**
     * Only a connect or a failed connect leads to any action; disconnect events are ignored.
     */
    private static final WhisperLinkPlatformListener mPlatformListenerService = new WhisperLinkPlatformListener()
    {
        @Override
        public void onConnected()
        {
            // Server setup and registrar calls run on a worker thread rather than in the callback
            // itself; an exception there is only logged, so discovery reports nothing and
            // discoveryFailure is not called.
            ThreadUtils.runInWorker(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Log.i(TAG, "WhisperLinkPlatform connected");
                        mRegistrarCallbackHandlerService = WhisperLinkUtil
                            .createDefaultServer(
                                new WPProcessor[] {
                                    new InstallServiceRegistrarListener("amzn.wp.install")
                            });

                        Log.i(TAG, "WhisperLinkPlatform connected - start callback handler");
                        mRegistrarCallbackHandlerService.start();

                        Log.i(TAG, "WhisperLinkPlatform connected - init registrarListener");
                        // Runs after the server field is set and started, since
                        // initRegistrarListener reads that server to find the callback it
                        // registers.
                        initRegistrarListener();
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "Exception: ", e);
                    }
                }
            });
        }

        @Override
        public void onConnectFailed(int reason)
        {
            if (mServiceDiscoveryListener != null)
            {
                try
                {
                    // Exceptions from the client's callback are caught so they do not escape into
                    // the platform.
                    mServiceDiscoveryListener.discoveryFailure();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Exception in client discovery failure callback", e);
                }
            }
        }

        @Override
        public void onDisconnected()
        {
        }

        @Override
        public void onDisconnectFailed(int reason)
        {
        }
    };

    /**
     * Deregisters before stopping the server; it is called only from shutdownAdapter, after that
     * method's null check on the server.
     */
    private static void cleanupCallbackHandler()
    {
        removeRegistrarListener();
        mRegistrarCallbackHandlerService.stop();
    }

    static final void deviceAdded(Device device)
    {
        if (mServiceDiscoveryListener != null)
        {
            try
            {
                // A new wrapper, with its own executor, is built for each event.
                RemoteInstallServiceImpl svc = new RemoteInstallServiceImpl(device);
                mServiceDiscoveryListener.installServiceDiscovered(svc);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception in client discovery callback", e);
            }
        }
    }

    static final void deviceRemoved(Device device)
    {
        if (mServiceDiscoveryListener != null)
        {
            try
            {
                // The wrapper passed to installServiceLost is new, so clients find their stored
                // instance through equals or hashCode, which compare the device uuid.
                RemoteInstallServiceImpl svc = new RemoteInstallServiceImpl(device);
                mServiceDiscoveryListener.installServiceLost(svc);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception in client discovery (removed) callback", e);
            }
        }
    }

    static final Connection<InstallService.Iface, InstallService.Client> getConnection(Device device)
    {
        // Looks up the description of the install service on this device and pairs it with an
        // InstallService client factory; RemoteInstallServiceImpl opens and closes one such
        // connection per call.
        return new Connection<InstallService.Iface, InstallService.Client>(device,
                WhisperLinkUtil.quickDescriptionLookup(new SimpleFilter.ServiceIdDeviceFilter("amzn.wp.install", device)),
                new InstallService.Client.Factory());
    }

    /**
     * Gets the known devices from the registrar, leaving out those
     * reachable only over TCOMM.
     * @param registrar the registrar to query
     * @param filter the filter for the known devices
     * @return the matching devices
     * @throws RegistrarTransportException
     */
    private static List<Device> getKnownDevicesExceptTCOMMOnlyTransports(Registrar.Iface registrar, DescriptionFilter filter)
        throws RegistrarTransportException
    {
        // Devices for which isDeviceHasOnlyTCOMMRouteOrNone returns true are left out; the rest
        // keep the registrar's order.
        List<Device> allDevices = registrar.getKnownDevices(filter);
        List<Device> result = new ArrayList<Device>();
        for (Device dev : allDevices)
        {
            if (!isDeviceHasOnlyTCOMMRouteOrNone(dev))
            {
                result.add(dev);
            }
        }
        return result;
    }

    private static final void initRegistrarListener()
    {
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try
        {
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = connection.connect();

            // If a teardown cleared the server before this worker ran, nothing is registered and
            // only an error is logged.
            if (mRegistrarCallbackHandlerService != null)
            {
                // The same lock guards deregistration in removeRegistrarListener, so registering
                // and removing the callback do not interleave.
                synchronized(mServiceRegistrarCallbackLock)
                {
                    // Look up the registered callback of the install listener
                    WPCallback registration =
                            (WPCallback) mRegistrarCallbackHandlerService.findProcessor(InstallServiceRegistrarListener.class);

                    // Add registrar listener
                    registrar.addRegistrarListener(registration.getRegisteredCallback());

                    Log.i(TAG, "initRegistrarListener - searchAll");
                    List<String> transports = registrar.getAvailableExplorers();
                    if (transports != null)
                    {
                        // Filter out TCOMM.
                        transports.remove("tcomm");
                    }
                    else
                    {
                        // A null explorer list becomes an empty one before it is passed to
                        // searchAll.
                        transports = new ArrayList<String>();
                    }

                    // Search over the remaining transports.
                    registrar.searchAll(null, transports, false);

                    // Known devices offering the install service, except TCOMM-only ones.
                    List<Device> devices = getKnownDevicesExceptTCOMMOnlyTransports(registrar, IdFilterService);

                    if (devices != null)
                    {
                        // Report remote install services to any listeners.
                        for (Device d : devices)
                        {
                            try
                            {
                                RemoteInstallServiceImpl svc = new RemoteInstallServiceImpl(d);
                                // Each device is reported in its own try, so one throwing callback
                                // does not stop the rest.
                                mServiceDiscoveryListener.installServiceDiscovered(svc);
                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "Exception in client discovery callback", e);
                            }
                        }
                    }
                    Log.i(TAG, "Number of initial devices supporting:" + (devices == null ? 0 : devices.size()));
                }
            }
            else
            {
                Log.e(TAG, "initRegistrar - CallbackHandler was null");
            }
        }
        catch (RegistrarTransportException e)
        {
            // Only RegistrarTransportException is caught here; other exceptions reach the catch in
            // onConnected. The connection is closed in either case when one was obtained.
            Log.e(TAG, "TException connecting to registrar", e);
        }
        finally
        {
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * Initialize WhisperPlay install services.
     * @param context the current Android context that is initializing WPInstall Services
     */
    public static final void initialize(Context context, InstallDiscoveryController.IInstallDiscoveryListener listener)
    {
        mServiceDiscoveryListener = listener;
        // The filter is set before binding, so it is ready when initRegistrarListener reads it
        // after the platform connects.
        IdFilterService = new SimpleFilter.ServiceIdFilter("amzn.wp.install");

        WhisperLinkPlatform.bind(context, mPlatformListenerService);
    }

    /**
     * Returns true when the device has no routes set, an empty route map, or a map whose only key
     * is "cloud"; any other key gives false. Example: keys {cloud} yield true, {cloud, inet} yield
     * false.
     */
    private static boolean isDeviceHasOnlyTCOMMRouteOrNone(Device device)
    {
        if (device.isSetRoutes())
        {
            final Map<?, ?> routes = device.getRoutes();
            Log.d(TAG, "device=" + device.getUuid() + " routes=" + routes.keySet().toString());
            if (routes.size() > 0)
            {
                if (!routes.containsKey("cloud"))
                {
                    // No cloud routes so not over TCOMM
                    return false;
                }
                else if (routes.size() != 1)
                {
                    // Something else than just a cloud route so not tcomm only
                    return false;
                }
            }
        }
        return true;
    }

    private static void removeRegistrarListener()
    {
        Connection<Registrar.Iface, Registrar.Client> connection = null;

        try
        {
            Log.i(TAG, "removeRegistrarListener - Enter");
            connection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = connection.connect();

            if (mRegistrarCallbackHandlerService != null)
            {
                synchronized(mServiceRegistrarCallbackLock)
                {
                    final WPCallback registration =
                            (WPCallback) mRegistrarCallbackHandlerService.findProcessor(InstallServiceRegistrarListener.class);
                    // Deregisters the same callback that initRegistrarListener added, found again
                    // through the server's processor lookup.
                    registrar.deregisterCallback(registration.getRegisteredCallback());

                    Log.i(TAG, "removeRegistrarListener - Exit");
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is logged and swallowed, so teardown goes on to stop the server and
            // unbind.
            Log.e(TAG, "Exception msg= ", e);
        }
        finally
        {
            try
            {
                if (connection != null)
                {
                    connection.close();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception msg= ", e);
            }
        }
    }

    private static void shutdownAdapter()
    {
        // Close the server connection.
        Log.i(TAG, "shutdownAdapter - Init");
        // The null check makes a second teardown, or a teardown before the platform connected,
        // skip deregistration and server stop.
        if (mRegistrarCallbackHandlerService != null)
        {
            Log.i(TAG, "shutdownAdapter - Enter");
            cleanupCallbackHandler();
            // Cleared so a repeated shutdown does nothing and a later initRegistrarListener sees
            // no server.
            mRegistrarCallbackHandlerService = null;

            Log.i(TAG, "shutdownAdapter - Exit");
        }
    }

    public static final void teardown()
    {
        // Cleared before shutdown so callbacks that still arrive during shutdown are not passed to
        // the client.
        mServiceDiscoveryListener = null;
        shutdownAdapter();
        WhisperLinkPlatform.unbind(mPlatformListenerService);
    }
}

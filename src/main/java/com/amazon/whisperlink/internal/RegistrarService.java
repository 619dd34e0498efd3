/*
 * Keeps the registry of services hosted on this device and passes discovery events on to
 * listeners. Services come in through registerService, registerSystemService and registerCallback,
 * or are declared ahead of time as lazily startable entries. Each registered service gets a
 * ConnectionRoute in registeredServices and a record under the local device in the DiscoveryStore.
 * Additions and removals are queued in CachedServiceUpdates, which can trigger a re-announcement
 * posted to a worker thread; that re-announcement only runs while the server is started.
 * startAndWait launches a startable service and blocks until its registerService call records a
 * route, while explorer events reach RegistrarCb listeners through CallbackConnectionCache and
 * also reach EndpointDiscoveryService.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.ConnectionInfo;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.RegistrarTransportException;
import unnamed.TServiceClientFactory;
import unnamed.ServiceClient;
import unnamed.TProcessor;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * Serves the Registrar interface through createProcessor/getProcessorImpl and acts as the
 * DescriptionProvider handed to its own DiscoveryManager. Most public methods are remote entry
 * points, so the caller identity comes from the current server transport (see getCallerAppId).
 */
public class RegistrarService extends DefaultSystemService implements DescriptionProvider, Registrar.Iface {
    /**
     * Service ids starting with this prefix get special treatment on removal: listeners only hear
     * of it once the device is gone from every transport in DAC_SUPPORTED_TRANSPORTS.
     */
    private static final String AIV_SERVICE_NAME = "amzn.aiv";
    /**
     * Filled once in the static initializer with the route names "inet" and "cloud"; read by
     * shallInvokeServiceRemovedCallback.
     */
    private static final Set<String> DAC_SUPPORTED_TRANSPORTS;
    /**
     * Template for callback services, built in the static initializer with hidden access and
     * version 1; getCallbackDescription deep-copies it so each callback gets its own sid, access
     * level and version.
     */
    private static Description DEVICE_CB_SERVICE_DESCRIPTION = null;
    private static final String TAG = "RegistrarService";
    private static Description WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = null;
    /**
     * Shared by every instance and bumped only inside getCBId under the factory's lock, because
     * volatile alone would not make the read-and-increment atomic.
     */
    private static volatile long sGlobalCallbackId = 0;
    /**
     * Used to build client connections to RegistrarCb listeners, and also serves as the lock
     * object that serializes callback id allocation.
     */
    private static RegistrarCb.Client.Factory whisperLinkListenerFactory = new RegistrarCb.Client.Factory();
    /**
     * Queue of pending added and removed services. Its add methods return a flag, and a true
     * result is the only thing that makes this class post a re-announcement.
     */
    private CachedServiceUpdates announcementCache;
    private CallbackConnectionCache callbackConnectionCache;
    private DiscoveryManager discoveryManager;
    private DiscoveryStore discoveryStore;
    private EndpointDiscoveryService endpointDiscoveryService;
    /**
     * Local device seen by the previous getConnectionInfo call; a change against it bumps
     * sequenceNumber.
     */
    private Device lastKnownLocalDevice;
    /**
     * Sids whose startService has been called and whose startAndWait has not yet finished. It is a
     * plain HashSet, so every access synchronizes on the set itself.
     */
    private Set<String> launchingServices;
    /**
     * Maps each currently registered sid to its route. This covers ordinary, startable, system and
     * callback services, and a service counts as running exactly when it has an entry here.
     */
    Map<String, ConnectionRoute> registeredServices;
    /**
     * Version reported by getConnectionInfo. It starts at 0 and only grows when the local device
     * record changes between calls.
     */
    private int sequenceNumber;
    /**
     * Keyed by LazyStartable.getId(); a later entry with the same id replaces the earlier one.
     */
    private Map<String, LazyStartable> startableDialServices;
    /**
     * Keyed by sid. Entries exist for services that can be launched on demand, whether or not they
     * are running now.
     */
    Map<String, LazyStartableServiceDescription> startableServices;
    /**
     * Written only under this object's lock in onServerStart/onServerStop;
     * reAnnounceDiscoveryRecords does nothing while it is false.
     */
    private boolean started;
    /**
     * Sids registered through registerSystemService. validateServiceDescription refuses to let
     * other callers take them, and deregisterService leaves them in place.
     */
    Map<String, Description> systemServices;

    /**
     * Holds what getInternalRoute needs to reach a registered service, plus the owning app id that
     * getAppId returns for services that are not startable.
     */
    static class ConnectionRoute {
        String applicationIdentifier;
        Description description;
        /**
         * Channel ids in the order the registering caller gave them; getInternalRoute tries them
         * in this order.
         */
        List<String> transports;
        /**
         * Computed at registration by searchForDefault: true when the platform's default internal
         * channel id was one of the transports, so getInternalRoute tries that channel first.
         */
        boolean usesDefaultInternalChannel;

        public ConnectionRoute(Description description, List<String> transports, boolean usesDefaultInternalChannel, String applicationIdentifier) {
            this.description = description;
            this.transports = transports;
            this.usesDefaultInternalChannel = usesDefaultInternalChannel;
            this.applicationIdentifier = applicationIdentifier;
        }
    }

    /**
     * Null entries are skipped. Unlike the WP path, no ownership or access check is made here.
     */
    private void addStartableDialServices(@NotNull List<? extends LazyStartable> dialServices) {
        for (LazyStartable service : dialServices) {
            if (service != null) {
                this.startableDialServices.put(service.getId(), service);
            }
        }
    }

    private boolean isStartableService(@NotNull Description description) {
        return this.startableServices.containsKey(description.getSid());
    }

    private boolean isSystemService(@NotNull Description description) {
        return this.systemServices.containsKey(description.getSid());
    }

    /**
     * Bit-field test: true when the access level of the description includes the restricted
     * AccessLevel.AMAZON bit, even combined with other bits.
     */
    private boolean requireAmazonAccessLevel(@NotNull Description description) {
        return ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.AMAZON);
    }

    /**
     * When the platform offers no AmazonAccessLevel feature, every app id is treated as
     * unprivileged, so restricted startable services are rejected.
     */
    private boolean isAmazonApplication(@NotNull String appId) {
        PlatformManager manager = PlatformCoreManager.getPlatformManager();
        AmazonAccessLevel accessControlFeature = (AmazonAccessLevel) manager.getFeature(AmazonAccessLevel.class);
        if (accessControlFeature != null) {
            return accessControlFeature.isAmazonApplication(appId);
        }
        return false;
    }

    /**
     * A startable service is valid when it needs no restricted access, or when its declaring
     * application passes isAmazonApplication.
     */
    private boolean isValidStartableService(@NotNull LazyStartableServiceDescription startableService) {
        if (requireAmazonAccessLevel(startableService.getDescription())) {
            return isAmazonApplication(startableService.getApplicationId());
        }
        return true;
    }

    /**
     * Returns only the descriptions that were actually stored, so callers announce nothing for
     * ignored entries. A rejected entry is logged and left out of startableServices entirely.
     */
    private List<Description> addStartableWPServices(@NotNull List<? extends LazyStartableServiceDescription> wpServices) {
        List<Description> addedServices = new ArrayList();
        for (LazyStartableServiceDescription s : wpServices) {
            Description description = s.getDescription();
            String sid = description.getSid();
            if (isValidStartableService(s)) {
                ConnectionRoute route = (ConnectionRoute) this.registeredServices.get(sid);
                // The comparison is against the running route, not against any earlier startable
                // entry. An unchanged description whose service is not running is therefore still
                // re-added and re-announced, and only a reinstall that matches a live registration
                // is skipped.
                if (route == null || !route.description.equals(description)) {
                    Log.info(TAG, String.format("Adding startable service %s from package %s", new Object[]{sid, s.getApplicationId()}));
                    this.startableServices.put(sid, s);
                    addLocalServiceToStore(description);
                    addedServices.add(description);
                } else {
                    Log.debug(TAG, "Re-installing with no change, ignore, sid=" + sid);
                }
            } else {
                Log.warning(TAG, String.format("Ignoring invalid service %s from package %s", new Object[]{sid, s.getApplicationId()}));
            }
        }
        return addedServices;
    }

    private void removeLocalServiceFromStore(String sid) {
        this.discoveryStore.removeService(WhisperLinkUtil.getLocalDeviceUUID(), sid);
    }

    private void addLocalServiceToStore(Description description) {
        this.discoveryStore.addOrUpdateService(description, WhisperLinkUtil.getLocalDevice(false));
    }

    /**
     * Drops every DIAL startable whose id is not in the list, so passing an empty list clears them
     * all.
     */
    private void retainStartableDialServices(List<String> startableDialServiceIds) {
        Iterator<Map.Entry<String, LazyStartable>> iterator = this.startableDialServices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LazyStartable> entry = (Map.Entry) iterator.next();
            String sid = (String) entry.getKey();
            if (!startableDialServiceIds.contains(sid)) {
                iterator.remove();
            }
        }
    }

    /**
     * For every startable sid missing from the list, this removes the entry, the store record and
     * any live registration, and collects the sid so the caller can queue its removal. A
     * deregistration failure is only logged, so the remaining entries are still processed.
     */
    private List<String> retainStartableWPServices(List<String> startableWPServiceIds) {
        List<String> removedServices = new ArrayList();
        Iterator<Map.Entry<String, LazyStartableServiceDescription>> iterator = this.startableServices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LazyStartableServiceDescription> entry = (Map.Entry) iterator.next();
            String sid = (String) entry.getKey();
            if (!startableWPServiceIds.contains(sid)) {
                iterator.remove();
                // The map entry and store record go first, so the service is already gone from
                // lookups even if deregisterService below throws.
                removeLocalServiceFromStore(sid);
                removedServices.add(sid);
                try {
                    deregisterService(((LazyStartableServiceDescription) entry.getValue()).getDescription());
                } catch (RegistrarTransportException e) {
                    Log.error(TAG, "Fail to deregister the service upon unintallation", e);
                }
            }
        }
        return removedServices;
    }

    /**
     * Builds the real collaborators and passes them through init, which assigns the same fields
     * again along with the other state. The DiscoveryManager is handed this instance in both of
     * its constructor arguments.
     */
    public RegistrarService() {
        this.announcementCache = new CachedServiceUpdates();
        this.discoveryStore = new DiscoveryStore();
        this.discoveryManager = new DiscoveryManager(this, this);
        init(this.discoveryStore, this.discoveryManager, this.announcementCache);
        this.sequenceNumber = 0;
        this.lastKnownLocalDevice = null;
    }

    /**
     * Package-private constructor that takes its collaborators from the caller. sequenceNumber and
     * lastKnownLocalDevice keep their Java defaults of 0 and null.
     */
    RegistrarService(DiscoveryStore discoveryStore, DiscoveryManager discoveryManager, CachedServiceUpdates announcementCache) {
        init(discoveryStore, discoveryManager, announcementCache);
    }

    /**
     * Every map is created here before any entry point can run. The callback cache must exist
     * before EndpointDiscoveryService, which keeps a reference to it.
     */
    private void init(DiscoveryStore discoveryStore, DiscoveryManager discoveryManager, CachedServiceUpdates announcementCache) {
        this.startableServices = new ConcurrentHashMap();
        this.startableDialServices = new ConcurrentHashMap();
        this.systemServices = new ConcurrentHashMap();
        this.registeredServices = new ConcurrentHashMap();
        // Unlike the other collections this set is not concurrent; the callers synchronize on it
        // explicitly.
        this.launchingServices = new HashSet();
        this.callbackConnectionCache = new CallbackConnectionCache(getCallbackInterfaces());
        this.endpointDiscoveryService = new EndpointDiscoveryService(this, this.callbackConnectionCache);
        this.started = false;
        this.discoveryStore = discoveryStore;
        this.discoveryManager = discoveryManager;
        this.announcementCache = announcementCache;
    }

    /**
     * When the call arrives over a server transport, the app id is the peer app of that transport;
     * otherwise it is the app id of this process. The peer id can be null, and callers treat null
     * as unowned.
     */
    @Nullable
    private String getCallerAppId() {
        Transport transport = WPServer.getCurrentTransport();
        if (transport != null) {
            return transport.getPeerAppId();
        }
        return PlatformCoreManager.getPlatformManager().getAppId();
    }

    /**
     * Merges new startables into the existing ones without removing anything. An announcement is
     * posted only when at least one WP service was stored and the cache reports that an
     * announcement should follow.
     */
    public void addStartableServices(List<? extends LazyStartableServiceDescription> startableWPServices, List<? extends LazyStartable> startableDialServices) {
        addStartableDialServices(startableDialServices);
        List<Description> addedDescriptions = addStartableWPServices(startableWPServices);
        Log.debug(TAG, "services added for announcement=" + addedDescriptions.size());
        if (!addedDescriptions.isEmpty() && this.announcementCache.addAddedServices(addedDescriptions)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * Treats the lists as the complete installed set: entries are added as in
     * addStartableServices, then anything absent is removed. Additions and removals are only
     * queued in the cache, and no announcement is posted from here.
     */
    public void updateStartableServices(List<? extends LazyStartableServiceDescription> startableWPServices, List<? extends LazyStartable> startableDialServices) {
        addStartableDialServices(startableDialServices);
        List<Description> addedDescriptions = addStartableWPServices(startableWPServices);
        this.announcementCache.addAddedServices(addedDescriptions);
        List<String> startableWPServiceIds = new ArrayList();
        List<String> startableDialServiceIds = new LinkedList();
        for (LazyStartableServiceDescription s : startableWPServices) {
            startableWPServiceIds.add(s.getId());
        }
        for (LazyStartable s2 : startableDialServices) {
            startableDialServiceIds.add(s2.getId());
        }
        retainStartableDialServices(startableDialServiceIds);
        this.announcementCache.addRemovedServices(retainStartableWPServices(startableWPServiceIds));
    }

    /**
     * Removal-only counterpart of updateStartableServices. An announcement is posted only when
     * something was removed and the cache asks for it.
     */
    public void retainStartableServices(List<String> startableWPServiceIds, List<String> startableDialServiceIds) {
        retainStartableDialServices(startableDialServiceIds);
        List<String> removedServices = retainStartableWPServices(startableWPServiceIds);
        Log.debug(TAG, "Adding sid(s) to removal queue=" + removedServices.size());
        if (!removedServices.isEmpty() && this.announcementCache.addRemovedServices(removedServices)) {
            handleServiceAnnouncement(false);
        }
    }

    /**
     * Returns null when the sid has no route or no usable internal channel. The default channel is
     * tried only when the route was registered with it; otherwise, or if it is missing, the
     * route's channels are tried in order and the first one the transport manager knows is used.
     */
    public Transport getInternalRoute(String sid, int timeout) {
        ConnectionRoute route = (ConnectionRoute) this.registeredServices.get(sid);
        if (route == null) {
            Log.error(TAG, "Service Id is not registered :" + sid);
            return null;
        }
        TInternalCommunicationChannelFactory channel = null;
        if (route.usesDefaultInternalChannel) {
            String defaultCommChannelId = PlatformManager.getPlatformManager().getDefaultInternalChannel();
            channel = TTransportManager.getTransportManager().getInternalChannel(defaultCommChannelId);
            if (channel == null) {
                channel = null;
            }
        }
        if (channel == null) {
            for (String commId : route.transports) {
                channel = TTransportManager.getTransportManager().getInternalChannel(commId);
                if (channel != null) {
                    break;
                }
            }
        }
        Log.debug(TAG, "Obtained internal channel :" + (channel != null ? channel.getCommunicationChannelId() : null));
        // The internal-encryption flag of the service picks between the channel's secure and plain
        // transport. Both are requested with a timeout of 0.
        boolean requireSecureInternalConnection = WhisperLinkUtil.serviceRequiresInternalEncryption(route.description.getSecurity());
        Transport transport = null;
        if (channel != null) {
            if (requireSecureInternalConnection) {
                transport = channel.getSecureTransport(sid, 0);
            } else {
                transport = channel.getTransport(sid, 0);
            }
        }
        // Object-cache transports are returned unwrapped. Any other transport is wrapped in the
        // protocol transport, and the secure variant is used only when the service requires
        // encrypted connections and the platform supports SecureTransportFeature.
        if (!(transport == null || (transport instanceof TWpObjectCacheTransport))) {
            Log.debug(TAG, "Wrapping internal transport for: " + route.description);
            boolean requireSecureExternalConnection = WhisperLinkUtil.connectionRequiresEncryption(route.description.getSecurity());
            boolean lcSecurePlatform = PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class);
            if (!requireSecureExternalConnection || !lcSecurePlatform) {
                transport = new TWhisperLinkTransport(transport, null, null, true, null, null, null, null, true);
            } else {
                transport = ((SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).getSecureWhisperLinkTransport(transport, null, null, null, null, null, null, null, 0, null, null, null);
            }
        }
        return transport;
    }

    public void initialize() {
        synchronized (this) {
        }
    }

    /**
     * The flag is set before discovery starts, under the same lock reAnnounceDiscoveryRecords
     * holds, so no queued announcement sees a half-started state.
     */
    public void onServerStart() {
        synchronized (this) {
            this.started = true;
            this.discoveryManager.start();
        }
    }

    /**
     * Clears routes, pending announcements and listener connections. Startable and system maps and
     * the discovery store are left alone, and discoveryManager is not stopped here.
     */
    public void onServerStop() {
        synchronized (this) {
            Log.info(TAG, "Stopping Register Service");
            this.started = false;
            this.registeredServices.clear();
            this.announcementCache.clear();
            this.callbackConnectionCache.clear();
        }
    }

    public void onNetworkConnected(String network) {
        this.discoveryManager.onNetworkConnected(network);
    }

    public void onNetworkDisconnected(String network) {
        this.discoveryManager.onNetworkDisconnected(network);
    }

    /**
     * Posts the work to the WP thread so registration calls return without waiting on the network.
     * The posted task still checks started, so a post made after a stop does nothing.
     */
    private void handleServiceAnnouncement(final boolean initialAnnouncement) {
        ThreadUtils.postToWPThread("RegistrarService_reAnnounce", new Runnable() {
            public void run() {
                RegistrarService.this.reAnnounceDiscoveryRecords(initialAnnouncement);
            }
        });
    }

    /**
     * The callback interfaces this service accepts listeners for; CallbackConnectionCache is built
     * with exactly these.
     */
    public Class<?>[] getCallbackInterfaces() {
        return new Class[]{RegistrarCb.class, ServiceDiscoveryCb.class};
    }

    /**
     * An IllegalArgumentException from the cache is logged instead of thrown, so a bad callback
     * never fails the remote call.
     */
    protected void addListener(@Nullable Class<?> callbackInterface, @Nullable DeviceCallback deviceCallback) {
        try {
            this.callbackConnectionCache.addCallbackConnection(deviceCallback, whisperLinkListenerFactory, callbackInterface);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal add listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    protected void removeListener(@Nullable Class<?> callbackInterface, @Nullable DeviceCallback deviceCallback) {
        try {
            this.callbackConnectionCache.removeCallbackConnection(deviceCallback);
        } catch (IllegalArgumentException e) {
            Log.warning(TAG, "Illegal remove listener argument: " + WhisperLinkUtil.getFormattedDeviceCallback(deviceCallback) + " Reason:" + e.getMessage());
        }
    }

    /**
     * Runs the handler once for every listener registered for interfaceClass, while holding this
     * object's lock. The factory argument is not consulted here, because the cache keeps its own
     * connections.
     */
    @Override
    public <N, T extends ServiceClient> void invokeCallback(@NotNull Class<?> interfaceClass, @NotNull TServiceClientFactory<T> serviceClientFactory, @NotNull Connection.ConnectCompleteHandler<N> handler) {
        synchronized (this) {
            Set<DeviceCallback> deviceCallbacks = this.callbackConnectionCache.getDeviceCallbacks(interfaceClass);
            Log.debug(TAG, "Invoke callback, number of callbacks=" + deviceCallbacks.size());
            for (DeviceCallback deviceCb : deviceCallbacks) {
                this.callbackConnectionCache.invokeCachedCallbackForDevice(deviceCb, handler);
            }
        }
    }

    /**
     * Works like invokeCallback, but checks each listener with shallInvokeServiceRemovedCallback
     * first, so deferred removals are skipped for every listener alike.
     */
    private <T extends ServiceClient, N> void invokeCallbackWithReferenceCounting(@NotNull Class<?> interfaceClass, @NotNull TServiceClientFactory<T> serviceClientFactory, @NotNull Connection.ConnectCompleteHandler<N> handler, String lostDeviceUUID, String lostServiceSid) {
        synchronized (this) {
            Set<DeviceCallback> deviceCallbacks = this.callbackConnectionCache.getDeviceCallbacks(interfaceClass);
            for (DeviceCallback deviceCb : deviceCallbacks) {
                if (shallInvokeServiceRemovedCallback(deviceCb, lostDeviceUUID, lostServiceSid)) {
                    this.callbackConnectionCache.invokeCachedCallbackForDevice(deviceCb, handler);
                } else {
                    Log.debug(TAG, "Registrar callback skipped, callback=" + WhisperLinkUtil.getFormattedDeviceCallback(deviceCb) + " for device :" + lostDeviceUUID);
                }
            }
        }
    }

    /**
     * The arguments are captured by the anonymous handler, which calls serviceAdded on each
     * connected listener.
     */
    private void invokeServiceAddedCallback(final Device localDevice, final Description description, final String explorer) {
        if (localDevice == null || description == null) {
            Log.error(TAG, "Invalid service input for invokeServiceAddedCallback. localDevice: " + (localDevice == null ? "nullDevice" : localDevice.uuid) + ", description : " + (description == null ? "nullDescription" : description.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceAdded", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Log.info(TAG, "Invoking service added callback on device=" + WhisperLinkUtil.getFormattedDeviceUuid(localDevice) + ", service=" + description.getSid() + ", explorer=" + explorer);
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            public void connectSuccess(RegistrarCb.Iface registrarCb) {
                registrarCb.serviceAdded(localDevice, description, explorer);
            }

            public void connectFail(int errCode) {
                Log.error(RegistrarService.TAG, "Failed to connect to service added callback: " + errCode);
            }
        });
    }

    private void invokeServiceRemovedCallback(final Device lostDevice, final Description description, final String explorer) {
        if (lostDevice == null || explorer == null) {
            Log.error(TAG, "Invalid service input for invokeServiceRemovedCallback. device: " + (lostDevice == null ? "nullDevice" : lostDevice.uuid) + ", description : " + (description == null ? "nullDescription" : description.sid));
            return;
        }
        Log.perf(TAG, "RegistrarCallBack_ServiceRemoved", "Perf Logging", Log.LogHandler.PerfIndicator.START);
        Log.info(TAG, "Invoking service removed callback on device=" + WhisperLinkUtil.getFormattedDeviceUuid(lostDevice) + ", service=" + description.getSid() + ",explorer=" + explorer);
        invokeCallbackWithReferenceCounting(RegistrarCb.class, whisperLinkListenerFactory, new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            public void connectSuccess(RegistrarCb.Iface registrarCb) {
                registrarCb.serviceRemoved(lostDevice, description, explorer);
            }

            public void connectFail(int errCode) {
                Log.error(RegistrarService.TAG, "Failed to connect to service removed callback: " + errCode);
            }
        }, lostDevice.getUuid(), description.getSid());
    }

    /**
     * Reports whether the access level of the route includes the LOCAL bit. An unknown sid, or a
     * route without a description, is logged and yields false.
     */
    public boolean isServiceLocal(String sid) {
        Boolean isLocal = Boolean.valueOf(false);
        ConnectionRoute route = (ConnectionRoute) this.registeredServices.get(sid);
        if (route == null || route.description == null) {
            Log.error(TAG, "Route information null while comparing local access level.");
        } else {
            isLocal = Boolean.valueOf(ThriftEnumBitFieldUtil.contains(route.description.accessLevel, AccessLevel.LOCAL));
        }
        return isLocal.booleanValue();
    }

    /**
     * Replaces any earlier route for the same sid, so registering a service again simply updates
     * its channels and owner.
     */
    private void registerServiceInternal(@NotNull List<String> commChannelIds, @NotNull Description description, @NotNull String appId) {
        Log.info(TAG, String.format("Registering service %s from package %s", new Object[]{description.getSid(), appId}));
        this.registeredServices.put(description.getSid(), new ConnectionRoute(description, commChannelIds, searchForDefault(commChannelIds), appId));
    }

    /**
     * Exact string match against the platform default id; an empty list yields false.
     */
    private boolean searchForDefault(List<String> commChannelIds) {
        String defaultCommChannelId = PlatformManager.getPlatformManager().getDefaultInternalChannel();
        for (String id : commChannelIds) {
            if (id.equals(defaultCommChannelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value before the increment, so successive calls across all instances yield 0, 1,
     * 2 and so on.
     */
    private long getCBId() {
        long cbId;
        synchronized (whisperLinkListenerFactory) {
            cbId = sGlobalCallbackId;
            sGlobalCallbackId++;
        }
        return cbId;
    }

    /**
     * The sid is "wlink_cb_" plus a fresh id, plus "_" and the token when the token is non-empty.
     * For example, id 7 with token "abc" gives "wlink_cb_7_abc", and with an empty token gives
     * "wlink_cb_7".
     */
    private Description getCallbackDescription(@NotNull String token, int accessLevel, short version) {
        String str;
        Description description = DEVICE_CB_SERVICE_DESCRIPTION.deepCopy();
        StringBuilder append = new StringBuilder().append("wlink_cb_").append(getCBId());
        if (StringUtil.isEmpty(token)) {
            str = "";
        } else {
            str = "_" + token;
        }
        description.setSid(append.append(str).toString());
        description.setAccessLevel(accessLevel);
        description.setVersion(version);
        return description;
    }

    /**
     * Startable services register with the description from their startable entry, not the one the
     * caller sent. Their store record and announcement were already made when they were added as
     * startables, so this only records the route and wakes the threads waiting in startAndWait.
     * Other services get their appData truncated, then are registered, stored and announced.
     */
    public Description registerService(Description description, List<String> commChannelIds) {
        validateServiceDescription(description);
        Description finalDescription;
        if (isStartableService(description)) {
            LazyStartableServiceDescription startableService = (LazyStartableServiceDescription) this.startableServices.get(description.getSid());
            if (doesCallerOwnStartableService(startableService)) {
                finalDescription = startableService.getDescription();
                registerServiceInternal(commChannelIds, finalDescription, startableService.getApplicationId());
                // Same monitor startAndWait waits on. The route is put in place before notifyAll,
                // so woken waiters find it when they re-check.
                synchronized (startableService) {
                    startableService.notifyAll();
                }
                return finalDescription;
            }
            throw new RegistrarTransportException("Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
        }
        // The caller's object is modified in place by truncateAppData and then returned as the
        // final description.
        finalDescription = description;
        truncateAppData(finalDescription);
        registerServiceInternal(commChannelIds, finalDescription, getCallerAppId());
        // A hosted service joins the local device's records, where discovery finds it, and is
        // announced, as registerSystemService and registerCallback do for theirs.
        addLocalServiceToStore(finalDescription);
        if (this.announcementCache.addAddedService(finalDescription)) {
            handleServiceAnnouncement(false);
        }
        return finalDescription;
    }

    /**
     * Bypasses validation and ownership checks. The sid is recorded in systemServices, which later
     * blocks other registrations and deregistration under that name.
     */
    public void registerSystemService(Description description, List<String> commChannelIds) {
        if (this.announcementCache.addAddedService(description)) {
            Log.error(TAG, "The code should never reach here, please file a bug");
            handleServiceAnnouncement(false);
        }
        addLocalServiceToStore(description);
        this.systemServices.put(description.getSid(), description);
        registerServiceInternal(commChannelIds, description, PlatformCoreManager.getPlatformManager().getAppId());
    }

    /**
     * A null caller id never matches, so an unidentified caller cannot register a startable
     * service.
     */
    private boolean doesCallerOwnStartableService(@NotNull LazyStartableServiceDescription startableService) {
        String callerAppId = getCallerAppId();
        return callerAppId != null && callerAppId.equals(startableService.getApplicationId());
    }

    /**
     * The local device must be available (fetched with true) or nothing happens. The store removal
     * and the queued announcement run even when no route existed, but listeners are told only when
     * a route was actually removed.
     */
    public void deregisterService(Description description) {
        Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (localDevice == null || description == null) {
            Log.error(TAG, "Invalid service input for registerServiceInternal. localDevice: " + (localDevice == null ? "nullDevice" : localDevice.uuid) + ", description : " + (description == null ? "nullDescription" : description.sid));
            return;
        }
        final String sid = description.sid;
        Log.info(TAG, "Trying to deRegister " + sid);
        if (this.systemServices.containsKey(sid)) {
            Log.debug(TAG, "Don't deregister system service=" + sid);
            return;
        }
        // Clearing the launch mark lets a later startAndWait call startService again instead of
        // only waiting.
        synchronized (this.launchingServices) {
            this.launchingServices.remove(sid);
        }
        final ConnectionRoute removedRoute = (ConnectionRoute) this.registeredServices.remove(sid);
        Log.debug(TAG, "remove service from discovery manager, sid=" + sid);
        removeLocalServiceFromStore(sid);
        if (this.announcementCache.addRemovedServices(Collections.singletonList(sid))) {
            handleServiceAnnouncement(false);
        }
        if (removedRoute != null) {
            final Device device = localDevice;
            invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
                public void connectSuccess(RegistrarCb.Iface registrarCb) {
                    // A null explorer marks the removal as local rather than coming from
                    // discovery.
                    registrarCb.serviceRemoved(device, removedRoute.description, null);
                }

                public void connectFail(int errCode) {
                    Log.error(RegistrarService.TAG, "Failed to connect to callback: " + errCode);
                }
            });
        }
    }

    public List<Description> getLocalRegisteredServices() {
        return this.discoveryStore.getPublicServicesOnLocalDevice();
    }

    public Description getSystemServiceDescription() {
        return WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION;
    }

    public TProcessor createProcessor() {
        return new Registrar.Processor<>(this);
    }

    public Object getProcessorImpl() {
        return this;
    }

    /**
     * Drops registered sids containing the app id, then every listener that app added, so a
     * restarting consumer begins with no stale callbacks.
     */
    public void whisperlinkConsumerInit(String appId) {
        Log.debug(TAG, "whisperlinkConsumerInit: " + appId);
        cleanUpCallbacks(appId);
        removeListeners(appId);
    }

    public void removeRegistrarListener(DeviceCallback deviceCallback) {
        removeListener(RegistrarCb.class, deviceCallback);
    }

    public void addRegistrarListener(DeviceCallback deviceCallback) {
        addListener(RegistrarCb.class, deviceCallback);
    }

    protected void removeListeners(String appId) {
        Log.info(TAG, "Removing all callbacks for app=" + appId);
        this.callbackConnectionCache.removeDeviceCallbacksByApp(appId);
    }

    /**
     * Accepts a description when it is unencrypted with exactly the ALL, HIDDEN or LOCAL access
     * value, or when the platform supports SecureTransportFeature. Since access values are
     * compared by equality, an unencrypted service with combined access bits is rejected on a
     * platform without that feature.
     */
    private void validateServiceDescription(@Nullable Description description) {
        if (description == null) {
            throw new RegistrarTransportException("Cannot register null service description");
        } else if (isSystemService(description)) {
            throw new RegistrarTransportException("Cannot register taken system service names. Service name :" + description.getSid());
        } else if (WhisperLinkUtil.isCallback(description)) {
            throw new RegistrarTransportException("Cannot register service with callback name. Service name :" + description.getSid());
        } else if ((description.getSecurity() == Security.NO_ENCRYPTION.getValue() && (description.getAccessLevel() == AccessLevel.ALL.getValue() || description.getAccessLevel() == AccessLevel.HIDDEN.getValue() || description.getAccessLevel() == AccessLevel.LOCAL.getValue())) || PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
        } else {
            throw new RegistrarTransportException("Security not supported, cannot register service requiring Security");
        }
    }

    /**
     * Device-level explorer events produce no callbacks; only service-level events below do.
     */
    public void deviceLost(Explorer explorer, Device lDevice) {
    }

    public boolean deviceFound(Explorer explorer, Device lDevice) {
        return false;
    }

    public void deviceFoundFromConnection(Device device, String token) {
        this.discoveryManager.deviceFoundFromConnection(device, token);
    }

    /**
     * The service is reported only when its access level fits the hinted auth level of the device.
     * Both the RegistrarCb listeners and EndpointDiscoveryService get the same device, description
     * and explorer id.
     */
    public void serviceFound(Explorer explorer, Description description, Device lDevice) {
        if (WhisperLinkUtil.isServiceWithinAccessLevel(description, WhisperLinkUtil.getHintedAuthLevel(lDevice))) {
            invokeServiceAddedCallback(lDevice, description, explorer.getExplorerIdentifier());
            this.endpointDiscoveryService.serviceAdded(lDevice, description, explorer.getExplorerIdentifier());
            return;
        }
        Log.debug(TAG, "Service :" + description + ": from device :" + WhisperLinkUtil.getFormattedDeviceUuid(lDevice) + " to be accessed from this device. Skipping serviceAdded callback");
    }

    /**
     * All three arguments are checked, and each missing one is named in a single error line before
     * the event is dropped.
     */
    public void serviceLost(Explorer explorer, Description description, Device lDevice) {
        if (explorer == null || description == null || lDevice == null) {
            StringBuffer illegalArgs = new StringBuffer();
            if (explorer == null) {
                illegalArgs.append(" Explorer");
            }
            if (description == null) {
                illegalArgs.append(" Description");
            }
            if (lDevice == null) {
                illegalArgs.append(" Device");
            }
            Log.error(TAG, "Illegal arguments to serviceLost:" + illegalArgs.toString());
            return;
        }
        invokeServiceRemovedCallback(lDevice, description, explorer.getExplorerIdentifier());
        this.endpointDiscoveryService.serviceRemoved(lDevice, description, explorer.getExplorerIdentifier());
    }

    boolean isAIVService(@NotNull String serviceId) {
        return serviceId.startsWith(AIV_SERVICE_NAME);
    }

    /**
     * Returns true when the device cannot be fetched (a lookup exception is only logged), has no
     * routes, or has none of its route names in transports. For example, routes {inet, bt} give
     * false and routes {bt} give true.
     */
    boolean isDeviceLostOnAllTransports(String lostDeviceUUID, Set<String> transports) {
        Device currentDevice = null;
        try {
            currentDevice = this.discoveryManager.getDevice(lostDeviceUUID);
        } catch (RegistrarTransportException e) {
            Log.warning(TAG, "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
        }
        if (currentDevice == null || currentDevice.getRoutesSize() == 0) {
            return true;
        }
        for (String routeName : currentDevice.getRoutes().keySet()) {
            if (transports.contains(routeName)) {
                return false;
            }
        }
        return true;
    }

    // AIV services are only reported as removed once the device is gone from every DAC transport.
    private boolean shallInvokeServiceRemovedCallback(DeviceCallback deviceCallback, String lostDeviceUUID, String lostServiceSid) {
        // Non-AIV sids are always reported. AIV sids are reported only once the device is
        // reachable through neither inet nor cloud.
        if (isAIVService(lostServiceSid)) {
            return isDeviceLostOnAllTransports(lostDeviceUUID, DAC_SUPPORTED_TRANSPORTS);
        }
        return true;
    }

    /**
     * Any exception from the verifier is logged and swallowed, so callers never see a failure.
     */
    public void verifyConnectivity(List<Device> getInfoDeviceList) {
        try {
            this.discoveryManager.verifyConnectivity(getInfoDeviceList);
        } catch (Exception ex) {
            Log.error(TAG, "Exception in Connectivity Verifier", ex);
        }
    }

    /**
     * Substring match over every registered sid, not just callback sids. Each match goes through
     * deregisterCallback, which removes the route and store record without announcing anything.
     */
    private void cleanUpCallbacks(String appId) {
        for (String callbackId : this.registeredServices.keySet()) {
            if (callbackId.contains(appId)) {
                Log.debug(TAG, "Cleaning up callback with id :" + callbackId);
                deregisterCallback(callbackId);
            }
        }
    }

    public void deregisterDataExporter(Description desc) {
        RegistrarStore.getRegistrarStore().removeDataExporter(desc);
    }

    public void registerDataExporter(Description desc, List<String> formats) {
        RegistrarStore.getRegistrarStore().associateDataExporter(desc, formats);
    }

    /**
     * The callback's own service description supplies the sid to remove.
     */
    public void deregisterCallback(DeviceCallback cb) {
        deregisterCallback(cb.getCallbackService().getSid());
    }

    /**
     * Unlike deregisterService, this removes the route and the store record without an
     * announcement, a launch-mark reset or a listener notification.
     */
    public void deregisterCallback(String sid) {
        this.registeredServices.remove(sid);
        removeLocalServiceFromStore(sid);
    }

    /**
     * Registers a hidden callback service reachable over a single channel and stores it under the
     * local device without announcing it. The returned DeviceCallback carries that channel id so
     * the remote side knows how to reach it.
     */
    public DeviceCallback registerCallback(String token, String cbChannelId, int accessLevel, short version) {
        List<String> commChannelIds = new ArrayList();
        commChannelIds.add(cbChannelId);
        Description callbackDesc = getCallbackDescription(token, accessLevel, version);
        registerServiceInternal(commChannelIds, callbackDesc, getCallerAppId());
        addLocalServiceToStore(callbackDesc);
        DeviceCallback cb = new DeviceCallback(WhisperLinkUtil.getLocalDevice(true), callbackDesc);
        cb.setCommChannelId(cbChannelId);
        return cb;
    }

    /**
     * The discoverable flag picks start or stop on the listed explorers. An IllegalStateException
     * from either is wrapped into RegistrarTransportException, and a normal return skips the
     * throw.
     */
    public void setDiscoverable(boolean discoverable, int discoveryMode, List<String> explorers) {
        RuntimeException e;
        Log.debug(TAG, "set discoverable=" + discoverable + ", explorers=" + new HashSet(explorers));
        if (discoverable) {
            try {
                this.discoveryManager.startDiscoverable(discoveryMode, explorers);
                return;
            } catch (IllegalStateException e2) {
                e = e2;
            }
        } else {
            try {
                this.discoveryManager.stopDiscoverable(explorers);
                return;
            } catch (IllegalStateException e3) {
                e = e3;
            }
        }
        throw new RegistrarTransportException("Fail to change discoverability of the explorers", e);
    }

    /**
     * Tells every RegistrarCb listener that this explorer has finished its discoverable phase.
     */
    public void discoverableComplete(Explorer explorer) {
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            public void connectSuccess(RegistrarCb.Iface registrarCb) {
                registrarCb.discoveryComplete(explorer.getExplorerIdentifier());
            }

            public void connectFail(int errCode) {
                Log.error(RegistrarService.TAG, "Failed to connect to discoverable complete callback: " + errCode);
            }
        });
    }

    /**
     * Notifies endpoint discovery first, then each RegistrarCb listener, with the identifier of
     * the explorer.
     */
    public void searchComplete(Explorer explorer) {
        this.endpointDiscoveryService.searchComplete(explorer.getExplorerIdentifier());
        invokeCallback(RegistrarCb.class, whisperLinkListenerFactory, new Connection.ConnectCompleteHandler<RegistrarCb.Iface>() {
            public void connectSuccess(RegistrarCb.Iface registrarCb) {
                registrarCb.searchComplete(explorer.getExplorerIdentifier());
            }

            public void connectFail(int errCode) {
                Log.error(RegistrarService.TAG, "Failed to connect to discoverable complete callback: " + errCode);
            }
        });
    }

    /**
     * Starts one end-to-end perf timer per requested explorer, then searches with DAC included.
     */
    public void search(Description targetDescription, List<String> explorers) {
        for (String explorer : explorers) {
            Log.perf(TAG, "End2EndDiscovery_" + explorer, "Perf Logging", Log.LogHandler.PerfIndicator.START);
        }
        searchAll(targetDescription, explorers, true);
    }

    /**
     * A failure during a full search (null explorers) is only logged. When specific explorers were
     * requested, the failure is rethrown to the caller.
     */
    public void searchAll(Description targetDescription, List<String> explorers, boolean includeDac) {
        try {
            this.discoveryManager.startSearch(targetDescription, explorers, includeDac);
        } catch (IllegalStateException e) {
            if (explorers == null) {
                Log.info(TAG, "Full search on SearchAll that ran into a problem on an individual explorer: " + e.getMessage());
            } else {
                throw new RegistrarTransportException("Search for all devices on explorers failed", e);
            }
        }
    }

    /**
     * An IllegalStateException from the discovery manager is wrapped into
     * RegistrarTransportException.
     */
    public void cancelSearch(List<String> explorers) {
        try {
            this.discoveryManager.stopSearch(explorers);
        } catch (IllegalStateException e) {
            throw new RegistrarTransportException("Fail to cancel search on explorers", e);
        }
    }

    /**
     * The first call only records a baseline. Each later call whose local device differs from the
     * previous one increments the version; for example, calls seeing devices A, A, B report 0, 0,
     * 1. The destination lookup throws when target is unknown.
     */
    public ConnectionInfo getConnectionInfo(String target) {
        ConnectionInfo info = new ConnectionInfo();
        Device localDevice = WhisperLinkUtil.getLocalDevice(true);
        if (!(this.lastKnownLocalDevice == null || this.lastKnownLocalDevice.equals(localDevice))) {
            this.sequenceNumber++;
        }
        this.lastKnownLocalDevice = localDevice;
        info.setConnectionInfoVersion(this.sequenceNumber);
        info.setSource(localDevice);
        info.setDestination(getDevice(target));
        info.setSourceServicesHash(this.discoveryStore.getLocalSnapshotHash());
        return info;
    }

    /**
     * Returns at once for unknown sids, for system services and for callbacks. Otherwise it
     * launches the startable service at most once across concurrent callers and waits up to
     * timeoutMs for registerService to record its route, throwing TransportException on timeout.
     */
    public void startAndWait(String sid, long timeoutMs) {
        try {
            LazyStartable lazyService = (LazyStartable) this.startableServices.get(sid);
            boolean isSystemService = this.systemServices.containsKey(sid);
            if (lazyService == null) {
                if (!isSystemService && !WhisperLinkUtil.isCallback(sid)) {
                    Log.error(TAG, "Expected startAndWait to launch a service, service not found for: " + sid);
                }
                return;
            } else if (isSystemService || WhisperLinkUtil.isCallback(sid)) {
                Log.error(TAG, "Bad SID found attempting to start system service: " + sid);
                return;
            }
            // Holding the service's monitor makes the registered check and the wait atomic with
            // respect to registerService's notifyAll; wait releases it while sleeping.
            synchronized (lazyService) {
                if (this.registeredServices.containsKey(sid)) {
                    Log.debug(TAG, sid + " is already running. Not starting it again.");
                    return;
                }
                // Only the first caller to add the sid calls startService; later callers skip
                // straight to waiting for the same launch.
                synchronized (this.launchingServices) {
                    if (this.launchingServices.add(sid)) {
                        lazyService.startService();
                    } else {
                        Log.debug(TAG, sid + " is already being started. Waiting for it to start.");
                    }
                }
                Log.LogHandler.MetricEventHolder holder = Log.createMetricEventHolder();
                try {
                    long start = System.currentTimeMillis();
                    Log.metric(holder, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.Metrics.START_TIMER, 0.0d);
                    long timeLeft = timeoutMs;
                    // Each pass subtracts the real time elapsed, so spurious wakeups only shorten
                    // the remaining wait. For example, a 5000 ms timeout woken after 1200 ms waits
                    // again for 3800 ms. The upper bound stops the loop if a clock jump backwards
                    // makes diff negative and would otherwise grow timeLeft.
                    while (timeLeft > 0 && timeLeft <= timeoutMs && !this.registeredServices.containsKey(sid)) {
                        Log.debug(TAG, "Waiting on service " + sid + " to launch");
                        lazyService.wait(timeLeft);
                        long now = System.currentTimeMillis();
                        long diff = now - start;
                        timeLeft -= diff;
                        Log.debug(TAG, "diff=" + diff + ", remaining timeout=" + timeLeft);
                        start = now;
                    }
                    if (this.registeredServices.containsKey(sid)) {
                        Log.metric(holder, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.Metrics.STOP_TIMER, 0.0d);
                        Log.debug(TAG, sid + " successfully launched, continuing");
                    } else {
                        Log.metric(holder, "SERVICE_LAUNCH_TIME_" + sid, Log.LogHandler.Metrics.REMOVE_TIMER, 0.0d);
                        Log.metric(holder, "SERVICE_LAUNCH_TIMED_OUT_" + sid, Log.LogHandler.Metrics.COUNTER, 1.0d);
                        Log.error(TAG, sid + " timed out trying to launch.");
                        throw new TransportException(sid + " timed out trying to launch.");
                    }
                } finally {
                    Log.metric(holder, null, Log.LogHandler.Metrics.RECORD, 0.0d);
                    synchronized (this.launchingServices) {
                        this.launchingServices.remove(sid);
                    }
                }
            }
            Log.debug(TAG, "Service " + sid + " has launched, continuing to process connection");
        } catch (Throwable t) {
            // Passes on any failure, including the checked TransportException, unchanged and
            // undeclared. The throw keyword only satisfies the compiler, since rethrowUnchecked
            // never returns.
            throw rethrowUnchecked(t);
        }
    }

    public void clearDiscoveredCache() {
        this.discoveryManager.clearExternalDevices();
    }

    public void sleep() {
        this.discoveryManager.stop(true);
    }

    public void wakeUp() {
        startDiscovery();
    }

    public List<String> getAvailableExplorers() {
        return this.discoveryManager.getAvailableExplorers();
    }

    /**
     * Looks up a single enabled service by the filter's device and sid, returning a list of zero
     * or one element. A filter without a device is rejected.
     */
    public List<Description> getFilteredServices(DescriptionFilter filter) {
        Device device = filter.getDevice();
        if (device == null) {
            throw new RegistrarTransportException("Device cannot be null");
        }
        String targetDevice = device.getUuid();
        List<Description> response = new ArrayList(1);
        Description service = this.discoveryStore.getEnabledService(targetDevice, filter.getSid());
        if (service != null) {
            response.add(service);
        } else {
            Log.debug(TAG, "service can't be found on device=" + targetDevice + ", sid=" + filter.getSid());
        }
        return response;
    }

    /**
     * Throws instead of returning null when the store has no such device.
     */
    public Device getDevice(String uuid) {
        Device currentDevice = this.discoveryStore.getDevice(uuid, true);
        if (currentDevice != null) {
            return currentDevice;
        }
        throw new RegistrarTransportException("No device found with the input uuid=" + uuid);
    }

    /**
     * A missing or disabled local service yields a placeholder description with sid
     * "SERVICE_UNKNOWN" instead of null or an exception.
     */
    public Description getServiceDescription(String sid) {
        Description description = this.discoveryStore.getEnabledService(WhisperLinkUtil.getLocalDeviceUUID(), sid);
        if (description != null) {
            return description;
        }
        description = new Description();
        description.sid = "SERVICE_UNKNOWN";
        return description;
    }

    public List<DeviceServices> getAllServices() {
        return this.discoveryStore.getAllExposedDeviceServices();
    }

    /**
     * A null filter becomes an id filter with a null sid. Unavailable devices are excluded only
     * when the filter explicitly sets unavailable to true; otherwise the store is asked to include
     * them.
     */
    public List<Device> getKnownDevices(DescriptionFilter filter) {
        if (filter == null) {
            filter = new SimpleFilter.ServiceIdFilter(null);
        }
        return this.discoveryStore.getDevicesWithExposedService(filter.sid, filter.isSetUnavailable() && filter.isUnavailable() ? false : true);
    }

    /**
     * Fetches every service the store holds for the device, then keeps only those exposed to it.
     */
    public List<Description> getServicesByDevice(Device device) {
        return DiscoveryStore.getExposedServices(this.discoveryStore.getServices(device.getUuid()), device);
    }

    /**
     * Replaces appData with the truncated result, modifying the caller's description.
     */
    private void truncateAppData(@NotNull Description description) {
        description.appData = WhisperLinkUtil.truncateAppData(description.appData, TAG);
    }

    /**
     * The startable entry takes precedence over a live route, so a startable service reports its
     * declared package even while its route shows the same or another owner.
     */
    public String getAppId(String sid) {
        LazyStartableServiceDescription startableService = (LazyStartableServiceDescription) this.startableServices.get(sid);
        if (startableService != null) {
            return startableService.getApplicationId();
        }
        ConnectionRoute route = (ConnectionRoute) this.registeredServices.get(sid);
        if (route != null) {
            return route.applicationIdentifier;
        }
        throw new RegistrarTransportException("Unable to get AppId for service: " + sid);
    }

    /**
     * Returns a fresh copy mapping each DIAL startable id to its application id, so callers can
     * iterate it freely.
     */
    @NotNull
    public Map<String, String> getInstalledDialPackages() {
        Map<String, String> packages;
        synchronized (this) {
            packages = new HashMap();
            for (Map.Entry<String, LazyStartable> entry : this.startableDialServices.entrySet()) {
                packages.put(entry.getKey(), ((LazyStartable) entry.getValue()).getApplicationId());
            }
        }
        return packages;
    }

    /**
     * Returns null for an empty or null name, or for an unknown id, despite the NotNull
     * annotation.
     */
    @NotNull
    public LazyStartable getDialStartable(@Nullable String packageName) {
        LazyStartable lazyStartable;
        synchronized (this) {
            lazyStartable = StringUtil.isEmpty(packageName) ? null : (LazyStartable) this.startableDialServices.get(packageName);
        }
        return lazyStartable;
    }

    /**
     * Runs under the same lock as onServerStart/onServerStop, so an announcement never overlaps a
     * start or a stop.
     */
    public void reAnnounceDiscoveryRecords(boolean force) {
        synchronized (this) {
            Log.debug(TAG, "announce discovery records: started=" + this.started + ",force=" + force);
            if (this.started) {
                this.discoveryManager.reAnnounceDiscoveryRecords(force);
            }
        }
    }

    public DiscoveryStore getDiscoveryStore() {
        return this.discoveryStore;
    }

    public DiscoveryManager getDiscoveryManager() {
        return this.discoveryManager;
    }

    public void startDiscovery() {
        Log.debug(TAG, "start discovery");
        this.discoveryManager.start();
    }

    public void stopDiscovery() {
        Log.debug(TAG, "stop discovery");
        this.discoveryManager.stop(false);
    }

    public CachedServiceUpdates getCachedServiceUpdates() {
        return this.announcementCache;
    }

    public EndpointDiscoveryService getEndpointDiscovery() {
        return this.endpointDiscoveryService;
    }

    public List<DeviceServices> getAllTrackedServices() {
        return this.discoveryStore.getAllDeviceServices();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing checks the type and the original
        // throwable propagates as it is.
        throw (T) thrown;
    }

    static {
        // The set must exist before setUpDACSupportedTransports fills it, which is why it is
        // created first.
        DAC_SUPPORTED_TRANSPORTS = new HashSet();
        setUpRegistrarServiceDescription();
        setUpDACSupportedTransports();
    }

    private static void setUpDACSupportedTransports() {
        DAC_SUPPORTED_TRANSPORTS.add("inet");
        DAC_SUPPORTED_TRANSPORTS.add("cloud");
    }

    /**
     * Fetches the registrar's own description once and builds the callback template that
     * getCallbackDescription copies for every new callback.
     */
    private static void setUpRegistrarServiceDescription() {
        WHISPERLINK_REGISTRAR_SERVICE_DESCRIPTION = WhisperLinkUtil.getRegistrarServiceDescription();
        DEVICE_CB_SERVICE_DESCRIPTION = new Description();
        DEVICE_CB_SERVICE_DESCRIPTION.accessLevel = AccessLevel.HIDDEN.getValue();
        DEVICE_CB_SERVICE_DESCRIPTION.version = (short) 1;
    }
}

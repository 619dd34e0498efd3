/*
 * Runs the core of the platform as a process-wide singleton: it builds the system services,
 * collects explorers, and opens service routers that accept external connections on each external
 * communication channel. initialize creates the instance and runs doInitialization, which must
 * finish before start, because start, stop and isServiceInternal use the service server and
 * routers that it builds. The active flag, read and written under the instance lock, drives the
 * lifecycle: start, stop, sleep and wakeUp set or clear it, and the background tasks that serve
 * routers check it before each attempt. Sleep stops only the channels and routers that
 * channelChangesStateOnSleep selects, and wakeUp rebuilds and restarts that same selection.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DeviceManagerService;
import com.amazon.whisperlink.internal.EndpointDiscoveryService;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.ExplorerFactory;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.TThreadPoolServiceRouter;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.platform.PlatformInitializer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.WPPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.RegistrarTransportException;
import unnamed.ServerSocketTransport;
import unnamed.ServerTransport;
import unnamed.TransportException;

public class PlatformCoreManager extends PlatformManager {
    private static final String EXTERNAL_CONN_POOL_EXECUTOR_NAME = "ExternalConnectionPool";
    private static final int MAX_EXTERNAL_CONNECT_THREADS = 100;
    private static final int MAX_SERVER_TRANSPORT_CREATION_RETRIES = 3;
    private static final int MAX_SYSTEM_SERVICE_THREADS = 30;
    private static final int MAX_THREAD_POOL_ROUTER_SERVE_RETRIES = 4;
    private static final String TAG = "PlatformCoreManager";
    /**
     * True between start or wakeUp and stop or sleep; the router-serving tasks read it through
     * isActive, so clearing it ends their retry loops.
     */
    private volatile boolean active;
    /**
     * Set once in doInitialization; services, explorers and plug-in factories are all read from
     * it.
     */
    private PlatformCoreInitializer<?> config;
    /**
     * Explorers keyed by explorer identifier, filled first from the initializer and then from
     * plug-in ExplorerFactory instances.
     */
    private Map<String, Explorer> explorers;
    /**
     * Shared pool that runs the router-serving tasks and is also handed to every
     * TThreadPoolServiceRouter; created in doInitialization with the value 100.
     */
    private TaskExecutor externalConnectionPool;
    /**
     * Snapshot taken in sleep and reused by wakeUp, so both phases pick the same channels through
     * channelChangesStateOnSleep.
     */
    private boolean hasConnectableServiceWhileSleeping;
    /**
     * Extra service servers built by plug-in SystemServiceFactory instances; started before and
     * stopped after the core server is handled.
     */
    private List<DefaultSystemServiceServer> pluginServers = new LinkedList();
    @Concurrency.GuardedBy("this")
    private ArrayList<TThreadPoolServiceRouter> routers;
    /**
     * Core server holding the registrar, endpoint discovery, device manager and
     * initializer-supplied services.
     */
    private DefaultSystemServiceServer server;

    // A channel keeps running during sleep only if some service must stay connectable and the channel supports it.
    private boolean channelChangesStateOnSleep(TExternalCommunicationChannelFactory channelFactory) {
        // Example: with a connectable-while-sleeping service registered and a channel whose
        // isAvailableOnSleep is true, this returns false, so sleep and wake leave that channel and
        // its routers running.
        return (channelFactory == null || !this.hasConnectableServiceWhileSleeping || !channelFactory.isAvailableOnSleep()) ? true : false;
    }

    /**
     * Wraps the raw delegate in a WhisperLink transport; the secure path asks
     * SecureTransportFeature for the wrapper, so that feature must be present whenever isSecure is
     * true.
     */
    private TWhisperLinkServerTransport createServerTransport(ServerTransport delegate, String channelId, boolean isSecure) {
        if (isSecure) {
            return getFeature(SecureTransportFeature.class).getSecureWhisperLinkServerTransport(delegate, null, channelId, false, false);
        }
        return new TWhisperLinkServerTransport(delegate, channelId);
    }

    /**
     * Returns a router bound to the channel id and the shared pool, or null after logging if no
     * delegate transport could be made or an exception was thrown.
     */
    private TThreadPoolServiceRouter createThreadPoolRouterByTransport(TExternalCommunicationChannelFactory channel, boolean isSecure) {
        String channelId = channel.getCommunicationChannelId();
        TThreadPoolServiceRouter threadPoolServiceRouter = null;
        try {
            ServerTransport delegateTransport = getDelegateServerTransportWithRetries(channel, isSecure);
            RegistrarService registrar = getRegistrar();
            if (delegateTransport == null) {
                Log.error(TAG, "Failed to create ServerTransport");
            } else {
                threadPoolServiceRouter = new TThreadPoolServiceRouter(createServerTransport(delegateTransport, channelId, isSecure), registrar, isSecure, this.externalConnectionPool, channelId);
                Log.info(TAG, "Loaded Service router for external transport=" + channelId + ", secure=" + isSecure);
                return threadPoolServiceRouter;
            }
        } catch (Exception e) {
            // Only a router that was already built needs stopping here; if the failure came
            // earlier the variable is still null.
            if (threadPoolServiceRouter != null) {
                threadPoolServiceRouter.stop();
            }
        }
        Log.error(TAG, "Failed to start service router for " + channelId + ", secure=" + isSecure);
        return null;
    }

    /**
     * Makes at most three attempts; both a thrown exception and a null result count as a failed
     * attempt, and null is returned when all three fail.
     */
    private ServerTransport getDelegateServerTransportWithRetries(TExternalCommunicationChannelFactory channel, boolean isSecure) {
        ServerTransport delegateServerTransport = null;
        int retries = 0;
        // Example: first attempt throws (retries becomes 1), second returns a transport, so the
        // loop exits with it after two attempts.
        while (delegateServerTransport == null && retries < 3) {
            try {
                if (isSecure) {
                    delegateServerTransport = channel.getSecureServerTransport();
                    Log.debug(TAG, "Created secure transport:" + delegateServerTransport);
                    if (delegateServerTransport instanceof ServerSocketTransport) {
                        Log.debug(TAG, "  A ServerSocket with non-null content?" + (((ServerSocketTransport) delegateServerTransport).getContent() != null));
                    }
                } else {
                    delegateServerTransport = channel.getServerTransport();
                }
            } catch (Exception e) {
                Log.warning(TAG, "Exception when creating server transport for channel :" + channel.getCommunicationChannelId() + ": is secure? :" + isSecure + ", retries=" + retries, e);
            }
            retries++;
        }
        return delegateServerTransport;
    }

    /**
     * Same lookup as getPlatformManager; the cast throws ClassCastException if the stored
     * singleton is some other PlatformManager subclass.
     */
    public static PlatformCoreManager getPlatform() {
        PlatformCoreManager platformCoreManager;
        synchronized (PlatformCoreManager.class) {
            platformCoreManager = getPlatformManager();
        }
        return platformCoreManager;
    }

    public static PlatformCoreManager getPlatformManager() {
        PlatformCoreManager platformCoreManager;
        synchronized (PlatformCoreManager.class) {
            platformCoreManager = (PlatformCoreManager) PlatformManager.mPlatformManager;
        }
        return platformCoreManager;
    }

    /**
     * Scans local services for the CONNECTABLE_WHILE_SLEEPING flag; when the registrar cannot be
     * reached it answers false, which makes every channel stop during sleep.
     */
    private boolean hasConnectableServiceWhileSleeping() {
        try {
            for (Description description : getRegistrar().getLocalRegisteredServices()) {
                if (ThriftEnumBitFieldUtil.contains(description.getFlags(), Flags.CONNECTABLE_WHILE_SLEEPING)) {
                    return true;
                }
            }
            return false;
        } catch (RegistrarTransportException e) {
            Log.warning(TAG, "Cannot get local services. Returning no connectable (while sleeping) service.", e);
            return false;
        }
    }

    /**
     * The instance is stored in the shared field before doInitialization runs, so lookups made
     * during initialization already find it; a second call throws InvalidParameterException.
     */
    public static PlatformCoreManager initialize(PlatformCoreInitializer<?> config) {
        PlatformCoreManager platformManager;
        synchronized (PlatformCoreManager.class) {
            if (PlatformManager.mPlatformManager != null) {
                throw new InvalidParameterException("Platform already initialized!!");
            }
            platformManager = new PlatformCoreManager();
            PlatformManager.mPlatformManager = platformManager;
            platformManager.doInitialization(config);
        }
        return platformManager;
    }

    /**
     * Locks the instance so the background serving tasks read the flag in step with start, stop,
     * sleep and wakeUp, which change it under the same lock.
     */
    private boolean isActive() {
        boolean active;
        synchronized (this) {
            active = this.active;
        }
        return active;
    }

    /**
     * Factory explorers are put after the initializer's explorers, so one with an identifier
     * already present replaces the earlier entry; null factory lists or arrays are skipped.
     */
    private void loadFactoryExplorers() {
        List<ExplorerFactory> explorerFactories = this.config.getPlugInStore().getFactories(ExplorerFactory.class);
        if (explorerFactories != null) {
            for (ExplorerFactory factory : explorerFactories) {
                Explorer[] factoryExplorers = factory.createExplorers();
                if (factoryExplorers != null) {
                    for (Explorer explorer : factoryExplorers) {
                        this.explorers.put(explorer.getExplorerIdentifier(), explorer);
                    }
                }
            }
        }
    }

    /**
     * One try block covers the whole loop, so an exception from one factory skips the factories
     * after it while servers already added are kept.
     */
    private void loadPluginServices(RegistrarService registrar) {
        Log.info(TAG, "Loading factory system services:");
        List<SystemServiceFactory> systemServiceFactories = this.config.getPlugInStore().getFactories(SystemServiceFactory.class);
        if (systemServiceFactories != null) {
            try {
                for (SystemServiceFactory systemServiceFactory : systemServiceFactories) {
                    DefaultSystemServiceServer server = systemServiceFactory.createServices(registrar);
                    if (server != null) {
                        this.pluginServers.add(server);
                    }
                }
            } catch (Exception e) {
                Log.warning(TAG, "Failed to load factory services", e);
            }
        }
    }

    /**
     * Capacity is twice the channel count because each channel can get a secure and a plain
     * router.
     */
    private void loadRouters() {
        Log.info(TAG, "loading routers");
        this.routers = new ArrayList(this.mExternalChannels.size() * 2);
        boolean isSecureTransportSupported = isFeatureSupported(SecureTransportFeature.class);
        TThreadPoolServiceRouter lastSecureRouter = null;
        for (TExternalCommunicationChannelFactory channel : this.mExternalChannels.values()) {
            TThreadPoolServiceRouter router;
            // The secure router is attempted first and only when SecureTransportFeature is
            // supported; lastSecureRouter then holds this channel's secure result, null on
            // failure.
            if (isSecureTransportSupported) {
                router = createThreadPoolRouterByTransport(channel, true);
                if (router != null) {
                    this.routers.add(router);
                    lastSecureRouter = router;
                } else {
                    lastSecureRouter = router;
                }
            }
            // A plain router is attempted for every channel regardless of whether the secure one
            // succeeded.
            router = createThreadPoolRouterByTransport(channel, false);
            if (router != null) {
                this.routers.add(router);
            }
            // A channel without any router is of no use, so stop it.
            if (lastSecureRouter == null && router == null && channel != null) {
                channel.stop();
            }
        }
    }

    /**
     * Built-in services are keyed by service id; the initializer's services are added afterwards
     * with putAll, so one with the same id replaces a built-in entry.
     */
    private void loadServices() {
        Log.info(TAG, "Loading system services:");
        Map services = new HashMap();
        RegistrarService registrar = new RegistrarService();
        services.put(registrar.getDescription().getSid(), registrar);
        Log.info(TAG, "Registrar loaded.");
        EndpointDiscoveryService endpointDiscoveryService = registrar.getEndpointDiscovery();
        services.put(endpointDiscoveryService.getDescription().getSid(), endpointDiscoveryService);
        Log.info(TAG, "ServiceDiscovery loaded.");
        DefaultSystemService deviceManager = new DeviceManagerService(registrar.getDiscoveryManager());
        services.put(deviceManager.getDescription().sid, deviceManager);
        Log.info(TAG, "DeviceManagerService loaded");
        services.putAll(this.config.createServices());
        // The core server takes the literal 30, the same value as MAX_SYSTEM_SERVICE_THREADS;
        // plug-in services are loaded only after it exists and share its registrar.
        this.server = new DefaultSystemServiceServer(services, 30, registrar);
        loadPluginServices(registrar);
    }

    /**
     * Gives the router a fresh transport from its own channel, restarts that channel and
     * re-announces discovery records; returns false, without throwing, when the router lacks a
     * WhisperLink transport, its channel is gone, no delegate could be made, or a
     * RegistrarTransportException occurs.
     */
    private boolean reinitializeRouter(TThreadPoolServiceRouter router) {
        try {
            if (router.hasTWhisperLinkTransport()) {
                String channelId = router.getChannel();
                TExternalCommunicationChannelFactory channel = this.mExternalChannels.get(channelId);
                if (channel != null) {
                    boolean secure = router.isSecure();
                    ServerTransport delegate = getDelegateServerTransportWithRetries(channel, secure);
                    if (delegate != null) {
                        router.setServerTransport(createServerTransport(delegate, channelId, secure));
                        channel.start();
                        getRegistrar().reAnnounceDiscoveryRecords(false);
                        return true;
                    }
                    Log.error(TAG, "Fail to get a delegate server transport after retries. ");
                    return false;
                }
                Log.error(TAG, "Invalid external communication channel factory");
                return false;
            }
            Log.error(TAG, "The server transport is not a valid TWhisperLinkServerTransport");
            return false;
        } catch (RegistrarTransportException expt) {
            Log.error(TAG, "Could not re-create server transport:" + expt.getMessage());
            return false;
        }
    }

    /**
     * Called from wakeUp before channels are restarted; routers with no channel id or on channels
     * that stayed up during sleep keep their current transport.
     */
    private void reinitializeRouters() {
        for (TThreadPoolServiceRouter router : this.routers) {
            ServerTransport delegate;
            String channelId = router.getChannel();
            boolean secure = router.isSecure();
            if (channelId != null) {
                TExternalCommunicationChannelFactory channel = this.mExternalChannels.get(channelId);
                if (channelChangesStateOnSleep(channel)) {
                    Log.debug(TAG, "reinitializeRouters Reinitializing router for channel :" + channelId + ": Secure? :" + secure);
                    // The old router is stopped before a new transport is attached so that the two
                    // are never bound at once.
                    router.stop();
                    delegate = getDelegateServerTransportWithRetries(channel, secure);
                    if (delegate != null) {
                        try {
                            router.setServerTransport(createServerTransport(delegate, channelId, secure));
                        } catch (RegistrarTransportException expt) {
                            Log.error(TAG, "Could not re-create server transport:" + expt.getMessage());
                        }
                    } else {
                        Log.error(TAG, "Can't get delegate server transport after all retries. The code should never reach here.");
                    }
                } else {
                    Log.debug(TAG, "reinitializeRouters - Skipping: " + channelId + ":" + channel);
                }
            }
        }
    }

    /**
     * Stops only the channels the predicate selects; wakeExternalChannels restarts the same set
     * using the flag captured in sleep.
     */
    private void sleepExternalChannels() {
        for (TExternalCommunicationChannelFactory factory : this.mExternalChannels.values()) {
            if (channelChangesStateOnSleep(factory)) {
                Log.debug(TAG, "sleepExternalChannels - stopping: " + factory.getCommunicationChannelId());
                factory.stop();
            }
        }
    }

    /**
     * Looks up each router's channel through the inherited getExternalChannel, so a router whose
     * channel is no longer registered gets null and is always stopped.
     */
    private void sleepRouters() {
        for (TThreadPoolServiceRouter router : this.routers) {
            if (channelChangesStateOnSleep(getExternalChannel(router.getChannel()))) {
                Log.debug(TAG, "sleepRouters - stopping: " + router.getChannel() + ": isSecure :" + router.isSecure());
                router.stop();
            }
        }
    }

    /**
     * Serves the router on the shared pool. Attempt 0 starts it as is; later attempts first
     * rebuild its transport, and a failed rebuild still uses up an attempt. Example: serve throws
     * at attempt 0 and the router is not stopped, so it is stopped and attempt 1 rebuilds and
     * serves again; after four attempts the task ends quietly.
     */
    private void startRouter(final TThreadPoolServiceRouter router) {
        this.externalConnectionPool.execute("startRouter", new Runnable() {
            public void run() {
                int retry = 0;
                while (retry < 4) {
                    // Checked before every attempt so that stop or sleep, which clear the flag,
                    // end the retries.
                    if (PlatformCoreManager.this.isActive()) {
                        if (retry != 0 && !PlatformCoreManager.this.reinitializeRouter(router)) {
                            Log.info(PlatformCoreManager.TAG, "Fail to recreate thread pool router, try again");
                            retry++;
                        } else {
                            try {
                                router.start();
                                router.serve();
                            } catch (TransportException e) {
                                Log.warning(PlatformCoreManager.TAG, "Thread pool serve failed, retry=" + retry + ", channel=" + router.getChannel() + ", isSecure=" + router.isSecure(), e);
                            }
                            // A router stopped from outside (stop, sleep, removal) counts as a
                            // normal end; otherwise serve ended on its own and is retried.
                            if (!router.isStopped()) {
                                router.stop();
                                retry++;
                            } else {
                                Log.info(PlatformCoreManager.TAG, "Thread pool is stopped normally, don't need to retry anymore");
                                return;
                            }
                        }
                    } else {
                        Log.info(PlatformCoreManager.TAG, "Platform is not started, no need to serve thread pool router anymore");
                        return;
                    }
                }
            }
        });
    }

    /**
     * Each router gets its own pool task, so one router failing does not delay the others.
     */
    private void startRouters() {
        for (TThreadPoolServiceRouter router : this.routers) {
            startRouter(router);
        }
    }

    private void stopRouters() {
        for (TThreadPoolServiceRouter router : this.routers) {
            router.stop();
        }
    }

    private void wakeExternalChannels() {
        for (TExternalCommunicationChannelFactory factory : this.mExternalChannels.values()) {
            if (channelChangesStateOnSleep(factory)) {
                Log.debug(TAG, "wakeExternalChannels - starting: " + factory.getCommunicationChannelId());
                factory.start();
            }
        }
    }

    /**
     * Submits serving tasks only for routers whose transports reinitializeRouters rebuilt earlier
     * in wakeUp.
     */
    private void wakeRouters() {
        for (TThreadPoolServiceRouter router : this.routers) {
            if (channelChangesStateOnSleep(getExternalChannel(router.getChannel()))) {
                Log.debug(TAG, "wakeRouters - starting: " + router.getChannel() + ": isSecure :" + router.isSecure());
                startRouter(router);
            }
        }
    }

    /**
     * Order matters: config is stored first because loadServices and the explorer loaders read it,
     * and the pool is created before loadRouters passes it to every router. loadRouters runs last,
     * after super.doInitialization, reading the inherited external channel map.
     */
    public <T extends WPPlatform<?>> void doInitialization(PlatformInitializer<T> config) {
        synchronized (this) {
            this.config = (PlatformCoreInitializer) config;
            this.externalConnectionPool = new TaskExecutor(EXTERNAL_CONN_POOL_EXECUTOR_NAME);
            this.externalConnectionPool.initialize(100, null, true);
            super.doInitialization(config);
            loadServices();
            this.explorers = this.config.createExplorers();
            loadFactoryExplorers();
            loadRouters();
        }
    }

    public String getDefaultInternalChannel() {
        return this.config.getDefaultInternalChannel();
    }

    public Explorer getExplorer(String identifier) {
        return this.explorers.get(identifier);
    }

    public Collection<Explorer> getExplorers() {
        return this.explorers.values();
    }

    /**
     * Collects explorers whose associated transport identifiers include the given one, in the
     * map's iteration order; an empty list means none match.
     */
    public List<Explorer> getExplorersHavingTransport(String transportIdentifier) {
        List<Explorer> explorerList = new ArrayList();
        for (String explorerId : this.explorers.keySet()) {
            Set<String> transportIds = new HashSet();
            transportIds.addAll(Arrays.asList(this.explorers.get(explorerId).getAssociatedTransportIdentifiers()));
            if (transportIds.contains(transportIdentifier)) {
                explorerList.add(this.explorers.get(explorerId));
            }
        }
        return explorerList;
    }

    /**
     * Services hosted in this process are sent over the channel with id "cache" instead of the
     * default. Example: a description whose sid the core server exists() for uses "cache"; a null
     * description keeps defaultChannelId.
     */
    public TInternalCommunicationChannelFactory getInternalChannel(Description description, String defaultChannelId) {
        String channelId = defaultChannelId;
        if (!(description == null || !isServiceInternal(description.sid))) {
            channelId = "cache";
        }
        return super.getInternalChannel(description, channelId);
    }

    /**
     * Returns null before loadServices has built the core server; afterwards it looks the
     * registrar up by its well-known service id.
     */
    public RegistrarService getRegistrar() {
        synchronized (this) {
            if (this.server != null) {
                return (RegistrarService) this.server.getService(WhisperLinkUtil.getRegistrarServiceDescription().sid);
            }
            return null;
        }
    }

    /**
     * Checks the core server, then each plug-in server; requires doInitialization to have run,
     * since server is dereferenced directly.
     */
    public boolean isServiceInternal(String sid) {
        if (this.server.exists(sid)) {
            return true;
        }
        for (DefaultSystemServiceServer pluginServer : this.pluginServers) {
            if (pluginServer.exists(sid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connect events reach the registrar only while active, whereas disconnect events below are
     * forwarded even while sleeping.
     */
    public void onNetworkConnected(String networkId) {
        synchronized (this) {
            super.onNetworkConnected(networkId);
            if (this.active) {
                RegistrarService registrar = getRegistrar();
                if (registrar != null) {
                    registrar.onNetworkConnected(networkId);
                } else {
                    Log.warning(TAG, "Explorer onNetworkConnected change ignored since registrar is null");
                }
            } else {
                Log.debug(TAG, "Explorer onNetworkConnected change ignored while sleeping");
            }
        }
    }

    public void onNetworkDisconnected(String networkId) {
        synchronized (this) {
            super.onNetworkDisconnected(networkId);
            RegistrarService registrar = getRegistrar();
            if (registrar != null) {
                registrar.onNetworkDisconnected(networkId);
            } else {
                Log.warning(TAG, "Explorer onNetworkDisconnected change ignored since registrar is null");
            }
        }
    }

    /**
     * Holds the instance lock for the whole loop so routers are not added, removed or slept
     * meanwhile; each secure router is stopped, given a new transport, and handed to a fresh
     * serving task.
     */
    public void reStartSecureRouters() {
        synchronized (this) {
            Iterator<TThreadPoolServiceRouter> it = this.routers.iterator();
            while (it.hasNext()) {
                TThreadPoolServiceRouter router = it.next();
                if (router.isSecure()) {
                    router.stop();
                    reinitializeRouter(router);
                    startRouter(router);
                }
            }
        }
    }

    /**
     * An unknown id makes remove return null, so the call throws NullPointerException; the
     * explorer is stopped after it is removed.
     */
    public void removeExplorer(String id) {
        this.explorers.remove(id).stop(false);
    }

    /**
     * After the inherited removal, every router on the channel is stopped and dropped through the
     * iterator, which avoids ConcurrentModificationException.
     */
    public void removeExternalChannel(String channelId) {
        synchronized (this) {
            if (StringUtil.isEmpty(channelId)) {
                Log.warning(TAG, "Cannot remove empty Channel");
                return;
            }
            super.removeExternalChannel(channelId);
            Iterator<TThreadPoolServiceRouter> iterator = this.routers.iterator();
            while (iterator.hasNext()) {
                TThreadPoolServiceRouter threadPoolRouter = iterator.next();
                if (channelId.equals(threadPoolRouter.getChannel())) {
                    Log.debug(TAG, "removeExternalChannel: Stopping router with secure :" + threadPoolRouter.isSecure() + " since the channel :" + channelId + " is stopped");
                    threadPoolRouter.stop();
                    iterator.remove();
                }
            }
            Iterator<Map.Entry<String, Explorer>> explorerIterator = this.explorers.entrySet().iterator();
            while (explorerIterator.hasNext()) {
                Map.Entry<String, Explorer> explorerEntry = explorerIterator.next();
                String[] associatedTransports = explorerEntry.getValue().getAssociatedTransportIdentifiers();
                // Only explorers tied to this channel alone are stopped; an explorer with several
                // transports keeps running.
                if (associatedTransports.length == 1 && channelId.equals(associatedTransports[0])) {
                    Log.debug(TAG, "Stopping explorer with id :" + explorerEntry.getKey() + " since the channel :" + channelId + " is stopped");
                    explorerEntry.getValue().stop(false);
                    explorerIterator.remove();
                }
            }
        }
    }

    /**
     * Runs only when active and canPlatformSleep allows it. The flag is cleared first so serving
     * tasks stop retrying, and the connectable-service snapshot is taken before channels and
     * routers are stopped because those steps depend on it.
     */
    public void sleep() {
        synchronized (this) {
            if (!this.active) {
                Log.info(TAG, "Platform not active. Ignoring request to sleep");
            } else if (canPlatformSleep()) {
                this.active = false;
                super.sleep();
                this.hasConnectableServiceWhileSleeping = hasConnectableServiceWhileSleeping();
                Log.debug(TAG, "Stopping discovery");
                RegistrarService registrar = getRegistrar();
                if (registrar != null) {
                    registrar.sleep();
                }
                sleepExternalChannels();
                sleepRouters();
                Log.metric(null, null, Log.LogHandler.Metrics.RECORD, 0.0);
            } else {
                Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            }
        }
    }

    /**
     * The flag is set before routers start because each serving task quits at once when isActive
     * is false; plug-in servers start before the core server.
     */
    public void start() {
        synchronized (this) {
            if (this.active) {
                Log.info(TAG, "Start request ignored; already started.");
                return;
            }
            this.active = true;
            super.start();
            Log.info(TAG, "Starting system servers...");
            if (this.pluginServers != null) {
                for (DefaultSystemServiceServer server : this.pluginServers) {
                    server.start();
                }
            }
            this.server.start();
            Log.debug(TAG, "Start listening on external connections");
            startRouters();
            Log.info(TAG, "Started.");
        }
    }

    /**
     * Routers stop first so no new external connections arrive while discovery, the inherited
     * state and the service servers are shut down; it does not check whether the platform was
     * started.
     */
    public void stop() {
        synchronized (this) {
            this.active = false;
            Log.debug(TAG, "Stopping routers.");
            stopRouters();
            Log.debug(TAG, "Stopping discovery.");
            RegistrarService registrar = getRegistrar();
            if (registrar != null) {
                registrar.stopDiscovery();
            }
            super.stop();
            Log.debug(TAG, "Stopping system servers.");
            if (this.pluginServers != null) {
                for (DefaultSystemServiceServer server : this.pluginServers) {
                    server.stop();
                }
            }
            this.server.stop();
            Log.debug(TAG, "Stopped.");
        }
    }

    /**
     * Not synchronized; config is read once into a local, and the privacy change is applied later
     * on the WhisperLink thread, so it may not yet hold when this returns.
     */
    public void updateGlobalActivityAccessLevel(final boolean isInPrivateMode) {
        Log.info(TAG, "updateGlobalActivityAccessLevel() level=" + isInPrivateMode);
        PlatformCoreInitializer<?> initializer = this.config;
        if (initializer != null) {
            final ActivityPrivacyManager privacyMgr = initializer.getActivityPrivacyManager();
            if (privacyMgr != null) {
                ThreadUtils.postToWPThread("PlatformCoreManager-ActivityAccess", new Runnable() {
                    public void run() {
                        privacyMgr.setIsInPrivateMode(isInPrivateMode);
                    }
                });
            } else {
                Log.info(TAG, "Caller tried to update activity access level but ActivityPrivacyManager is not supported in this implementation.");
            }
        } else {
            Log.info(TAG, "updateGlobalActivityAccessLevel -- can't update because Initializer hasn't been set!");
        }
    }

    /**
     * Mirrors sleep. Routers get fresh transports before their channels restart, discovery resumes
     * next, and only then are serving tasks submitted, with perf markers bracketing the whole
     * sequence.
     */
    public void wakeUp() {
        synchronized (this) {
            if (this.active) {
                Log.info(TAG, "Platform active. Ignoring request to wake up");
            } else if (canPlatformSleep()) {
                this.active = true;
                Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.START);
                super.wakeUp();
                reinitializeRouters();
                wakeExternalChannels();
                Log.debug(TAG, "Starting discovery");
                RegistrarService registrar = getRegistrar();
                if (registrar != null) {
                    registrar.wakeUp();
                }
                wakeRouters();
                Log.perf(TAG, "PlatformManager_Wakeup", "Perf Logging", Log.LogHandler.PerfIndicator.END);
            } else {
                Log.info(TAG, "Platform can't go to sleep nor wake up, skip");
            }
        }
    }

    public void whisperlinkConsumerInit() {
    }
}

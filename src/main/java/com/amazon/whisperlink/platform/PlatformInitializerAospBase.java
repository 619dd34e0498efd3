/*
 * Supplies the AOSP platform setup. init stores the platform context, takes the Android context
 * from it, builds a local-only settings monitor and activates plug-ins, and every later factory
 * method reads those fields, so init must run first; the subclass constructor ensures that.
 * PlatformManager.doInitialization then calls loadLocalSettings, createFeatures, createPlatform,
 * canSleep and the two channel builders in that order, passing the freshly built platform to both
 * builders. Each channel map starts with built-in factories and is then extended with plug-in
 * channels, while the explorer map holds a single JmdnsExplorer keyed by its identifier.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.android.explorers.JmdnsExplorer;
import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreInitializer;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.port.android.transport.TExternalSocketFactory;
import com.amazon.whisperlink.port.platform.PlatformInitializerAndroidBase;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TWpObjectCacheChannelFactory;
import com.amazon.whisperlink.transport.memory.TWpMemoryChannelFactory;
import com.amazon.whisperlink.transport.udp.TUDPTransportFactory;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A base {@link PlatformInitializer} meant for usage in an AOSP system.
 */
public abstract class PlatformInitializerAospBase extends PlatformInitializerAndroidBase implements PlatformCoreInitializer<GenericAndroidPlatform> {
    private static final String TAG = "PlatformOptionsImpl";
    /**
     * Null until init runs; after that it is handed to the plug-ins, the explorer, the socket
     * factory, services and local settings.
     */
    protected Context androidContext;
    /**
     * Built once in init, so getRemoteSettingsMonitor returns null on an instance whose init has
     * not run.
     */
    private RemoteSettingsMonitor remoteSettingsMonitor;
    /**
     * Kept so that every platform built by createPlatform is initialized with the same context.
     */
    private AndroidPlatformContext wpContext;

    /**
     * Keys the service by the sid from its description, so a later service with the same sid
     * replaces the earlier map entry, and then initializes it with the Android context.
     */
    private void addAndInitializeService(Map<String, DefaultSystemService> services, DefaultSystemService service) {
        services.put(service.getDescription().getSid(), service);
        service.initialize(androidContext);
    }

    /**
     * Keys the explorer by its identifier, so an explorer with the same identifier replaces the
     * earlier entry.
     */
    protected void addAndInitializeExplorer(Map<String, Explorer> explorers, Explorer explorer) {
        explorers.put(explorer.getExplorerIdentifier(), explorer);
    }

    @Override
    public boolean canSleep() {
        // PlatformManager copies this into mCanSleep, which decides whether sleep and wake-up
        // events are sent.
        return true;
    }

    @Override
    public Map<String, Explorer> createExplorers() {
        Map<String, Explorer> explorers = new HashMap<>();
        // Built on each call, so every call returns a new map holding a new explorer.
        JmdnsExplorer explorer = new JmdnsExplorer(androidContext, false);
        addAndInitializeExplorer(explorers, explorer);
        return explorers;
    }

    @Override
    public Map<String, TExternalCommunicationChannelFactory> createExternalChannels(GenericAndroidPlatform wpPlatform) {
        Map<String, TExternalCommunicationChannelFactory> externalChannels = new ConcurrentHashMap<>();
        // The socket factory takes the platform's connection settings, which is why
        // doInitialization builds the platform before it builds the channels.
        addExternalChannel(externalChannels, new TExternalSocketFactory(androidContext, wpPlatform.getInetConnectionSettings()));
        addExternalChannel(externalChannels, new TUDPTransportFactory());
        // Plug-in channels go into the same map after the built-in socket and UDP factories.
        createExternalPluginChannels(externalChannels);
        return externalChannels;
    }

    @Override
    public void createFeatures() {
        loadPluginFeatures();
    }

    @Override
    public Map<String, TInternalCommunicationChannelFactory> createInternalChannels(GenericAndroidPlatform wpPlatform) {
        Map<String, TInternalCommunicationChannelFactory> internalChannels = new ConcurrentHashMap<>();
        // The object-cache factory is added before the memory factory, and plug-in internal
        // channels are added after both.
        addInternalChannel(internalChannels, new TWpObjectCacheChannelFactory());
        Log.info(TAG, "Added memory channel as internal channel");
        addInternalChannel(internalChannels, new TWpMemoryChannelFactory());
        createInternalPluginChannels(internalChannels);
        return internalChannels;
    }

    @Override
    public GenericAndroidPlatform createPlatform() {
        GenericAndroidPlatform platform = new GenericAndroidPlatform();
        // Uses the context stored by init; each call builds and initializes a new platform.
        platform.initialize(wpContext);
        return platform;
    }

    @Override
    public String getDefaultInternalChannel() {
        return "memory";
    }

    @Override
    public PlatformManager getNonInitializedPlatformManager() {
        // PlatformManager.initialize calls this once and then runs doInitialization on the
        // returned manager itself.
        return new PlatformCoreManager();
    }

    @Override
    public RemoteSettingsMonitor getRemoteSettingsMonitor() {
        return remoteSettingsMonitor;
    }

    protected void init(AndroidPlatformContext wpContext) {
        this.wpContext = wpContext;
        androidContext = wpContext.androidContext;
        remoteSettingsMonitor = new RemoteSettingsMonitorImpl();
        // Plug-ins are activated at construction, before PlatformManager calls loadLocalSettings
        // and createFeatures.
        activatePlugIns(androidContext);
    }

    @Override
    public void loadLocalSettings() {
        // Reads the Android context, so it depends on init having run.
        bootstrapLocalSettings(androidContext);
    }
}

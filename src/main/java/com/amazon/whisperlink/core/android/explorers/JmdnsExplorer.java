/*
 * Adapts a ThreadSafeJmdnsManager to the Explorer interface, forwarding discovery, announce and
 * search calls to one lazily created manager. Starting needs a DescriptionProvider and Registrar
 * from start, and network reconnects and remote-setting changes restart the manager only once both
 * are set. A remote setting, read on a worker thread at construction and watched afterwards, turns
 * the explorer on or off; while it is off, doStart does nothing. After stop is called, a setting
 * change updates the enabled flag but does not start or stop the manager until start runs again.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.content.Context;

import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * <p>
 * JmdnsExplorer is an Explorer implementation that provides the service discovery capability using {@link
 * com.amazon.whisperlink.jmdns.JmDNS} library.
 * </p>
 */
public class JmdnsExplorer implements Explorer {

    private static final String TAG = "JmdnsExplorer";
    private static final String EXPLORER_ID = "mdns";
    private volatile DescriptionProvider descriptionProvider;
    /**
     * Starts true so the explorer runs before the remote setting is read; the settings listener
     * overwrites it.
     */
    private volatile boolean enabled = true;
    private volatile Registrar.Iface registrar;
    private final Context context;
    private ThreadSafeJmdnsManager jmdnsMgr;
    private final boolean initialSearchAccountOnly;
    private volatile boolean isStopApiCalled;
    private static final String WLINK_MDNS_ENABLED = "wlink.mdns.explorer.enabled";
    private static final String WLINK_MDNS_ENABLED_DEFAULT = Boolean.TRUE.toString();
    /**
     * Acts only when the parsed value differs from the current flag; any value other than "true"
     * (ignoring case) parses as false and disables the explorer.
     */
    private RemoteSettingsMonitor.Listener settingsListener = new RemoteSettingsMonitor.Listener() {
        @Override
        public void onValueRetrieved(RemoteSettingsMonitor.Namespace namespace,
                                     String key, String value) {
            boolean isEnabled = Boolean.parseBoolean(value);
            Log.debug(TAG, "Remote Settings - MDNS Enabled? " + isEnabled);
            if (isEnabled != enabled) {
                enabled = isEnabled;
                // State has been changed. Handle it.
                // Note - if stop API is already called, we don't need to do anything further.
                if (!isStopApiCalled) {
                    handleEnabledChanged();
                }
            }
        }
    };

    /**
     * The remote setting is fetched asynchronously, so enabled may still hold its default when the
     * first start call arrives.
     */
    public JmdnsExplorer(Context context, boolean initialSearchAccountOnly) {
        this.context = context;
        this.initialSearchAccountOnly = initialSearchAccountOnly;
        registerRemoteSettingsListener();
    }

    @Override
    public void addDiscoveryRecord(Description description) {
        getJmdnsManager().addDiscoveryRecord(description);
    }

    @Override
    public void announceDiscoveryRecords(ServiceUpdate update) {
        // Ignores the update and re-adds only the device manager service description.
        getJmdnsManager().addDiscoveryRecord(WhisperLinkUtil.getDeviceManagerServiceDescription());
    }

    @Override
    public void clearDiscoveredCache() {
        synchronized (this) {
            getJmdnsManager().clearDiscoveredCache();
        }
    }

    @Override
    public String[] getAssociatedTransportIdentifiers() {
        return new String[] {"inet"};
    }

    @Override
    public String getExplorerIdentifier() {
        return EXPLORER_ID;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isExplorerPrivate() {
        return false;
    }

    @Override
    public void makeDiscoverable() {
    }

    @Override
    public void onNetworkConnected(String networkId) {
        synchronized (this) {
            // Restarts only if start has already supplied both the provider and the registrar.
            if (descriptionProvider != null && registrar != null) {
                doStart();
            }
        }
    }

    @Override
    public void onNetworkDisconnected(String networkId) {
        synchronized (this) {
            // stop also sets isStopApiCalled, so a later remote-setting change will not restart
            // the manager until start is called.
            if(isEnabled()) {
                stop(false);
            }
        }
    }

    @Override
    public void reAnnounceDiscoveryRecords(
            ServiceUpdate update, boolean isReannounceInterval) {
        // Resets the search against the local device before re-adding the device manager record.
        getJmdnsManager().resetSearch(WhisperLinkUtil.getLocalDevice(true));
        getJmdnsManager().addDiscoveryRecord(WhisperLinkUtil.getDeviceManagerServiceDescription());
    }

    @Override
    public void removeDiscoveryRecord(Description description) {
        getJmdnsManager().removeDiscoveryRecord(description);
    }

    @Override
    public void search(boolean deleteCacheFirst) {
        getJmdnsManager().search(deleteCacheFirst);
    }

    @Override
    public void start(DescriptionProvider descProvider, Registrar.Iface regis,
            ServiceUpdate serviceUpdate) {
        this.descriptionProvider = descProvider;
        this.registrar = regis;
        // Cleared before doStart so later setting changes are acted on again.
        isStopApiCalled = false;
        doStart();
    }

    @Override
    public void stop(boolean stopDiscoverableOnly) {
        isStopApiCalled = true;
        getJmdnsManager().stop();
    }

    @Override
    public void stopDiscoverable() {
        // Relies on start having set descriptionProvider; before that it is null.
        descriptionProvider.discoverableComplete(this);
    }

    @Override
    public void stopSearch() {
        getJmdnsManager().stopSearch();
    }

    private void doStart() {
        if (isEnabled()) {
            getJmdnsManager().start(descriptionProvider, registrar, initialSearchAccountOnly);
        } else {
            Log.debug(TAG, "JmdnsExplorer is not enabled. Skipping start");
        }
    }

    /**
     * Does lazy initialization.
     *
     * @return the ThreadSafeJmdnsManager associated with this JmdnsExplorer
     */
    private ThreadSafeJmdnsManager getJmdnsManager() {
        // Locked so that concurrent first calls create only one manager, which is never replaced
        // afterwards.
        synchronized (this) {
            if (jmdnsMgr == null) {
                jmdnsMgr = new ThreadSafeJmdnsManager(context, this);
            }
            return jmdnsMgr;
        }
    }

    /**
     * Enabling starts the manager only if start already ran; disabling stops it directly, without
     * setting isStopApiCalled.
     */
    private void handleEnabledChanged() {
        if (this.enabled) {
            if (descriptionProvider != null && registrar != null) {
                doStart();
            } else {
                Log.warning(TAG,
                        "DescriptionProvider and Registrar not initialized. " + "Skipping Explorer start.");
            }
        } else {
            getJmdnsManager().stop();
        }
    }

    private void registerRemoteSettingsListener() {
        ThreadUtils.runInWorker("JmdnsExplorer_RegStng", new Runnable() {
            public void run() {
                String enabledStr = PlatformManager.getPlatformManager()
                        .getRemoteSettingsMonitor().getValue(RemoteSettingsMonitor.Namespace.AppLocal,
                                WLINK_MDNS_ENABLED, WLINK_MDNS_ENABLED_DEFAULT, settingsListener);
                // Feeds the initial value through the same listener, so an initial false stops the
                // manager the same way a later change would.
                settingsListener.onValueRetrieved(RemoteSettingsMonitor.Namespace.AppLocal,
                        WLINK_MDNS_ENABLED, enabledStr);
                Log.debug(TAG, "MDNS Enable value:" + enabled);
            }
        });
    }
}

/*
 * Keeps settings in memory per namespace and answers without any remote lookup. getValue reads the
 * preset map for the namespace and falls back to the caller's default. requestValue runs the same
 * lookup on a single background thread and then hands the result to the listener.
 * presetLocalValues replaces a namespace's whole map.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Implementation of a {@link RemoteSettingsMonitor} that keeps values locally.
 *
 * The calls in this class do not perform remote retrieval, and will use the preset value or the metaDefault value
 * as the return value.
 */
public class RemoteSettingsMonitorImpl implements RemoteSettingsMonitor {
    private static final String TAG = "RemoteSettingsMonitorImpl-Generic";

    /**
     * The outer map is synchronized; each inner map is the caller's own object, as put stores it.
     */
    private Map<Namespace, Map<String, String>> localSettings;
    /**
     * A single thread, so listener callbacks run one at a time in submission order.
     */
    private ExecutorService listenerExecutor;

    /**
     * Package-private; PlatformInitializerAospBase.init creates one per initializer.
     */
    RemoteSettingsMonitorImpl() {
        this.localSettings = Collections.synchronizedMap(
                new HashMap<Namespace, Map<String, String>>());
        this.listenerExecutor = ThreadUtils.newSingleThreadExecutor(
                TAG + "_Lsn");
    }

    @Override
    public Set<String> parseConnectionPolicyOnePerRemoteDevice(String str) {
        return new HashSet<>();
    }

    @Override
    public void deregisterListener(Namespace namespace, String key, Listener listener) {
    }

    @Override
    public String getPlatformSpecificDefault(Namespace namespace, String key) {
        return null;
    }

    @Override
    public String getValue(Namespace namespace,
            final String key,
            final String metaDefault,
            final Listener listener) {
        // Example: after presetting DeviceGlobal with {a=1}, asking for key "a" with default "x"
        // gives "1"; key "b", or any key in a namespace never preset, gives "x". The listener
        // argument is not used here.
        Map<String, String> localValues = this.localSettings.get(namespace);
        String value = null;
        if (localValues != null) {
            value = localValues.get(key);
        }
        if (value == null) {
            value = metaDefault;
        }
        return value;
    }

    @Override
    public void presetLocalValues(Namespace namespace, Map<String, String> localValueMap) {
        this.localSettings.put(namespace, localValueMap);
    }

    @Override
    public void requestValue(final Namespace namespace,
            final String key,
            final String metaDefault,
            final Listener listener,
            final boolean forceRefresh) {
        try {
            // If the executor rejects the task, the error is logged and the listener is never
            // called.
            this.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String value = getValue(namespace, key,
                            metaDefault, null);
                    listener.onValueRetrieved(namespace, key, value);
                }
            });
        } catch (Exception e) {
            Log.error(TAG, this + " " + "ValueRequest.processResult() key=" + key +
                    " listenerExecutor threw.", e);
        }
    }
}

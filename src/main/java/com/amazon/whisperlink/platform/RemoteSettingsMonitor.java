package com.amazon.whisperlink.platform;

import java.util.Map;
import java.util.Set;

/**
 * Creator has the faculties to monitor values in a retrieval backend.
 *
 * This can be a remote retrieval method, or a local persistent store.
 */
public interface RemoteSettingsMonitor {
    /**
     * Defines the available namespaces to retrieve from settings.
     */
    enum Namespace {
        /**
         * Values are looked up per namespace and key, so the same key under AppLocal and
         * DeviceGlobal is a separate setting.
         */
        AppLocal, DeviceGlobal, Default;
    }

    /**
     * Defines the listener to be called whenever a given query is retrieved from a given remote settings monitor.
     */
    public interface Listener {
        /**
         * @param namespace      Namespace of the value.
         * @param key            Key for the value.
         * @param value          Setting value.
         */
        public void onValueRetrieved(Namespace namespace, String key, String value);
    }

    /**
     * Convert a string representation of the connection policy into a set of strings.
     *
     * @param value The connection policy string to parse.
     * @return The set of objects that this connection policy represents
     */
    Set<String> parseConnectionPolicyOnePerRemoteDevice(String value);

    /**
     * Remove a listener that was previously requested.
     *
     * @param namespace The namespace of the listened-to key
     * @param key       The name of the key to retrieve
     * @param listener  The listener to remove
     */
    void deregisterListener(Namespace namespace, String key, Listener listener);

    /**
     * Defines an interface for retrieving platform-specific default values that may not match the global default.
     *
     * @param namespace    The namespace to retrieve for.
     * @param key          The key value we want to retrieve.
     * @return The local default or remote setting that best represents the current state.
     */
    String getPlatformSpecificDefault(Namespace namespace, String key);

    /**
     * Get the value of a given key.
     *
     * If no value is known for the given key, the metaDefault MUST be returned.
     *
     * @param namespace  The namespace of the key to retrieve
     * @param key        The name of the key to retrieve
     * @param metaDefault The parameter to return if no value is determined.
     * @param listener   The listener to return the value to
     */
    String getValue(Namespace namespace, String key, String metaDefault, Listener listener);

    /**
     * Preset the local values of a given namespace.
     *
     * @param namespace The namespace to preset.
     * @param localValueMap The new namespace-specific key-value pairs to override.
     */
    void presetLocalValues(Namespace namespace, Map<String, String> localValueMap);

    /**
     * Initiate a request for a value.
     *
     * If no value is known for the given key, the metaDefault MUST be returned.
     *
     * The listener will be called when the value has been recovered.
     *
     * @param namespace  The namespace of the key to retrieve
     * @param key        The name of the key to retrieve
     * @param metaDefault The parameter to return if no value is determined.
     * @param listener   The listener to return the value to
     * @param forceRefresh Should this request be forced to go to the wire.
     */
    void requestValue(Namespace namespace, String key, String metaDefault, Listener listener, boolean forceRefresh);
}

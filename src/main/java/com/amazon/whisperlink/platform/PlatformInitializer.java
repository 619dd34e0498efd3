package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.Map;

/**
 * A factory for creating the implementation classes that provide the logic for
 * platform-specific features.
 */
public interface PlatformInitializer<T extends WPPlatform<?>> {
    /**
     * Returns default value for "can device sleep" variable
     *
     * @return specifies if device can go to sleep mode
     */
    boolean canSleep();

    /**
     * Returns list of all external communication channels
     *
     * @param wpPlatform
     *            WPPlatform used
     * @see com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory
     * @return Map of all external communication channels
     */
    Map<String, TExternalCommunicationChannelFactory> createExternalChannels(T wpPlatform);

    /**
     * Creates all the features available on this platform.
     */
    void createFeatures();

    /**
     * Returns list of all internal communication channels
     *
     * @param wpPlatform
     *            WPPlatform used
     * @see com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory
     * @return Map of all internal communication channels
     */
    Map<String, TInternalCommunicationChannelFactory> createInternalChannels(T wpPlatform);

    /**
     * Returns enabled WPPlatform
     *
     * @return WPPlatform used
     */
    T createPlatform();

    /**
     * Returns ID of default internal channel
     *
     * @return Channel ID
     */
    String getDefaultInternalChannel();

    /**
     * Returns the feature of the given class on this platform.
     *
     * @param featureClass the feature class that we want to get
     * @return a feature for the featureClass
     * @see com.amazon.whisperlink.platform.PlatformFeature
     */
    <F extends PlatformFeature> F getFeature(Class<F> featureClass);

    /**
     * Returns a non-initialized {@link PlatformManager}
     *
     * @return A non-initialized PlatformManager
     * @see PlatformManager
     */
    PlatformManager getNonInitializedPlatformManager();

    /**
     * Returns the plug in store used by the application.
     *
     * @return The plug in store used
     */
    PlugInStore getPlugInStore();

    /**
     * @return RemoteSettingsMonitor implementation for this platform.
     */
    RemoteSettingsMonitor getRemoteSettingsMonitor();

    /**
     * Load all persistent settings that will be used during SDK operation.
     */
    void loadLocalSettings();

    /**
     * @param featureClass the feature class that we wonder if is supported
     * @return if the feature is supported on this platform
     * @see com.amazon.whisperlink.platform.PlatformFeature
     */
    <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass);

}

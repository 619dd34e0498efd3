package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Device;

/**
 * The host-specific part of the platform: the local device, the application id and the features.
 *
 * @param <C> the context the platform is initialized with
 */
public interface WPPlatform<C extends PlatformContext> {

    void initialize(C platformContext);

    void start();

    void stop();

    void waitForStart();

    String getAppId();

    <F extends PlatformFeature> F getFeature(Class<F> feature);

    <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass);

    Device getLocalDevice(boolean forSerialization);

    String getLocalDeviceType();

    String getLocalDeviceUUID();

    boolean isLocalDevice(Device dev);
}

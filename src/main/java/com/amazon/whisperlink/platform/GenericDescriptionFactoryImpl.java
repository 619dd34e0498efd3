package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.core.android.ServiceDescription;
import com.amazon.whisperlink.internal.LazyStartable;
import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperplay.platform.feature.DialServer;

import java.util.Map;

/**
 * A simple implementation of {@link DescriptionFactory} interface.
 */
class GenericDescriptionFactoryImpl implements DescriptionFactory {
    /**
     * Creates a lazy startable DIAL application description.
     *
     * @param applicationClass The application context
     * @param dialAppAttributes Application attributes used for creation of the application
     *                          description
     * @return {@link LazyStartable} instance, or null if the DIAL server feature is not supported
     */
    @Override
    public LazyStartable createLazyStartableDialApplicationDescription(Context applicationClass,
                                                                       Map<String, String> dialAppAttributes) {
        // Returns null when no DialServer feature is registered, so callers must handle a missing
        // DIAL description. The context and attributes are passed through unchanged.
        if (PlatformManager.getPlatformManager().isFeatureSupported(DialServer.class)) {
            DialServer dialServer = PlatformManager.getPlatformManager().getFeature(DialServer.class);
            return dialServer.createLazyStartableApplicationDescription(applicationClass, dialAppAttributes);
        }
        return null;
    }

    /**
     * Creates a lazy startable {@link com.amazon.whisperlink.service.Service} description.
     *
     * @param serviceDescriptionParameters Service description creation parameters
     * @return {@link LazyStartableServiceDescription} instance
     */
    @Override
    public LazyStartableServiceDescription createLazyStartableServiceDescription(
            ServiceDescriptionParameters serviceDescriptionParameters) {
        // A new description is built on every call; nothing is cached.
        return new ServiceDescription(serviceDescriptionParameters);
    }
}

/*
 * Concrete initializer that PlatformManager.initialize loads by class name and builds through its
 * PlatformContext constructor, which casts the context to the Android type and runs the base init.
 * It supplies the system services as a map keyed by sid and narrows feature lookup, so asking for
 * an unsupported feature class throws FeatureNotFoundException.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.internal.feature.ActivityPrivacyManager;
import com.amazon.whisperlink.services.activity.ActivityRegistrarService;
import com.amazon.whisperlink.services.event.PropertyBrokerService;

import java.util.HashMap;
import java.util.Map;

/**
 * The generic AospBase WhisperLink platform.
 */
public class PlatformInitializerImpl extends PlatformInitializerAospBase {
    private static final String TAG = "PlatformInitializerImpl";

    public PlatformInitializerImpl(AndroidPlatformContext wpContext) {
        init(wpContext);
    }

    // Used by reflection, which looks up the constructor taking a PlatformContext.
    public PlatformInitializerImpl(PlatformContext wpContext) {
        // A context that is not an AndroidPlatformContext fails this cast. Because the call
        // arrives through reflection, PlatformManager sees an InvocationTargetException and wraps
        // it in an IllegalArgumentException.
        this((AndroidPlatformContext) wpContext);
    }

    @Override
    public Map<String, DefaultSystemService> createServices() {
        // The property broker and its subscription side, which services/event reaches by sid, and
        // the activity registrar, which services/activity reaches.
        Map<String, DefaultSystemService> services = new HashMap<>();
        PropertyBrokerService broker = new PropertyBrokerService();
        // Each service is keyed by the sid from its own description.
        services.put(broker.getDescription().getSid(), broker);
        // The subscription manager wraps the broker instance built above, so the broker must exist
        // first.
        DefaultSystemService subscriptions = new PropertyBrokerService.SubscriptionManager(broker);
        services.put(subscriptions.getDescription().getSid(), subscriptions);
        DefaultSystemService activities = new ActivityRegistrarService();
        services.put(activities.getDescription().getSid(), activities);
        return services;
    }

    @Override
    public ActivityPrivacyManager getActivityPrivacyManager() {
        return null;
    }

    @Override
    public <F extends PlatformFeature> F getFeature(Class<F> featureClass) {
        // Support is checked before delegating, so the parent getFeature is only reached for a
        // class it reports as supported.
        if (super.supportsFeature(featureClass)) {
            return super.getFeature(featureClass);
        }
        throw new FeatureNotFoundException();
    }

    @Override
    public <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass) {
        return super.supportsFeature(featureClass);
    }
}

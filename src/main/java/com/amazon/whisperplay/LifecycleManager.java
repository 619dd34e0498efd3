package com.amazon.whisperplay;

import android.content.Context;

import com.amazon.whisperplay.discovery.DiscoveryManager;
import com.amazon.whisperplay.hosting.HostingManager;

import java.util.Map;

/**
 * The SDK's entry: starts the platform for its listeners and gives the discovery and hosting managers.
 */
public interface LifecycleManager {
    void addListener(Context context, LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    DiscoveryManager discovery();

    HostingManager hosting();

    boolean isReady();

    void setProperties(Map<String, String> properties);

    void setTearDownDelay(long delay);

    void shutDown();
}

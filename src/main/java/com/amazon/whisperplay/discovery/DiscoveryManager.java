package com.amazon.whisperplay.discovery;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;

import java.util.List;

/**
 * Finds service endpoints that match a {@link Filter} and keeps listeners up to date.
 */
public interface DiscoveryManager {

    interface DiscoveryListener {
        /** The full current list of matching endpoints. */
        void servicesAvailable(List<ServiceEndpoint> endpoints);

        void refreshComplete();
    }

    void addListener(DiscoveryListener listener, Filter filter) throws WPNotReadyException;

    void refresh(DiscoveryListener listener) throws WPNotReadyException;

    void removeListener(DiscoveryListener listener);

    List<ServiceEndpoint> addedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints);

    List<ServiceEndpoint> removedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints);

    List<ServiceEndpoint> changedEndpoints(List<ServiceEndpoint> oldEndpoints, List<ServiceEndpoint> newEndpoints, String... keys);
}

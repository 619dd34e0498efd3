/*
 * Receives service-discovery callbacks and hands each one to the DiscoveryManagerImpl given at
 * construction. createProcessor wraps this same object in a ServiceDiscoveryCb.Processor, so
 * incoming calls land on refreshComplete and servicesUpdate. Both log their arguments and forward
 * them unchanged.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;

import java.util.List;
import java.util.Map;

import unnamed.TProcessor;

public class ServiceDiscoveryCB extends DefaultCallback implements ServiceDiscoveryCb.Iface {
    private static final String TAG = "ServiceDiscoveryCB";

    /**
     * Every callback forwards to this manager, so it must be non-null before any call arrives.
     */
    private DiscoveryManagerImpl discovery;

    public ServiceDiscoveryCB(DiscoveryManagerImpl discovery) {
        this.discovery = discovery;
    }

    @Override
    public void onServerStart() {
        // Exceptions from onCBStart are logged and not rethrown, so a failure there does not
        // escape the server-start callback.
        try {
            discovery.onCBStart();
        } catch (Exception e) {
            Log.error(TAG, "error handling onServerStart", e);
        }
    }

    @Override
    public TProcessor createProcessor() {
        return new ServiceDiscoveryCb.Processor<ServiceDiscoveryCb.Iface>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public void refreshComplete(Map<String, String> filter) {
        Log.debug(TAG, String.format("refresh complete. Filter: %s", filter));
        discovery.refreshComplete(filter);
    }

    @Override
    public void servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpoints) {
        Log.debug(TAG, String.format("services update. Filter: %s, Service endpoints: %s", filter, serviceEndpoints));
        discovery.servicesUpdate(filter, serviceEndpoints);
    }
}

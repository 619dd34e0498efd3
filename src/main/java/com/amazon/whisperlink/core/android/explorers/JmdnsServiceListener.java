/*
 * Receives JmDNS add, remove and resolve callbacks and passes them to a JmdnsServiceManager it
 * creates, after dropping null names and names that contain the local device's UUID. Resolve
 * events pass several gates in order: the event must carry TXT properties, and the service must
 * either be known and not yet resolved or be addable as new. No other resolve for the same name
 * may be in progress. Accepted resolves run on a worker thread, and the name stays in a shared set
 * until that work ends.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.Explorer;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a callback implementation that is used by JmDNS to give asynchronous
 * notification of the service discovery events including the add/remove/resolve events.
 */
public class JmdnsServiceListener implements ServiceListener {

    private static final String TAG = "JmdnsServiceListener";

    private static final String RESOLVE_SERVICE_EXECUTOR_NAME = "ResolveService";
    private static final int RESOLVE_SERVICE_EXECUTOR_NUM_OF_THREADS = 5;

    /**
     * The set is synchronized itself, but the check-then-add in serviceResolved needs this
     * separate lock to be atomic.
     */
    private Object resolvingServiceNamesLock = new Object();
    @Concurrency.GuardedBy("resolvingServiceNamesLock")
    private Set<String> resolvingServiceNames = Collections
            .synchronizedSet(new HashSet<String>());

    private JmdnsServiceManager serviceMgr;

    public JmdnsServiceListener(Explorer explorer, ThreadSafeJmdnsManager jmdnsManager,
            DescriptionProvider descriptionProvider) {
        super();
        this.serviceMgr = new JmdnsServiceManager(explorer, jmdnsManager,
                descriptionProvider);
    }

    private boolean shouldResolveService(String name) {
        if (name == null) {
            Log.debug(TAG, "Service name is null.");
            return false;
        }
        // Matching by substring means any name that embeds the local UUID is treated as this
        // device and never processed.
        if (name.contains(WhisperLinkUtil.getLocalDeviceUUID())) {
            Log.debug(TAG, "Local device found, skip");
            return false;
        }
        return true;
    }

    /**
     * Takes this object's lock and then the name-set lock, clearing the manager's cache and the
     * in-progress names together.
     */
    protected void clearDiscoveredCache() {
        synchronized (this) {
            serviceMgr.clearDiscoveredCache();
            synchronized (resolvingServiceNamesLock) {
                resolvingServiceNames.clear();
            }
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        final String serviceName = event.getName();
        Log.debug(TAG, String.format("Service Added: Service Name: %s ", serviceName));
        if (!shouldResolveService(serviceName)) {
            return;
        }
        serviceMgr.processServiceAdded(event.getType(), serviceName, event.getInfo().getSubtype());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        final String serviceName = event.getName();
        Log.debug(TAG, String.format("Service Removed: Service Name: %s Service Type:  %s",
                serviceName, event.getType()));
        if (!shouldResolveService(serviceName)) {
            return;
        }
        serviceMgr.processServiceRemoved(serviceName);
    }

    @Override
    public void serviceResolved(final ServiceEvent serviceEvent) {
        final String serviceName = serviceEvent.getName();
        Log.debug(TAG, String.format("Service Resolved: Service Name: %s Service Type:  %s",
                serviceName, serviceEvent.getType()));
        if (!shouldResolveService(serviceName)) {
            return;
        }
        // jmDNS can report a service resolved before its TXT record came: it is not resolved yet.
        if (!serviceEvent.getInfo().getPropertyNames().hasMoreElements()) {
            Log.debug(TAG, "Service resolved without TXT properties, waiting for them");
            return;
        }
        // A known record that is already resolved ends here; a known unresolved one falls through
        // to the dedupe step.
        if (serviceMgr.hasRecord(serviceName)) {
            if (serviceMgr.isServiceResolved(serviceName)) {
                Log.debug(TAG, "Service already resolved");
                return;
            }
        } else {
            Log.debug(TAG, "Service record not exists");
            // A name unknown to the manager is first added as a record; if that fails, the event
            // is dropped.
            boolean isServiceAdded = serviceMgr.processNewResolvedService(serviceName);
            if (!isServiceAdded) {
                Log.debug(TAG, "Service cannot be added during resolved");
                return;
            }
        }

        // Example: two resolve events for the same name arrive together; the first adds the name
        // and schedules work, and the second finds it and returns.
        synchronized (resolvingServiceNamesLock) {
            if (resolvingServiceNames.contains(serviceName)) {
                Log.debug(TAG, String.format("==== Service resolved deduped: %s", serviceName));
                return;
            } else {
                Log.debug(TAG, String.format("==== Service resolved added: %s", serviceName));
                resolvingServiceNames.add(serviceName);
            }
        }

        ThreadUtils.runInWorker("JmdnsServiceListener_svcResolved", new Runnable() {
            @Override
            public void run() {
                try {
                    serviceMgr.processServiceResolved(serviceEvent);
                } catch (Exception e) {
                    Log.warning(TAG, "Failed resolving service", e);
                } finally {
                    // Removed in finally so that a failed or finished resolve lets later events
                    // for the same name be processed again.
                    synchronized (resolvingServiceNamesLock) {
                        Log.debug(TAG, String.format("==== Service resolved removed: %s", serviceName));
                        resolvingServiceNames.remove(serviceName);
                    }
                }
            }
        });
    }
}

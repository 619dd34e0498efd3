/*
 * Keeps publishers' properties in memory, keyed by publisher sid and then by property key, and
 * subscription leases keyed by random ids. Publishers register and change properties through the
 * broker interface. Subscribers go through the nested SubscriptionManager, which forwards to the
 * broker's package-private subscribe, renew and cancel, so both services share one set of maps
 * under the broker's lock. On a change, each unexpired lease on that publisher is sent only the
 * changed keys it asked for. On deregistration, the publisher's leases are dropped and their
 * subscribers told.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyBroker;
import com.amazon.whisperlink.service.event.PropertyChangeCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.PropertySubscriptionManager;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.TProcessor;

/**
 * The device's property broker (sid "amzn.wpen.brok", reached by PropertyPublisherUtil): it keeps
 * the properties that local publishers register and change, and tells each subscriber of a
 * publisher's property (through {@link SubscriptionManager}, sid "amzn.wpen.sub", reached by
 * PropertySubscriberUtil) when it changes or the publisher goes. Subscriptions are leases that
 * the subscriber renews.
 */
public class PropertyBrokerService extends DefaultSystemService implements PropertyBroker.Iface {
    private static final String TAG = "PropertyBrokerService";
    /**
     * Five minutes (300000 ms); subscribe and renew set the expiration to now plus this.
     */
    static final long LEASE_MILLIS = 5 * 60 * 1000L;

    /** Publisher sid to its properties by key. */
    private final Map<String, Map<String, Property>> publishers = new HashMap<>();
    /**
     * Maps subscription id to lease, in insertion order. One subscriber can hold several leases,
     * one for each subscribe call.
     */
    private final Map<String, Lease> subscriptions = new LinkedHashMap<>();

    /**
     * One subscription: the keys that matched at subscribe time and an expiration that renew moves
     * forward. Both are changed only under the broker's lock.
     */
    static final class Lease {
        final String publisherSid;
        final DeviceCallback subscriber;
        final List<String> keys = new ArrayList<>();
        long expiration;

        Lease(String publisherSid, DeviceCallback subscriber) {
            this.publisherSid = publisherSid;
            this.subscriber = subscriber;
        }
    }

    @Override
    public Description getSystemServiceDescription() {
        return PropertyPublisherUtil.getPropertyBrokerServiceDescription();
    }

    @Override
    public TProcessor createProcessor() {
        return new PropertyBroker.Processor<PropertyBrokerService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public synchronized ResultCode registerProperties(Description publisher, List<Property> properties, Device sourceDevice) {
        // The first registration creates the publisher's map. Later ones add keys or overwrite
        // existing keys with new Property objects, and never drop keys.
        Map<String, Property> known = publishers.get(publisher.sid);
        if (known == null) {
            known = new LinkedHashMap<>();
            publishers.put(publisher.sid, known);
        }
        for (Property property : properties) {
            known.put(property.key, new Property(property));
        }
        return ResultCode.SUCCESSFUL;
    }

    @Override
    public ResultCode registerExtendedProperties(Description publisher, List<Property> properties, Device sourceDevice) {
        // Treated exactly like registerProperties.
        return registerProperties(publisher, properties, sourceDevice);
    }

    @Override
    public ResultCode publisherPropertiesChanged(Description publisher, List<Property> changedProperties, Device sourceDevice) {
        // A null source device stands for this device. Both values are built before taking the
        // lock and are captured by the notices.
        final Device origin = sourceDevice != null ? sourceDevice : WhisperLinkUtil.getLocalDevice(false);
        final Description source = new Description(publisher);
        synchronized (this) {
            Map<String, Property> known = publishers.get(publisher.sid);
            if (known == null) {
                // Changes from a publisher that never registered are refused. For a known
                // publisher, a changed key not registered before is added to its map.
                return ResultCode.UNSUCCESSFUL;
            }
            for (Property property : changedProperties) {
                known.put(property.key, new Property(property));
            }
            long now = System.currentTimeMillis();
            // Iterates over a copy of the leases and skips those that have expired or belong to
            // another publisher.
            for (Lease lease : new ArrayList<>(subscriptions.values())) {
                if (!lease.publisherSid.equals(publisher.sid) || lease.expiration < now) {
                    continue;
                }
                // Only changed keys this lease subscribed to are sent. A lease on keys a and b
                // receives just b when b and c change, and nothing when only c changes.
                final List<Property> wanted = new ArrayList<>();
                for (Property property : changedProperties) {
                    if (lease.keys.contains(property.key)) {
                        wanted.add(property);
                    }
                }
                if (!wanted.isEmpty()) {
                    notify(lease.subscriber, new Notice() {
                        @Override
                        public void send(PropertyChangeCallback.Iface callback) {
                            // One property goes through onPropertyChanged; two or more go through
                            // onPropertiesChanged.
                            if (wanted.size() == 1) {
                                callback.onPropertyChanged(origin, source, wanted.get(0));
                            } else {
                                callback.onPropertiesChanged(origin, source, wanted);
                            }
                        }
                    });
                }
            }
        }
        return ResultCode.SUCCESSFUL;
    }

    @Override
    public ResultCode deregisterAllProperties(Description publisher, Device sourceDevice) {
        final Device origin = sourceDevice != null ? sourceDevice : WhisperLinkUtil.getLocalDevice(false);
        final Description source = new Description(publisher);
        synchronized (this) {
            if (publishers.remove(publisher.sid) == null) {
                // An unknown publisher returns UNSUCCESSFUL and nothing is sent.
                return ResultCode.UNSUCCESSFUL;
            }
            // The copy lets leases be removed from the map inside the loop without a
            // ConcurrentModificationException. Each removed lease's subscriber is told the
            // publisher is gone.
            for (Lease lease : new ArrayList<>(subscriptions.values())) {
                if (lease.publisherSid.equals(publisher.sid)) {
                    subscriptions.values().remove(lease);
                    notify(lease.subscriber, new Notice() {
                        @Override
                        public void send(PropertyChangeCallback.Iface callback) {
                            callback.publisherDeregistered(origin, source);
                        }
                    });
                }
            }
        }
        return ResultCode.SUCCESSFUL;
    }

    synchronized SubscriptionReply subscribe(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> infos) {
        SubscriptionReply reply = new SubscriptionReply();
        // NO_PROPERTIES_SUBSCRIBED is the result left in place by both early returns.
        reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
        Map<String, Property> known = publishers.get(publisher.sid);
        if (known == null) {
            reply.setReason(SubscriptionResultReason.PUBLISHER_NOT_PRESENT);
            return reply;
        }
        Lease lease = new Lease(publisher.sid, subscriber);
        List<Property> current = new ArrayList<>();
        // Requested keys the publisher has not registered are dropped. Each match adds its key to
        // the lease and a new Property with its current value to the reply.
        for (PropertySubscriptionInfo info : infos) {
            Property property = known.get(info.key);
            if (property != null) {
                lease.keys.add(info.key);
                current.add(new Property(property));
            }
        }
        if (lease.keys.isEmpty()) {
            reply.setReason(SubscriptionResultReason.PROPERTY_NOT_EXPOSED);
            return reply;
        }
        // Compares counts, so asking for a, b and x when only a and b exist gives
        // FEW_PROPERTIES_SUBSCRIBED with reason PROPERTY_NOT_EXPOSED and a lease on a and b. A key
        // requested twice is counted twice on both sides.
        boolean all = lease.keys.size() == infos.size();
        lease.expiration = System.currentTimeMillis() + LEASE_MILLIS;
        // A random UUID names the lease; it is the id that renew and cancel take.
        String id = UUID.randomUUID().toString();
        subscriptions.put(id, lease);
        reply.setSubscriptionId(id);
        reply.setExpirationTimeInMillis(lease.expiration);
        reply.setSubscribedProperties(current);
        reply.setResult(all ? SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED : SubscriptionResult.FEW_PROPERTIES_SUBSCRIBED);
        reply.setReason(all ? SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE : SubscriptionResultReason.PROPERTY_NOT_EXPOSED);
        return reply;
    }

    synchronized SubscriptionReply renew(String subscriptionId) {
        SubscriptionReply reply = new SubscriptionReply();
        Lease lease = subscriptions.get(subscriptionId);
        // An unknown id gives SUBSCRIPTION_ID_INVALID, and a lease whose publisher is gone gives
        // PUBLISHER_NOT_PRESENT. An expired lease still in the map is renewed like a live one.
        if (lease == null || !publishers.containsKey(lease.publisherSid)) {
            reply.setResult(SubscriptionResult.RENEWAL_FAILURE);
            reply.setReason(lease == null ? SubscriptionResultReason.SUBSCRIPTION_ID_INVALID
                    : SubscriptionResultReason.PUBLISHER_NOT_PRESENT);
            return reply;
        }
        lease.expiration = System.currentTimeMillis() + LEASE_MILLIS;
        reply.setSubscriptionId(subscriptionId);
        reply.setExpirationTimeInMillis(lease.expiration);
        reply.setResult(SubscriptionResult.RENEWED);
        reply.setReason(SubscriptionResultReason.RENEWAL_SUCCESSFUL);
        return reply;
    }

    synchronized ResultCode cancel(String subscriptionId) {
        // Removal takes effect at once, but notices already handed to a worker still go out.
        return subscriptions.remove(subscriptionId) != null ? ResultCode.SUCCESSFUL : ResultCode.UNSUCCESSFUL;
    }

    private interface Notice {
        void send(PropertyChangeCallback.Iface callback);
    }

    /** Calls the subscriber's callback on a worker, so a slow or gone subscriber holds up nothing. */
    private void notify(final DeviceCallback subscriber, final Notice notice) {
        ThreadUtils.runInWorker(TAG, new Runnable() {
            @Override
            public void run() {
                // A new connection is opened for each notice and closed in finally whatever
                // connect or the callback does. Failures are logged, not retried.
                Connection<PropertyChangeCallback.Iface, PropertyChangeCallback.Client> connection =
                        new Connection<>(subscriber, new PropertyChangeCallback.Client.Factory());
                try {
                    notice.send(connection.connect());
                } catch (Exception e) {
                    Log.warning(TAG, "Failed to notify subscriber " + WhisperLinkUtil.printDeviceCallback(subscriber), e);
                } finally {
                    connection.close();
                }
            }
        });
    }

    /** The subscription side of the broker, the service subscribers reach on this device. */
    public static class SubscriptionManager extends DefaultSystemService implements PropertySubscriptionManager.Iface {
        /**
         * Subscriptions made here are matched only against publishers registered on this broker
         * instance.
         */
        private final PropertyBrokerService broker;

        public SubscriptionManager(PropertyBrokerService broker) {
            this.broker = broker;
        }

        @Override
        public Description getSystemServiceDescription() {
            return PropertySubscriberUtil.getPropertySubscriptionManagerDescription();
        }

        @Override
        public TProcessor createProcessor() {
            return new PropertySubscriptionManager.Processor<SubscriptionManager>(this);
        }

        @Override
        public Object getProcessorImpl() {
            return this;
        }

        @Override
        public SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> properties) {
            // Each call is forwarded unchanged and runs under the broker's lock.
            return broker.subscribe(publisher, subscriber, properties);
        }

        @Override
        public SubscriptionReply renewSubscription(String subscriptionId) {
            return broker.renew(subscriptionId);
        }

        @Override
        public ResultCode cancelSubscription(String subscriptionId) {
            return broker.cancel(subscriptionId);
        }
    }
}

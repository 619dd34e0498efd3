/*
 * Holds the registered activities in memory, keyed by service id and activity id, next to a map of
 * subscriber callbacks with their lease expirations. Each mutating call runs under the instance
 * lock, updates the map and hands a Notice to each subscriber whose lease has not expired. The
 * remote call itself happens later on a worker thread through a new Connection, so it does not run
 * while the registering call holds the lock. A lease lasts five minutes from the last subscribe or
 * renew.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityProviderCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrar;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.TProcessor;

/**
 * The device's activity registrar (sid "amzn.act.reg", reached by ActivityRegistrarUtil): it keeps
 * the activities that services register and tells each subscribed callback (an
 * ActivityProviderCallback) when one is added, removed, changes its devices or access level.
 * Subscriptions are leases that the subscriber renews.
 */
public class ActivityRegistrarService extends DefaultSystemService implements ActivityRegistrar.Iface {
    private static final String TAG = "ActivityRegistrarService";
    /**
     * 300000 ms; each subscribe or renew sets the expiration to now plus this.
     */
    static final long LEASE_MILLIS = 5 * 60 * 1000L;

    /**
     * Insertion-ordered, so searchActivities reports activities in registration order. A
     * re-registered key keeps its original position.
     */
    private final Map<String, WPActivity> activities = new LinkedHashMap<>();
    /**
     * Expired subscribers are skipped by notifySubscribers but stay here until cancelled, which is
     * what lets renewSubscriptions revive them.
     */
    private final Map<DeviceCallback, Long> subscribers = new LinkedHashMap<>();

    private interface Notice {
        void send(ActivityProviderCallback.Iface callback);
    }

    private static String keyOf(BasicActivityKey key) {
        // Service "s" with activity "a" gives "s/a". Two registrations with the same pair replace
        // each other.
        return key.serviceId + "/" + key.activityId;
    }

    @Override
    public Description getSystemServiceDescription() {
        return ActivityRegistrarUtil.getInstance().getActivityRegistrarServiceDescription();
    }

    @Override
    public TProcessor createProcessor() {
        return new ActivityRegistrar.Processor<ActivityRegistrarService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public synchronized void registerActivity(final Device origin, final WPActivity activity) {
        // A new WPActivity built from the argument is stored, and later device or access-level
        // changes act on that stored object. Subscribers are sent the activity as it was passed
        // in.
        activities.put(keyOf(activity.key), new WPActivity(activity));
        notifySubscribers(new Notice() {
            @Override
            public void send(ActivityProviderCallback.Iface callback) {
                callback.activityAdded(origin, activity);
            }
        });
    }

    @Override
    public synchronized void deregisterActivity(final Device origin, final BasicActivityKey key) {
        // Only an activity that was present causes a notice; removing an unknown key is silent.
        if (activities.remove(keyOf(key)) != null) {
            notifySubscribers(new Notice() {
                @Override
                public void send(ActivityProviderCallback.Iface callback) {
                    callback.activityRemoved(origin, key);
                }
            });
        }
    }

    @Override
    public synchronized void activityDevicesModified(final Device origin, final BasicActivityKey key, final List<Device> devices) {
        WPActivity activity = activities.get(keyOf(key));
        if (activity != null) {
            // The stored list is replaced by a new ArrayList of the given devices. Subscribers get
            // the list that was passed in.
            activity.devicesInvolved = new ArrayList<>(devices);
            notifySubscribers(new Notice() {
                @Override
                public void send(ActivityProviderCallback.Iface callback) {
                    callback.activityDevicesModified(origin, key, devices);
                }
            });
        }
    }

    @Override
    public synchronized AccessLevelChangeCode changeActivityAccessLevel(final Device requester, final Device origin,
            final BasicActivityKey key, final ActivityAccessLevel level) {
        WPActivity activity = activities.get(keyOf(key));
        if (activity == null) {
            // An unknown key changes nothing and notifies no one.
            return AccessLevelChangeCode.FAILURE_ACTIVITY_NOT_PRESENT;
        }
        activity.accessLevel = level;
        notifySubscribers(new Notice() {
            @Override
            public void send(ActivityProviderCallback.Iface callback) {
                callback.activityAccessLevelChanged(origin, key, level, requester);
            }
        });
        return AccessLevelChangeCode.SUCCESS;
    }

    @Override
    public synchronized ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback) {
        long expiration = System.currentTimeMillis() + LEASE_MILLIS;
        // Subscribing again with an equal callback only moves its expiration, because the map
        // keeps one entry per callback.
        subscribers.put(callback, expiration);
        return new ActivityRegistrarSubscription(SubscriptionCode.SUCCESS, expiration);
    }

    @Override
    public synchronized ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback) {
        // Only a callback still in the map can renew, whether or not it has expired. Any other
        // caller gets a failure with expiration 0.
        if (!subscribers.containsKey(callback)) {
            return new ActivityRegistrarSubscription(SubscriptionCode.FAILURE_NO_CURRENT_SUBSCRIPTIONS, 0);
        }
        return subscribeToChanges(callback);
    }

    @Override
    public synchronized void cancelSubscriptions(DeviceCallback callback) {
        subscribers.remove(callback);
    }

    /** The activities found are sent to the callback; the devices that hold any are returned. */
    @Override
    public synchronized List<Device> searchActivities(DeviceCallback callback) {
        final Device local = WhisperLinkUtil.getLocalDevice(false);
        final List<WPActivity> found = new ArrayList<>();
        // New WPActivity objects in a new list are built under the lock, so the worker later sends
        // this snapshot rather than the live map.
        for (WPActivity activity : activities.values()) {
            found.add(new WPActivity(activity));
        }
        // The searching callback is sent the result whether or not it has subscribed.
        send(callback, new Notice() {
            @Override
            public void send(ActivityProviderCallback.Iface client) {
                client.activitiesFound(local, found);
            }
        });
        // All activities here belong to this device, so the answer is either an empty list or a
        // one-element list holding the local device.
        return found.isEmpty() ? new ArrayList<Device>() : new ArrayList<>(Collections.singletonList(local));
    }

    private void notifySubscribers(Notice notice) {
        long now = System.currentTimeMillis();
        for (Map.Entry<DeviceCallback, Long> subscriber : subscribers.entrySet()) {
            // A lease is still valid at its exact expiration millisecond.
            if (subscriber.getValue() >= now) {
                send(subscriber.getKey(), notice);
            }
        }
    }

    /** Calls the callback on a worker, so a slow or gone subscriber holds up nothing. */
    private void send(final DeviceCallback callback, final Notice notice) {
        ThreadUtils.runInWorker(TAG, new Runnable() {
            @Override
            public void run() {
                // Each notice opens its own connection and closes it in finally, even when connect
                // or the callback throws. Failures are only logged.
                Connection<ActivityProviderCallback.Iface, ActivityProviderCallback.Client> connection =
                        new Connection<>(callback, new ActivityProviderCallback.Client.Factory());
                try {
                    notice.send(connection.connect());
                } catch (Exception e) {
                    Log.warning(TAG, "Failed to notify " + WhisperLinkUtil.printDeviceCallback(callback), e);
                } finally {
                    connection.close();
                }
            }
        });
    }
}

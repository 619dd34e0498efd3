/*
 * Keeps a list of Subscription objects and finds them by publishing device uuid and publisher sid.
 * manage adds a subscription that has an id, unless an equal one is already held. getSubscription
 * and isSubscribed search the list, and unmanageSubscriptions stops auto renewal and drops
 * matches. cancelAll cancels each subscription remotely but leaves it in the list. Every method
 * holds the instance lock while it touches the list.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsManager {
    private static final String TAG = "SubscriptionManager";
    private List<Subscription> subscriptions;

    public SubscriptionsManager() {
        subscriptions = new ArrayList<Subscription>();
    }

    /**
     * Cancels all managed subscriptions.
     */
    public void cancelAll() {
        synchronized (this) {
            Log.debug(TAG, "this=" + this);
            for (Subscription subscription : this.subscriptions) {
                // Each cancel stops auto renewal and then makes a remote call, so the lock is held
                // across one round trip per subscription; returned result codes are discarded.
                subscription.cancel();
            }
        }
    }

    public Subscription getSubscription(Device publishingDevice,
            Description publisher) {
        synchronized (this) {
            Log.debug(TAG, "this=" + this);
            // A null property name makes the overload return the first match for the device and
            // publisher, whatever its properties; taking the lock again there is allowed because
            // Java monitors are reentrant.
            return getSubscription(publishingDevice, publisher, null);
        }
    }

    public Subscription getSubscription(Device publishingDevice,
            Description publisher, String propertyName) {
        synchronized (this) {
            Log.debug(TAG, "this=" + this);
            if (publishingDevice == null || publisher == null) {
                return null;
            }

            for (Subscription subscription : subscriptions) {
                String deviceUuid = publishingDevice.uuid;
                String publisherSid = publisher.sid;
                // A null uuid or sid never matches. The first match in list order wins, but with a
                // property name a match lacking that key is skipped: with two subscriptions to one
                // publisher holding keys a and b, looking up b returns the second.
                if ((deviceUuid != null)
                        && (publisherSid != null)
                        && deviceUuid.equals(subscription
                                .getPublishingDevice().uuid)
                        && publisherSid.equals(subscription.getPublisher().sid)) {
                    if (propertyName == null) {
                        return subscription;
                    } else if (subscription.hasProperty(propertyName)) {
                        return subscription;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return true if there is a managed subscription for the given device and
     *         publisher, false otherwise.
     */
    public boolean isSubscribed(Device publishingDevice,
            Description publisher) {
    	synchronized (this) {
    		Log.debug(TAG, "this=" + this);
    		if (publishingDevice != null) {
    			Log.debug(
    					"WPEN.SubscriptionsManager",
    					"Device uuid=" + publishingDevice.uuid + ", Publiher="
	                        + publisher.sid);

    			for (Subscription subscription : subscriptions) {
    				String deviceUuid = publishingDevice.uuid;
    				String publisherSid = publisher.sid;
    				Log.debug("WPEN.SubscriptionsManager", "Subscription : Device uuid="
                        + subscription.getPublishingDevice().uuid + ", sid="
                        + subscription.getPublisher().sid);
    				// Same uuid and sid rule as getSubscription, with properties ignored.
    				if ((deviceUuid != null)
                            && (publisherSid != null)
                            && deviceUuid.equals(subscription
                                    .getPublishingDevice().uuid)
                            && publisherSid.equals(subscription.getPublisher().sid)) {
    					return true;
    				}
    			}
    		} else {
    			Log.info("WPEN.SubscriptionsManager", "Null device - isSubscribed");
    		}
    	}
        return false;
    }

    /**
     * Adds subscription to the set of subscriptions already managed, unless it
     * is already managed.
     */
    public void manage(Subscription subscription) {
        synchronized (this) {
            Log.debug(TAG, "Managing subscription=" + subscription);
            // Subscription.equals, used by contains below, dereferences getId, so each stored
            // entry must carry an id.
            if (subscription == null
                    || StringUtil.isEmpty(subscription.getId())) {
                throw new IllegalArgumentException(
                        "Malformed subscription : Subscription ID is not present :"
                                + subscription);
            }

            // Equality compares subscription id, publisher sid and device uuid, so an equal but
            // distinct object is not added twice.
            if (!subscriptions.contains(subscription)) {
                subscriptions.add(subscription);
            }
        }
    }

    /**
     * Stop managing subscriptions related to given device and publisher.
     */
    public void unmanageSubscriptions(Device publishingDevice,
            Description publisher) {
        synchronized (this) {
            Log.debug(TAG, "this=" + this);
            List<Subscription> subscriptionsToRemove = new ArrayList<Subscription>();
            if (publishingDevice == null || publisher == null) {
                return;
            }

            for (Subscription subscription : subscriptions) {
                if (publishingDevice.uuid != null
                        && publishingDevice.uuid.equals(subscription
                                .getPublishingDevice().uuid)
                        && publisher.sid != null
                        && publisher.sid.equals(subscription.getPublisher().sid)) {
                    // Only local auto renewal stops; unlike cancelAll, no remote cancel is sent.
                    subscription.cancelAutoRenewal();
                    subscriptionsToRemove.add(subscription);
                }
            }
            Log.debug(TAG, "#subscriptions to remove" + subscriptionsToRemove.size());
            // Matches are removed after the loop because removing from the list during for-each
            // iteration would throw ConcurrentModificationException.
            this.subscriptions.removeAll(subscriptionsToRemove);

        }
    }

}

/*
 * Holds the registrar's subscription reply and the callback, and controls renewal through an
 * ActivitySubscriptionRenewer seeded with the reply's expiration time. cancel() stops local
 * renewal and then asks the registrar to drop the callback's subscriptions.
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;

public class ActivitySubscription {
    //The ActivityRegistrarSubscription object returned by the Activity registrar.
    private ActivityRegistrarSubscription reply;
    //Renews the subscription; created lazily by autoRenew() if missing.
    private ActivitySubscriptionRenewer subscriptionRenewer;
    //The callback which ActivityRegistrar will make async calls on
    private DeviceCallback callback;

    public ActivitySubscription(ActivityRegistrarSubscription reply, boolean isAutoRenewal,
            DeviceCallback callback) {
        this.reply = reply;
        // Dereferences reply, so it must be non-null; when isAutoRenewal is true, the renewer's
        // constructor schedules renewal immediately.
        this.subscriptionRenewer = new ActivitySubscriptionRenewer(null, reply.expirationTimeInMillis, callback, isAutoRenewal);
        this.callback = callback;
    }

    /**
     * Creates a renewer with auto-renewal on if none exists; otherwise restarts renewal on the
     * existing one.
     */
    public void autoRenew() {
        if (subscriptionRenewer == null) {
            subscriptionRenewer = new ActivitySubscriptionRenewer(null, reply.expirationTimeInMillis, callback, true);
        } else {
            subscriptionRenewer.autoRenew();
        }
    }
    /**
     * Renewal is stopped before the registrar is told to cancel; an invalid callback makes
     * cancelSubscriptions throw IllegalArgumentException after renewal has already stopped.
     */
    public void cancel() {
        cancelAutoRenewal();
        ActivityRegistrarUtil.getInstance().cancelSubscriptions(callback);
    }

    public void cancelAutoRenewal() {
        if (subscriptionRenewer != null) {
            subscriptionRenewer.cancelAutoRenewal();
        }
    }

    public DeviceCallback getCallback() {
        return callback;
    }
}

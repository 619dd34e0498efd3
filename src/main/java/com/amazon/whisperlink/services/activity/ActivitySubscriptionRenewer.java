/*
 * Renews activity registrar subscriptions on a timer as a SubscriptionRenewer whose TimerTask
 * calls ActivityRegistrarUtil.renewSubscriptions. Each run makes up to three back-to-back calls,
 * and a run with no reply counts as one failed cycle and reschedules. After three failed cycles
 * the task stops rescheduling. A reply updates the inherited expirationTimeInMillis when it is
 * positive and reschedules through autoRenew().
 */
package com.amazon.whisperlink.services.activity;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.ActivityRegistrarSubscription;
import com.amazon.whisperlink.services.event.SubscriptionRenewer;
import com.amazon.whisperlink.util.Log;

import java.util.TimerTask;

public class ActivitySubscriptionRenewer extends SubscriptionRenewer {
    private static final String TAG = "Activity.SubscriptionRenewer";
    /**
     * Calls made within one task run, with no delay between them, before the run counts as failed.
     */
    private static final int MAX_IMMEDIATE_RETRIES = 3;
    /**
     * Failed runs allowed before the task stops rescheduling.
     */
    private static final int MAX_RENEWAL_CYCLE_FAILURES = 3;
    private DeviceCallback callback;

    public ActivitySubscriptionRenewer(String eventId, long expirationTimeInMillis,
            DeviceCallback callback, boolean autoRenew) {
        super(eventId, expirationTimeInMillis, autoRenew);
        this.callback = callback;
        // The callback is assigned before autoRenew() so a scheduled task renews with this
        // callback.
        if (autoRenew) {
            autoRenew();
        }
    }

    @Override
    public TimerTask getAutoRenewalTask() {
        return new TimerTask() {
            // Counts failed cycles for this task object only; a successful run does not reset it.
            private int numRenewalRetries = 0;

            @Override
            public void run() {

                ActivityRegistrarSubscription subscription = null;

                // Try MAX_IMMEDIATE_RETRIES times immediately before considering this an episode of failure
                for (int i=0; i < MAX_IMMEDIATE_RETRIES && subscription == null; i++) {
                    // renewSubscriptions returns null on connection or transport failure, so the
                    // loop stops at the first non-null reply or after three calls.
                    subscription = ActivityRegistrarUtil.getInstance().renewSubscriptions(callback);
                }

                if (subscription == null) {
                    numRenewalRetries++;
                    // With the limit of 3, the first and second failed runs (counts 1 and 2)
                    // reschedule, while the third (count 3) logs an error and stops.
                    if (numRenewalRetries < MAX_RENEWAL_CYCLE_FAILURES) {
                        Log.warning(TAG, "Could not get a subscription reply back from Activity Registrar. "
                                + "#Retries completed :" + numRenewalRetries);
                        autoRenew();
                    } else {
                        Log.error(TAG, "Exceeded maximum number of renewal retries. Stopping auto renewal.");
                    }
                } else {
                    //Set new expiration time only if it is a valid one
                    if (subscription.expirationTimeInMillis > 0) {
                        // A zero or negative expiration from the registrar is ignored and the
                        // previous expiration time is kept.
                        expirationTimeInMillis = subscription.expirationTimeInMillis;
                    }

                    autoRenew();
                }
            }
        };
    }

    public DeviceCallback getCallback() {
        return callback;
    }
}

/*
 * Schedules a one-shot renewal task on a java.util.Timer shortly before the subscription expires.
 * The task comes from getAutoRenewalTask, which returns null here, so autoRenew schedules nothing
 * unless an override supplies a task. Timer creation and cancellation both lock the instance.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionRenewer {
    private static final String TAG = "SubscriptionRenewer";
    protected static final long RENEWAL_THRESHOLD_TIME_IN_MILLIS = 1000;
    protected String subscriptionId;
    protected long expirationTimeInMillis;
    protected Timer autoRenewalTimer;

    public SubscriptionRenewer(String subscriptionId,
            long expirationTimeInMillis, boolean autoRenew) {
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
    }

    public void autoRenew() {
        synchronized (this) {
            Log.info(TAG, "Starting auto renewal for :" + subscriptionId);
            // Cancelling first keeps at most one pending timer per renewer, so a repeated
            // autoRenew replaces the earlier schedule instead of adding another.
            cancelAutoRenewal();
            TimerTask autoRenewalTask = getAutoRenewalTask();
            if ((autoRenewalTask != null) && (expirationTimeInMillis > 0)) {
                autoRenewalTimer = new Timer();
                long delayTime = expirationTimeInMillis;
                // Renew a little bit before the expiration time.
                if (expirationTimeInMillis > RENEWAL_THRESHOLD_TIME_IN_MILLIS) {
                    // The expiration value is used as a delay from now: 30000 becomes 29000, while
                    // 800, not above the 1000 threshold, is used unchanged.
                    delayTime = expirationTimeInMillis
                            - RENEWAL_THRESHOLD_TIME_IN_MILLIS;
                }
                autoRenewalTimer.schedule(autoRenewalTask, delayTime);
            } else {
                Log.warning(TAG, "Either Auto Renewal Task not set ["
                        + autoRenewalTask
                        + "] or expiration time is not valid "
                        + expirationTimeInMillis
                        + ". Cannot auto-renew");
            }
        }
    }

    public void cancelAutoRenewal() {
        synchronized (this) {
            if (autoRenewalTimer != null) {
                // A cancelled Timer cannot schedule again, so the field is cleared and autoRenew
                // builds a new one.
                autoRenewalTimer.cancel();
                autoRenewalTimer = null;
            }
        }
    }

    public TimerTask getAutoRenewalTask() {
        // No-op. Expected to be implemented by sub-classes
        return null;
    }
}

/*
 * Keeps a subscription alive on the device it came from. When autoRenew is set, the base class
 * schedules the timer task built here. That task renews the subscription through
 * PropertySubscriberUtil, stores the new expiration only if it is positive, and then schedules
 * itself again.
 */
package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.SubscriptionReply;

import java.util.TimerTask;

public class WPENSubscriptionRenewer extends SubscriptionRenewer {
    private static final String TAG = "WPEN.SubscriptionRenewer";
    private Device publishingDevice;

    public WPENSubscriptionRenewer(String subId, long expirationTime, Device device, boolean autoRenew) {
        super(subId, expirationTime, autoRenew);
        // The device is stored before autoRenew() is called, because the scheduled task reads
        // publishingDevice.
        this.publishingDevice = device;
        if (autoRenew) {
            autoRenew();
        }
    }

    @Override
    public TimerTask getAutoRenewalTask() {
        return new TimerTask() {
            @Override
            public void run() {
                SubscriptionReply reply = PropertySubscriberUtil.renewSubscription(WPENSubscriptionRenewer.this.publishingDevice, WPENSubscriptionRenewer.this.subscriptionId);
                // If the reply is null or its expiration is not positive, the old expiration is
                // kept, and renewal is scheduled again regardless.
                if (!(reply == null || reply.expirationTimeInMillis <= 0)) {
                    WPENSubscriptionRenewer.this.expirationTimeInMillis = reply.expirationTimeInMillis;
                }
                WPENSubscriptionRenewer.this.autoRenew();
            }
        };
    }

    public Device getPublishingDevice() {
        return this.publishingDevice;
    }
}

package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one subscription as the client sees it: the reply, the publishing device, the publisher
 * and a renewer. Identity in equals and hashCode is the subscription id, the publisher sid and the
 * device uuid.
 */
public class Subscription {
    private Description publisher;
    private Device publishingDevice;
    private SubscriptionReply reply;
    private Map<String, Property> propertyMap;
    private WPENSubscriptionRenewer subscriptionRenewer;

    public Subscription(SubscriptionReply reply,
            WPENSubscriptionRenewer subscriptionRenewer,
            Device publishingDevice, Description publisher) {

        this.reply = reply;

        // A reply is required, because the id, expiration time and properties are all read from
        // it.
        if (reply == null) {
            throw new IllegalArgumentException(
                    "Subscription object could not be created. Subscription Reply cannot be null.");
        }

        // With no renewer given but a device present, a non-auto renewer is created so autoRenew()
        // can reuse it later. With neither, it stays null and autoRenew() creates one.
        if (subscriptionRenewer != null) {
            this.subscriptionRenewer = subscriptionRenewer;
        } else if (publishingDevice != null) {
            this.subscriptionRenewer = new WPENSubscriptionRenewer(
                    reply.getSubscriptionId(),
                    reply.getExpirationTimeInMillis(), publishingDevice, false);
        }

        this.publishingDevice = publishingDevice;
        this.publisher = publisher;

        propertyMap = new HashMap<String, Property>();
        // A null or empty property list leaves the map empty. A repeated key keeps the last
        // Property.
        if ((reply.getSubscribedProperties() != null)
                && (reply.getSubscribedProperties().size() > 0)) {
            for (Property p : reply.getSubscribedProperties()) {
                propertyMap.put(p.getKey(), p);
            }
        }
    }

    /**
     * Initiates auto renewal of the subscription.
     */
    public void autoRenew() {
        // With no renewer yet, one is created with auto renewal on. Otherwise the existing renewer
        // is restarted.
        if (subscriptionRenewer == null) {
            subscriptionRenewer = new WPENSubscriptionRenewer(
                    reply.getSubscriptionId(),
                    reply.getExpirationTimeInMillis(), publishingDevice, true);
        } else {
            subscriptionRenewer.autoRenew();
        }
    }

    /**
     * Cancel this subscription
     * 
     * @return ResultCode indicating the result of the cancellation.
     */
    public ResultCode cancel() {
        // Local renewal stops before the remote cancel is sent. The cancel goes to the publishing
        // device.
        cancelAutoRenewal();
        return PropertySubscriberUtil.cancelSubscription(publishingDevice,
                reply.getSubscriptionId());
    }

    /**
     * Cancels auto renewal
     */
    public void cancelAutoRenewal() {
        if (subscriptionRenewer != null) {
            subscriptionRenewer.cancelAutoRenewal();
        }
    }

    /**
     * Two subscriptions are equal if 1. they have same subscription ids. 2.
     * subscription objects representing them have same host device. 3.
     * subscription objects representing them have same publisher sid.
     */
    @Override
    public boolean equals(Object o) {
        // Dereferences the id, publisher sid and device uuid without null checks, so both objects
        // need all three set. hashCode tolerates nulls.
        if (o instanceof Subscription) {
            return (((Subscription) o).getId().equals(this.getId())
                    && ((Subscription) o).getPublisher().getSid()
                            .equals(this.getPublisher().getSid()) && ((Subscription) o)
                    .getPublishingDevice().getUuid()
                    .equals(this.getPublishingDevice().getUuid()));

        } else {
            return false;
        }
    }

    /**
     * @return Expiration time of the subscription in milliseconds.
     */
    public long getExpirationTimeInMillis() {
        return reply.getExpirationTimeInMillis();
    }

    /**
     * @return The subscription id.
     */
    public String getId() {
        return reply.getSubscriptionId();
    }

    /**
     * @return A map containing the property names mapped to corresponding
     *         Property objects.
     */
    public Map<String, Property> getProperties() {
        // Returns the live map rather than a copy, so changes made by callers show up in
        // hasProperty and getProperty.
        return propertyMap;
    }

    /**
     * @return The subscribed property with the given name, or null if absent.
     */
    public Property getProperty(String name) {
        return propertyMap.get(name);
    }

    /**
     * @return Description of the publisher.
     */
    public Description getPublisher() {
        return publisher;
    }

    /**
     * @return The device publishing the event.
     */
    public Device getPublishingDevice() {
        return publishingDevice;
    }

    /**
     * @return The result of this subscription.
     */
    public SubscriptionResult getSubscriptionResult() {
        return reply.getResult();
    }

    /**
     * @return The reason for result of subscription.
     */
    public SubscriptionResultReason getSubscriptionResultReason() {
        return reply.getReason();
    }

    /**
     * Checks if the given property is managed by this subscription.
     */
    public boolean hasProperty(String propertyName) {
        return propertyMap.containsKey(propertyName);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, counting null as 0, so equal subscriptions hash
        // alike.
        final int prime = 31;
        int result = 1;
        String subscriptionId = getId();
        String publisherSid = (getPublisher() == null) ? null : getPublisher()
                .getSid();
        String publisherDeviceSid = (getPublishingDevice() == null) ? null
                : getPublishingDevice().getUuid();
        result = prime * result
                + ((subscriptionId == null) ? 0 : subscriptionId.hashCode());
        result = prime * result
                + ((publisherSid == null) ? 0 : publisherSid.hashCode());
        result = prime
                * result
                + ((publisherDeviceSid == null) ? 0 : publisherDeviceSid
                        .hashCode());
        return result;
    }

    @Override
    public String toString() {
        return reply + " : "
                + WhisperLinkUtil.printDeviceUuid(publishingDevice) + " : "
                + publisher;
    }
}

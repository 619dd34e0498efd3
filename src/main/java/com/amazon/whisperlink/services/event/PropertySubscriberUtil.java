package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.PropertySubscriptionManager;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionReply;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.RegistrarTransportException;

public class PropertySubscriberUtil {

    private static final String TAG = "WPEN.PropertySubscriberUtil";

    /**
     * Asks the subscription manager service on the given device to drop the subscription. If
     * connecting or the remote call throws a WPTException or RegistrarTransportException, the
     * error is logged rather than rethrown and UNSUCCESSFUL is returned.
     */
    public static ResultCode cancelSubscription(Device subscriber,
            String subscriptionId) {
        // This stays the result whenever connect or the remote call throws.
        ResultCode result = ResultCode.UNSUCCESSFUL;

        Connection propertySubscriptionManagerConnection = new Connection(
                subscriber, getPropertySubscriptionManagerDescription(),
                new PropertySubscriptionManager.Client.Factory());
        try {
            PropertySubscriptionManager.Iface subscriptionManager = (PropertySubscriptionManager.Iface) propertySubscriptionManagerConnection
                    .connect();
            result = subscriptionManager.cancelSubscription(subscriptionId);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to cancel subscription, reason="
                    + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to cancel subscription", e);

        } finally {
            // Runs whether the call succeeded or threw, so the connection is closed on every path.
            if(propertySubscriptionManagerConnection != null) {
            	propertySubscriptionManagerConnection.close();
            }
        }
        return result;

    }

    /**
     * Builds the description of the property subscription manager service.
     * 
     * @return the subscription manager description
     */
    public static Description getPropertySubscriptionManagerDescription() {
        // Every connection in this class targets this service: sid "amzn.wpen.sub" with access
        // level ALL. A new instance is built on each call, so changing one caller's copy does not
        // affect others.
        Description description = new Description();
        description.setSid("amzn.wpen.sub");
        description.accessLevel = AccessLevel.ALL.getValue();
        return description;
    }

    /**
     * Renews the subscription with the given id on the subscriber device.
     * 
     * @param subscriber
     * @param subscriptionId
     * @return the renewal reply, or null if the renewal failed
     */
    public static SubscriptionReply renewSubscription(Device subscriber,
            String subscriptionId) {
        // Stays null if connecting or renewing throws, so callers must check for null before using
        // the reply.
        SubscriptionReply reply = null;

        Connection propertySubscriptionManagerConnection = new Connection(
                subscriber, getPropertySubscriptionManagerDescription(),
                new PropertySubscriptionManager.Client.Factory());
        try {
            PropertySubscriptionManager.Iface subscriptionManager = (PropertySubscriptionManager.Iface) propertySubscriptionManagerConnection
                    .connect();
            reply = subscriptionManager.renewSubscription(subscriptionId);
        } catch (WPTException e) {
            Log.error(TAG, "Failed to subscription, reason=" + e.getType());
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to review subscription", e);

        } finally {
            if(propertySubscriptionManagerConnection != null) {
            	propertySubscriptionManagerConnection.close();
            }
        }
        return reply;

    }

    /**
     * Subscribes the callback to a single property of the publisher.
     * 
     * @param subscriber
     *            : Callback object in the subscriber to tell the publisher
     *            where to communicate the property change event.
     * @param publisherDevice
     *            : Device hosting the publisher.
     * @param publisher
     *            : Publisher whose property you want to subscribe to.
     * @param property
     *            : Property you want to subscribe to from the publisher.
     * @param isAutoRenew
     *            : Whether the subscription is renewed automatically.
     */
    public static Subscription subscribe(DeviceCallback subscriber,
            Device publisherDevice, Description publisher,
            PropertySubscriptionInfo property, boolean isAutoRenew) {

        // Wraps the single property in a one-element list so that validation, the remote call and
        // the auto-renewal rules are the same as in the list overload.
        List<PropertySubscriptionInfo> properties = new ArrayList<PropertySubscriptionInfo>();
        properties.add(property);
        return PropertySubscriberUtil.subscribe(subscriber, publisherDevice,
                publisher, properties, isAutoRenew);

    }

    /**
     * Checks the publisher before its sid is read and combined with subscriberSubSid. An invalid
     * publisher returns NO_PROPERTIES_SUBSCRIBED with reason INVALID_PARAMS and a null renewer,
     * without contacting the device.
     */
    public static Subscription subscribe(DeviceCallback subscriber,
            Device publisherDevice, Description publisher,
            String subscriberSubSid,
            List<PropertySubscriptionInfo> properties, boolean isAutoRenew) {

        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
            SubscriptionReply reply = new SubscriptionReply();
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(reply, null, publisherDevice, publisher);
        }

        // The sid is rewritten on a new Description, so the caller's publisher keeps its original
        // sid.
        Description callbackEnrichedPublisher = new Description(publisher);
        callbackEnrichedPublisher.setSid(WhisperLinkUtil.getWPENId(
                callbackEnrichedPublisher.getSid(), subscriberSubSid));

        return subscribe(subscriber, publisherDevice,
                callbackEnrichedPublisher, properties, isAutoRenew);

    }

    /**
     * Single-property form of the subSid overload. The enriched publisher is checked again in the
     * list overload it reaches.
     */
    public static Subscription subscribe(DeviceCallback subscriber,
            Device publisherDevice, Description publisher,
            String subscriberSubSid, PropertySubscriptionInfo property,
            boolean isAutoRenew) {
        if (!WPENValidationUtil.isPublisherValid(publisher)) {
            Log.error(TAG, "subscribe: Invalid Publisher :" + publisher);
            SubscriptionReply reply = new SubscriptionReply();
            reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);
            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(reply, null, publisherDevice, publisher);
        }

        Description callbackEnrichedPublisher = new Description(publisher);
        callbackEnrichedPublisher.setSid(WhisperLinkUtil.getWPENId(
                callbackEnrichedPublisher.getSid(), subscriberSubSid));

        return subscribe(subscriber, publisherDevice,
                callbackEnrichedPublisher, property, isAutoRenew);

    }

    /**
     * Subscribes the callback to the given properties of the publisher.
     * 
     * @param subscriber
     *            : Callback object in the subscriber to tell the publisher
     *            where to communicate the property change event.
     * @param publisherDevice
     *            : Device hosting the publisher.
     * @param publisher
     *            : Publisher whose property you want to subscribe to.
     * @param properties
     *            : Properties you want to subscribe to from the publisher.
     * @param isAutoRenew
     *            : Whether the subscription is renewed automatically.
     */
    public static Subscription subscribe(DeviceCallback subscriber,
            Device publisherDevice, Description publisher,
            List<PropertySubscriptionInfo> properties, boolean isAutoRenew) {

        Log.debug(TAG, "Subscribing to publisher :" + publisher + ": callback :" + WhisperLinkUtil.printDeviceCallback(subscriber)
                + ": publisher Device :"
                + WhisperLinkUtil.printDeviceUuid(publisherDevice)
                + ": properties :" + properties);

        // Starts as NO_PROPERTIES_SUBSCRIBED, so every local failure path returns that result and
        // only the reason changes.
        SubscriptionReply reply = new SubscriptionReply();
        reply.setResult(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED);

        // All four inputs are checked before any connection is opened. On failure the reason is
        // INVALID_PARAMS and no renewer is created here.
        if (!WPENValidationUtil.isDeviceValid(publisherDevice)
                || !WPENValidationUtil.isPublisherValid(publisher)
                || !WPENValidationUtil.arePropertiesInfoValid(properties)
                || !WPENValidationUtil.isCallbackValid(subscriber)) {

            Log.error(
                    TAG,
                    "subscribe: Invalid parameter(s). All Params : Device :"
                            + WhisperLinkUtil.printDeviceUuid(publisherDevice)
                            + ": Publisher :" + publisher + ": Properties Info :"
                            + properties
                            + ": callback :" + WhisperLinkUtil
                            .printDeviceCallback(subscriber));

            reply.setReason(SubscriptionResultReason.INVALID_PARAMS);
            return new Subscription(reply, null, publisherDevice, publisher);

        }

        Connection propertySubscriptionManagerConnection = new Connection(
                publisherDevice, getPropertySubscriptionManagerDescription(),
                new PropertySubscriptionManager.Client.Factory());
        try {
            PropertySubscriptionManager.Iface propertySubscriptionManager = (PropertySubscriptionManager.Iface) propertySubscriptionManagerConnection
                    .connect();

            // On success the local reply is replaced by the publisher's reply. If this throws, the
            // local reply is kept and its reason becomes DEVICE_UNREACHABLE.
            reply = propertySubscriptionManager.subscribeListener(publisher,
                    subscriber, properties);

        } catch (WPTException e) {
            Log.error(TAG, "Failed to subscribe callback, reason="
                    + e.getType());
            reply.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);

        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Failed to subscribe callback", e);
            reply.setReason(SubscriptionResultReason.DEVICE_UNREACHABLE);
        } finally {
            if(propertySubscriptionManagerConnection != null) {
            	propertySubscriptionManagerConnection.close();
            }
        }

        // The result and reason in the returned reply may be unset, hence the null guards before
        // getValue().
        Log.info(TAG, "Obtained Subscription reply :" + reply + ": result :"
                + ((reply.getResult() == null) ? null : reply.getResult().getValue()) + ": reason :"
                + ((reply.getReason() == null) ? null : reply.getReason().getValue()));

        WPENSubscriptionRenewer subscriptionRenewer = null;
        // Automatic renewal starts only when it was requested and the publisher reports every
        // property subscribed and available. Partial results get no renewer here, so the
        // Subscription constructor creates a non-auto one when the device is non-null.
        if (isAutoRenew
                && reply != null
                && SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED
                        .equals(reply.getResult())
                && SubscriptionResultReason.ALL_PROPERTIES_AVAILABLE
                        .equals(reply.getReason())) {

            // Start auto renewal of subscription
            Log.info(TAG, "Settting up subscription manager automatically");
            // The renewer is driven by the subscription id and expiration time that the publisher
            // returned.
            subscriptionRenewer = new WPENSubscriptionRenewer(
                    reply.getSubscriptionId(),
                    reply.getExpirationTimeInMillis(), publisherDevice, true);
        }
        return new Subscription(reply, subscriptionRenewer, publisherDevice,
                publisher);

    }

    /**
     * Subscribes the callback to all properties exposed by the publisher.
     * 
     * @param subscriber
     *            : The DeviceCallBack representing the subscriber.
     * @param publisherDevice
     *            : Device address of the publisher device.
     * @param publisher
     *            : Description of the publisher.
     * @return the resulting Subscription.
     */
    public static Subscription subscribeToAllProperties(
            DeviceCallback subscriber, Device publisherDevice,
            Description publisher, String subscriberSubSid,
            boolean isAutoRenew) {
        // Subscribes to the single property "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"
        // instead of listing names. The publisher sid is combined with subscriberSubSid before
        // subscribing.
        return subscribe(subscriber, publisherDevice, publisher,
                subscriberSubSid,
                new PropertySubscriptionInfo(
                        "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"),
                isAutoRenew);
    }

    /**
     * Subscribes the callback to all properties exposed by the publisher.
     * 
     * @param subscriber
     *            : The DeviceCallBack representing the subscriber.
     * @param publisherDevice
     *            : Device address of the publisher device.
     * @param publisher
     *            : Description of the publisher.
     * @return the resulting Subscription.
     */
    public static Subscription subscribeToAllProperties(
            DeviceCallback subscriber, Device publisherDevice,
            Description publisher, boolean isAutoRenew) {
        // Same as the overload above, but the publisher sid is sent unchanged.
        return subscribe(subscriber, publisherDevice, publisher,
                new PropertySubscriptionInfo(
                        "com.amzn.whisperlink.ALL_AVAILABLE_PROPERTIES"),
                isAutoRenew);
    }
}

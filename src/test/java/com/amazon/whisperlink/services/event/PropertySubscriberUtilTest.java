/*
 * Runs the event broker on the local device against a property-change callback hosted in this
 * process. A publisher description registers one property, station, and the Watcher queues a line
 * for every change or deregistration it hears. The test subscribes to an unexposed property and is
 * refused, then subscribes to station, hears one change, renews and cancels. It then checks that
 * no later change arrives and that renewing the cancelled id fails. All steps act on the same
 * subscription in order, and the finally block stops the server and unbinds.
 */
package com.amazon.whisperlink.services.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.PropertyChangeCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.service.event.SubscriptionResult;
import com.amazon.whisperlink.service.event.SubscriptionResultReason;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.TProcessor;

/**
 * Events and properties: a subscriber's callback subscribes to a publisher's property through the
 * device's broker, hears its changes, renews and cancels the subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertySubscriberUtilTest {

    /**
     * This is the callback for property changes. Every call appends a line to heard, either the
     * sid followed by key=value, or the sid followed by "gone".
     */
    static class Watcher extends DefaultCallback implements PropertyChangeCallback.Iface {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

        @Override
        public TProcessor createProcessor() {
            return new PropertyChangeCallback.Processor<Watcher>(this);
        }

        @Override
        public Object getProcessorImpl() {
            return this;
        }

        @Override
        public void onPropertiesChanged(Device publishingDevice, Description publisher, List<Property> properties) {
            // A batch is split into single changes, so the queue gets one line per property, in
            // list order.
            for (Property property : properties) {
                onPropertyChanged(publishingDevice, publisher, property);
            }
        }

        @Override
        public void onPropertyChanged(Device publishingDevice, Description publisher, Property changedProperty) {
            heard.add(publisher.sid + " " + changedProperty.key + "=" + changedProperty.value);
        }

        @Override
        public void publisherDeregistered(Device publishingDevice, Description publisher) {
            heard.add(publisher.sid + " gone");
        }
    }

    @Test
    public void subscriberHearsChangesUntilItCancels() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        Watcher watcher = new Watcher();
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {watcher});
        server.start();
        try {
            // The broker delivers changes to the callback's address, so subscribing waits until
            // the callback's server accepts connections.
            TestPlatform.awaitListening(watcher.getRegisteredCallback(), new PropertyChangeCallback.Client.Factory());
            Description radio = new Description();
            radio.setSid("test.radio");
            // Only station is exposed, with Jazz as its starting value.
            PropertyPublisherUtil.registerProperties(radio, Collections.singletonList(new Property("station", "Jazz")));
            Device here = WhisperLinkUtil.getLocalDevice(false);

            // A property the publisher does not expose is refused.
            Subscription refused = PropertySubscriberUtil.subscribe(watcher.getRegisteredCallback(), here, radio,
                    new PropertySubscriptionInfo("volume"), false);
            assertEquals(SubscriptionResult.NO_PROPERTIES_SUBSCRIBED, refused.getSubscriptionResult());
            assertEquals(SubscriptionResultReason.PROPERTY_NOT_EXPOSED, refused.getSubscriptionResultReason());

            Subscription subscription = PropertySubscriberUtil.subscribe(watcher.getRegisteredCallback(), here, radio,
                    new PropertySubscriptionInfo("station"), false);
            assertEquals(SubscriptionResult.ALL_PROPERTIES_SUBSCRIBED, subscription.getSubscriptionResult());
            // The subscription carries the value current at the time it was made.
            assertEquals("Jazz", subscription.getProperty("station").getValue());

            PropertyPublisherUtil.propertyChanged(radio, new Property("station", "Blues"));
            // The change to Blues arrives through onPropertyChanged and is queued as the sid
            // followed by station=Blues.
            assertEquals("test.radio station=Blues", watcher.heard.poll(10, TimeUnit.SECONDS));

            // Renewing a live subscription by its id reports RENEWED.
            assertEquals(SubscriptionResult.RENEWED,
                    PropertySubscriberUtil.renewSubscription(here, subscription.getId()).getResult());

            assertEquals(ResultCode.SUCCESSFUL.getValue(), subscription.cancel().getValue());
            PropertyPublisherUtil.propertyChanged(radio, new Property("station", "Rock"));
            // After cancellation the change to Rock must not arrive. One second is how long the
            // test waits for it.
            assertNull(watcher.heard.poll(1, TimeUnit.SECONDS));
            // The broker no longer knows the cancelled id, so renewing it is refused with
            // SUBSCRIPTION_ID_INVALID.
            assertEquals(SubscriptionResultReason.SUBSCRIPTION_ID_INVALID,
                    PropertySubscriberUtil.renewSubscription(here, subscription.getId()).getReason());
        } finally {
            server.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}

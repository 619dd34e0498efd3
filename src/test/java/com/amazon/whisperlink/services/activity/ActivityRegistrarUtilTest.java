/*
 * Runs the activity registrar against a callback hosted in this process. The Watcher is served by
 * a default server and turns each activity callback into a short string in a queue, so the test
 * can poll events in arrival order. The test subscribes, then registers, changes, searches and
 * deregisters one activity, polling one event after each step. After the subscription is
 * cancelled, a new registration must produce nothing within a second. The platform binding and the
 * server are released in the finally block.
 */
package com.amazon.whisperlink.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.whisperlink.platform.TestPlatform;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.activity.AccessLevelChangeCode;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityProviderCallback;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.SubscriptionCode;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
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
 * Activities: a callback subscribes to the device's activity registrar, an activity is registered,
 * changed and removed, and the callback hears each state change until it cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegistrarUtilTest {

    /**
     * This is the callback for activity changes. The four property callbacks ignore their input,
     * and each of the others adds one line to heard.
     */
    static class Watcher extends DefaultCallback implements ActivityProviderCallback.Iface {
        /**
         * The queue is filled on the callback's server threads and drained by the test with timed
         * polls, so an event that never comes shows up as null.
         */
        final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

        @Override
        public TProcessor createProcessor() {
            // The processor wraps this object, so incoming calls land on the methods below.
            return new ActivityProviderCallback.Processor<Watcher>(this);
        }

        @Override
        public Object getProcessorImpl() {
            return this;
        }

        @Override
        public void propertyChanged(Device origin, BasicActivityKey activityKey, Property property) {
        }

        @Override
        public void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties) {
        }

        @Override
        public void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property, DeviceCallback dataSource) {
        }

        @Override
        public void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties, DeviceCallback dataSource) {
        }

        @Override
        public void activitiesFound(Device origin, List<WPActivity> activities) {
            // Only the count is kept: one activity gives "found 1".
            heard.add("found " + activities.size());
        }

        @Override
        public void activityAdded(Device origin, WPActivity activity) {
            heard.add("added " + activity.key.activityId);
        }

        @Override
        public void activityRemoved(Device origin, BasicActivityKey activityKey) {
            heard.add("removed " + activityKey.activityId);
        }

        @Override
        public void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices) {
            heard.add("devices " + devices.size());
        }

        @Override
        public void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey, ActivityAccessLevel newAccessLevel, Device changeRequester) {
            // The level's numeric value is recorded, so the test expects CONTROL to appear as
            // "access 1".
            heard.add("access " + newAccessLevel.getValue());
        }
    }

    @Test
    public void subscriberHearsActivityStateChanges() throws Exception {
        WhisperLinkPlatformListener binding = TestPlatform.bind(RuntimeEnvironment.getApplication());
        Watcher watcher = new Watcher();
        WPServer server = WhisperLinkUtil.createDefaultServer(new WPProcessor[] {watcher});
        server.start();
        try {
            // Calls to the callback cannot succeed until its server listens, so the test waits for
            // that first.
            TestPlatform.awaitListening(watcher.getRegisteredCallback(), new ActivityProviderCallback.Client.Factory());
            ActivityRegistrarUtil registrar = ActivityRegistrarUtil.getInstance();
            // The returned subscription is kept so it can be cancelled at the end.
            ActivitySubscription subscription = registrar.subscribeToChanges(watcher.getRegisteredCallback(), false);
            assertEquals(SubscriptionCode.SUCCESS.getValue(),
                    registrar.renewSubscriptions(watcher.getRegisteredCallback()).returnCode.getValue());

            BasicActivityKey key = new BasicActivityKey();
            key.serviceId = "test.radio";
            key.activityId = "live";
            registrar.registerActivity(key);
            assertEquals("added live", watcher.heard.poll(10, TimeUnit.SECONDS));

            Device here = WhisperLinkUtil.getLocalDevice(false);
            assertEquals(AccessLevelChangeCode.SUCCESS.getValue(),
                    registrar.changeActivityAccessLevel(here, here, key, ActivityAccessLevel.CONTROL).getValue());
            assertEquals("access 1", watcher.heard.poll(10, TimeUnit.SECONDS));

            // searchActivities returns the devices that hold activities, and the first must be
            // this device, compared by uuid. The test also expects the search to reach the watcher
            // as "found 1".
            assertEquals(Collections.singletonList(here.getUuid()),
                    Collections.singletonList(registrar.searchActivities(watcher.getRegisteredCallback()).get(0).getUuid()));
            assertEquals("found 1", watcher.heard.poll(10, TimeUnit.SECONDS));

            registrar.deregisterActivity(key);
            assertEquals("removed live", watcher.heard.poll(10, TimeUnit.SECONDS));
            // An activity no longer there can't change its access level.
            assertEquals(AccessLevelChangeCode.FAILURE_ACTIVITY_NOT_PRESENT.getValue(),
                    registrar.changeActivityAccessLevel(here, here, key, ActivityAccessLevel.READ).getValue());

            subscription.cancel();
            registrar.registerActivity(key);
            // After cancellation the registration yields no event. The one-second wait bounds how
            // long the test looks for one.
            assertNull(watcher.heard.poll(1, TimeUnit.SECONDS));
        } finally {
            server.stop();
            WhisperLinkPlatform.unbind(binding);
        }
    }
}

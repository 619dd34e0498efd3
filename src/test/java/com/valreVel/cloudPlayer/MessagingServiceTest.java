/*
 * Sends MessagingService push intents as Robolectric start commands and reads the posted
 * notification back from the notification manager, checking its channel, title, text and the
 * intent its tap opens.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    @Test
    public void aPushPostsTheNotificationThatOpensTheAppWithItsData() {
        Context context = RuntimeEnvironment.getApplication();
        // The gcm.n. extras form the message's notification part; screen is its data, expected on
        // the intent the notification opens.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "New episode")
                .putExtra("gcm.n.body", "Your podcast has a new episode")
                .putExtra("screen", "podcasts");
        // Each message gets a freshly created service, started once with the push intent.
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the fixed id the service posts under; the later messages reuse it.
        Notification notification = shadowOf(manager).getNotification(926845860);
        // posted on a channel the app created: Android 8+ would drop it otherwise
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("New episode", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your podcast has a new episode", shadowOf(notification).getContentText().toString());
        // The saved intent is what the pending intent launches when the notification is tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("podcasts", opened.getStringExtra("screen"));

        // a second message's notification opens the app with that message's data
        Robolectric.buildService(MessagingService.class, new Intent(push).putExtra("screen", "radio")).create().startCommand(0, 2);
        // Same id, so the new notification replaces the first and carries radio instead of
        // podcasts.
        assertEquals("radio", shadowOf(shadowOf(manager).getNotification(926845860).contentIntent).getSavedIntent().getStringExtra("screen"));

        // a data-only message has no notification part: nothing is posted
        manager.cancelAll();
        Robolectric.buildService(MessagingService.class, new Intent().putExtra("screen", "radio")).create().startCommand(0, 2);
        assertNull(shadowOf(manager).getNotification(926845860));
    }
}

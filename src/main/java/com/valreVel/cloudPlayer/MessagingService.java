/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * HomeActivity with the message's data as string extras. The notification's title and body come
 * from the message's notification payload, and it is posted under a fixed id. Any exception while
 * building or posting it is logged, and the message is dropped without a notification.
 */
package com.valreVel.cloudPlayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;


public class MessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    try {
      RemoteMessage.Notification notification = message.getNotification();
      Intent intent = new Intent(this, HomeActivity.class);
      // CLEAR_TOP reuses an existing HomeActivity in the task by clearing the activities above it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      Map<String, String> data = message.getData();
      if (data != null) {
        // Each data entry becomes a string extra under the same key.
        for (String key : data.keySet()) {
          intent.putExtra(key, data.get(key));
        }
      }

      // FLAG_ONE_SHOT allows this intent to be sent only once; FLAG_UPDATE_CURRENT gives it this message's data.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      // The notification goes on the "general" channel and cancels itself when tapped.
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "general")
          .setSmallIcon(R.drawable.ic_stat_man)
          .setContentTitle(notification.getTitle())
          .setContentText(notification.getBody())
          .setAutoCancel(true)
          .setSound(defaultSoundUri)
          .setContentIntent(pendingIntent);

      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // Because the id is fixed, each new notification replaces the previous one from this
      // service.
      manager.notify(926845860, notificationBuilder.build());
    } catch (Exception exc) {
      Log.e("MessagingService", "message error", exc);
    }
  }
}

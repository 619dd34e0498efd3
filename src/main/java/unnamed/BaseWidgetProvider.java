/*
 * Keeps a home-screen player widget in step with playback. The title, artist and playing flag live
 * in static fields shared by every instance in the process. onReceive fills them from
 * PlaybackBroadcaster's updates and redraws the widgets, while onUpdate draws from whatever is
 * held and asks the player for fresh data. buildViews turns that state into RemoteViews whose
 * buttons start AudioPlayerService.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.valreVel.cloudPlayer.AudioPlayerService;
import com.valreVel.cloudPlayer.R;

/**
 * A home-screen player widget: the current song's title and artist, and previous, play/pause and next
 * buttons that send the player's intents; a tap on the text opens the app. Subclasses give the layout.
 * The widget shows what PlaybackBroadcaster last sent; a new widget asks the player for it.
 */
public class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Static because the framework may make a new provider object for each broadcast. In a fresh
     * process they start as null and false, so the widget shows the app name and a play button
     * until the first update.
     */
    private static String title;
    private static String artist;
    private static boolean playing;

    protected int getLayoutId() {
        return R.layout.app_widget_large;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        manager.updateAppWidget(appWidgetIds, buildViews(context));
        // The player answers with a full update when it runs.
        Intent request = new Intent("com.valreVel.action.UPDATE_REQUEST");
        LocalBroadcastManager.getInstance(context).sendBroadcast(request);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PlaybackBroadcaster.ACTION_UPDATE.equals(intent.getAction())) {
            PlaybackBroadcaster.Update update = PlaybackBroadcaster.Update.fromIntent(intent);
            // A null part leaves the held value unchanged, so an update carrying only a new state
            // keeps the last title and artist.
            if (update.metadata != null) {
                title = update.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                artist = update.metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            }
            if (update.state != null) {
                int state = update.state.getState();
                // Buffering and connecting count as playing, so the button already offers pause.
                // For example, STATE_PAUSED gives false, a play icon and the play action.
                playing = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING
                        || state == PlaybackStateCompat.STATE_CONNECTING;
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // The ids are looked up by getClass(), so each subclass redraws only its own widgets.
            manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, getClass())), buildViews(context));
            return;
        }
        // Any other intent goes to AppWidgetProvider, which dispatches update broadcasts to
        // onUpdate.
        super.onReceive(context, intent);
    }

    private RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        views.setTextViewText(R.id.widget_title, title != null ? title : context.getString(R.string.app_name));
        views.setTextViewText(R.id.widget_artist, artist);
        views.setImageViewResource(R.id.widget_play_pause, playing ? R.drawable.ic_notify_pause : R.drawable.ic_notify_play);
        views.setOnClickPendingIntent(R.id.widget_previous, playerIntent(context, "com.valreVel.player.previous"));
        views.setOnClickPendingIntent(R.id.widget_play_pause, playerIntent(context, playing ? "com.valreVel.player.pause" : "com.valreVel.player.play"));
        views.setOnClickPendingIntent(R.id.widget_next, playerIntent(context, "com.valreVel.player.next"));
        views.setOnClickPendingIntent(R.id.widget_title, playerIntent(context, "com.valreVel.player.launch"));
        return views;
    }

    private static PendingIntent playerIntent(Context context, String action) {
        Intent intent = new Intent(context, AudioPlayerService.class).setAction(action);
        // Every intent uses request code 0, but the PendingIntents stay distinct because their
        // actions differ.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}

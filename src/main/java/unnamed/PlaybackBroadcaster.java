/*
 * Turns an Update into one intent whose extras hold only the fields that are set. send broadcasts
 * that intent locally, where PlaybackActivity receives it. It also sends a copy directly to each
 * home-screen widget provider that has widgets placed. fromIntent rebuilds the Update on the
 * receiving side, leaving absent parts null so a receiver keeps its previous values for them.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valreVel.cloudPlayer.LargeWidgetProvider;
import com.valreVel.cloudPlayer.PlayQueue;
import com.valreVel.cloudPlayer.SmallDarkWidgetProvider;
import com.valreVel.cloudPlayer.SmallWidgetProvider;

/**
 * Hands the player's state to the app's screens (a local broadcast) and to its home-screen widgets.
 * An update carries what changed: playback state, metadata, repeat mode, shuffle; the rest is null.
 */
public final class PlaybackBroadcaster {
    public static final String ACTION_UPDATE = "com.valreVel.action.PLAYBACK_UPDATE";

    /**
     * Each provider listed here gets its own copy of every update, but only while it has at least
     * one widget placed.
     */
    private static final Class<?>[] WIDGETS = { SmallWidgetProvider.class, SmallDarkWidgetProvider.class, LargeWidgetProvider.class };

    /**
     * A null field means that part has not changed; the narrower constructors set one part, or
     * state with repeat and shuffle, and leave the rest null.
     */
    public static final class Update {
        public final PlaybackStateCompat state;
        public final MediaMetadataCompat metadata;
        public final PlayQueue.RepeatMode repeat;
        public final Boolean shuffle;

        public Update(PlaybackStateCompat state, MediaMetadataCompat metadata, PlayQueue.RepeatMode repeat, Boolean shuffle) {
            this.state = state;
            this.metadata = metadata;
            this.repeat = repeat;
            this.shuffle = shuffle;
        }

        public Update(PlaybackStateCompat state, PlayQueue.RepeatMode repeat, Boolean shuffle) {
            this(state, null, repeat, shuffle);
        }

        public Update(MediaMetadataCompat metadata) {
            this(null, metadata, null, null);
        }

        public Update(PlayQueue.RepeatMode repeat) {
            this(null, null, repeat, null);
        }

        public Update(Boolean shuffle) {
            this(null, null, null, shuffle);
        }

        /**
         * Only non-null fields become extras, so absence on the wire stands for no change.
         */
        Intent toIntent() {
            Intent intent = new Intent(ACTION_UPDATE);
            if (state != null) intent.putExtra("State", state);
            if (metadata != null) intent.putExtra("Metadata", metadata);
            // Repeat travels as its int value and is turned back by RepeatMode.fromValue in
            // fromIntent.
            if (repeat != null) intent.putExtra("Repeat", repeat.getValue());
            if (shuffle != null) intent.putExtra("Shuffle", shuffle.booleanValue());
            return intent;
        }

        public static Update fromIntent(Intent intent) {
            // hasExtra is checked first because getIntExtra and getBooleanExtra would turn a
            // missing repeat or shuffle into 0 or false, which reads as a real change.
            return new Update((PlaybackStateCompat) intent.getParcelableExtra("State"),
                    (MediaMetadataCompat) intent.getParcelableExtra("Metadata"),
                    intent.hasExtra("Repeat") ? PlayQueue.RepeatMode.fromValue(intent.getIntExtra("Repeat", 0)) : null,
                    intent.hasExtra("Shuffle") ? Boolean.valueOf(intent.getBooleanExtra("Shuffle", false)) : null);
        }
    }

    private PlaybackBroadcaster() {
    }

    public static void send(Context context, Update update) {
        Intent intent = update.toIntent();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        for (Class<?> widget : WIDGETS) {
            ComponentName provider = new ComponentName(context, widget);
            // A copy with an explicit component goes only to that provider, and only providers
            // with placed widget ids are sent one.
            if (widgets != null && widgets.getAppWidgetIds(provider).length > 0) {
                context.sendBroadcast(new Intent(intent).setComponent(provider));
            }
        }
    }
}

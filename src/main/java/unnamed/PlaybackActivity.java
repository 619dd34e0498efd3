package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;

import com.valreVel.cloudPlayer.AudioPlayerService;

/**
 * Base of the screens that show and control playback. While started it hears the player's state and
 * metadata (PlaybackBroadcaster's updates, starting with a full one that it asks for) through
 * onPlaybackChanged, and it sends the player its intents (sendPlayerAction). The service brings such
 * a screen forward for "launch".
 */
public abstract class PlaybackActivity extends AppCompatActivity {
    private PlaybackStateCompat state;
    private MediaMetadataCompat metadata;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlaybackBroadcaster.Update update = PlaybackBroadcaster.Update.fromIntent(intent);
            if (update.state != null) state = update.state;
            if (update.metadata != null) metadata = update.metadata;
            onPlaybackChanged(state, metadata);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(updateReceiver, new IntentFilter(PlaybackBroadcaster.ACTION_UPDATE));
        broadcasts.sendBroadcast(new Intent("com.valreVel.action.UPDATE_REQUEST"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onStop();
    }

    /** Sends the player one of its com.valreVel.player.* actions. */
    protected void sendPlayerAction(String action) {
        startService(new Intent(this, AudioPlayerService.class).setAction(action));
    }

    /** The player's state or metadata changed (either may still be null). */
    protected void onPlaybackChanged(PlaybackStateCompat state, MediaMetadataCompat metadata) {
    }
}

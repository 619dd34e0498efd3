/*
 * Shows the current song with previous, play/pause and next buttons over the lock screen,
 * refreshed from the playback callbacks the base class delivers to onPlaybackChanged. onCreate
 * looks up the lock_* views after inflating the subclass's layout, so that layout must contain
 * them, and creates the handler through which subclasses post messages to themselves; onDestroy
 * drops whatever is still queued.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valreVel.cloudPlayer.R;

/**
 * A player over the lock screen: the song's title and artist, and previous, play/pause and next
 * buttons that send the player its intents. Leaving it (exitLock) closes it. Subclasses give the
 * layout and get messages on the main thread through handleMessage.
 */
public abstract class BaseLockActivity extends PlaybackActivity {
    protected Handler handler;
    private TextView titleView;
    private TextView artistView;
    private ImageButton playPauseButton;
    /**
     * Mirrors the last playback state and decides at click time whether the play/pause button
     * sends pause or play.
     */
    private boolean playing;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Made without an explicit looper, it uses the looper of the thread running onCreate, the
        // main thread, and forwards every message to the overridable handleMessage.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return BaseLockActivity.this.handleMessage(msg);
            }
        });
        titleView = (TextView) findViewById(R.id.lock_title);
        artistView = (TextView) findViewById(R.id.lock_artist);
        playPauseButton = (ImageButton) findViewById(R.id.lock_play_pause);
        findViewById(R.id.lock_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("com.valreVel.player.previous");
            }
        });
        findViewById(R.id.lock_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("com.valreVel.player.next");
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction(playing ? "com.valreVel.player.pause" : "com.valreVel.player.play");
            }
        });
    }

    @Override
    protected void onPlaybackChanged(PlaybackStateCompat state, MediaMetadataCompat metadata) {
        // Null metadata leaves the previous title and artist on screen.
        if (metadata != null) {
            titleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            artistView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        }
        // Buffering counts as playing, so the button shows pause while a stream loads; a null
        // state counts as stopped and shows play.
        playing = state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_BUFFERING);
        playPauseButton.setImageResource(playing ? R.drawable.ic_notify_pause : R.drawable.ic_notify_play);
    }

    protected boolean handleMessage(Message msg) {
        // Returns whether the message was handled; by default none is.
        return false;
    }

    protected void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    protected void sendMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    protected void exitLock() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The handler is null if onCreate stopped before creating it; removing everything queued
        // keeps delayed messages from reaching a destroyed activity.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

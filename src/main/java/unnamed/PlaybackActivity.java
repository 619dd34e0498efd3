package unnamed;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.valreVel.cloudPlayer.AudioPlayerService;

/**
 * Base of the screens that show and control playback: while started it is connected to
 * AudioPlayerService's media session, hears its state and metadata (onPlaybackChanged), and
 * controls it through getTransportControls. The service brings such a screen forward for "launch".
 */
public abstract class PlaybackActivity extends AppCompatActivity {
    private MediaBrowserCompat browser;
    private MediaControllerCompat controller;

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            onPlaybackChanged(state, controller.getMetadata());
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            onPlaybackChanged(controller.getPlaybackState(), metadata);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browser = new MediaBrowserCompat(this, new ComponentName(this, AudioPlayerService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                try {
                    controller = new MediaControllerCompat(PlaybackActivity.this, browser.getSessionToken());
                    controller.registerCallback(controllerCallback);
                    onPlaybackChanged(controller.getPlaybackState(), controller.getMetadata());
                } catch (RemoteException e) {
                    Log.e("PlaybackActivity", "media session connection failed", e);
                }
            }
        }, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        browser.connect();
    }

    @Override
    protected void onStop() {
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
            controller = null;
        }
        browser.disconnect();
        super.onStop();
    }

    /** The player's transport controls, or null while not connected. */
    protected MediaControllerCompat.TransportControls getTransportControls() {
        return controller != null ? controller.getTransportControls() : null;
    }

    /** The player's state or metadata changed (either may be null). */
    protected void onPlaybackChanged(PlaybackStateCompat state, MediaMetadataCompat metadata) {
    }
}

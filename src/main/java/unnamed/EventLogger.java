/*
 * Logs the player's state changes and position jumps at debug level, and its playback errors at
 * error level with the stack trace, as the player calls these listener methods.
 */
package unnamed;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/** Writes the video player's events to the log. */
public class EventLogger extends Player.DefaultEventListener implements AudioRendererEventListener, MetadataOutput, VideoRendererEventListener {
    private static final String TAG = "EventLogger";

    public EventLogger(MappingTrackSelector trackSelector) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Both values are logged raw: playWhenReady as true or false, and playbackState as the
        // player's numeric state constant.
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // reason is the player's numeric discontinuity reason, logged as is.
        Log.d(TAG, "positionDiscontinuity [" + reason + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed", error);
    }
}

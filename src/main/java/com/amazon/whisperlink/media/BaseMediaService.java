/*
 * Abstract media service that hands remote playback commands to one registered listener. Each
 * command method (play, pause, stop, next, previous, seek) logs the call and invokes the matching
 * listener callback, or logs an error if no listener is set. processMessage maps an integer
 * message type onto these methods. A listener must therefore be registered through
 * setMediaServiceListener before messages arrive, or each command is dropped with only an error
 * logged.
 */
package com.amazon.whisperlink.media;

import com.amazon.whisperlink.mediaservice.MediaService;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.util.Log;

import java.util.Map;

public abstract class BaseMediaService extends DefaultService implements MediaService.Iface {
    private static final String TAG = "BaseMediaService";
    /**
     * Stays null until setMediaServiceListener gets a non-null value, and passing null later never
     * clears a listener already set.
     */
    private BaseMediaServiceListener mHandler;

    protected BaseMediaService(String uuid) {
        super(uuid);
    }

    public void nextMedia() {
        Log.debug(TAG, "nextMedia");
        if (this.mHandler != null) {
            this.mHandler.onNext();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    public void pause() {
        Log.debug(TAG, "pause");
        if (this.mHandler != null) {
            this.mHandler.onPause();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    public void play() {
        Log.debug(TAG, "play");
        if (this.mHandler != null) {
            this.mHandler.onPlay();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    public void previousMedia() {
        Log.debug(TAG, "prevMedia");
        if (this.mHandler != null) {
            this.mHandler.onPrev();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    // Message types: 1 play, 2 pause, 3 stop, 4 previous, 5 next, 6 seek to "current_position".
    public void processMessage(int type, Map<String, String> extras) {
        Log.debug(TAG, "processMessage, type=" + type);
        if (type == 1) {
            play();
        } else if (type == 2) {
            pause();
        } else if (type == 3) {
            stop();
        } else if (type == 4) {
            previousMedia();
        } else if (type == 5) {
            nextMedia();
        } else if (type == 6 && extras != null && extras.containsKey("current_position")) {
            String timestamp = null;
            try {
                timestamp = extras.get("current_position");
                // A value that does not parse as a long, such as "abc", throws
                // NumberFormatException, which is caught below, so no seek happens; "1500" seeks
                // to 1500.
                seekTo(Long.parseLong(timestamp));
            } catch (NumberFormatException e) {
                Log.error(TAG, "Can't seek to timestamp=" + timestamp, e);
            }
        }
    }

    public void seekTo(long timestamp) {
        Log.debug(TAG, "seekTo");
        if (this.mHandler != null) {
            this.mHandler.onSeekTo(timestamp);
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    public void setMediaServiceListener(BaseMediaServiceListener listener) {
        if (listener != null) {
            this.mHandler = listener;
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }

    public void stop() {
        Log.debug(TAG, "stop");
        if (this.mHandler != null) {
            this.mHandler.onStop();
        } else {
            Log.error(TAG, "BaseMediaServiceListener is null");
        }
    }
}

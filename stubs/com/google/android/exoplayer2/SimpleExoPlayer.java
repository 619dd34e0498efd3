// Stand-in for ExoPlayer 2.8's SimpleExoPlayer, which is not served (the served 2.19 has another API).
// It decodes and outputs nothing: it takes a media source (or a playlist of them), prepares it by
// reading each source's duration, plays a clock at the set speed, pauses, seeks, moves on to the next
// source at the end of one and ends after the last, and tells its listeners as ExoPlayer does, on the
// thread that built it.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<Player.EventListener>();
    private final Runnable endOfWindow = new Runnable() {
        @Override
        public void run() {
            onEndOfWindow();
        }
    };
    private MediaSource source;
    private long[] durationsUs = new long[0];
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    private int windowIndex;
    private long positionMs;
    private long clockStartMs = -1;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * These debug and metadata listeners are dropped: unlike ExoPlayer, this stub never calls
     * them.
     */
    public void addAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void addMetadataOutput(MetadataOutput output) {
    }

    /** Prepares the source; resetPosition false keeps a seek made before (resetState is not needed here). */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        int window = windowIndex;
        long position = positionMs;
        prepare(mediaSource);
        if (!resetPosition) {
            windowIndex = window;
            positionMs = position;
        }
    }

    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        windowIndex = 0;
        positionMs = 0;
        if (mediaSource instanceof ConcatenatingMediaSource) {
            ((ConcatenatingMediaSource) mediaSource).setChangeListener(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTimeline();
                        }
                    });
                }
            });
        }
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshTimeline()) {
                    setState(STATE_READY);
                }
            }
        });
    }

    /** Reads the sources' durations; an unreadable one stops the player with an error. */
    private boolean refreshTimeline() {
        if (source == null) {
            return false;
        }
        List<MediaSource> sources = new ArrayList<MediaSource>();
        if (source instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource list = (ConcatenatingMediaSource) source;
            for (int i = 0; i < list.getSize(); i++) {
                sources.add(list.getMediaSource(i));
            }
        } else {
            sources.add(source);
        }
        long[] durations = new long[sources.size()];
        try {
            for (int i = 0; i < durations.length; i++) {
                durations[i] = sources.get(i).getDurationUs();
            }
        } catch (IOException e) {
            stopClock();
            state = STATE_IDLE;
            ExoPlaybackException error = ExoPlaybackException.createForSource(e);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            return false;
        }
        // The playing source stays current when one before it is removed.
        if (durations.length < durationsUs.length && windowIndex > 0) {
            windowIndex -= durationsUs.length - durations.length;
        }
        durationsUs = durations;
        Timeline timeline = new Timeline(durations);
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, null);
        }
        schedule();
        return true;
    }

    private void setState(int newState) {
        state = newState;
        schedule();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private boolean clockRuns() {
        return playWhenReady && state == STATE_READY;
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(endOfWindow);
    }

    /** Starts or stops the clock as the state asks, and sets the end of the current source. */
    private void schedule() {
        stopClock();
        if (!clockRuns()) {
            return;
        }
        clockStartMs = SystemClock.elapsedRealtime();
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET) {
            long left = (long) (Math.max(0, durationMs - positionMs) / parameters.speed);
            handler.postDelayed(endOfWindow, left);
        }
    }

    private void onEndOfWindow() {
        clockStartMs = -1;
        // REPEAT_MODE_ALL behaves like REPEAT_MODE_OFF here: after the last source the player
        // ends, where ExoPlayer goes back to the first source.
        if (repeatMode == REPEAT_MODE_ONE) {
            positionMs = 0;
        } else if (windowIndex + 1 < durationsUs.length) {
            windowIndex++;
            positionMs = 0;
        } else {
            positionMs = getDuration();
            setState(STATE_ENDED);
            return;
        }
        schedule();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Seeks in the current source: the player buffers, then is ready again at the new position. */
    public void seekTo(long positionMs) {
        stopClock();
        long durationMs = getDuration();
        this.positionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        if (state == STATE_IDLE) {
            return;
        }
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_BUFFERING) {
                    setState(STATE_READY);
                }
            }
        });
    }

    /**
     * ExoPlayer throws IllegalSeekPositionException for a window outside a non-empty timeline;
     * this stub takes the index as given, and for an index past the end getDuration answers
     * C.TIME_UNSET.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        seekTo(positionMs);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        for (Player.EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    /**
     * Volume is only stored here; nothing is played, so nothing is scaled.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        stopClock();
        this.parameters = parameters != null ? parameters : PlaybackParameters.DEFAULT;
        schedule();
        for (Player.EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(this.parameters);
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getDuration() {
        if (windowIndex >= durationsUs.length || durationsUs[windowIndex] == C.TIME_UNSET) {
            return C.TIME_UNSET;
        }
        return durationsUs[windowIndex] / 1000;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += (long) ((SystemClock.elapsedRealtime() - clockStartMs) * parameters.speed);
        }
        long durationMs = getDuration();
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public void release() {
        stopClock();
        handler.removeCallbacksAndMessages(null);
        if (source instanceof ConcatenatingMediaSource) {
            ((ConcatenatingMediaSource) source).setChangeListener(null);
        }
        source = null;
        listeners.clear();
        state = STATE_IDLE;
    }
}

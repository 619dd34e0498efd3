// Stand-in for ExoPlayer 2.8's ConcatenatingMediaSource, which is not served: a playlist of sources
// that may change while it plays; the stand-in player is told of each change.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> sources = new ArrayList<MediaSource>();
    private Runnable changeListener;

    public ConcatenatingMediaSource(MediaSource... sources) {
        for (MediaSource source : sources) {
            this.sources.add(source);
        }
    }

    public synchronized void addMediaSource(MediaSource source) {
        sources.add(source);
        changed();
    }

    public synchronized void removeMediaSource(int index) {
        sources.remove(index);
        changed();
    }

    public synchronized int getSize() {
        return sources.size();
    }

    public synchronized MediaSource getMediaSource(int index) {
        return sources.get(index);
    }

    /** Stand-in member: the player that plays this list hears of its changes. */
    public synchronized void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    @Override
    public long getDurationUs() throws IOException {
        long total = 0;
        for (MediaSource source : sources) {
            long duration = source.getDurationUs();
            if (duration == C.TIME_UNSET) {
                return C.TIME_UNSET;
            }
            total += duration;
        }
        return total;
    }
}

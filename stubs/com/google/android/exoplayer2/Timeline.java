// Stand-in for ExoPlayer 2.8's Timeline, which is not served: one window and one period per source
// of the playlist, with their durations.
package com.google.android.exoplayer2;

public class Timeline {
    public static final class Window {
        long durationUs = C.TIME_UNSET;

        /**
         * Always 0 here, as is getPositionInWindowUs; ExoPlayer returns the offset set for each
         * window or period.
         */
        public long getDefaultPositionUs() {
            return 0;
        }

        public long getDurationUs() {
            return durationUs;
        }
    }

    public static final class Period {
        long durationUs = C.TIME_UNSET;

        public long getDurationUs() {
            return durationUs;
        }

        public long getPositionInWindowUs() {
            return 0;
        }
    }

    private final long[] durationsUs;

    Timeline(long[] durationsUs) {
        this.durationsUs = durationsUs.clone();
    }

    public int getWindowCount() {
        return durationsUs.length;
    }

    public int getPeriodCount() {
        return durationsUs.length;
    }

    public Window getWindow(int index, Window window) {
        window.durationUs = durationsUs[index];
        return window;
    }

    public Period getPeriod(int index, Period period) {
        period.durationUs = durationsUs[index];
        return period;
    }
}

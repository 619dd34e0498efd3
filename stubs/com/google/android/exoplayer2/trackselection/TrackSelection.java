// Stand-in for ExoPlayer 2.8's TrackSelection, which is not served: the stand-in player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}

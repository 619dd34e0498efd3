// Stand-in for ExoPlayer 2.8's TrackGroupArray, which is not served: the stand-in player has no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}

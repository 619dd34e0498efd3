// Stand-in for ExoPlayer 2.8's BandwidthMeter, which is not served: the stand-in player renders nothing, so it
// calls none of its members.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

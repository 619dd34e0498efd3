// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter, which is not served: it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}

// Stand-in for ExoPlayer 2.8's RenderersFactory, which is not served: the stand-in player renders
// nothing.
package com.google.android.exoplayer2;

public interface RenderersFactory {
}

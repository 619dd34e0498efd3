// Stand-in for ExoPlayer 2.8's VideoRendererEventListener, which is not served: the stand-in player renders nothing, so it
// calls none of its members.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}

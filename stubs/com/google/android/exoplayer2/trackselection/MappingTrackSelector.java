// Stand-in for ExoPlayer 2.8's MappingTrackSelector, which is not served: the stand-in player maps no
// tracks, so there is no current mapping.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;

        public int getTrackTypeRendererSupport(int trackType) {
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }
}

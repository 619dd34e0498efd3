// Stand-in for ExoPlayer 2.8's MediaSource, which is not served. The stand-in player does not decode:
// it only asks a source for its duration.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    /** Stand-in member: the duration in microseconds (C.TIME_UNSET when unknown); throws when the source can't be opened. */
    long getDurationUs() throws IOException;
}

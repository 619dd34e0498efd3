// Stand-in for ExoPlayer 2.8's DataSource, which is not served: the stand-in player reads no data
// through it.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}

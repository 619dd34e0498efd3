// Stand-in for ExoPlayer 2.8's Cache, which is not served.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
}

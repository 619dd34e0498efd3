// Stand-in for ExoPlayer 2.8's SimpleCache, which is not served: it keeps its folder; the stand-in
// player caches nothing in it.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache implements Cache {
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        cacheDir.mkdirs();
    }
}

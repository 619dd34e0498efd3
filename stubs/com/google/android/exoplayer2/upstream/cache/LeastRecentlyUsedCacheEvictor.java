// Stand-in for ExoPlayer 2.8's LeastRecentlyUsedCacheEvictor, which is not served, with the size
// setter and getter the app's fork added (the streaming cache size setting).
package com.google.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public synchronized void setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public synchronized long getMaxBytes() {
        return maxBytes;
    }
}

/*
 * Loads artwork images into bitmaps at two sizes, keeps them in two byte-bounded LRU memory
 * caches, and reuses released bitmaps as decode targets. Callers either decode synchronously
 * through loadBitmap or queue a LoadTask on a background HandlerThread, whose result is posted to
 * the listener on the main looper. Each ArtworkDrawable counts its users and carries a cacheable
 * flag. When an entry leaves its cache, the thread that built the cache clears that flag, and once
 * no user remains the bitmap is pushed onto the pool for its size. The cache list, each cache and
 * the pools are shared between threads and are locked where they are read after construction.
 */
package unnamed;

import android.support.v4.content.res.ResourcesCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.util.LruCache;

import com.valreVel.cloudPlayer.MetadataService;
import com.valreVel.providers.NGMediaStore;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ArtworkCache implements Handler.Callback {

    /**
     * Single shared instance; both accessors read and write it under the class monitor.
     */
    private static ArtworkCache instance = null;

    /**
     * The first call fixes the Context and threads, and later calls ignore their context argument.
     * This first call must run on a thread with a Looper, because the constructor binds
     * mainHandler to the calling thread.
     */
    public static ArtworkCache getOrCreateInstance(Context context) {
        synchronized(ArtworkCache.class) {
            if (instance == null)
                instance = new ArtworkCache(context);
            return instance;
        }
    }

    /**
     * Throws UnsupportedOperationException until getOrCreateInstance has run once.
     */
    public static ArtworkCache getInstance() {
        synchronized(ArtworkCache.class) {
            if (instance == null)
                throw new UnsupportedOperationException("no context");
            return instance;
        }
    }

    private static String toLocalUri(String raw) {
        if (raw.startsWith(NGMediaStore.fileUri)) {
            return "file://" + raw.substring(NGMediaStore.fileUri.length());
        }
        return raw;
    }

    /**
     * Prefers the item's own art URI and falls back to the album art URI; returns null when the
     * metadata holds neither.
     */
    private String getArtworkUri(MediaEntity entity) {
        final MediaMetadataCompat metadata = entity.getMetadata();
        String uri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
        if (uri == null)
            uri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        return uri;
    }

    /**
     * Unlike getCachedBitmap, this takes no use count, so nothing has to be released afterwards.
     * The list lock is dropped before the per-size cache is locked, so the two locks are never
     * held together here.
     */
    private boolean hasCachedBitmap(String uri, int index) {
        BitmapLruCache cache;
        synchronized (memoryCaches) {
            cache = memoryCaches.get(index);
        }
        synchronized (cache) {
            final Object cached = cache.get(toLocalUri(uri));
            return cached != null;
        }
    }

    /**
     * Only checks that an artwork URI exists in the metadata; it neither loads nor tests the
     * image.
     */
    public boolean hasArtwork(MediaEntity entity) {
        String uri = getArtworkUri(entity);
        return uri != null;   
    }

    public boolean hasArtworkCached(MediaEntity entity, int index) {
        String uri = getArtworkUri(entity);
        if (uri == null) {
            return false;
        }
        return hasCachedBitmap(uri, index);
    }

    /**
     * Queues the load on the worker thread and returns at once. size is passed to loadBitmap as
     * the cache index, so it must be INDEX_SMALL or INDEX_LARGE.
     */
    public LoadHandle requestArtwork(String path, int size, LoadListener listener) {
        LoadTask task = new LoadTask(path, size, listener); 
        workerHandler.sendMessage(workerHandler.obtainMessage(MSG_LOAD, task));
        return task;
    }

    private class ResultPoster implements Runnable {
            private LoadTask task;
            private ArtworkDrawable drawable;
            
            public ResultPoster(LoadTask task, ArtworkDrawable drawable) {
                this.task = task;
                this.drawable = drawable;
            }
            
            @Override
            public void run() {
                // The use count taken by loadBitmap is given back only on this cancelled path; a
                // delivered drawable keeps it.
                if (task.cancelled) {
                    if (drawable != null)
                        drawable.setInUse(false);
                    return;
                }

                // The extra count brackets the listener call, so a release made inside the
                // listener cannot send the bitmap to the pool before the callback returns.
                if (drawable != null)
                    drawable.setInUse(true);

                if (task.listener != null)
                    task.listener.onArtworkLoaded(drawable);

                if (drawable != null)
                    drawable.setInUse(false);
            }
    }

    /**
     * The removal runs later on mainHandler's thread. Both size caches drop the key after
     * toLocalUri, and their entryRemoved callbacks then clear the drawables' cacheable flag.
     */
    public void removeFromCache(String path) {
        mainHandler.sendMessage(mainHandler.obtainMessage(MSG_REMOVEFROMCACHE, path));
    }

    /**
     * Index into sizes, memoryCaches and bitmapPools.
     */
    private static final int INDEX_SMALL = 0;
    private static final int INDEX_LARGE = 1;

    private Context context;

    private static final int MSG_LOAD = 1;
    private static final int MSG_DONEWITHBITMAP = 2;
    private static final int MSG_REMOVEFROMCACHE = 3;
    
    /**
     * workerHandler runs decodes on the background thread; mainHandler runs on the constructing
     * thread and handles removals and done-with-bitmap messages.
     */
    private Handler workerHandler;
    private Handler mainHandler;
    
    /**
     * Pixel edge length per cache index, used as the suffix of local artwork file names.
     * sampleSize is the subsampling applied to large decodes only.
     */
    private int[] sizes;
    private int sampleSize;
    
    private List<BitmapLruCache> memoryCaches;
    /**
     * One stack of soft references per size. The garbage collector may clear a pooled bitmap, so a
     * popped reference can be empty.
     */
    private List<Stack<SoftReference<Bitmap>>> bitmapPools;
    
    private Drawable defaultArtwork, defaultAlbumArt, defaultPlaylistArt, defaultArtistArt, defaultGenreArt;

    public ArtworkCache(Context context) {
        this.context = context;

        final HandlerThread worker = new HandlerThread("ArtworkCache");
        worker.start();
        workerHandler = new Handler(worker.getLooper(), this);
        // Bound to the calling thread's Looper; Android's Handler constructor throws on a thread
        // without one.
        mainHandler = new Handler(this);

        sizes = new int[2];

        defaultArtwork = defaultAlbumArt = defaultPlaylistArt = defaultArtistArt = defaultGenreArt = null;

        memoryCaches = new ArrayList<BitmapLruCache>();
        bitmapPools = new ArrayList<Stack<SoftReference<Bitmap>>>();
        for (int i = 0; i < sizes.length; i++)
            bitmapPools.add(new Stack<SoftReference<Bitmap>>());

        // Each cache gets an eighth of the maximum heap, a quarter for both. Example: a 64 MB heap
        // gives 67108864 / 8 = 8388608 bytes per cache.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int smallMemoryCacheSize = maxMemory / 8;
        memoryCaches.add(new BitmapLruCache(this, smallMemoryCacheSize));
        final int largeMemoryCacheSize = maxMemory / 8;
        memoryCaches.add(new BitmapLruCache(this, largeMemoryCacheSize));

        sizes[INDEX_SMALL] = MetadataService.getMediumArtworkSize(context);
        sizes[INDEX_LARGE] = MetadataService.getLargeArtworkSize(context);

        // Grow the sample size until a few large bitmaps fit into the large cache
        sampleSize = 1;
        int size = sizes[INDEX_LARGE];
        // Assumes 4 bytes per pixel and room for three large bitmaps. Example: a large size of
        // 1024 needs 1024 * 1024 * 4 * 3 = 12582912 bytes, which is above 8388608, so sampleSize
        // becomes 2 and size 512; its 3145728 bytes fit and end the loop.
        while (size * size * 4 * 3 > largeMemoryCacheSize) {
            sampleSize *= 2;
            size /= 2;
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            // MSG_LOAD on the worker: a task cancelled before it starts is skipped. Otherwise the
            // result, possibly null, is posted to the task's main-looper handler.
            case 1: {
                final LoadTask task = (LoadTask) msg.obj;
                if (!task.cancelled) {
                    ArtworkDrawable drawable = loadBitmap(task.path, task.size);
                    task.callbackHandler.post(new ResultPoster(task, drawable));
                }
                break;
            }

            // Sent when an entry leaves a cache; once the flag is cleared, the bitmap goes to the
            // pool as soon as its use count is zero.
            case MSG_DONEWITHBITMAP: {
                final ArtworkDrawable d = (ArtworkDrawable) msg.obj;
                d.setCacheable(false);
                break;
            }

            case MSG_REMOVEFROMCACHE:
                String path = (String) msg.obj;
                int[] indices = new int[]{ INDEX_SMALL, INDEX_LARGE };
                for (int i = 0; i < indices.length; i++) {
                    BitmapLruCache memoryCache;
                    synchronized (memoryCaches) {
                        memoryCache = memoryCaches.get(indices[i]);
                    }
                    synchronized (memoryCache) {
                        memoryCache.remove(toLocalUri(path));
                    }
                }
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Loaded on the first call and returned as the same instance afterwards; the other default
     * getters follow the same pattern.
     */
    public Drawable getDefaultArtwork() {
        if (defaultArtwork == null)
            defaultArtwork = ResourcesCompat.getDrawable(context.getResources(), R.drawable.default_artwork, null);
        return defaultArtwork;
    }

    /**
     * Cache-only lookup; a non-null result carries one use count that the caller gives back with
     * setInUse(false).
     */
    public ArtworkDrawable getCachedBitmapForItem(MediaEntity entity, int cacheIndex) {
        String uri = getArtworkUri(entity);
        if (uri == null) {
            return null;
        }
        return getCachedBitmap(uri, cacheIndex);
    }

    /**
     * On a cache miss this decodes on the calling thread.
     */
    public ArtworkDrawable loadBitmapForItem(MediaEntity entity, int cacheIndex) {
        String uri = getArtworkUri(entity);
        if (uri == null) {
            return null;
        }
        return loadBitmap(uri, cacheIndex);
    }

    /**
     * Synchronous: returns a cached drawable or decodes a new one, either way with one use count
     * held for the caller. Returns null when decoding fails, and throws IllegalArgumentException
     * for a URI that is neither one of the two local forms nor starts with http.
     */
    public ArtworkDrawable loadBitmap(String uri, int cacheIndex) {
        ArtworkDrawable drawable = getCachedBitmap(uri, cacheIndex);
        if (drawable != null) {
            return drawable;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream is = null;
        String path = null;
        // Only large loads are subsampled. The bitmap must be mutable to reach the pool later,
        // because recycleIfUnused skips immutable bitmaps.
        options.inSampleSize = (cacheIndex == INDEX_LARGE) ? sampleSize : 1;
        options.inMutable = true;

        Stack<SoftReference<Bitmap>> bitmapPool;
        synchronized (bitmapPools) {
            bitmapPool = bitmapPools.get(cacheIndex);
        }
        synchronized (bitmapPool) {
            // If the soft reference was cleared, inBitmap becomes null and the decoder allocates a
            // new bitmap.
            if (!bitmapPool.empty()) {
                // Decode into a previously released bitmap
                options.inBitmap = bitmapPool.pop().get();
            }
        }

        // Local URIs become file paths. A URI starting with http, which includes https, leaves
        // path null and is fetched over the network.
        if (uri.startsWith(NGMediaStore.fileUri))
            path = uri.substring(NGMediaStore.fileUri.length());
        else if (uri.startsWith("file://"))
            path = uri.substring("file://".length());
        else if (!uri.startsWith("http"))
            throw new IllegalArgumentException("unsupported uri: " + uri);

        Bitmap bitmap = null;

        if (path == null) {
            try {
                is = new URL(uri).openStream();
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                Log.e("ArtworkCache", "error decoding artwork", e);
            } catch (Error e) {
                Log.e("ArtworkCache", "error decoding artwork", e);
            } finally {
                MiscUtils.closeQuietly(is);
            }
        } else {
            try {
                // Local artwork is stored per size as "<path>-<size>"
                path = String.format(Locale.US, "%s-%d", path, sizes[cacheIndex]);
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                Log.e("ArtworkCache", "error decoding artwork", e);
            } catch (Error e) {
                Log.e("ArtworkCache", "error decoding artwork", e);
            }
        }

        // path is still null here when a network load failed.
        if (bitmap == null) {
            Log.d("ArtworkCache", "error decoding artwork: " + path);
            return null;
        }

        // The new drawable starts cacheable and with one use, which is held for the caller.
        drawable = new ArtworkDrawable(this, context.getResources(), bitmap, uri, cacheIndex);
        drawable.setCacheable(true);
        drawable.setInUse(true);

        BitmapLruCache memoryCache;
        synchronized (memoryCaches) {
            memoryCache = memoryCaches.get(cacheIndex);
        }
        synchronized (memoryCache) {
            // Putting under an existing key, or going over the byte limit, makes LruCache drop
            // entries, and each dropped entry reaches entryRemoved. A bitmap larger than the whole
            // cache is dropped right after insertion but is still returned with its use count.
            memoryCache.put(toLocalUri(uri), drawable);
        }

        return drawable;
    }

    /**
     * The use count is taken inside the cache lock, so the lookup and the count happen together
     * with respect to other locked cache operations.
     */
    public ArtworkDrawable getCachedBitmap(String uri, int cacheIndex) {
        BitmapLruCache memoryCache;
        synchronized (memoryCaches) {
            memoryCache = memoryCaches.get(cacheIndex);
        }
        ArtworkDrawable cachedBitmap = null;
        synchronized (memoryCache) {
            cachedBitmap = (ArtworkDrawable) memoryCache.get(toLocalUri(uri));
            if (cachedBitmap != null)
                cachedBitmap.setInUse(true);
        }
        return cachedBitmap;
    }

    public Drawable getDefaultAlbumArt() {
        if (defaultAlbumArt == null)
            defaultAlbumArt = ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder_row_albumart, null);
        return defaultAlbumArt;
    }

    public Drawable getDefaultPlaylistArt() {
        if (defaultPlaylistArt == null)
            defaultPlaylistArt = ResourcesCompat.getDrawable(context.getResources(), R.drawable.placeholder_row_playlistart, null);
        return defaultPlaylistArt;
    }

    public Drawable getDefaultArtistArt() {
        if (defaultArtistArt == null)
            defaultArtistArt = ResourcesCompat.getDrawable(context.getResources(), R.drawable.empty_artwork_artist, null);
        return defaultArtistArt;
    }

    public Drawable getDefaultGenreArt() {
        if (defaultGenreArt == null)
            defaultGenreArt = ResourcesCompat.getDrawable(context.getResources(), R.drawable.empty_artwork_genre, null);
        return defaultGenreArt;
    }


    public interface LoadListener {
        /** On the main thread; null when the artwork could not be loaded. */
        void onArtworkLoaded(ArtworkDrawable drawable);
    }

    /**
     * Returned by requestArtwork. cancel only sets a flag, so a decode already running finishes
     * and its result is discarded on delivery.
     */
    public interface LoadHandle {
        void cancel();
    }

    private static class LoadTask implements LoadHandle {
        final String path;
        final int size;
        final LoadListener listener;
        /**
         * Created with the main Looper, so results reach the main thread whichever thread called
         * requestArtwork.
         */
        final Handler callbackHandler = new Handler(Looper.getMainLooper());
        /**
         * Volatile because cancel may run on any thread while the worker and the main thread read
         * it.
         */
        volatile boolean cancelled;

        LoadTask(String path, int size, LoadListener listener) {
            this.path = path;
            this.size = size;
            this.listener = listener;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * A cached bitmap, counted while in use. Once it is neither cached nor in use, its bitmap goes
     * back to the pool of its size, to be decoded into again.
     */
    public static class ArtworkDrawable extends BitmapDrawable {
        private final ArtworkCache cache;
        private final int cacheIndex;
        /**
         * Guarded by this object's monitor through the two synchronized setters.
         */
        private int useCount = 0;
        private boolean cacheable = false;
        /**
         * Set once the bitmap is pushed to the pool, so the bitmap is pushed at most once.
         */
        private boolean recycled = false;
        private final String path;

        ArtworkDrawable(ArtworkCache cache, Resources res, Bitmap bitmap, String uri, int cacheIndex) {
            super(res, bitmap);
            this.path = uri;
            this.cache = cache;
            this.cacheIndex = cacheIndex;
        }

        /** The artwork URI this bitmap was loaded from. */
        public String getPath() {
            return path;
        }

        public synchronized void setInUse(boolean inUse) {
            // Clamped at zero: an extra release at count 0 stays at 0 instead of going negative.
            useCount = Math.max(0, useCount + (inUse ? 1 : -1));
            recycleIfUnused();
        }

        public synchronized void setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            recycleIfUnused();
        }

        private void recycleIfUnused() {
            // The bitmap stays out of the pool while a user holds it, while it is still cached,
            // once it has been pooled, or when it is immutable.
            if (useCount > 0 || cacheable || recycled || !getBitmap().isMutable())
                return;
            recycled = true;
            Stack<SoftReference<Bitmap>> pool;
            synchronized (cache.bitmapPools) {
                pool = cache.bitmapPools.get(cacheIndex);
            }
            synchronized (pool) {
                // The drawable still wraps this bitmap, so a later decode can overwrite its pixels
                // and the drawable must not be drawn once released. Locks are taken in the order
                // drawable, bitmapPools, pool.
                pool.push(new SoftReference<>(getBitmap()));
            }
        }
    }

    /** Sized by bitmap bytes; an entry that leaves it is handed to the main thread as no longer cached. */
    private static class BitmapLruCache extends LruCache<String, ArtworkDrawable> {
        private final ArtworkCache cache;

        BitmapLruCache(ArtworkCache cache, int maxBytes) {
            super(maxBytes);
            this.cache = cache;
        }

        @Override
        protected int sizeOf(String key, ArtworkDrawable value) {
            // Entries are sized by bitmap bytes, so the limit passed to the constructor is a byte
            // budget.
            return value.getBitmap().getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, ArtworkDrawable oldValue, ArtworkDrawable newValue) {
            // LruCache calls this for evictions, explicit removes and replacements. Clearing the
            // flag is deferred to mainHandler's thread, outside the cache lock held by the caller.
            cache.mainHandler.sendMessage(cache.mainHandler.obtainMessage(MSG_DONEWITHBITMAP, oldValue));
        }
    }
}

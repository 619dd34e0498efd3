/*
 * Picasso Downloader that first looks for an image in a DiskLruCache under the "zen-picasso-cache"
 * folder. On a miss it fetches the image with OkHttp, through an interceptor that adds the stored
 * bearer token. The network body is copied into the cache, and the caller then reads it from the
 * new cache snapshot. If the cache could not be opened in the constructor, the field stays null,
 * reads and writes are skipped, and the raw network stream is returned. shutdown closes the cache.
 */
package com.zendesk.sdk.network.impl;

import android.net.Uri;
import android.os.StatFs;

import com.jakewharton.disklrucache.DiskLruCache;
import com.squareup.picasso.Downloader;
import com.zendesk.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;


final class CachingAuthorizingOkHttp3Downloader implements Downloader {

    /**
     * The app version and value count given to DiskLruCache.open. Each entry holds one value,
     * always read and written at CACHE_INDEX.
     */
    private static final int VERSION_ONE = 1;
    private static final int ITEMS_PER_KEY = 1;

    private static final String PICASSO_CACHE = "zen-picasso-cache";
    /**
     * The limits, in bytes, for the computed cache size: 104857600 at most and 10485760 at least.
     */
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1048576; // 100MB
    private static final int MIN_DISK_CACHE_SIZE = 10 * 1048576;  // 10MB
    private static final int CACHE_INDEX = 0;

    private static final String LOG_TAG = "CachingAuthorizingOkHttp3Downloader";

    // fields for the disk cache
    private DiskLruCache cache;

    // fields for the okhttp operation
    private final OkHttpClient client;

    CachingAuthorizingOkHttp3Downloader(final File baseCacheDir) {
        super();

        // Returns null only when baseCacheDir is null. Otherwise it tries to create the folder.
        final File cacheDir = defaultCacheDir(baseCacheDir);

        // if the files are there, we are good to go
        if (cacheDir != null && cacheDir.exists()) {
            try {
                // If opening throws, cache is set to null, and later loads go to the network
                // without caching.
                cache = DiskLruCache.open(cacheDir, VERSION_ONE, ITEMS_PER_KEY, calculateDiskCacheSize(cacheDir));
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to open the disk cache", e);
                cache = null;
            }
        }

        // Every request made by this client passes through the interceptor, which adds the
        // Authorization header when a token is stored.
        client = new OkHttpClient.Builder().addInterceptor(new AuthorizationInterceptor()).build();
    }

    /**
     * Aims for 1/50 of the filesystem's total size and clamps it to the limits. For example, a 16
     * GiB volume gives 17179869184/50 = 343597383, lowered to 104857600. A 200 MiB volume gives
     * 4194304, raised to 10485760.
     */
    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The cast to long happens before the multiplication, so the product of the two int
            // values cannot overflow.
            final long totalAvailableSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
            size = totalAvailableSpace / 50;
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, "Failed to calculate cache size", e);
        }

        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    private static File defaultCacheDir(File baseDir) {
        if (baseDir == null) {
            Logger.e(LOG_TAG, "Cache directory is null");
            return null;
        } else {
            // ensure that the folder exists, no matter what
            final File cache = new File(baseDir, PICASSO_CACHE);
            // A failed mkdirs is only logged. The constructor's exists() check then leaves the
            // cache unopened.
            if (!cache.exists()) {
                if (!cache.mkdirs()) {
                    Logger.d(LOG_TAG, "Cache directory exists, or failed to be created");
                }
            }
            return cache;
        }
    }

    /**
     * Builds the cache key as the lowercase hex MD5 of the full URI string, always 32 characters,
     * so URIs of any length map to a key of fixed length. Returns null for a null URI.
     */
    private String key(Uri uri) {
        if (uri == null) {
            Logger.e(LOG_TAG, "The URI is null, cannot generate a key");
            return null;
        }

        // the key is the MD5 hex digest of the full URI
        try {
            return ByteString.encodeUtf8(uri.toString()).md5().hex();
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, "The key is is illegal", e);
            return null;
        }
    }

    /**
     * Returns a Response marked as coming from the cache, with the stored length, or null on a
     * miss, a read error or a null cache, URI or key. load treats every null as a miss.
     */
    private Response readFromCache(final Uri uri) {
        final String key = key(uri);

        if (cache != null && uri != null && key != null) {
            // get the snapshot
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(key(uri));
            } catch (IOException e) {
                // The IOException leaves snapshot null, so the method falls through and returns
                // null like a plain miss.
                Logger.e(LOG_TAG, "Failed to read snapshot for %s", uri);
            }

            if (snapshot != null) {
                Logger.d(LOG_TAG, "Disk cache is available for %s", uri);
                return new Response(snapshot.getInputStream(CACHE_INDEX), true, snapshot.getLength(CACHE_INDEX));
            }
        } else {
            final boolean cacheNull = cache == null;
            final boolean uriNull = uri == null;
            final boolean keyNull = key == null;
            Logger.e(LOG_TAG, "Cannot read from cache. Cache null: %b, URI null: %b, key null: %b",
                    cacheNull, uriNull, keyNull);
        }
        return null;
    }

    /**
     * Copies the network body into a new cache entry, commits it and returns a stream over the
     * committed snapshot. If caching fails before the body is read, the original response is
     * returned. If it fails after reading has begun, the method returns null.
     */
    private Response writeToCacheAndReturnResponse(
            Response downloadResponse,
            Uri uri) {

        final String key = key(uri);
        DiskLruCache.Snapshot resultSnapshot;
        DiskLruCache.Editor editor = null;
        BufferedSink cacheSink = null;
        // Set just before writeAll. Once the network stream may have been partly read, the method
        // must not hand downloadResponse back to the caller.
        boolean downloadConsumed = false;
        if (cache != null && key != null) {
            try {
                editor = cache.edit(key);

                if (editor == null) {
                    // DiskLruCache.edit returns null when another edit on the same key is already
                    // in progress. Throwing sends this case to the catch block.
                    throw new IllegalStateException("Editor was null");
                } else {
                    InputStream downloadInputStream = downloadResponse.getInputStream();

                    cacheSink = Okio.buffer(Okio.sink(editor.newOutputStream(CACHE_INDEX)));
                    final BufferedSource downloadStream = Okio.buffer(Okio.source(downloadInputStream));

                    final long start = System.currentTimeMillis();
                    downloadConsumed = true;
                    cacheSink.writeAll(downloadStream);
                    // Closed (and so flushed) before the commit, which records the file's length.
                    cacheSink.close();
                    // The commit comes after the sink is closed. Committing earlier could record
                    // an entry whose file is not fully written.
                    editor.commit();
                    Logger.d(LOG_TAG, "Wrote image in %d ms", System.currentTimeMillis() - start);

                    // The entry is read back so the caller streams the committed file rather than
                    // the network body, which writeAll has already used up.
                    final DiskLruCache.Snapshot currentSnapshot = cache.get(key);

                    if (currentSnapshot == null) {
                        resultSnapshot = null;
                    } else {
                        resultSnapshot = currentSnapshot;
                    }
                }
            } catch (Exception ex) {
                Logger.e(LOG_TAG, "Failed to get an editor", ex);
                resultSnapshot = null;
                if (cacheSink != null) {
                    try {
                        cacheSink.close();
                    } catch (IOException ignored) {
                        // nothing more can be done with the sink
                    }
                }
                if (editor != null) {
                    // Discards a partly written entry, so a failed copy never leaves a broken
                    // image in the cache.
                    editor.abortUnlessCommitted();
                }
            }
        } else {
            resultSnapshot = null;
            final boolean cacheNull = cache == null;
            final boolean keyNull = key == null;
            Logger.e(LOG_TAG, "Unable to write to cache, returning original response. Cache null: %b, Key null: %b", cacheNull, keyNull);
        }

        // A cached snapshot is returned with fromCache set to false, because its bytes came from
        // the network during this call.
        if (resultSnapshot != null) {
            return new Response(
                    resultSnapshot.getInputStream(CACHE_INDEX),
                    false,
                    resultSnapshot.getLength(CACHE_INDEX));
        } else if (downloadConsumed) {
            // the network stream was already read, so it cannot be handed back
            return null;
        } else {
            // caching failed, hand back the network response
            return downloadResponse;
        }
    }

    @Override
    public Response load(final Uri uri, final int networkPolicy) throws IOException {
        // A cache hit returns at once and never touches the network. A null uri passes this step
        // and then fails with NullPointerException at uri.toString().
        Response response = readFromCache(uri);
        if (response != null) {
            return response;
        }

        final Request.Builder builder = new Request.Builder().url(uri.toString());
        final Request request = builder.build();

        // Runs synchronously on the calling thread, and the request goes through
        // AuthorizationInterceptor.
        final okhttp3.Response downloadResponse = client.newCall(request).execute();

        final int responseCode = downloadResponse.code();
        // Any status of 300 or more is an error here. The body is closed first so the connection
        // is released before the exception is thrown.
        if (responseCode >= 300) {
            Logger.e(LOG_TAG, "Response code was >= 300");
            downloadResponse.body().close();
            // networkPolicy is used only to fill in this exception.
            throw new Downloader.ResponseException(responseCode + " " + downloadResponse.message(), networkPolicy,
                    responseCode);
        }

        final ResponseBody body = downloadResponse.body();
        // OkHttp reports -1 as the content length when it is unknown, and that value is passed on
        // unchanged.
        final Response inputStreamResponse = new Response(body.byteStream(), false, body.contentLength());

        return writeToCacheAndReturnResponse(inputStreamResponse, uri);
    }

    @Override
    public void shutdown() {
        // Does nothing when the cache was never opened.
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to close the cache", e);
            }
        }
    }

    /**
     * Reads the stored token again for every request, so a newly stored or cleared token applies
     * without rebuilding the client.
     */
    class AuthorizationInterceptor implements Interceptor {

        private AuthorizationInterceptor() {
        }

        public okhttp3.Response intercept(final Chain chain) throws IOException {
            final Request originalRequest = chain.request();

            final String authorization = ZendeskConfig.INSTANCE.storage().identityStorage()
                    .getStoredAccessTokenAsBearerToken();

            final Request authoredRequest;
            if (authorization != null) {
                // header() replaces any Authorization value the request already had rather than
                // adding a second one.
                authoredRequest = originalRequest.newBuilder()
                        .header("Authorization", authorization)
                        .build();
            } else {
                // With no stored token the request is sent unchanged, without an Authorization
                // header.
                authoredRequest = originalRequest;
            }

            return chain.proceed(authoredRequest);
        }
    }
}

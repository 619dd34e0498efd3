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

import unnamed.gnl;
import unnamed.gnm;
import unnamed.gpy;
import unnamed.gpz;
import unnamed.gqa;
import unnamed.gqh;

final class CachingAuthorizingOkHttp3Downloader implements Downloader {

    private static final int VERSION_ONE = 1;
    private static final int ITEMS_PER_KEY = 1;

    private static final String PICASSO_CACHE = "zen-picasso-cache";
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

        final File cacheDir = defaultCacheDir(baseCacheDir);

        // if the files are there, we are good to go
        if (cacheDir != null && cacheDir.exists()) {
            try {
                cache = DiskLruCache.a(cacheDir, VERSION_ONE, ITEMS_PER_KEY, calculateDiskCacheSize(cacheDir));
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to open the disk cache", e);
                cache = null;
            }
        }

        client = new OkHttpClient.a().a(new AuthorizationInterceptor()).a();
    }

    private static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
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
            if (!cache.exists()) {
                if (!cache.mkdirs()) {
                    Logger.d(LOG_TAG, "Cache directory exists, or failed to be created");
                }
            }
            return cache;
        }
    }

    private String key(Uri uri) {
        if (uri == null) {
            Logger.e(LOG_TAG, "The URI is null, cannot generate a key");
            return null;
        }

        // the key is the MD5 hex digest of the full URI
        try {
            return gqa.a(uri.toString()).c().f();
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, "The key is is illegal", e);
            return null;
        }
    }

    private Response readFromCache(final Uri uri) {
        final String key = key(uri);

        if (cache != null && uri != null && key != null) {
            // get the snapshot
            DiskLruCache.c snapshot = null;
            try {
                snapshot = cache.a(key(uri));
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to read snapshot for %s", uri);
            }

            if (snapshot != null) {
                Logger.d(LOG_TAG, "Disk cache is available for %s", uri);
                return new Response(snapshot.a(CACHE_INDEX), true, snapshot.b(CACHE_INDEX));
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

    private Response writeToCacheAndReturnResponse(
            Response downloadResponse,
            Uri uri) {

        final String key = key(uri);
        DiskLruCache.c resultSnapshot;
        if (cache != null && key != null) {
            try {
                final DiskLruCache.a editor = cache.b(key);

                if (editor == null) {
                    throw new IllegalStateException("Editor was null");
                } else {
                    InputStream downloadInputStream = downloadResponse.a();

                    final gpy cacheSink = gqh.a(gqh.a(editor.a(CACHE_INDEX)));
                    final gpz downloadStream = gqh.a(gqh.a(downloadInputStream));

                    final long start = System.currentTimeMillis();
                    cacheSink.a(downloadStream);
                    editor.a();
                    cacheSink.close();
                    Logger.d(LOG_TAG, "Wrote image in %d ms", System.currentTimeMillis() - start);

                    final DiskLruCache.c currentSnapshot = cache.a(key);

                    if (currentSnapshot == null) {
                        resultSnapshot = null;
                    } else {
                        resultSnapshot = currentSnapshot;
                    }
                }
            } catch (Exception ex) {
                Logger.e(LOG_TAG, "Failed to get an editor", ex);
                resultSnapshot = null;
            }
        } else {
            resultSnapshot = null;
            final boolean cacheNull = cache == null;
            final boolean keyNull = key == null;
            Logger.e(LOG_TAG, "Unable to write to cache, returning original response. Cache null: %b, Key null: %b", cacheNull, keyNull);
        }

        if (resultSnapshot != null) {
            return new Response(
                    resultSnapshot.a(CACHE_INDEX),
                    false,
                    resultSnapshot.b(CACHE_INDEX));
        } else {
            // caching failed, hand back the network response
            return downloadResponse;
        }
    }

    @Override
    public Response load(final Uri uri, final int networkPolicy) throws IOException {
        Response response = readFromCache(uri);
        if (response != null) {
            return response;
        }

        final gnl.a builder = new gnl.a().a(uri.toString());
        final gnl request = builder.b();

        final okhttp3.Response downloadResponse = client.a(request).a();

        final int responseCode = downloadResponse.c();
        if (responseCode >= 300) {
            Logger.e(LOG_TAG, "Response code was >= 300");
            downloadResponse.h().close();
            throw new Downloader.a(responseCode + " " + downloadResponse.e(), networkPolicy,
                    responseCode);
        }

        final gnm body = downloadResponse.h();
        final Response inputStreamResponse = new Response(body.d(), false, body.b());

        return writeToCacheAndReturnResponse(inputStreamResponse, uri);
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to close the cache", e);
            }
        }
    }

    class AuthorizationInterceptor implements Interceptor {

        private AuthorizationInterceptor() {
        }

        public okhttp3.Response intercept(final Chain chain) {
            final gnl originalRequest = chain.a();

            final String authorization = ZendeskConfig.INSTANCE.storage().identityStorage()
                    .getStoredAccessTokenAsBearerToken();

            final gnl authoredRequest;
            if (authorization != null) {
                authoredRequest = originalRequest.e()
                        .b("Authorization", authorization)
                        .b();
            } else {
                authoredRequest = originalRequest;
            }

            return chain.a(authoredRequest);
        }
    }
}

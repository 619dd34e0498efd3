// Stand-in for ExoPlayer 2.8's ExtractorMediaSource, which is not served. It decodes nothing: a local
// file's duration is read from its header (the served jaudiotagger); a stream's is unknown.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory, null, null, null, null);
        }
    }

    private final Uri uri;

    /**
     * Only the URI is kept. The data source factory, extractors, handler, listener and cache key
     * are ignored, so onLoadError is never called, unlike ExoPlayer.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener, String customCacheKey) {
        this.uri = uri;
    }

    /**
     * ExoPlayer's class has no such member. A 2.5 s file gives 2.5 × 1000000 = 2500000 here.
     */
    @Override
    public long getDurationUs() throws IOException {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            return C.TIME_UNSET;
        }
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        try {
            return (long) (AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000000d);
        } catch (Exception e) {
            throw new IOException("unrecognized input: " + file, e);
        }
    }
}

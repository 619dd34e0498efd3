package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.Map;

/**
 * The player's source for formats that its extractors do not read (the listed MIME types and DTS):
 * the app decodes them with its native decoders. Here the file is handed to the player as it is,
 * through a plain extractor source with the item's headers.
 */
public class FallbackMediaSource implements MediaSource {
    private final ExtractorMediaSource source;

    public FallbackMediaSource(Context context, Uri uri, Map<String, String> headers, Handler eventHandler, ExtractorMediaSource.EventListener eventListener) {
        final DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory("FallbackMediaSource", null);
        HttpDataSource.Factory headerFactory = new HttpDataSource.Factory() {
            @Override
            public HttpDataSource createDataSource() {
                HttpDataSource dataSource = httpFactory.createDataSource();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        dataSource.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                return dataSource;
            }
        };
        source = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(context, null, headerFactory), new DefaultExtractorsFactory(), eventHandler, eventListener, uri.toString());
    }

    @Override
    public long getDurationUs() throws IOException {
        return source.getDurationUs();
    }
}

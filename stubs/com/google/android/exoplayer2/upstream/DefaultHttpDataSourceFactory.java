// Stand-in for ExoPlayer 2.8's DefaultHttpDataSourceFactory, which is not served: HTTP data sources
// that keep the request headers the app sets.
package com.google.android.exoplayer2.upstream;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private final Map<String, String> requestProperties = new LinkedHashMap<String, String>();

            @Override
            public void setRequestProperty(String name, String value) {
                requestProperties.put(name, value);
            }
        };
    }
}

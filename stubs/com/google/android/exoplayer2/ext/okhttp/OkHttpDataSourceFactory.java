// Stand-in for ExoPlayer 2.8's OkHttp extension factory, which is not served: HTTP data sources that
// keep the request headers the app sets.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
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

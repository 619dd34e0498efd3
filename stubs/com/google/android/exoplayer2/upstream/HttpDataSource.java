// Stand-in for ExoPlayer 2.8's HttpDataSource, which is not served: the request headers the app sets.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    void setRequestProperty(String name, String value);
}

// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory, which is not served: local data sources, or
// those of the given factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, null, null);
    }

    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseFactory != null ? baseFactory.createDataSource() : new DataSource() {
        };
    }
}

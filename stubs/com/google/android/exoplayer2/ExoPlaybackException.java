// Stand-in for ExoPlayer 2.8's ExoPlaybackException, which is not served: a source that could not
// be read (the stand-in player reports no renderer errors).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /** A renderer's error; the stand-in player has no renderers, so it creates none of this type. */
    public Exception getRendererException() {
        return type == TYPE_RENDERER ? (Exception) getCause() : null;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}

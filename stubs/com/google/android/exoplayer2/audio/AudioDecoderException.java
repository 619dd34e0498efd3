// Stand-in for ExoPlayer 2.8's AudioDecoderException, which is not served: the base of the app's
// FFmpeg decoder error (the stand-in player decodes nothing).
package com.google.android.exoplayer2.audio;

public abstract class AudioDecoderException extends Exception {
    public AudioDecoderException(String message) {
        super(message);
    }

    public AudioDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}

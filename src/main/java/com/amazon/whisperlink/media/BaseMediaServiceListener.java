package com.amazon.whisperlink.media;

/**
 * Receives the media commands that a {@link BaseMediaService} gets from remote controllers.
 */
public interface BaseMediaServiceListener {
    void onPlay();

    void onPause();

    void onStop();

    void onNext();

    void onPrev();

    void onSeekTo(long timestamp);
}

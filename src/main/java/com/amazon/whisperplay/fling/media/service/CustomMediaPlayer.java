package com.amazon.whisperplay.fling.media.service;

/**
 * The media player an application hands to the fling receiver; remote controllers reach it
 * through the SimplePlayer service. Calls may throw IllegalArgumentException or
 * IllegalStateException, which travel to the controller as such.
 */
public interface CustomMediaPlayer {

    interface StatusListener {
        void onStatusChange(MediaPlayerStatus status, long position);
    }

    enum PlayerSeekMode {
        Absolute,
        Relative
    }

    void addStatusListener(StatusListener listener);

    void removeStatusListener(StatusListener listener);

    long getDuration() throws Exception;

    long getPosition() throws Exception;

    double getVolume() throws Exception;

    void setVolume(double volume) throws Exception;

    boolean isMute() throws Exception;

    void setMute(boolean mute) throws Exception;

    MediaPlayerStatus getStatus() throws Exception;

    MediaPlayerInfo getMediaInfo() throws Exception;

    boolean isMimeTypeSupported(String mimeType) throws Exception;

    void setMediaSource(String source, String metadata, boolean autoPlay, boolean loop) throws Exception;

    void play() throws Exception;

    void pause() throws Exception;

    void stop() throws Exception;

    void seek(PlayerSeekMode mode, long position) throws Exception;

    void setPlayerStyle(String style) throws Exception;

    void sendCommand(String command) throws Exception;

    void setPositionUpdateInterval(long intervalMillis) throws Exception;
}

package com.amazon.whisperlink.services.android;

/**
 * Told the outcome of {@link WhisperLinkPlatform#bind} and {@link WhisperLinkPlatform#unbind}.
 */
public interface WhisperLinkPlatformListener {
    void onConnected();

    void onDisconnected();

    void onConnectFailed(int errorCode);

    void onDisconnectFailed(int errorCode);
}

package com.amazon.whisperplay;

/**
 * Thrown by the SDK's calls while the platform is not connected yet.
 */
public class WPNotReadyException extends Exception {
    public WPNotReadyException() {
        super("WhisperPlay is not ready");
    }
}

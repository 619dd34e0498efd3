package com.amazon.whisperplay;

/**
 * This is the superclass of listeners that can receive callbacks that indicate
 * when the state of the WhisperPlay service has changed.
 */
public abstract class LifecycleListener {

    /**
     * This is where you will be notified of the creation of the WhisperPlay
     * service.
     */
    public void onCreate() {
    }

    /**
     * This is where you will be notified that WhisperPlay is ready.
     */
    public void onReady() {
    }

    /**
     * This is where you will be notified that WhisperPlay is not ready.
     */
    public void onNotReady() {
    }

    /**
     * This is where you will be notified when the WhisperPlay service is
     * destroyed and torn down.
     * 
     * @param e The exception that caused WhisperPlay to be shut down, if any
     */
    public void onDestroy(Exception e) {
    }
}

package com.amazon.whisperlink.internal.verifier;

/**
 * A worker that verifies the reachability of discovered devices.
 */
public interface DeviceStateVerifier {
    void start();

    void stop();

    void clear();

    void clear(String channel);
}

package com.amazon.whisperlink.transport;

/**
 * Decides on an incoming WhisperLink connection before it is authenticated.
 */
public interface WhisperLinkConnHandler {
    /** Returns an HTTP-style status: 200 accepts the connection. */
    int handleRequest(String serviceId, String remoteUUID, String remoteDeviceName, String remoteDeviceType);
}

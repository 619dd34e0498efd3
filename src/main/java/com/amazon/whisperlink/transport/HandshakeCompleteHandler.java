/*
 * Callback that receives the transport once its handshake has completed.
 */
package com.amazon.whisperlink.transport;

import unnamed.Transport;

public interface HandshakeCompleteHandler {
    void handleHandshakeComplete(Transport t);
}

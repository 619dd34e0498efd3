/*
 * Server transport that wraps each accepted connection in a server-side TBridgeTransport and opens
 * it before returning it.
 */
package com.amazon.whisperlink.transport;

import unnamed.ServerTransport;
import unnamed.Transport;

public class TBridgeServerTransport extends TLayeredServerTransport {
    public TBridgeServerTransport(ServerTransport underlyingTransport) {
        super(underlyingTransport);
    }

    @Override
    protected Transport acceptImpl() {
        Transport t = new TBridgeTransport(underlying.accept());
        // Opening reads the bridge header. If that throws a RuntimeException, the connection is
        // closed before the exception is rethrown.
        try {
            t.open();
        } catch (RuntimeException e) {
            t.close();
            throw e;
        }

        return t;
    }
}

/*
 * Server transport that forwards listen, interrupt and close to a wrapped server transport.
 * Subclasses override acceptImpl, as TBridgeServerTransport does, to wrap each accepted transport.
 */
package com.amazon.whisperlink.transport;

import unnamed.ServerTransport;
import unnamed.Transport;

public class TLayeredServerTransport extends ServerTransport {
    protected ServerTransport underlying;

    public TLayeredServerTransport(ServerTransport underlyingTransport) {
        underlying = underlyingTransport;
    }

    /**
     * By default the underlying connection is returned unchanged.
     */
    protected Transport acceptImpl() {
        return underlying.accept();
    }

    @Override
    public void close() {
        underlying.close();
    }

    public ServerTransport getUnderlying() {
        return underlying;
    }

    @Override
    public void interrupt() {
        underlying.interrupt();
    }

    @Override
    public void listen() {
        underlying.listen();
    }

}

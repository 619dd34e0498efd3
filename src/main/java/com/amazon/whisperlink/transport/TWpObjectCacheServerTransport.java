package com.amazon.whisperlink.transport;

import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * This is the ServerTransport companion to {@link TWpObjectCacheTransport}. It is effectively
 * a no-op implementation of ServerTransport. Since there is no server or data to listen to, no
 * Transports can be created.
 */
public class TWpObjectCacheServerTransport extends ServerTransport {

    /**
     * Always throws, because no peer can connect. Since listen and close do nothing, listening
     * succeeds but every accept fails.
     */
    protected Transport acceptImpl() {
        throw new TransportException("Can't accept connections with this transport.");
    }

    /**
     * Not implemented.
     */
    @Override
    public void close() {
    }

    /**
     * Not implemented.
     */
    @Override
    public void listen() {
    }
}

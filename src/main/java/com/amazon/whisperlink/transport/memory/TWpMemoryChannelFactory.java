/*
 * Builds in-memory transports for the "memory" channel. All server and client transports made here
 * share one static TWpMemoryServerTransportManager, so a client reaches the server that is
 * listening under the same host string, which serves as the service id. Secure and plain requests
 * give the same result. The int argument is used as a read/write timeout in milliseconds, not as a
 * port.
 */
package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;

import unnamed.ServerTransport;
import unnamed.Transport;

/**
 * Factory responsible for creating memory transports. Memory transports use piped input and output streams
 */
public class TWpMemoryChannelFactory implements TInternalCommunicationChannelFactory {
    private static final String COMM_CHANNEL_ID = "memory";
    private static final int PRIORITY = 1;
    private static final int DEFAULT_READ_WRITE_TIMEOUT = 10800000; //3 hours
    /**
     * This shared routing table lets a client from getTransport find a server from
     * getServerTransport that is registered under the same host.
     */
    private static final TWpMemoryServerTransportManager serverTransportManager =
            new TWpMemoryServerTransportManager();

    public int compareTo(TCommunicationChannelFactory o) {
        return getTransportFeatures().compareTo(o.getTransportFeatures());
    }

    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    public ServerTransport getSecureServerTransport(String host, int readWriteTimeout) {
        return getServerTransport(host, readWriteTimeout);
    }

    public Transport getSecureTransport(String host, int readWriteTimeout) {
        return getTransport(host, readWriteTimeout);
    }

    public ServerTransport getServerTransport(String host, int readWriteTimeout) {
        // A value of zero or less falls back to the default: for example, -1 or 0 gives 10800000
        // ms, while 5000 stays 5000.
        int timeout = readWriteTimeout > 0 ? readWriteTimeout : DEFAULT_READ_WRITE_TIMEOUT;
        return new TWpMemoryServerTransport(serverTransportManager, host, timeout);
    }

    public Transport getTransport(String host, int readWriteTimeout) {
        int timeout = readWriteTimeout > 0 ? readWriteTimeout : DEFAULT_READ_WRITE_TIMEOUT;
        // The true flag marks this as a client, so open() connects it to the server registered
        // under host; that server must already be listening, or the manager throws.
        return new TWpMemoryTransport(serverTransportManager, host, timeout,true);
    }

    public TransportFeatures getTransportFeatures() {
        // A new object on each call, with priority 1, which is below the default 10 of a
        // TransportFeatures with no priority set.
        TransportFeatures features = new TransportFeatures();
        features.setPriority(PRIORITY);
        return features;
    }

    public boolean isDiscoverable() {
        return true;
    }

    public void start() {
    }

    public void stop() {
    }
}

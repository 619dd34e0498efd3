/*
 * Channel factory for the "cache" channel with priority 1. Every server transport request, secure
 * or not, returns one shared TWpObjectCacheServerTransport. Every client transport request returns
 * a new TWpObjectCacheTransport keyed by the host string. The port argument is ignored throughout.
 */
package com.amazon.whisperlink.transport;

import unnamed.ServerTransport;
import unnamed.Transport;

/**
 * Channel factory for the object cache transport.
 */
public class TWpObjectCacheChannelFactory implements
        TInternalCommunicationChannelFactory {

    public static final String COMM_CHANNEL_ID = "cache";
    private final static int PRIORITY = 1;
    private TransportFeatures features;
    /**
     * Static, so all factory instances share it; it is created on the first getServerTrans call
     * and reused after that.
     */
    private static TWpObjectCacheServerTransport gblServerTrans = null;

    private static ServerTransport getServerTrans() {
        if (gblServerTrans == null) {
            gblServerTrans = new TWpObjectCacheServerTransport();
        }
        return gblServerTrans;
    }

    /**
     * Orders by priority difference: for example, this factory's 1 against the default 10 gives
     * -9, so it sorts first.
     */
    public int compareTo(TCommunicationChannelFactory o) {
        return getTransportFeatures().compareTo(o.getTransportFeatures());
    }

    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    public ServerTransport getSecureServerTransport(String host, int port) {
        return getServerTrans();
    }

    public Transport getSecureTransport(String host, int port) {
        // The host string becomes the service key that TWpObjectCacheTransport uses to look up its
        // processor.
        return new TWpObjectCacheTransport(host);
    }

    public ServerTransport getServerTransport(String host, int port) {
        return getServerTrans();
    }

    public Transport getTransport(String host, int port) {
        return new TWpObjectCacheTransport(host);
    }

    public TransportFeatures getTransportFeatures() {
        // Built on first request and cached on this instance.
        if (features == null) {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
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

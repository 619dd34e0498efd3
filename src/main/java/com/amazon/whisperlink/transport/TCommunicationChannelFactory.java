package com.amazon.whisperlink.transport;

/**
 * A communication channel (memory, UDP, Bluetooth, ...) that can make transports. Channels order by their
 * TransportFeatures.
 */
public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {
    String getCommunicationChannelId();

    TransportFeatures getTransportFeatures();

    boolean isDiscoverable();

    void start();

    void stop();
}

package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import unnamed.TProcessor;

/** Supports creating a WP processor and data retrieval. */
public interface WPProcessor extends DataProvider {
    /**
     * Result of allowTransport. DefaultProcessor answers DEFAULT for every factory, so ALLOW and
     * DENY come only from overrides.
     */
    enum TransportPermission {
        ALLOW,
        DENY,
        DEFAULT,
    }

    /** Notification that the server has started. */
    void onServerStart();

    /** Notification that the server has stopped. */
    void onServerStop();

    /** Control if a connection channel should be allowed or denied. */
    TransportPermission allowTransport(TInternalCommunicationChannelFactory transport);

    /**
     * Get the actual processor object
     *
     * @return the processor impl
     */
    Object getProcessorImpl();

    /**
     * Create a processor object
     *
     * @return the service processor object
     */
    TProcessor createProcessor();

    /** Initialize the processor. */
    void initialize();

    /** Return the connection timeout in ms. */
    int getConnectionTimeout();

    /**
     * @return description The Description object for this service instance
     */
    Description getDescription();

}

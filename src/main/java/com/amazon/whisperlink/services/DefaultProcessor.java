package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import unnamed.TProcessor;

/** Base implementation of {@link WPProcessor} with default settings. */
public abstract class DefaultProcessor implements WPProcessor {

    /** Default connection timeout in milliseconds. */
    protected static final int DEFAULT_CONN_TIMEOUT_IN_MILLIS = 0;

    @Override
    public void onServerStart() {}

    @Override
    public void onServerStop() {}

    @Override
    public String getDataPath(String artifactID) {
        // Null fits isDataProvider returning false. A subclass that provides data should override
        // both methods together.
        return null;
    }

    @Override
    public boolean isDataProvider() {
        return false;
    }

    @Override
    public abstract TProcessor createProcessor();

    @Override
    public void initialize() {}

    @Override
    public int getConnectionTimeout() {
        // Every processor that does not override this reports a timeout of 0.
        return DEFAULT_CONN_TIMEOUT_IN_MILLIS;
    }

    /**
     * @return the Description of this processor
     */
    @Override
    public abstract Description getDescription();

    /**
     * {@inheritDoc}
     * <p>The default value as set in this class is DEFAULT.
     */
    @Override
    public TransportPermission allowTransport(final TInternalCommunicationChannelFactory factory) {
        // The same answer is given for every factory, whatever its kind. Override to ALLOW or DENY
        // specific channels.
        return TransportPermission.DEFAULT;
    }
}

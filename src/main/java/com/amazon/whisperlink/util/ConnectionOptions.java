/*
 * Holds the settings for opening a connection, filled in once through the nested Builder and then
 * read through getters. The Boolean fields stay null when the builder never sets them. That lets
 * getDataChannelFilter pass only explicitly chosen values into a transport filter, while the
 * is...Requested getters treat null as false. The constructor validates the idle timeout, so an
 * invalid value fails at build() rather than later when the options are used.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TransportFeatures;

public class ConnectionOptions {

    /**
     * String values for the channel-selection mode; nothing in this class checks that
     * communicationChannels holds one of them.
     */
    public static class CommunicationChannelsOptions {

        /**
         * Any channel of any type.
         */
        public static final String ANY_CHANNEL = "ANY_CHANNEL";

        /**
         * Any of the specified channels.
         */
        public static final String FILTERED_CHANNELS = "FILTERED_CHANNELS";
    }

    /**
     * Sentinel for no idle timeout, and the only negative idle timeout the constructor accepts.
     */
    private static final int NO_IDLE_TIMEOUT = -1;

    /**
     * Null means the builder never set it, which is kept distinct from an explicit false.
     */
    private Boolean dataChannel;

    private Boolean dataChannelReliability;

    private String communicationChannels;

    private Boolean directAppConnection;

    /**
     * Not validated; it is 0 when the builder's readTimeout is never called.
     */
    private int readTimeout;

    private int idleTimeout;

    private Route directConnectionRoute;

    private ConnectionOptions(Builder builder) {
        this.dataChannel = builder.dataChannel;
        this.dataChannelReliability = builder.dataChannelReliability;
        this.communicationChannels = builder.communicationChannels;
        this.directAppConnection = builder.directAppConnection;
        this.readTimeout = builder.readTimeout;
        this.idleTimeout = builder.idleTimeout;
        this.directConnectionRoute = builder.directConnectionRoute;
        // E.g. -1 passes as NO_IDLE_TIMEOUT, -5 throws, and 0, the builder default when
        // idleTimeout is never called, passes.
        if (idleTimeout < 0 && idleTimeout != NO_IDLE_TIMEOUT) {
            throw new IllegalArgumentException("Invalid idle timeout value:" + idleTimeout);
        }
    }

    public String getCommunicationChannels() {
        return communicationChannels;
    }

    public TransportFeatures.TransportFeaturesFilter getDataChannelFilter() {
        final TransportFeatures.TransportFeaturesFilter.Builder builder = new TransportFeatures.TransportFeaturesFilter.Builder();
        // Only values that were set are copied, so an unset option leaves the filter builder's own
        // default in place.
        if (dataChannel != null) {
            builder.dataChannel(dataChannel);
        }
        if (dataChannelReliability != null) {
            builder.dataChannelReliability(dataChannelReliability);
        }
        return builder.build();
    }

    public Route getDirectConnectionRoute() {
        return directConnectionRoute;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isDataChannelRequested() {
        // Boolean.TRUE.equals treats an unset (null) value as false without unboxing null.
        return Boolean.TRUE.equals(dataChannel);
    }

    public boolean isDirectAppConnectionRequested() {
        return Boolean.TRUE.equals(directAppConnection);
    }

    /**
     * Every field starts as null or 0; each setter returns the builder for chaining, and each
     * build() call creates a new ConnectionOptions from the current values.
     */
    public static class Builder {
        private Boolean dataChannel;
        private Boolean dataChannelReliability;
        private String communicationChannels;
        private Boolean directAppConnection;
        private int readTimeout;
        private int idleTimeout;
        private Route directConnectionRoute;

        public ConnectionOptions build() {
            return new ConnectionOptions(this);
        }

        public Builder communicationChannels(final String communicationChannels) {
            this.communicationChannels = communicationChannels;
            return this;
        }

        public Builder dataChannel(final boolean dataChannel) {
            this.dataChannel = dataChannel;
            return this;
        }

        public Builder dataChannelReliability(final boolean dataChannelReliability) {
            this.dataChannelReliability = dataChannelReliability;
            return this;
        }

        public Builder directAppConnection(final boolean directAppConnection) {
            this.directAppConnection = directAppConnection;
            return this;
        }

        public Builder directConnectionRoute(Route directConnectionRoute) {
            this.directConnectionRoute = directConnectionRoute;
            return this;
        }

        public Builder idleTimeout(final int idleTimeout) {
            this.idleTimeout = idleTimeout;
            return this;
        }

        public Builder readTimeout(final int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }
    }
}

/*
 * Carries the route and the two timeouts that an external channel needs to open a transport. You
 * build it through the nested Builder: set any of connInfo, connectTimeout and readTimeout, in any
 * order, then call build. Any value left unset is null for the route and 0 for a timeout.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

/** What an external channel needs to open a transport: the peer's route and the timeouts. */
public class TransportOptions {
    private final Route connInfo;
    private final int connectTimeout;
    private final int readTimeout;

    /**
     * The builder's values are copied here, so later builder calls don't change options that were
     * already built.
     */
    private TransportOptions(Builder builder) {
        connInfo = builder.connInfo;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public Route getConnInfo() {
        return connInfo;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        private Route connInfo;
        private int connectTimeout;
        private int readTimeout;

        public Builder connInfo(Route connInfo) {
            this.connInfo = connInfo;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public TransportOptions build() {
            return new TransportOptions(this);
        }
    }
}

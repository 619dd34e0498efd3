/*
 * Channel factory for internal communication, giving plain or secure server and client transports
 * chosen by channel name and an integer transport type.
 */
package com.amazon.whisperlink.transport;

import unnamed.ServerTransport;
import unnamed.Transport;

public interface TInternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    int DEFAULT_INTERNAL_TIMEOUT = 0;

    ServerTransport getServerTransport(String channelName, int transportType);

    ServerTransport getSecureServerTransport(String channelName, int transportType);

    Transport getTransport(String channelName, int transportType);

    Transport getSecureTransport(String channelName, int transportType);

}

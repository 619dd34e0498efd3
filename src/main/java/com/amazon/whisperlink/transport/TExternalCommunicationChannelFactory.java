/*
 * Channel factory for external communication. It supplies plain and secure server and client
 * transports, converts between routes and connection strings or metadata, reports whether an
 * interface name is supported, and receives network connect and disconnect notifications.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Route;

import unnamed.ServerTransport;
import unnamed.Transport;

public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    /**
     * As an interface field, this default timeout is implicitly public, static and final.
     */
    int DEFAULT_EXTERNAL_TIMEOUT = 0;

    ServerTransport getServerTransport();

    ServerTransport getSecureServerTransport();

    Transport getTransport(TransportOptions options);

    Transport getSecureTransport(TransportOptions options);

    String getLocalTransportConnInfo(Transport transport);

    String getServerTransportConnInfo(ServerTransport serverTransport, boolean secure);

    Route getLocalConnInfo();

    String getConnectionMetadata(Route route);

    Route getRouteFromConnectionMetadata(String connectionMsg, Transport fromTransport);

    boolean supportInterface(String interfaceName);

    Route parseRoute(String connInfo);

    void onNetworkConnected();

    void onNetworkDisconnected();

    boolean isChannelReady();

    /**
     * Indicates whether the channel is available while the device sleeps.
     *
     * @return whether the channel is available on sleep
     */
    boolean isAvailableOnSleep();
}

package com.amazon.whisperlink.port.android.transport;

import android.content.Context;

import com.amazon.whisperlink.core.android.explorers.util.NetworkUtil;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.settings.ConnectionSettings;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import unnamed.ServerSocketTransport;
import unnamed.ServerTransport;
import unnamed.SocketTransport;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * The "inet" channel: TCP sockets on the device's Wi-Fi or Ethernet address, or on the address that
 * the AppLocal setting {@link NetworkUtil#WLINK_INET_ADDRESS} names (e.g. this machine's loopback).
 */
public class TExternalSocketFactory implements TExternalCommunicationChannelFactory {
    private static final String TAG = "TExternalSocketFactory";
    public static final String CHANNEL_ID = "inet";

    private final Context context;
    private final ConnectionSettings connectionSettings;
    /**
     * Both ports stay -1 until the matching server transport is created. They are volatile so that
     * a read on another thread sees the latest port written.
     */
    private volatile int unsecurePort = -1;
    private volatile int securePort = -1;

    public TExternalSocketFactory(Context context, ConnectionSettings connectionSettings) {
        this.context = context;
        this.connectionSettings = connectionSettings;
    }

    private String getLocalAddress() {
        return NetworkUtil.getLocalIpAddress();
    }

    @Override
    public String getCommunicationChannelId() {
        return CHANNEL_ID;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        return new TransportFeatures().setDataChannelSupport(true).setDataChannelReliabilitySupport(true);
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public void start() {
        Log.debug(TAG, "inet channel started");
    }

    @Override
    public void stop() {
        Log.debug(TAG, "inet channel stopped");
    }

    @Override
    public int compareTo(TCommunicationChannelFactory other) {
        // Ordering is delegated entirely to the comparison of TransportFeatures.
        return getTransportFeatures().compareTo(other.getTransportFeatures());
    }

    private ServerTransport createServerTransport(boolean secure) {
        String address = getLocalAddress();
        if (address == null) {
            throw new TransportException(1, "No network address for the inet channel");
        }
        try {
            // Port 0 lets the system pick a free port. The port actually bound is read back right
            // away and recorded, e.g. an unsecure server bound to 41234 makes getLocalConnInfo
            // report unsecure port 41234.
            ServerSocketTransport server = new ServerSocketTransport(InetAddress.getByName(address), 0,
                    connectionSettings.getReadTimeOut());
            int port = server.getContent().getLocalPort();
            if (secure) {
                securePort = port;
            } else {
                unsecurePort = port;
            }
            return server;
        } catch (UnknownHostException e) {
            throw new TransportException(1, e);
        }
    }

    @Override
    public ServerTransport getServerTransport() {
        return createServerTransport(false);
    }

    @Override
    public ServerTransport getSecureServerTransport() {
        return createServerTransport(true);
    }

    @Override
    public Transport getTransport(TransportOptions options) {
        Route route = options == null ? null : options.getConnInfo();
        if (route == null) {
            return null;
        }
        // IPv4 is preferred, and ipv6 is used only when ipv4 is empty. A route with neither, or
        // with an unsecure port of zero or less, gives null instead of a transport.
        String host = !StringUtil.isEmpty(route.ipv4) ? route.ipv4 : route.ipv6;
        if (StringUtil.isEmpty(host) || route.getUnsecurePort() <= 0) {
            return null;
        }
        // A read timeout of zero or less in the options falls back to the connection settings. The
        // connect timeout is passed through as given.
        int readTimeout = options.getReadTimeout() > 0 ? options.getReadTimeout() : connectionSettings.getReadTimeOut();
        return new SocketTransport(host, route.getUnsecurePort(), options.getConnectTimeout(), readTimeout);
    }

    @Override
    public Transport getSecureTransport(TransportOptions options) {
        Route route = options == null ? null : options.getConnInfo();
        if (route == null || route.getSecurePort() <= 0) {
            return null;
        }
        // A new Route is built from the original with the secure port placed in the unsecure slot,
        // so getTransport can be reused unchanged. A route with ports 4000 and 4001 therefore
        // yields a socket to port 4001.
        Route secure = new Route(route);
        secure.setUnsecurePort(route.getSecurePort());
        return getTransport(new TransportOptions.Builder().connInfo(secure)
                .connectTimeout(options.getConnectTimeout()).readTimeout(options.getReadTimeout()).build());
    }

    @Override
    public String getLocalTransportConnInfo(Transport transport) {
        if (!(transport instanceof SocketTransport) || ((SocketTransport) transport).getSocket() == null) {
            throw new TransportException("Unsupported transport for the inet channel: " + transport);
        }
        Socket socket = ((SocketTransport) transport).getSocket();
        // Describes the local end of the connected socket, not the peer.
        return toConnInfo(socket.getLocalAddress().getHostAddress(), socket.getLocalPort());
    }

    @Override
    public String getServerTransportConnInfo(ServerTransport serverTransport, boolean secure) {
        if (!(serverTransport instanceof ServerSocketTransport) || ((ServerSocketTransport) serverTransport).getContent() == null) {
            throw new TransportException("Unsupported server transport for the inet channel: " + serverTransport);
        }
        java.net.ServerSocket socket = ((ServerSocketTransport) serverTransport).getContent();
        // Uses the address the server socket is bound to, which createServerTransport took from
        // NetworkUtil.
        return toConnInfo(socket.getInetAddress().getHostAddress(), socket.getLocalPort());
    }

    private String toConnInfo(String host, int port) {
        return CHANNEL_ID + "://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }

    @Override
    public Route parseRoute(String connInfo) {
        if (StringUtil.isEmpty(connInfo)) {
            return null;
        }
        // URI.create throws IllegalArgumentException on malformed text. A missing port comes back
        // from getPort as -1. The secure port is always -1 here, because a connInfo string carries
        // only one port.
        URI uri = URI.create(connInfo);
        if (!CHANNEL_ID.equals(uri.getScheme())) {
            throw new TransportException("Communication channel id :" + uri.getScheme() + " is not supported by " + this);
        }
        return createRoute(uri.getHost(), uri.getPort(), -1);
    }

    private Route createRoute(String host, int unsecure, int secure) {
        Route route = new Route();
        // URI.getHost returns IPv6 literals in brackets. They are stripped before the colon test
        // that tells IPv6 from IPv4.
        if (host.startsWith("[")) {
            host = host.substring(1, host.length() - 1);
        }
        if (host.contains(":")) {
            route.setIpv6(host);
        } else {
            route.setIpv4(host);
        }
        route.setUnsecurePort(unsecure);
        route.setSecurePort(secure);
        return route;
    }

    @Override
    public Route getLocalConnInfo() {
        String address = getLocalAddress();
        // Null until a local address exists and the unsecure server transport has been created.
        // The secure port may still be -1 if no secure server was made.
        if (address == null || unsecurePort <= 0) {
            return null;
        }
        return createRoute(address, unsecurePort, securePort);
    }

    /** The ports of a route, "unsecure,secure"; the address comes from the connection itself. */
    @Override
    public String getConnectionMetadata(Route route) {
        if (route == null) {
            return null;
        }
        // Ports 4000 and -1 give "4000,-1", which getRouteFromConnectionMetadata splits back into
        // a route.
        return route.getUnsecurePort() + "," + route.getSecurePort();
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, Transport fromTransport) {
        if (StringUtil.isEmpty(metadata) || !(fromTransport instanceof SocketTransport)
                || ((SocketTransport) fromTransport).getSocket() == null) {
            return null;
        }
        // Exactly two comma-separated fields are required. The host is taken from the remote end
        // of the socket the metadata arrived on, so "4000,4001" yields that peer's address with
        // ports 4000 and 4001. A field that is not a number is logged and gives null.
        String[] ports = metadata.split(",");
        if (ports.length != 2) {
            return null;
        }
        try {
            InetSocketAddress remote = (InetSocketAddress) ((SocketTransport) fromTransport).getSocket().getRemoteSocketAddress();
            return createRoute(remote.getAddress().getHostAddress(), Integer.parseInt(ports[0].trim()), Integer.parseInt(ports[1].trim()));
        } catch (NumberFormatException e) {
            Log.warning(TAG, "Bad connection metadata: " + metadata);
            return null;
        }
    }

    @Override
    public boolean supportInterface(String interfaceName) {
        // Matches case-insensitively anywhere in the name, so "wlan0" and "ETH1" qualify and any
        // other interface does not.
        return interfaceName != null && interfaceName.matches("(?i).*(wlan|eth).*");
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
    }

    @Override
    public boolean isChannelReady() {
        // Ready exactly when NetworkUtil reports a local IP address.
        return getLocalAddress() != null;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }
}

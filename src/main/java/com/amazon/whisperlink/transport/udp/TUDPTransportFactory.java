package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.URI;
import java.net.URISyntaxException;

import unnamed.ServerTransport;
import unnamed.Transport;
import unnamed.TransportException;

public class TUDPTransportFactory implements TExternalCommunicationChannelFactory {
    public static final int INVALID_PORT = -1;
    private static final String TAG = "TUDPTransportFactory";

    @Override
    public String getCommunicationChannelId() {
        return "udp";
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Datagrams can be lost or reordered, so data channels are reported without reliability
        // support; compareTo ranks factories only by these features.
        return new TransportFeatures().setDataChannelSupport(true).setDataChannelReliabilitySupport(false);
    }

    @Override
    public void start() {
        Log.debug(TAG, "UDP Transport factory started");
    }

    @Override
    public void stop() {
        Log.debug(TAG, "UDP Transport factory stopped");
    }

    @Override
    public boolean supportInterface(String interfaceName) {
        return false;
    }

    @Override
    public String getConnectionMetadata(Route conn_info) {
        return null;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, Transport transport) {
        return null;
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
    }

    @Override
    public ServerTransport getServerTransport() {
        return null;
    }

    @Override
    public ServerTransport getSecureServerTransport() {
        return null;
    }

    @Override
    public Transport getTransport(TransportOptions options) {
        Route route = options == null ? null : options.getConnInfo();
        // Without a route this is a local receiver; with one, a sender to the remote address.
        Transport conn = route == null ? new TUdpReader() : null;
        if (route != null) {
            String ipv4 = route.ipv4;
            String ipv6 = route.ipv6;
            // A route with both addresses yields a writer to the IPv4 one. A route with neither
            // leaves conn null, so the caller gets null rather than a reader.
            if (!StringUtil.isEmpty(ipv4) || !StringUtil.isEmpty(ipv6)) {
                if (!StringUtil.isEmpty(ipv4)) {
                    // Both branches send to the route's unsecure port; the secure port is never
                    // read here.
                    conn = new TUdpWriter(ipv4, route.getUnsecurePort());
                } else if (!StringUtil.isEmpty(ipv6)) {
                    conn = new TUdpWriter(ipv6, route.getUnsecurePort());
                }
            }
        }
        return conn;
    }

    @Override
    public Transport getSecureTransport(TransportOptions options) {
        // There is no separate secure channel, so a secure request returns the same reader or
        // writer that getTransport would.
        return getTransport(options);
    }

    @Override
    public String getServerTransportConnInfo(ServerTransport serverTransport, boolean isSecure) {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    @Override
    public int compareTo(TCommunicationChannelFactory otherChannelFactory) {
        return getTransportFeatures().compareTo(otherChannelFactory.getTransportFeatures());
    }

    @Override
    public Route getLocalConnInfo() {
        return null;
    }

    @Override
    public String getLocalTransportConnInfo(Transport transport) {
        try {
            // Only a receiver has a local port worth advertising; a writer or null falls through
            // to the unsupported-class exception.
            if (transport != null && (transport instanceof TUdpReader)) {
                TUdpReader udpTransport = (TUdpReader) transport;
                int port = udpTransport.getPort();
                // getLocalPort reports -1 for a closed socket, so the receiver must be opened
                // before its connection info can be built.
                if (port == -1) {
                    throw new TransportException("Transport doesn't contain a valid port");
                }
                return new URI (getCommunicationChannelId(), null, WhisperLinkUtil.getLocalDeviceUUID(), port, null, null, null).toString();
            }
            throw new TransportException("Unsupported class as param");
        } catch (URISyntaxException e) {
            throw new TransportException("Could not create a String connection info", e);
        }
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public boolean isChannelReady() {
        return false;
    }

    @Override
    public boolean isDiscoverable() {
        return false;
    }

    @Override
    public Route parseRoute(String routeData) {
        if (StringUtil.isEmpty(routeData)) {
            return null;
        }
        // URI.create throws IllegalArgumentException on malformed input, not a TransportException.
        URI uri = URI.create(routeData);
        String scheme = getCommunicationChannelId();
        if (!scheme.equals(uri.getScheme())) {
            throw new TransportException("Communication channel id :" + uri.getScheme() + " is not supported by " + this);
        }
        String deviceId = uri.getHost();
        Device device = WhisperLinkUtil.getDevice(deviceId);
        if (device != null && device.getRoutes() != null && device.getRoutes().containsKey("inet")) {
            Route route = new Route(device.getRoutes().get("inet"));
            route.setUnsecurePort(uri.getPort());
            route.setSecurePort(-1);
            return route;
        }
        throw new TransportException("Device :" + deviceId + " is not reacheable");
    }
}

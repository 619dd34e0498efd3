/*
 * Exercises the inet socket factory's conversion between routes and strings. A loopback server on
 * a system-chosen port gives a conn info string that parses back to the same address and port. An
 * IPv6 address in brackets, an empty string and a foreign scheme cover parseRoute's other cases.
 * The second test opens a real client connection and rebuilds a route from advertised metadata
 * plus the accepted connection.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.settings.ConnectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import unnamed.ServerSocketTransport;
import unnamed.SocketTransport;
import unnamed.Transport;
import unnamed.TransportException;

/** The inet channel's connection info: routes from strings and from a connection's metadata. */
@RunWith(RobolectricTestRunner.class)
public class TExternalSocketFactoryTest {
    /**
     * Both tests share one factory, whose settings override only the read timeout of 5000 ms.
     */
    private final TExternalSocketFactory factory = new TExternalSocketFactory(RuntimeEnvironment.getApplication(),
            new ConnectionSettings() {
                @Override
                public int getReadTimeOut() {
                    return 5000;
                }
            });

    @Test
    public void connInfoOfAServerParsesBackToItsRoute() {
        // Port 0 lets the system pick a free port, which is read back through getContent().
        ServerSocketTransport server = new ServerSocketTransport(InetAddress.getLoopbackAddress(), 0, 1000);
        try {
            String connInfo = factory.getServerTransportConnInfo(server, false);
            Route route = factory.parseRoute(connInfo);
            assertEquals("127.0.0.1", route.getIpv4());
            assertEquals(server.getContent().getLocalPort(), route.getUnsecurePort());
            assertEquals("::1", factory.parseRoute("inet://[::1]:80").getIpv6());
            // An empty string yields no route rather than an error, while an unknown scheme such
            // as udp throws.
            assertNull(factory.parseRoute(""));
            try {
                factory.parseRoute("udp://127.0.0.1:80");
                fail();
            } catch (TransportException expected) {
            }
        } finally {
            server.close();
        }
    }

    @Test
    public void metadataGivesThePortsAndTheConnectionGivesTheAddress() {
        ServerSocketTransport server = new ServerSocketTransport(InetAddress.getLoopbackAddress(), 0, 1000);
        Route advertised = new Route();
        advertised.setUnsecurePort(4100);
        advertised.setSecurePort(4101);
        // The client dials the route parsed from the server's own conn info, so it connects to
        // this loopback server.
        Transport client = factory.getTransport(new com.amazon.whisperlink.transport.TransportOptions.Builder()
                .connInfo(factory.parseRoute(factory.getServerTransportConnInfo(server, false))).build());
        try {
            client.open();
            Transport accepted = server.accept();
            // The ports come from the advertised route's metadata and the IPv4 address from the
            // accepted connection, since advertised carries no address.
            Route route = factory.getRouteFromConnectionMetadata(factory.getConnectionMetadata(advertised), accepted);
            assertEquals("127.0.0.1", route.getIpv4());
            assertEquals(4100, route.getUnsecurePort());
            assertEquals(4101, route.getSecurePort());
            // A bare port string is not in the form that getConnectionMetadata produces, so no
            // route is built.
            assertNull(factory.getRouteFromConnectionMetadata("4100", accepted));
            accepted.close();
            // A closed server hands out no more connections.
            server.close();
            assertNull(server.accept());
        } finally {
            client.close();
            server.close();
        }
    }
}

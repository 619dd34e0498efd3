/*
 * Exercises the handshake layers beneath the Thrift-style protocols. The two header protocols
 * write a header string as given and read it back up to its ending blank line, leaving the
 * transport at the next byte, and each rejects a header of the other kind. TBridgeTransport is
 * layered over another transport: the client side sends its target device ahead of the payload,
 * and the server side reads that device on open and then passes the payload through.
 */
package com.amazon.whisperlink.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.amazon.whisperlink.service.Device;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryProtocol;
import unnamed.IOStreamTransport;
import unnamed.Protocol;

/** The WhisperLink handshake layers: HTTP-like header protocols and the bridge transport. */
@RunWith(RobolectricTestRunner.class)
public class TransportLayersTest {

    @Test
    public void headerProtocolsReadBackWholeRequestAndResponseHeaders() {
        String request = "POST /amzn.test.svc HTTP/1.0\r\nx-amzn-dev-uuid: u-1\r\n\r\n";
        String response = "HTTP/1.0 200 OK\r\nx-amzn-conn: 1\r\n\r\n";
        TMemoryBuffer buffer = new TMemoryBuffer(128);
        new TWhisperLinkHTTPRequestHeaderProtocol.Factory().getProtocol(buffer).writeString(request);
        new TWhisperLinkHTTPResponseHeaderProtocol(buffer).writeString(response);
        // This byte after both headers marks where the reads must stop.
        buffer.write(new byte[] {42});

        // Reading stops right after the blank line that ends the request, so the response still
        // follows in the buffer.
        assertEquals(request, new TWhisperLinkHTTPRequestHeaderProtocol(buffer).readString());
        assertEquals(response, new TWhisperLinkHTTPResponseHeaderProtocol.Factory().getProtocol(buffer).readString());
        // The transport is left at the first byte after the header.
        byte[] next = new byte[1];
        assertEquals(1, buffer.read(next, 0, 1));
        assertEquals(42, next[0]);
    }

    @Test
    public void requestWithAUriOfTheFullAllowedSizeIsRead() {
        StringBuilder uri = new StringBuilder("/");
        // A leading slash plus 's' characters until the URI is 264 characters long.
        while (uri.length() < 264) {
            uri.append('s');
        }
        String request = "POST " + uri + " HTTP/1.0\r\nx-amzn-dev-uuid: u-1\r\n\r\n";
        TMemoryBuffer buffer = new TMemoryBuffer(512);
        buffer.write(request.getBytes());

        assertEquals(request, new TWhisperLinkHTTPRequestHeaderProtocol(buffer).readString());
    }

    @Test
    public void headersWithAWrongStartAreRefusedWithTheirFirstByte() {
        TMemoryBuffer buffer = new TMemoryBuffer(32);
        buffer.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
        try {
            new TWhisperLinkHTTPRequestHeaderProtocol(buffer).readString();
            fail("a response was read as a request");
        } catch (TWPProtocolException e) {
            // The exception carries the first byte it read, here the 'H' that starts a status
            // line.
            assertEquals('H', e.firstByte);
            assertEquals(1, e.getType());
        }
        buffer = new TMemoryBuffer(32);
        buffer.write("GET / HTTP/1.0\r\n\r\n".getBytes());
        try {
            new TWhisperLinkHTTPResponseHeaderProtocol(buffer).readString();
            fail("a request was read as a response");
        } catch (TWPProtocolException e) {
            assertEquals('G', e.firstByte);
        }
    }

    @Test
    public void bridgeHandsTheTargetDeviceToTheServerSideBeforeThePayload() {
        TMemoryBuffer wire = new TMemoryBuffer(128);
        Device target = new Device("Kitchen", "u-2", 1);
        TBridgeTransport client = new TBridgeTransport(wire, target);
        client.open();
        Protocol out = new BinaryProtocol(client);
        out.writeString("payload");
        client.flush();

        // A second bridge over the same buffer plays the server. Its open reads the target device
        // before any payload bytes, so the string that follows arrives intact.
        TBridgeTransport server = new TBridgeTransport(wire);
        server.open();
        assertEquals(target, server.getTargetDevice());
        assertEquals("payload", new BinaryProtocol(server).readString());

        // Without a target only the flag goes out; the server side then has no device.
        TMemoryBuffer plain = new TMemoryBuffer(8);
        // Opened with a null target, so only the flag is written for the reader below.
        new TBridgeTransport(plain, null, false).open();
        TBridgeTransport noTarget = new TBridgeTransport(plain);
        noTarget.open();
        assertNull(noTarget.getTargetDevice());

        // The layered transport reports the end of its delegate's data as -1.
        TBridgeTransport drained = new TBridgeTransport(new IOStreamTransport(new ByteArrayInputStream(new byte[] {0})));
        drained.open();
        assertEquals(-1, drained.read(new byte[4], 0, 4));
    }
}

/*
 * Sends Thrift-encoded values from TUdpWriter to TUdpReader over loopback, one datagram per flush.
 * The reader buffers what it receives, so reads run across datagram boundaries. A second test
 * checks that a failed send drops the pending bytes.
 */
package com.amazon.whisperlink.transport.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.net.DatagramSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryProtocol;
import unnamed.Protocol;
import unnamed.TransportException;

/** A struct-sized message goes from TUdpWriter to TUdpReader over a loopback datagram. */
@RunWith(RobolectricTestRunner.class)
public class TUdpTransportTest {

    @Test
    public void writerSendsOneDatagramPerFlushThatTheReaderBuffers() {
        TUdpReader reader = new TUdpReader();
        reader.open();
        // The writer is aimed at whatever port the reader holds after open.
        TUdpWriter writer = new TUdpWriter("127.0.0.1", reader.getPort());
        writer.open();
        try {
            Protocol out = new BinaryProtocol(writer);
            out.writeString("hello");
            out.writeI32(7);
            writer.flush();
            out.writeString("second");
            writer.flush();

            Protocol in = new BinaryProtocol(reader);
            assertEquals("hello", in.readString());
            assertEquals(7, in.readI32());
            assertEquals("second", in.readString());
            // Both datagrams have been fully consumed, with nothing left buffered.
            assertEquals(0, reader.getAvailableBytes());
        } finally {
            writer.close();
            reader.close();
        }
        assertFalse(reader.isOpen());
    }

    @Test
    public void writesAfterAFailedSendStartFromAnEmptyBuffer() throws Exception {
        DatagramSocket closed = new DatagramSocket();
        closed.close();
        TUdpWriter writer = new TUdpWriter("127.0.0.1", 9, closed);
        writer.write(new byte[100], 0, 100);
        try {
            writer.flush();
            fail("a send on a closed socket succeeded");
        } catch (TransportException expected) {
        }
        writer.write(new byte[10], 0, 10);
        // The result is 10, not 110, because the 100 bytes of the failed flush were dropped.
        assertEquals(10, writer.getCopyOfUnderlyingBuffer().position());
    }
}

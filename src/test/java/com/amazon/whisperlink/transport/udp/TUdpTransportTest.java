package com.amazon.whisperlink.transport.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryProtocol;
import unnamed.Protocol;

/** A struct-sized message goes from TUdpWriter to TUdpReader over a loopback datagram. */
@RunWith(RobolectricTestRunner.class)
public class TUdpTransportTest {

    @Test
    public void writerSendsOneDatagramPerFlushThatTheReaderBuffers() {
        TUdpReader reader = new TUdpReader();
        reader.open();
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
            assertEquals(0, reader.getAvailableBytes());
        } finally {
            writer.close();
            reader.close();
        }
        assertFalse(reader.isOpen());
    }
}

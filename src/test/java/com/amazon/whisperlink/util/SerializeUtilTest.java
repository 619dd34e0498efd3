/*
 * Checks the structs' encodings against libthrift. A fixed Device with one inet route is written
 * two ways: by the generated struct through this code's binary, compact and JSON protocols, and
 * field by field by libthrift's matching protocols. The bytes must be equal and must read back
 * into an equal Device. Further tests cover SerializeUtil's binary helpers, list serialization of
 * service descriptions, skipping of fields a struct does not know, and truncated input.
 */
package com.amazon.whisperlink.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TTransport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BinaryProtocol;
import unnamed.CompactProtocol;
import unnamed.IOStreamTransport;
import unnamed.JsonProtocol;
import unnamed.Protocol;
import unnamed.TransportException;
import unnamed.Transport;

/** bp, cp and jp: the structs' bytes match Apache Thrift's own encoders, and read back. */
@RunWith(RobolectricTestRunner.class)
public class SerializeUtilTest {

    /**
     * Each call builds a new, equal Device whose values match those thriftBytes writes.
     */
    private static Device device() {
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(4321);
        Device device = new Device("Living room", "u-1", 3);
        device.putToRoutes("inet", route);
        return device;
    }

    /** The same values written field by field with libthrift's protocol, as a Thrift peer would. */
    private static byte[] thriftBytes(Function<TTransport, TProtocol> encoding) throws Exception {
        TMemoryBuffer buffer = new TMemoryBuffer(64);
        TProtocol p = encoding.apply(buffer);
        // Fields go in id order 1, 2, 3, 5 with no id 4; the generated write has to use the same
        // order for the bytes to match.
        p.writeStructBegin(new TStruct("Device"));
        p.writeFieldBegin(new TField("friendlyName", TType.STRING, (short) 1));
        p.writeString("Living room");
        p.writeFieldEnd();
        p.writeFieldBegin(new TField("uuid", TType.STRING, (short) 2));
        p.writeString("u-1");
        p.writeFieldEnd();
        p.writeFieldBegin(new TField("deviceType", TType.I32, (short) 3));
        p.writeI32(3);
        p.writeFieldEnd();
        p.writeFieldBegin(new TField("routes", TType.MAP, (short) 5));
        // One map entry, with a string key and a Route struct as its value.
        p.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, 1));
        p.writeString("inet");
        p.writeStructBegin(new TStruct("Route"));
        p.writeFieldBegin(new TField("ipv4", TType.STRING, (short) 2));
        p.writeString("127.0.0.1");
        p.writeFieldEnd();
        p.writeFieldBegin(new TField("unsecurePort", TType.I32, (short) 5));
        p.writeI32(4321);
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeMapEnd();
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        // getArray returns the whole backing array, of which only the first length() bytes were
        // written.
        return Arrays.copyOf(buffer.getArray(), buffer.length());
    }

    /**
     * Takes one protocol constructor from each side. Ours writes through an IOStreamTransport over
     * a byte stream and theirs through thriftBytes. The bytes must match exactly, and then ours
     * must read libthrift's bytes back.
     */
    private static void checkWireFormat(Function<Transport, Protocol> ours, Function<TTransport, TProtocol> theirs)
            throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        device().write(ours.apply(new IOStreamTransport(out)));
        byte[] expected = thriftBytes(theirs);
        assertArrayEquals(expected, out.toByteArray());

        Device back = new Device();
        back.read(ours.apply(new IOStreamTransport(new ByteArrayInputStream(expected))));
        assertEquals(device(), back);
        // The route nested in the map is checked on its own, down to the port.
        assertEquals(4321, back.getRoutes().get("inet").getUnsecurePort());
    }

    @Test
    public void serializeUtilWritesThriftBinaryAndReadsItBack() throws Exception {
        byte[] bytes = SerializeUtil.serialize(device());
        // SerializeUtil's encoding is byte for byte Thrift binary.
        assertArrayEquals(thriftBytes(TBinaryProtocol::new), bytes);
        Device back = new Device();
        SerializeUtil.deserialize(back, bytes);
        assertEquals(device(), back);
        // Each call starts from an empty buffer.
        assertArrayEquals(bytes, SerializeUtil.serialize(device()));
    }

    @Test
    public void eachAdvertisedProtocolMatchesThrift() throws Exception {
        checkWireFormat(BinaryProtocol::new, TBinaryProtocol::new);
        checkWireFormat(CompactProtocol::new, TCompactProtocol::new);
        checkWireFormat(JsonProtocol::new, TJSONProtocol::new);
    }

    @Test
    public void servicesRoundTripThroughADescriptionList() {
        Description a = new Description();
        a.setSid("amzn.test.a");
        Description b = new Description();
        b.setSid("amzn.test.b");
        List<Description> back = SerializeUtil.deserializeServices(SerializeUtil.serializeServices(Arrays.asList(a, b)));
        // The two descriptions come back in the same order with equal contents.
        assertEquals(Arrays.asList(a, b), back);
    }

    @Test
    public void unknownFieldsAreSkippedAndTruncatedDataFailsAsEndOfFile() throws Exception {
        // A Route read from Device bytes takes the strings of ids 1 and 2 and skips the rest: id 3
        // comes as an i32 where Route wants a string, id 5 as a map of structs where it wants an i32.
        byte[] bytes = SerializeUtil.serialize(device());
        Route route = new Route();
        SerializeUtil.deserialize(route, bytes);
        assertEquals("u-1", route.getIpv4());
        assertNull(route.getIpv6());
        assertFalse(route.isSetUnsecurePort());

        try {
            // Dropping the last 3 binary bytes removes both field stops and the final byte of the
            // i32 4321, so the read runs out of data in the middle of the port.
            SerializeUtil.deserialize(new Device(), Arrays.copyOf(bytes, bytes.length - 3));
            throw new AssertionError("truncated data was accepted");
        } catch (TransportException e) {
            // Type 4 is Thrift's end-of-file transport error code.
            assertEquals(4, e.getType());
        }
    }
}

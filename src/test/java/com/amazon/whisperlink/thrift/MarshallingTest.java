/*
 * Checks reflection-based marshalling of plain Java objects against the generated structs and
 * processor. Fields and method parameters carry numeric ids in annotations. Serializer and
 * Deserializer turn an annotated object into bytes and back, and those bytes must also read as a
 * generated struct with the same ids. TProcessorImpl is fed hand-built call messages and its
 * replies are decoded field by field, covering a normal reply, an unknown method and a handler
 * that throws.
 */
package com.amazon.whisperlink.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TMemoryBuffer;
import com.amazon.whisperlink.util.SerializeUtil;
import com.amazon.whisperplay.thrift.TFieldMetadata;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApplicationException;
import unnamed.BinaryProtocol;
import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.StructDesc;

/** Plain Java objects on the wire by reflection: Serializer, Deserializer, MarshalHelper and TProcessorImpl. */
@RunWith(RobolectricTestRunner.class)
public class MarshallingTest {

    /** Ids 2 and 5 are those of Route's ipv4 and unsecurePort. */
    public static class Endpoint {
        /**
         * The id, not the field name, decides where each value goes on the wire.
         */
        @TFieldMetadata(id = 2)
        public String address;
        @TFieldMetadata(id = 5)
        public Integer port;
        @TFieldMetadata(id = 7)
        public List<String> tags;
    }

    public interface Calculator {
        /**
         * Each id is the field id of the parameter at the same position, so a and b travel as
         * fields 1 and 2 of the argument struct, as the call helper numbers them.
         */
        @TFunctionMetadata(ids = {1, 2})
        int add(int a, int b);

        @TFunctionMetadata(ids = {1})
        Endpoint describe(String address);
    }

    static class CalculatorImpl implements Calculator {
        @Override
        public int add(int a, int b) {
            return a + b;
        }

        @Override
        public Endpoint describe(String address) {
            // Always throws, so any describe call exercises the processor's path for a failing
            // handler.
            throw new IllegalStateException("no endpoint for " + address);
        }
    }

    @Test
    public void plainObjectRoundTripsAndReadsAsTheStructWithTheSameIds() {
        Endpoint endpoint = new Endpoint();
        endpoint.address = "10.0.0.7";
        endpoint.port = 8009;
        endpoint.tags = Arrays.asList("tv", "cast");
        byte[] bytes = new Serializer<Endpoint>().serialize(endpoint);

        Endpoint back = new Deserializer<Endpoint>().deserialize(Endpoint.class, bytes);
        assertEquals("10.0.0.7", back.address);
        assertEquals(Integer.valueOf(8009), back.port);
        assertEquals(Arrays.asList("tv", "cast"), back.tags);

        // The same bytes read into the generated Route, where fields 2 and 5 fill ipv4 and
        // unsecurePort, so the reflective encoding must match the generated one id for id.
        Route route = new Route();
        SerializeUtil.deserialize(route, bytes);
        assertEquals("10.0.0.7", route.getIpv4());
        assertEquals(8009, route.getUnsecurePort());
    }

    @Test
    public void serializerReusedForASecondObjectReturnsOnlyThatObject() {
        Endpoint first = new Endpoint();
        first.address = "10.0.0.7";
        Endpoint second = new Endpoint();
        second.address = "10.0.0.8";
        Serializer<Endpoint> serializer = new Serializer<Endpoint>();
        // The result is ignored; this call only leaves state behind in the serializer, and the
        // second result must still equal a fresh serializer's.
        serializer.serialize(first);

        assertTrue(Arrays.equals(new Serializer<Endpoint>().serialize(second), serializer.serialize(second)));
    }

    /**
     * Builds a call message (type 1 in Thrift's numbering) in a memory buffer, with each int
     * written as an i32 field (type 8) whose ids count from 1. For call("add", 41, 2, 3) that is
     * seqid 41, field 1 = 2 and field 2 = 3, which the processor then reads from the same buffer.
     */
    private static TMemoryBuffer call(String method, int seqid, int... args) {
        TMemoryBuffer in = new TMemoryBuffer(64);
        Protocol p = new BinaryProtocol(in);
        p.writeMessageBegin(new MessageDesc(method, (byte) 1, seqid));
        p.writeStructBegin(new StructDesc(method + "_args"));
        for (int i = 0; i < args.length; i++) {
            p.writeFieldBegin(new FieldDesc("arg" + i, (byte) 8, (short) (i + 1)));
            p.writeI32(args[i]);
            p.writeFieldEnd();
        }
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeMessageEnd();
        return in;
    }

    @Test
    public void processorCallsTheObjectAndRepliesWithTheSameSeqid() {
        TProcessorImpl<Calculator> processor = new TProcessorImpl<>(Calculator.class, new CalculatorImpl(), null);
        TMemoryBuffer out = new TMemoryBuffer(64);
        assertTrue(processor.process(new BinaryProtocol(call("add", 41, 2, 3)), new BinaryProtocol(out)));

        Protocol reply = new BinaryProtocol(out);
        MessageDesc msg = reply.readMessageBegin();
        assertEquals("add", msg.name);
        // Type 2 is a reply, and the seqid is echoed from the call so a client can match it.
        assertEquals(2, msg.type);
        assertEquals(41, msg.seqid);
        reply.readStructBegin();
        FieldDesc success = reply.readFieldBegin();
        // Field id 0 holds the return value: 2 + 3 = 5.
        assertEquals(0, success.id);
        assertEquals(5, reply.readI32());
    }

    @Test
    public void unknownMethodAndFailingHandlerAnswerWithApplicationErrors() {
        TProcessorImpl<Calculator> processor = new TProcessorImpl<>(Calculator.class, new CalculatorImpl(), null);

        TMemoryBuffer out = new TMemoryBuffer(64);
        // The unknown call's arguments are skipped, so the connection stays usable.
        assertTrue(processor.process(new BinaryProtocol(call("divide", 1, 4, 2)), new BinaryProtocol(out)));
        Protocol reply = new BinaryProtocol(out);
        // Type 3 is an exception message, and application error type 1 is Thrift's unknown-method
        // code.
        assertEquals(3, reply.readMessageBegin().type);
        assertEquals(1, ApplicationException.read(reply).getType());

        out = new TMemoryBuffer(64);
        TMemoryBuffer in = new TMemoryBuffer(64);
        Protocol p = new BinaryProtocol(in);
        p.writeMessageBegin(new MessageDesc("describe", (byte) 1, 2));
        p.writeStructBegin(new StructDesc("describe_args"));
        p.writeFieldBegin(new FieldDesc("address", (byte) 11, (short) 1));
        p.writeString("10.0.0.9");
        p.writeFieldEnd();
        p.writeFieldStop();
        p.writeStructEnd();
        // process returns false when the handler throws, yet it still writes an exception reply to
        // out.
        assertFalse(processor.process(new BinaryProtocol(in), new BinaryProtocol(out)));
        reply = new BinaryProtocol(out);
        assertEquals(3, reply.readMessageBegin().type);
        ApplicationException error = ApplicationException.read(reply);
        // Type 6 is Thrift's internal-error code, and the handler's message is passed through
        // unchanged.
        assertEquals(6, error.getType());
        assertEquals("no endpoint for 10.0.0.9", error.getMessage());
    }
}

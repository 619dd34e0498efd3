/*
 * A subclass picks the encoding by passing a function to the constructor, and from then on each
 * Protocol method delegates one to one to the resulting libthrift object. The same Transport is
 * held by the superclass and wrapped by the adapter, so both sides share one byte stream. Every
 * delegated call goes through call or run, and descriptors are copied field for field between the
 * runtime's types and libthrift's.
 */
package unnamed;

import java.nio.ByteBuffer;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A Protocol whose wire encoding is one of Apache Thrift's (binary, compact, JSON), so that the bytes match
 * what Thrift peers write and read. Libthrift's protocol runs over an adapter that forwards to this
 * protocol's Transport; descriptors are converted and libthrift's checked errors become the runtime's own,
 * with the same type codes.
 */
public abstract class WireProtocol extends Protocol {
    /**
     * Built once in the constructor and used by every read and write; it keeps the encoding's own
     * state between calls, such as the compact encoding's last field id.
     */
    protected final TProtocol wire_;

    /**
     * encoding receives the adapter and returns the libthrift protocol, for example
     * TBinaryProtocol::new; super(trans) runs first, then the adapter wraps that same Transport.
     */
    protected WireProtocol(Transport trans, java.util.function.Function<TTransport, TProtocol> encoding) {
        super(trans);
        wire_ = encoding.apply(new TransportAdapter(trans));
    }

    /**
     * Like Supplier, but allowed to throw TException, so libthrift methods such as wire_::readI32
     * can be passed as method references.
     */
    private interface Call<T> {
        T run() throws TException;
    }

    /**
     * The no-result form, for libthrift's void methods such as writeFieldStop.
     */
    private interface VoidCall {
        void run() throws TException;
    }

    /**
     * Returns c's result; a TException is rethrown as the unchecked exception that convert gives,
     * while runtime exceptions pass through untouched.
     */
    private static <T> T call(Call<T> c) {
        try {
            return c.run();
        } catch (TException e) {
            throw convert(e);
        }
    }

    private static void run(VoidCall c) {
        try {
            c.run();
        } catch (TException e) {
            throw convert(e);
        }
    }

    /**
     * Maps by libthrift class. A transport error keeps its type code, so libthrift's end-of-file
     * type 4 is still type 4 here. A protocol error keeps its type and gets the original through
     * initCause, because the constructor used takes only a type and a message. Anything else
     * becomes the base exception with the original message and cause.
     */
    static RegistrarTransportException convert(TException e) {
        if (e instanceof TTransportException) {
            return new TransportException(((TTransportException) e).getType(), e.getMessage(), e);
        }
        if (e instanceof org.apache.thrift.protocol.TProtocolException) {
            ProtocolException converted = new ProtocolException(
                    ((org.apache.thrift.protocol.TProtocolException) e).getType(), e.getMessage());
            converted.initCause(e);
            return converted;
        }
        return new RegistrarTransportException(e.getMessage(), e);
    }

    /** Libthrift's TTransport view of one of our Transports. */
    static class TransportAdapter extends TTransport {
        private final Transport trans;
        /**
         * A default TConfiguration, made once per adapter and returned by getConfiguration.
         */
        private final TConfiguration configuration = new TConfiguration();

        TransportAdapter(Transport trans) {
            this.trans = trans;
        }

        @Override
        public boolean isOpen() {
            return trans.isOpen();
        }

        @Override
        public void open() {
            trans.open();
        }

        @Override
        public void close() {
            trans.close();
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            return trans.read(buf, off, len);
        }

        @Override
        public int readAll(byte[] buf, int off, int len) {
            // Forwards to Transport.readAll instead of looping here, so a short read fails with
            // the runtime's own TransportException type 4; being unchecked, it passes through call
            // and run unconverted.
            return trans.readAll(buf, off, len);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            trans.write(buf, off, len);
        }

        @Override
        public void flush() {
            trans.flush();
        }

        @Override
        public TConfiguration getConfiguration() {
            return configuration;
        }

        /**
         * Left empty: the adapter keeps no count of message bytes, so nothing is checked against
         * the configuration's limits through it.
         */
        @Override
        public void updateKnownMessageSize(long size) {
        }

        /**
         * Also a no-op, so no read is refused for exceeding a known message size.
         */
        @Override
        public void checkReadBytesAvailable(long numBytes) {
        }
    }

    @Override
    public void writeMessageBegin(MessageDesc message) {
        // Each begin method copies the descriptor into libthrift's matching type; here name, type
        // and seqid go out in the encoding's own layout.
        run(() -> wire_.writeMessageBegin(new TMessage(message.name, message.type, message.seqid)));
    }

    @Override
    public void writeMessageEnd() {
        run(wire_::writeMessageEnd);
    }

    @Override
    public void writeStructBegin(StructDesc struct) {
        run(() -> wire_.writeStructBegin(new TStruct(struct.name)));
    }

    @Override
    public void writeStructEnd() {
        run(wire_::writeStructEnd);
    }

    @Override
    public void writeFieldBegin(FieldDesc field) {
        // Binary and compact write the field's type and id to the wire, not its name, so a reader
        // sees an empty name.
        run(() -> wire_.writeFieldBegin(new TField(field.name, field.type, field.id)));
    }

    @Override
    public void writeFieldEnd() {
        run(wire_::writeFieldEnd);
    }

    @Override
    public void writeFieldStop() {
        run(wire_::writeFieldStop);
    }

    @Override
    public void writeListBegin(ListDesc list) {
        run(() -> wire_.writeListBegin(new TList(list.elemType, list.size)));
    }

    @Override
    public void writeListEnd() {
        run(wire_::writeListEnd);
    }

    @Override
    public void writeMapBegin(MapDesc map) {
        run(() -> wire_.writeMapBegin(new TMap(map.keyType, map.valueType, map.size)));
    }

    @Override
    public void writeMapEnd() {
        run(wire_::writeMapEnd);
    }

    @Override
    public void writeSetBegin(SetDesc set) {
        run(() -> wire_.writeSetBegin(new TSet(set.elemType, set.size)));
    }

    @Override
    public void writeSetEnd() {
        run(wire_::writeSetEnd);
    }

    @Override
    public void writeBool(boolean b) {
        run(() -> wire_.writeBool(b));
    }

    @Override
    public void writeByte(byte b) {
        run(() -> wire_.writeByte(b));
    }

    @Override
    public void writeI16(short i16) {
        run(() -> wire_.writeI16(i16));
    }

    @Override
    public void writeI32(int i32) {
        run(() -> wire_.writeI32(i32));
    }

    @Override
    public void writeI64(long i64) {
        run(() -> wire_.writeI64(i64));
    }

    @Override
    public void writeDouble(double dub) {
        run(() -> wire_.writeDouble(dub));
    }

    @Override
    public void writeString(String str) {
        run(() -> wire_.writeString(str));
    }

    @Override
    public void writeBinary(byte[] buf) {
        // ByteBuffer.wrap does not copy, so the whole array, from index 0 to its length, is
        // written straight from buf.
        run(() -> wire_.writeBinary(ByteBuffer.wrap(buf)));
    }

    @Override
    public MessageDesc readMessageBegin() {
        TMessage m = call(wire_::readMessageBegin);
        return new MessageDesc(m.name, m.type, m.seqid);
    }

    @Override
    public void readMessageEnd() {
        run(wire_::readMessageEnd);
    }

    @Override
    public StructDesc readStructBegin() {
        // Only the name is carried over into the StructDesc.
        return new StructDesc(call(wire_::readStructBegin).name);
    }

    @Override
    public void readStructEnd() {
        run(wire_::readStructEnd);
    }

    @Override
    public FieldDesc readFieldBegin() {
        // The stop marker that ends a struct comes back as an ordinary FieldDesc with libthrift's
        // stop type, so a reading loop has to check the type itself.
        TField f = call(wire_::readFieldBegin);
        return new FieldDesc(f.name, f.type, f.id);
    }

    @Override
    public void readFieldEnd() {
        run(wire_::readFieldEnd);
    }

    @Override
    public ListDesc readListBegin() {
        TList l = call(wire_::readListBegin);
        return new ListDesc(l.elemType, l.size);
    }

    @Override
    public void readListEnd() {
        run(wire_::readListEnd);
    }

    @Override
    public MapDesc readMapBegin() {
        TMap m = call(wire_::readMapBegin);
        return new MapDesc(m.keyType, m.valueType, m.size);
    }

    @Override
    public void readMapEnd() {
        run(wire_::readMapEnd);
    }

    @Override
    public SetDesc readSetBegin() {
        TSet s = call(wire_::readSetBegin);
        return new SetDesc(s.elemType, s.size);
    }

    @Override
    public void readSetEnd() {
        run(wire_::readSetEnd);
    }

    @Override
    public boolean readBool() {
        // call returns a boxed value that is unboxed on return; the other primitive reads follow
        // the same pattern.
        return call(wire_::readBool);
    }

    @Override
    public byte readByte() {
        return call(wire_::readByte);
    }

    @Override
    public short readI16() {
        return call(wire_::readI16);
    }

    @Override
    public int readI32() {
        return call(wire_::readI32);
    }

    @Override
    public long readI64() {
        return call(wire_::readI64);
    }

    @Override
    public double readDouble() {
        return call(wire_::readDouble);
    }

    @Override
    public String readString() {
        return call(wire_::readString);
    }

    @Override
    public byte[] readBinary() {
        ByteBuffer buffer = call(wire_::readBinary);
        // libthrift's buffer may share a larger backing array and start at a nonzero position, so
        // only the remaining bytes are copied into an array of exactly that length; for example,
        // position 4 and limit 10 give a 6-byte array.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}

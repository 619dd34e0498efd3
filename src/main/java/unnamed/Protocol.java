/*
 * Abstract base for the wire formats. A subclass turns each write call into bytes on trans_ and
 * decodes the matching read calls from it. Calls nest in begin/end pairs (message, struct, field,
 * list, map, set) around scalar values. A reader must make its calls in the same order the writer
 * did, because each read...Begin returns a descriptor that tells the caller which field comes next
 * or how many elements follow.
 */
package unnamed;

/**
 * Writes and reads Thrift values over a Transport (Thrift's TProtocol, with byte[] for binary values and
 * unchecked exceptions).
 */
public abstract class Protocol {
    /**
     * Set by the constructor and returned by getTransport. Every read and write of a subclass goes
     * through this one transport.
     */
    protected Transport trans_;

    protected Protocol(Transport trans) {
        trans_ = trans;
    }

    public Transport getTransport() {
        return trans_;
    }

    public abstract void writeMessageBegin(MessageDesc message);

    public abstract void writeMessageEnd();

    public abstract void writeStructBegin(StructDesc struct);

    public abstract void writeStructEnd();

    public abstract void writeFieldBegin(FieldDesc field);

    public abstract void writeFieldEnd();

    public abstract void writeFieldStop();

    public abstract void writeListBegin(ListDesc list);

    public abstract void writeListEnd();

    public abstract void writeMapBegin(MapDesc map);

    public abstract void writeMapEnd();

    public abstract void writeSetBegin(SetDesc set);

    public abstract void writeSetEnd();

    public abstract void writeBool(boolean b);

    public abstract void writeByte(byte b);

    public abstract void writeI16(short i16);

    public abstract void writeI32(int i32);

    public abstract void writeI64(long i64);

    public abstract void writeDouble(double dub);

    public abstract void writeString(String str);

    public abstract void writeBinary(byte[] buf);

    public abstract MessageDesc readMessageBegin();

    public abstract void readMessageEnd();

    public abstract StructDesc readStructBegin();

    public abstract void readStructEnd();

    /**
     * When a struct's fields run out, the returned descriptor has type 0. Callers loop until they
     * see it, as ProtocolUtil.skip does.
     */
    public abstract FieldDesc readFieldBegin();

    public abstract void readFieldEnd();

    public abstract ListDesc readListBegin();

    public abstract void readListEnd();

    public abstract MapDesc readMapBegin();

    public abstract void readMapEnd();

    public abstract SetDesc readSetBegin();

    public abstract void readSetEnd();

    public abstract boolean readBool();

    public abstract byte readByte();

    public abstract short readI16();

    public abstract int readI32();

    public abstract long readI64();

    public abstract double readDouble();

    public abstract String readString();

    public abstract byte[] readBinary();
}

package unnamed;

import java.io.IOException;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the message base under the obfuscated names, which the obfuscated
 * messages extend and AbstractMessage too. Those messages answer the operations in a(int, ...),
 * write in a(edp) and size in d(); b_4 and c_2 are their names for the unknown fields and the
 * cached size.
 */
public abstract class edz<M extends GeneratedMessageLite<M, B>, B extends eea<M, B>> extends GeneratedMessageLite<M, B> {
    protected final UnknownFieldSetLite b_4 = unknownFields;
    protected int c_2 = -1;

    protected abstract Object a(int method, Object arg0, Object arg1);

    @Override
    protected Object dynamicMethod(int method, Object arg0, Object arg1) {
        return a(method, arg0, arg1);
    }

    public abstract void a(edp output);

    /** Every stream the runtime makes is an edp. */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        a((edp) output);
    }

    public abstract int d();

    @Override
    public int getSerializedSize() {
        return d();
    }

    protected final boolean a(int tag, CodedInputStream input) throws IOException {
        return parseUnknownField(tag, input);
    }

    protected static <E> ProtobufList<E> u() {
        return ProtobufList.emptyList();
    }

    protected static eep t() {
        return eep.emptyList();
    }

    protected static <T extends GeneratedMessageLite<T, ?>> T a(T defaultInstance, byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(defaultInstance, data);
    }
}

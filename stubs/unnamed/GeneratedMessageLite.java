/*
 * Imitates the protobuf-lite message base: parsing from bytes, merging through the single merge
 * visitor, and a set of unknown fields, while each message's dynamicMethod does the
 * message-specific work. Its departures from protobuf-lite are noted where they occur.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the protobuf-lite runtime that the message classes in unnamed were generated
 * against (written here from those callers: the served protobuf-lite jar has the enum dispatch,
 * throwing writers and sealed classes that they do not use). This is the base of every message,
 * whichever of the three names it extends (GeneratedMessageLite; edz, which adds the obfuscated
 * names; AbstractMessage, which extends edz). Each message answers the int operations of
 * MethodToInvoke in dynamicMethod; eea builds them; the wire format lives in CodedInputStream and
 * CodedOutputStream.
 */
public abstract class GeneratedMessageLite<M extends GeneratedMessageLite<M, B>,
        B extends eea<M, B>> {
    /** Fields read from the wire that the message does not know; written back unchanged. */
    protected final UnknownFieldSetLite unknownFields = new UnknownFieldSetLite();
    /** Cached sizes, -1 until computed; each message uses the one its code names. */
    protected int memoizedSerializedSize = -1;
    protected int memoizedSize = -1;

    protected abstract Object dynamicMethod(int method, Object arg0, Object arg1);

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    public abstract int getSerializedSize();

    protected boolean parseUnknownField(int tag, CodedInputStream input) throws IOException {
        return unknownFields.mergeFieldFrom(tag, input);
    }

    protected static <E> ProtobufList<E> emptyProtobufList() {
        return ProtobufList.emptyList();
    }

    final void makeImmutable() {
        dynamicMethod(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        unknownFields.makeImmutable();
    }

    final void mergeFrom(M other) {
        dynamicMethod(MethodToInvoke.VISIT, MergeFromVisitor.INSTANCE, other);
        // Unlike protobuf-lite, which replaces the unknown fields with a new mutable copy of both
        // sets, this stub adds the other message's entries to this message's own set. Merging into
        // a message whose unknown fields were made immutable therefore throws
        // UnsupportedOperationException.
        unknownFields.mergeFrom(other.unknownFields);
    }

    @SuppressWarnings("unchecked")
    final B newBuilderFor() {
        return (B) dynamicMethod(MethodToInvoke.NEW_BUILDER, null, null);
    }

    /** Reads a whole message of the default instance's type; used by readMessage and parseFrom. */
    @SuppressWarnings("unchecked")
    static <T extends GeneratedMessageLite<T, ?>> T parsePartialFrom(T defaultInstance,
            CodedInputStream input, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        T result = (T) defaultInstance.dynamicMethod(MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
        try {
            result.dynamicMethod(MethodToInvoke.MERGE_FROM_STREAM, input, registry);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof InvalidProtocolBufferException) {
                throw (InvalidProtocolBufferException) e.getCause();
            }
            throw e;
        }
        result.makeImmutable();
        return result;
    }

    static <T extends GeneratedMessageLite<T, ?>> T parseFrom(T defaultInstance, byte[] data)
            throws InvalidProtocolBufferException {
        CodedInputStream input = new CodedInputStream(data);
        T result = parsePartialFrom(defaultInstance, input, null);
        // Unlike protobuf-lite's parseFrom, the result is not checked for required fields. When
        // the last tag is not 0, the exception thrown here does not carry the partly read message,
        // which protobuf-lite attaches.
        input.checkLastTagWas(0);
        return result;
    }

    /** Walks the fields of two messages of one type; each method gets this and the other value. */
    public interface Visitor {
        String visitString(boolean minePresent, String mine, boolean otherPresent, String other);

        int visitInt(boolean minePresent, int mine, boolean otherPresent, int other);

        long visitLong(boolean minePresent, long mine, boolean otherPresent, long other);

        boolean visitBoolean(boolean minePresent, boolean mine, boolean otherPresent, boolean other);

        ByteString visitByteString(boolean minePresent, ByteString mine, boolean otherPresent, ByteString other);

        <T extends GeneratedMessageLite<?, ?>> T visitMessage(T mine, T other);

        <E, T extends ProtobufList<E>> T visitList(T mine, T other);

        eep visitIntList(eep mine, eep other);

        <K, V, T extends MapFieldLite<K, V>> T visitMap(T mine, T other);

        Object visitOneofBoolean(boolean minePresent, Object mine, Object other);

        Object visitOneofString(boolean minePresent, Object mine, Object other);

        Object visitOneofBytes(boolean minePresent, Object mine, Object other);

        Object visitOneofMessage(boolean minePresent, Object mine, Object other);

        void visitOneofNotSet(boolean minePresent);

        void visitNotSet(boolean minePresent);
    }

    /**
     * The one visitor: merges other into this. A value present in other replaces this one,
     * messages merge field by field, lists append and maps put.
     */
    public static final class MergeFromVisitor implements Visitor {
        public static final MergeFromVisitor INSTANCE = new MergeFromVisitor();

        private MergeFromVisitor() {
        }

        @Override
        public String visitString(boolean minePresent, String mine, boolean otherPresent, String other) {
            return otherPresent ? other : mine;
        }

        @Override
        public int visitInt(boolean minePresent, int mine, boolean otherPresent, int other) {
            return otherPresent ? other : mine;
        }

        @Override
        public long visitLong(boolean minePresent, long mine, boolean otherPresent, long other) {
            return otherPresent ? other : mine;
        }

        @Override
        public boolean visitBoolean(boolean minePresent, boolean mine, boolean otherPresent, boolean other) {
            return otherPresent ? other : mine;
        }

        @Override
        public ByteString visitByteString(boolean minePresent, ByteString mine, boolean otherPresent,
                ByteString other) {
            return otherPresent ? other : mine;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T extends GeneratedMessageLite<?, ?>> T visitMessage(T mine, T other) {
            if (mine == null || other == null) {
                return mine != null ? mine : other;
            }
            // Unlike protobuf-lite, which merges through toBuilder and then build, this stub ends
            // with buildPartial, so a merged message that lacks required fields is returned rather
            // than rejected.
            eea builder = mine.newBuilderFor();
            builder.mergeFrom(mine);
            builder.mergeFrom(other);
            return (T) builder.buildPartial();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E, T extends ProtobufList<E>> T visitList(T mine, T other) {
            int size = mine.size();
            if (size > 0 && !other.isEmpty()) {
                if (!mine.isModifiable()) {
                    mine = (T) mine.mutableCopyWithCapacity(size + other.size());
                }
                mine.addAll(other);
            }
            return size > 0 ? mine : other;
        }

        @Override
        public eep visitIntList(eep mine, eep other) {
            int size = mine.size();
            if (size > 0 && !other.isEmpty()) {
                if (!mine.a()) {
                    mine = mine.a(size + other.size());
                }
                mine.addAll(other);
            }
            return size > 0 ? mine : other;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <K, V, T extends MapFieldLite<K, V>> T visitMap(T mine, T other) {
            if (!other.isEmpty()) {
                if (!mine.isMutable()) {
                    mine = (T) mine.mutableCopy();
                }
                mine.putAll(other);
            }
            return mine;
        }

        @Override
        public Object visitOneofBoolean(boolean minePresent, Object mine, Object other) {
            return other;
        }

        @Override
        public Object visitOneofString(boolean minePresent, Object mine, Object other) {
            return other;
        }

        @Override
        public Object visitOneofBytes(boolean minePresent, Object mine, Object other) {
            return other;
        }

        @Override
        public Object visitOneofMessage(boolean minePresent, Object mine, Object other) {
            return minePresent ? visitMessage((GeneratedMessageLite<?, ?>) mine,
                    (GeneratedMessageLite<?, ?>) other) : other;
        }

        @Override
        public void visitOneofNotSet(boolean minePresent) {
        }

        @Override
        public void visitNotSet(boolean minePresent) {
        }
    }

    /** Makes parsers of one message type from its default instance. */
    public static class DefaultInstanceBasedParser<M extends GeneratedMessageLite<M, ?>> implements Parser<M> {
        private final M defaultInstance;

        public DefaultInstanceBasedParser(M defaultInstance) {
            this.defaultInstance = defaultInstance;
        }

        @Override
        public M parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(defaultInstance, data);
        }
    }

    /** The wire types of map keys and values that the messages declare. */
    public enum FieldType {
        STRING, MESSAGE
    }

    /**
     * Unknown fields in the order read, as (tag, value): a Long for varint and fixed64, an Integer
     * for fixed32, a ByteString for length-delimited data, an UnknownFieldSetLite for a group.
     * The letter methods are the names the obfuscated messages call.
     */
    protected static final class UnknownFieldSetLite {
        private final List<Object[]> fields = new ArrayList<>();
        private boolean isMutable = true;

        boolean mergeFieldFrom(int tag, CodedInputStream input) throws IOException {
            Object value;
            switch (tag & 7) {
                case 0:
                    value = input.readRawVarint64();
                    break;
                case 1:
                    value = input.readRawLittleEndian(8);
                    break;
                case 2:
                    value = input.readBytes();
                    break;
                case 3: {
                    UnknownFieldSetLite group = new UnknownFieldSetLite();
                    int inner;
                    do {
                        inner = input.readTag();
                    } while (inner != 0 && group.mergeFieldFrom(inner, input));
                    input.checkLastTagWas((tag & ~7) | 4);
                    value = group;
                    break;
                }
                case 4:
                    return false;
                case 5:
                    value = (int) input.readRawLittleEndian(4);
                    break;
                default:
                    throw new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
            }
            add(tag, value);
            return true;
        }

        private void add(int tag, Object value) {
            if (!isMutable) {
                throw new UnsupportedOperationException();
            }
            fields.add(new Object[] {tag, value});
        }

        void mergeFrom(UnknownFieldSetLite other) {
            for (Object[] field : other.fields) {
                add((Integer) field[0], field[1]);
            }
        }

        public void makeImmutable() {
            isMutable = false;
        }

        public void writeTo(CodedOutputStream output) {
            for (Object[] field : fields) {
                int tag = (Integer) field[0];
                output.writeUInt32NoTag(tag);
                Object value = field[1];
                switch (tag & 7) {
                    case 0:
                        output.writeUInt64NoTag((Long) value);
                        break;
                    case 1:
                        output.writeRawLittleEndian((Long) value, 8);
                        break;
                    case 2:
                        output.writeBytesNoTag((ByteString) value);
                        break;
                    case 3:
                        ((UnknownFieldSetLite) value).writeTo(output);
                        output.writeUInt32NoTag((tag & ~7) | 4);
                        break;
                    default:
                        output.writeRawLittleEndian((Integer) value, 4);
                        break;
                }
            }
        }

        /**
         * Unlike protobuf-lite, which memoizes this size, this stub recomputes it on every call.
         */
        public int getSerializedSize() {
            int size = 0;
            for (Object[] field : fields) {
                int tag = (Integer) field[0];
                size += CodedOutputStream.computeUInt32SizeNoTag(tag);
                Object value = field[1];
                switch (tag & 7) {
                    case 0:
                        size += CodedOutputStream.computeUInt64SizeNoTag((Long) value);
                        break;
                    case 1:
                        size += 8;
                        break;
                    case 2:
                        size += CodedOutputStream.computeBytesSizeNoTag((ByteString) value);
                        break;
                    case 3:
                        size += ((UnknownFieldSetLite) value).getSerializedSize()
                                + CodedOutputStream.computeUInt32SizeNoTag((tag & ~7) | 4);
                        break;
                    default:
                        size += 4;
                        break;
                }
            }
            return size;
        }

        public void a(edp output) {
            writeTo(output);
        }

        public int d() {
            return getSerializedSize();
        }

        public void c() {
            makeImmutable();
        }
    }
}

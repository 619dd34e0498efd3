/*
 * Holds a protocol buffer message with a string name (field 1), a repeated string list (field 2),
 * an optional StringListMessage (field 3) and a one-of selector that is raw bytes (field 4), a
 * NewTransactionOptions (field 5) or a ReadTime (field 7). Every per-message operation enters
 * through a(int, Object, Object), which turns the operation code into a label via
 * ConsistencyRequestSwitchMaps and then builds, merges, parses, freezes or hands out the shared
 * parser. a(edp) writes the set fields and d() computes a size over the same fields and caches it,
 * so a change to one needs the same change in the other.
 */
package unnamed;

import java.io.IOException;

public final class ConsistencyRequest extends
        edz<ConsistencyRequest, ConsistencyRequest.Builder> implements
        MessageLiteOrBuilder {
    /**
     * Shared empty instance made in the static block; labels 2, 6 and 7 return it, and each
     * Builder is constructed from it.
     */
    private static final ConsistencyRequest DEFAULT_INSTANCE;
    /**
     * Created lazily by label 8; being volatile, together with the re-check inside the
     * synchronized block there, it lets only one parser be stored even when several threads ask at
     * once.
     */
    private static volatile Parser<ConsistencyRequest> PARSER;
    /**
     * Changed in this class only by a visit with MergeFromVisitor.INSTANCE, where it becomes the
     * OR of both messages' values.
     */
    private int bitField0_;
    /**
     * 0 when no selector is set; otherwise 4, 5 or 7, equal to the field number and telling
     * whether consistencySelector_ holds a ByteString, a NewTransactionOptions or a ReadTime.
     * a(edp) and d() cast consistencySelector_ by this value, so the two must be set together.
     */
    private int consistencySelectorCase_ = 0;
    private Object consistencySelector_;
    /**
     * null means field 3 is absent; a(edp) and d() then skip it, and parsing combines a second
     * field 3 with an existing one.
     */
    private StringListMessage options;
    private ProtobufList<String> names = edz.u();
    /**
     * An empty name counts as unset: it is neither written nor counted, and the visit passes
     * !isEmpty() as its presence flag.
     */
    private String name = "";

    private ConsistencyRequest() {
    }

    public static ConsistencyRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single entry point for the per-message operations. methodToInvoke is a MethodToInvoke constant, which
     * METHOD_CASES turns into one of the labels below.
     */
    @Override
    protected final Object a(int methodToInvoke, Object arg0, Object arg1) {
        // Labels are the values stored in ConsistencyRequestSwitchMaps.METHOD_CASES.
        switch (ConsistencyRequestSwitchMaps.METHOD_CASES[methodToInvoke - 1]) {
            // Label 2 (IS_INITIALIZED in the map) returns DEFAULT_INSTANCE; no field is checked
            // here.
            case 2:
                return DEFAULT_INSTANCE;
            // Label 5 (VISIT): arg0 is the Visitor that decides each field's new value and arg1 is
            // the other message. The selector is chosen by other's case: other holding a ReadTime
            // (case 7, ordinal 2) maps through SELECTOR_CASES to label 3, and visitOneofMessage is
            // told whether this message also holds case 7.
            case 5: {
                ConsistencyRequest other = (ConsistencyRequest) arg1;
                name = ((Visitor) arg0).visitString(!name.isEmpty(), name, !other.name.isEmpty(), other.name);
                names = ((Visitor) arg0).visitList(names, other.names);
                options = ((Visitor) arg0).visitMessage(options, other.options);
                switch (ConsistencyRequestSwitchMaps.SELECTOR_CASES[ConsistencySelectorCase
                        .forNumber(other.consistencySelectorCase_).ordinal()]) {
                    case 1:
                        consistencySelector_ = ((Visitor) arg0)
                                .visitOneofBytes(consistencySelectorCase_ == 4,
                                        consistencySelector_,
                                        other.consistencySelector_);
                        break;
                    case 2:
                        consistencySelector_ = ((Visitor) arg0)
                                .visitOneofMessage(consistencySelectorCase_ == 5,
                                        consistencySelector_,
                                        other.consistencySelector_);
                        break;
                    case 3:
                        consistencySelector_ = ((Visitor) arg0)
                                .visitOneofMessage(consistencySelectorCase_ == 7,
                                        consistencySelector_,
                                        other.consistencySelector_);
                        break;
                    case 4:
                        ((Visitor) arg0).visitOneofNotSet(consistencySelectorCase_ != 0);
                        break;
                }
                // The case number and bitField0_ are copied from other only when arg0 is MergeFromVisitor.INSTANCE. A
                // non-zero case in other replaces this one's.
                if (arg0 == MergeFromVisitor.INSTANCE) {
                    if (other.consistencySelectorCase_ != 0) {
                        consistencySelectorCase_ = other.consistencySelectorCase_;
                    }
                    bitField0_ = (this.bitField0_ | other.bitField0_);
                }
                return this;
            }
            // Label 6 (MERGE_FROM_STREAM): arg0 is the CodedInputStream and arg1 the
            // ExtensionRegistryLite. Fields are read into this message until tag 0 or the default
            // branch ends the loop; the return value is DEFAULT_INSTANCE, not the filled message.
            case 6: {
                boolean done = false;
                while (!done) {
                    try {
                        int tag = ((CodedInputStream) arg0).readTag();
                        // Each tag is the field number shifted left by 3, ORed with wire type 2
                        // (length-delimited): 10 is field 1, 18 field 2, 26 field 3, 34 field 4,
                        // 42 field 5 (5<<3|2) and 58 field 7.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // A repeated field 1 keeps only the last value read.
                                name = ((CodedInputStream) arg0).readStringRequireUtf8();
                                break;
                            case 18:
                                String s = ((CodedInputStream) arg0).readStringRequireUtf8();
                                // When isModifiable() is false the list is replaced by the one mutableCopyWithCapacity() returns,
                                // sized 10 if empty and otherwise doubled (6 becomes 12).
                                if (!names.isModifiable()) {
                                    int size = names.size();
                                    names = names.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
                                }
                                names.add(s);
                                break;
                            case 26: {
                                StringListMessage.Builder builder;
                                // With options already set, a builder made from it through
                                // NEW_BUILDER is handed the old and then the newly read message,
                                // and options becomes builder.c()'s result; when options is null
                                // the read message is stored as is.
                                if (options != null) {
                                    builder = (StringListMessage.Builder) options
                                            .a(MethodToInvoke.NEW_BUILDER, null, null);
                                    builder.a(options);
                                } else {
                                    builder = null;
                                }
                                options = ((StringListMessage) ((CodedInputStream) arg0).readMessage(
                                        StringListMessage.getDefaultInstance(),
                                        (ExtensionRegistryLite) arg1));
                                if (builder != null) {
                                    builder.a(options);
                                    options = ((StringListMessage) builder.c());
                                }
                                break;
                            }
                            case 34:
                                // Bytes for field 4 replace whatever selector was held, of any
                                // case.
                                consistencySelectorCase_ = 4;
                                consistencySelector_ = ((CodedInputStream) arg0).readBytes();
                                break;
                            case 42: {
                                NewTransactionOptions.Builder builder;
                                // A builder is made only when the selector already holds case 5,
                                // so a second field 5 is combined with the first; a selector of
                                // any other case is simply replaced. The case number is set only
                                // after the read returns.
                                if (this.consistencySelectorCase_ == 5) {
                                    builder = (NewTransactionOptions.Builder) ((NewTransactionOptions) this.consistencySelector_)
                                            .a(MethodToInvoke.NEW_BUILDER, null, null);
                                    builder.a((NewTransactionOptions) this.consistencySelector_);
                                } else {
                                    builder = null;
                                }
                                consistencySelector_ = ((CodedInputStream) arg0).readMessage(NewTransactionOptions.getDefaultInstance(),
                                        (ExtensionRegistryLite) arg1);
                                if (builder != null) {
                                    builder.a((NewTransactionOptions) consistencySelector_);
                                    consistencySelector_ = ((NewTransactionOptions) builder.c());
                                }
                                consistencySelectorCase_ = 5;
                                break;
                            }
                            case 58: {
                                ReadTime.Builder builder;
                                // Same pattern as field 5, keyed on case 7.
                                if (consistencySelectorCase_ == 7) {
                                    builder = (ReadTime.Builder) ((ReadTime) consistencySelector_)
                                            .a(MethodToInvoke.NEW_BUILDER, null, null);
                                    builder.a((ReadTime) consistencySelector_);
                                } else {
                                    builder = null;
                                }
                                consistencySelector_ = ((CodedInputStream) arg0)
                                        .readMessage(ReadTime.getDefaultInstance(), (ExtensionRegistryLite) arg1);
                                if (builder != null) {
                                    builder.a((ReadTime) consistencySelector_);
                                    consistencySelector_ = ((ReadTime) builder.c());
                                }
                                consistencySelectorCase_ = 7;
                                break;
                            }
                            default:
                                // Tags not listed go to a(tag, stream); a false result ends the
                                // loop just as tag 0 does.
                                if (!a(tag, (CodedInputStream) arg0)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // e.setUnfinishedMessage(this) receives this partly filled message before the exception is
                        // thrown on.
                        throw rethrow(new RuntimeException(e.setUnfinishedMessage(this)));
                    } catch (IOException e) {
                        // Plain IOExceptions are wrapped in an InvalidProtocolBufferException that
                        // also carries this partly filled message.
                        throw rethrow(
                                new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this)));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            // Label 3 (MAKE_IMMUTABLE) freezes only the names list; parsing into the message
            // afterwards swaps in a modifiable copy before adding.
            case 3:
                names.makeImmutable();
                return null;
            case 1:
                return new ConsistencyRequest();
            case 4:
                return new Builder();
            case 7:
                return DEFAULT_INSTANCE;
            // Label 8 (GET_PARSER) checks PARSER again inside the class lock, so a thread that
            // waited for the lock does not replace a parser already stored.
            case 8: {
                if (PARSER == null) {
                    synchronized (ConsistencyRequest.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Reached for map entries left at 0 and for any label no case handles.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void a(edp codedOutputStream) {
        // Fields are written in ascending number 1, 2, 3, 4, 5, 7; at most one selector field is
        // written, since consistencySelectorCase_ holds a single value.
        if (!name.isEmpty()) {
            codedOutputStream.a(1, name);
        }
        // Each list entry is written as its own field 2, empty strings included.
        for (int i = 0; i < names.size(); i++) {
            codedOutputStream.a(2, names.get(i));
        }
        if (options != null) {
            codedOutputStream.a(3, options == null ? StringListMessage.getDefaultInstance() : options);
        }
        if (consistencySelectorCase_ == 4) {
            codedOutputStream.a(4, (ByteString) consistencySelector_);
        }
        if (consistencySelectorCase_ == 5) {
            codedOutputStream.a(5, (NewTransactionOptions) consistencySelector_);
        }
        if (consistencySelectorCase_ == 7) {
            codedOutputStream.a(7, (ReadTime) consistencySelector_);
        }
        b_4.a(codedOutputStream);
    }

    @Override
    public final int d() {
        // c_2 holds -1 until the first full count; once it holds any other value, that value is
        // returned without recounting any field.
        int size = c_2;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (!name.isEmpty()) {
            size = edp.b(1, name) + 0;
        }
        int dataSize = 0;
        for (int i = 0; i < names.size(); i++) {
            dataSize += edp.b(names.get(i));
        }
        // Every entry's tag 18 fits in one byte, so one byte per entry is added on top of
        // dataSize: 3 entries add 3.
        size += dataSize + (names.size() * 1);
        if (options != null) {
            size += edp.b(3, options == null ? StringListMessage.getDefaultInstance() : options);
        }
        if (consistencySelectorCase_ == 4) {
            size += edp.b(4, (ByteString) consistencySelector_);
        }
        if (consistencySelectorCase_ == 5) {
            size += edp.b(5, (NewTransactionOptions) consistencySelector_);
        }
        if (consistencySelectorCase_ == 7) {
            size += edp.b(7, (ReadTime) consistencySelector_);
        }
        // Stored in c_2 so that later calls return at the early check.
        int total = size + b_4.d();
        c_2 = total;
        return total;
    }

    /**
     * Throws t itself without a checked-exception declaration, since T is inferred; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Builder seeded with DEFAULT_INSTANCE; its constructor is private, so it is obtained from
     * label 4 of a().
     */
    public static final class Builder extends
            eea<ConsistencyRequest, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    /**
     * Each constant's number equals the field number of that choice, and 0 means no selector.
     */
    public enum ConsistencySelectorCase implements EnumLite {
        TRANSACTION(4),
        NEW_TRANSACTION(5),
        READ_TIME(7),
        CONSISTENCYSELECTOR_NOT_SET(0);

        private final int value;

        ConsistencySelectorCase(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * Returns null for any number other than 0, 4, 5 or 7; the visit switch takes ordinal() of
         * the result, so other.consistencySelectorCase_ must be one of those.
         */
        public static ConsistencySelectorCase forNumber(int value) {
            switch (value) {
                case 0:
                    return CONSISTENCYSELECTOR_NOT_SET;
                case 4:
                    return TRANSACTION;
                case 5:
                    return NEW_TRANSACTION;
                case 7:
                    return READ_TIME;
                default:
                    return null;
            }
        }
    }

    static {
        ConsistencyRequest defaultInstance = new ConsistencyRequest();
        DEFAULT_INSTANCE = defaultInstance;
        // Runs dispatch label 3 on the default instance, which is the names.makeImmutable() step.
        DEFAULT_INSTANCE.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        DEFAULT_INSTANCE.b_4.c();
    }
}

/*
 * Holds a protocol buffer message whose result is a Payload or a string kept in one Object slot,
 * next to a bytes field and a ReadTime. Every operation enters through a(int, Object, Object),
 * which maps the operation code through LookupResultSwitchMaps to a label and then builds, merges,
 * parses or hands out the shared parser. a(edp) writes the set fields and d() computes a size over
 * the same fields and caches it, so a change to one needs the same change in the other.
 */
package unnamed;

import java.io.IOException;

/**
 * Message with a result that is at most one of a Payload (field 1) or a string (field 2), plus
 * data (field 3) and optional metadata (field 4). resultCase_ is 0 when no result is set.
 */
public final class LookupResult extends edz<LookupResult, LookupResult.Builder> implements
        MessageLiteOrBuilder {
    /**
     * Shared empty instance from the static block; labels 2, 6 and 7 return it, and each Builder
     * is constructed from it.
     */
    private static final LookupResult DEFAULT_INSTANCE;
    private static volatile Parser<LookupResult> PARSER;
    /**
     * 1 means result_ holds a Payload and 2 a String; a(edp) and d() cast result_ by this number,
     * so the two are changed together.
     */
    private int resultCase_ = 0;
    private Object result_;
    /**
     * null means field 4 is absent; it is then neither written nor counted.
     */
    private ReadTime metadata;
    private ByteString data = ByteString.EMPTY;

    private LookupResult() {
    }

    public static LookupResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object a(int methodToInvoke, Object arg0, Object arg1) {
        // Labels are the values stored in LookupResultSwitchMaps.METHOD_CASES.
        switch (LookupResultSwitchMaps.METHOD_CASES[methodToInvoke - 1]) {
            case 2:
                return DEFAULT_INSTANCE;
            // Label 5 (VISIT): arg0 is the Visitor and arg1 the other message. The result is
            // visited by other's case: other holding a string (case 2, ordinal 1) maps through
            // RESULT_CASES to label 2, and visitOneofString is told whether this message already
            // holds case 2.
            case 5: {
                LookupResult other = (LookupResult) arg1;
                data = ((Visitor) arg0).visitByteString(data != ByteString.EMPTY, data, other.data != ByteString.EMPTY, other.data);
                metadata = ((Visitor) arg0).visitMessage(metadata, other.metadata);
                switch (LookupResultSwitchMaps.RESULT_CASES[ResultCase.forNumber(other.resultCase_).ordinal()]) {
                    case 1:
                        result_ = ((Visitor) arg0).visitOneofMessage(resultCase_ == 1, result_, other.result_);
                        break;
                    case 2:
                        result_ = ((Visitor) arg0).visitOneofString(resultCase_ == 2, result_, other.result_);
                        break;
                    case 3:
                        ((Visitor) arg0).visitOneofNotSet(resultCase_ != 0);
                        break;
                }
                // The case number is copied only when arg0 is MergeFromVisitor.INSTANCE and other has a result set.
                if (arg0 == MergeFromVisitor.INSTANCE) {
                    if (other.resultCase_ != 0) {
                        resultCase_ = other.resultCase_;
                    }
                }
                return this;
            }
            // Label 6 (MERGE_FROM_STREAM) reads tags into this message until tag 0 or the default
            // branch stops it. Each tag is the field number times 8 plus wire type 2, giving 10,
            // 18, 26 and 34 for fields 1 to 4. It returns DEFAULT_INSTANCE, not the filled
            // message.
            case 6: {
                boolean done = false;
                while (!done) {
                    try {
                        int tag = ((CodedInputStream) arg0).readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                Payload.PayloadBuilder builder = null;
                                // A repeated field 1 merges into the existing Payload only while
                                // the result is already case 1. Otherwise it replaces the held
                                // string.
                                if (this.resultCase_ == 1) {
                                    builder = (Payload.PayloadBuilder) ((Payload) this.result_)
                                            .a(MethodToInvoke.NEW_BUILDER, null, null);
                                    builder.a((Payload) this.result_);
                                }
                                result_ = ((CodedInputStream) arg0).readMessage(Payload.getDefaultInstance(),
                                        (ExtensionRegistryLite) arg1);
                                if (builder != null) {
                                    builder.a((Payload) result_);
                                    result_ = ((Payload) builder.c());
                                }
                                resultCase_ = 1;
                                break;
                            case 18:
                                String value = ((CodedInputStream) arg0).readStringRequireUtf8();
                                // Reading field 2 discards any Payload held in result_.
                                resultCase_ = 2;
                                result_ = value;
                                break;
                            case 26:
                                // A repeated field 3 keeps only the last bytes read.
                                data = ((CodedInputStream) arg0).readBytes();
                                break;
                            case 34:
                                ReadTime.Builder builder2 = null;
                                // An existing metadata gets a builder via NEW_BUILDER that is
                                // handed the old and then the new ReadTime, and metadata becomes
                                // builder2.c()'s result; when metadata is null the read message is
                                // kept as is.
                                if (metadata != null) {
                                    builder2 = (ReadTime.Builder) metadata
                                            .a(MethodToInvoke.NEW_BUILDER, null, null);
                                    builder2.a(metadata);
                                }
                                metadata = ((CodedInputStream) arg0)
                                        .readMessage(ReadTime.getDefaultInstance(), (ExtensionRegistryLite) arg1);
                                if (builder2 != null) {
                                    builder2.a(metadata);
                                    metadata = ((ReadTime) builder2.c());
                                }
                                break;
                            default:
                                // Unlisted tags go to a(tag, stream); a false result ends reading.
                                if (!a(tag, (CodedInputStream) arg0)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw rethrow(new RuntimeException(e.setUnfinishedMessage(this)));
                    } catch (IOException e) {
                        // IOExceptions are rewrapped as an InvalidProtocolBufferException carrying
                        // this partial message, then thrown unchecked through rethrow.
                        throw rethrow(
                                new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this)));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            // Label 3 (MAKE_IMMUTABLE) has nothing to freeze, as no field is a list.
            case 3:
                return null;
            case 1:
                return new LookupResult();
            case 4:
                return new LookupResult.Builder();
            case 7:
                return DEFAULT_INSTANCE;
            // Label 8 checks PARSER again inside the class lock, so concurrent first calls store
            // one parser.
            case 8: {
                if (PARSER == null) {
                    synchronized (LookupResult.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final void a(edp codedOutputStream) {
        // resultCase_ holds one value, so at most one of fields 1 and 2 is written.
        if (resultCase_ == 1) {
            codedOutputStream.a(1, (Payload) result_);
        }
        if (resultCase_ == 2) {
            codedOutputStream.a(2, resultCase_ == 2 ? (String) result_ : "");
        }
        if (!data.isEmpty()) {
            codedOutputStream.a(3, data);
        }
        if (metadata != null) {
            codedOutputStream.a(4, metadata == null ? ReadTime.getDefaultInstance() : metadata);
        }
        b_4.a(codedOutputStream);
    }

    @Override
    public final int d() {
        // c_2 holds -1 until the first count; afterwards the stored value is returned without
        // recounting any field.
        int size = c_2;
        if (size != -1) {
            return size;
        }
        size = 0;
        if (resultCase_ == 1) {
            size = edp.b(1, (Payload) result_) + 0;
        }
        if (resultCase_ == 2) {
            size += edp.b(2, resultCase_ == 2 ? (String) result_ : "");
        }
        if (!data.isEmpty()) {
            size += edp.b(3, data);
        }
        if (metadata != null) {
            size += edp.b(4, metadata == null ? ReadTime.getDefaultInstance() : metadata);
        }
        int total = size + b_4.d();
        c_2 = total;
        return total;
    }

    /**
     * Throws t unchecked; the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Builder seeded with DEFAULT_INSTANCE; its private constructor is reached through label 4 of
     * a().
     */
    public static final class Builder extends
            eea<LookupResult, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    public enum ResultCase implements EnumLite {
        FOUND(1),
        MISSING(2),
        RESULT_NOT_SET(0);

        private final int value;

        ResultCase(int value) {
            this.value = value;
        }

        @Override
        public final int getNumber() {
            return value;
        }

        /**
         * Returns null for any number other than 0, 1 or 2; the visit switch takes ordinal() of
         * the result, so other.resultCase_ must be one of those.
         */
        public static ResultCase forNumber(int value) {
            switch (value) {
                case 0:
                    return RESULT_NOT_SET;
                case 1:
                    return FOUND;
                case 2:
                    return MISSING;
                default:
                    return null;
            }
        }
    }

    static {
        // MAKE_IMMUTABLE maps to label 3, which for this message only returns null.
        LookupResult defaultInstance = new LookupResult();
        DEFAULT_INSTANCE = defaultInstance;
        DEFAULT_INSTANCE.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        DEFAULT_INSTANCE.b_4.c();
    }
}

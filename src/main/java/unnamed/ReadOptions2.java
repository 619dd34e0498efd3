/*
 * Holds database and document names, paging values, a parent string, an optional nested
 * StringListMessage, a deleted flag, and a one-of that is either transaction bytes or a Timestamp.
 * The one-of stores its case number in consistencyCase and its value in consistencyValue, and
 * every reader casts the value according to that number. dynamicMethod, routed through
 * ReadOptions2Dispatch, handles creation, merging and stream parsing. writeTo and
 * getSerializedSize walk the same fields under the same tests, and they skip scalars that hold
 * their default value (empty, zero or false).
 */
package unnamed;

import java.io.IOException;

public final class ReadOptions2 extends AbstractMessage<ReadOptions2, ReadOptions2.Builder> implements MessageLite {
    private static final ReadOptions2 DEFAULT_INSTANCE;
    private static volatile Parser<ReadOptions2> PARSER;
    /**
     * One-of case: 0 none, 8 transaction bytes, 10 Timestamp; each nonzero number equals its wire
     * field number.
     */
    private int consistencyCase = 0;
    /**
     * A ByteString when consistencyCase is 8, a Timestamp when it is 10; read it only together
     * with consistencyCase.
     */
    private Object consistencyValue;
    /**
     * For every string field the empty string means unset; VISIT, writeTo and getSerializedSize
     * all test isEmpty.
     */
    private String databaseName = "";
    private String documentName = "";
    private int pageSize;
    private String pageToken = "";
    private String parent = "";
    /**
     * Null means absent, since there is no empty default; writeTo and getSerializedSize test for
     * null.
     */
    private StringListMessage extraOptions;
    private boolean includeDeleted;

    private ReadOptions2() {
    }

    public static ReadOptions2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(
            int method, Object arg0, Object arg1) {
        // Unmapped method values read 0 from the table and reach the UnsupportedOperationException
        // at the end.
        switch (ReadOptions2Dispatch.METHOD_CASES[method - 1]) {
            case 1: { // NEW_INSTANCE
                return new ReadOptions2();
            }
            case 2: { // IS_INITIALIZED
                return DEFAULT_INSTANCE;
            }
            case 3: { // MAKE_IMMUTABLE
                // No field here is a list, so there is nothing to freeze.
                return null;
            }
            case 4: { // NEW_BUILDER
                return new Builder();
            }
            case 5: { // VISIT
                Visitor visitor = (Visitor) arg0;
                ReadOptions2 other = (ReadOptions2) arg1;
                // Strings and pageSize count as set only when they differ from their default, so
                // an empty string or 0 is reported to the visitor as unset.
                this.databaseName = visitor.visitString(!this.databaseName.isEmpty(), this.databaseName, !other.databaseName.isEmpty(), other.databaseName);
                this.documentName = visitor.visitString(!this.documentName.isEmpty(), this.documentName, !other.documentName.isEmpty(), other.documentName);
                this.pageSize = visitor.visitInt(this.pageSize != 0, this.pageSize, other.pageSize != 0, other.pageSize);
                this.pageToken = visitor.visitString(!this.pageToken.isEmpty(), this.pageToken, !other.pageToken.isEmpty(), other.pageToken);
                this.parent = visitor.visitString(!this.parent.isEmpty(), this.parent, !other.parent.isEmpty(), other.parent);
                this.extraOptions = visitor.visitMessage(this.extraOptions, other.extraOptions);
                // The boolean's own value doubles as its has-flag, so false is reported as unset.
                this.includeDeleted = visitor.visitBoolean(this.includeDeleted, this.includeDeleted, other.includeDeleted, other.includeDeleted);
                // The branch follows other's case, and this side only says whether it holds the
                // same kind. For example, other at 10 and this at 8 passes false.
                switch (ConsistencySelector.forNumber(other.consistencyCase)) {
                    case TRANSACTION: {
                        this.consistencyValue = visitor.visitOneofBytes(this.consistencyCase == 8, this.consistencyValue, other.consistencyValue);
                        break;
                    }
                    case READ_TIME: {
                        this.consistencyValue = visitor.visitOneofMessage(this.consistencyCase == 10, this.consistencyValue, other.consistencyValue);
                        break;
                    }
                    case CONSISTENCYSELECTOR_NOT_SET: {
                        visitor.visitNotSet(this.consistencyCase != 0);
                        break;
                    }
                }
                // The case number is copied only for the Visitors.INSTANCE visitor and only when
                // other has a member set, so an unset one-of in other leaves this one's case as it
                // was.
                if (visitor == Visitors.INSTANCE && other.consistencyCase != 0) {
                    this.consistencyCase = other.consistencyCase;
                }
                return this;
            }
            case 6: { // MERGE_FROM_STREAM
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Each tag is the field number times 8 plus the wire type. 10, 18, 34, 50,
                        // 58, 66 and 82 are the length-delimited fields 1, 2, 4, 6, 7, 8 and 10,
                        // and 24 and 96 are the varint fields 3 and 12.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                this.databaseName = input.readString();
                                break;
                            }
                            case 18: {
                                this.documentName = input.readString();
                                break;
                            }
                            case 24: {
                                this.pageSize = input.readInt32();
                                break;
                            }
                            case 34: {
                                this.pageToken = input.readString();
                                break;
                            }
                            case 50: {
                                this.parent = input.readString();
                                break;
                            }
                            case 58: {
                                StringListMessage.Builder subBuilder = null;
                                // With a StringListMessage already present, the new one is merged
                                // into a builder seeded with the old one, so two field-7
                                // occurrences combine instead of replacing each other; with none
                                // present the read message is used as is.
                                if (this.extraOptions != null) {
                                    subBuilder = (StringListMessage.Builder) this.extraOptions.dynamicMethod(GeneratedMethod.NEW_BUILDER, null, null);
                                    subBuilder.mergeFrom(this.extraOptions);
                                }
                                this.extraOptions = input.readMessage(StringListMessage.getDefaultInstance(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.extraOptions);
                                    this.extraOptions = subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 66: {
                                // Bytes switch the one-of to case 8 and drop any earlier
                                // Timestamp; repeated field-8 tags keep only the last value.
                                this.consistencyCase = 8;
                                this.consistencyValue = input.readBytes();
                                break;
                            }
                            case 82: {
                                Timestamp.Builder subBuilder = null;
                                // The merge happens only when the one-of already holds a
                                // Timestamp; if it held bytes, the new Timestamp replaces them
                                // outright.
                                if (this.consistencyCase == 10) {
                                    Timestamp current = (Timestamp) this.consistencyValue;
                                    subBuilder = (Timestamp.Builder) current.dynamicMethod(GeneratedMethod.NEW_BUILDER, null, null);
                                    subBuilder.mergeFrom(current);
                                }
                                this.consistencyValue = input.readMessage(Timestamp.getDefaultInstance(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom((Timestamp) this.consistencyValue);
                                    this.consistencyValue = subBuilder.buildPartial();
                                }
                                // Set only after a Timestamp is stored in consistencyValue, so the
                                // case and the value agree again.
                                this.consistencyCase = 10;
                                break;
                            }
                            case 96: {
                                this.includeDeleted = input.readBool();
                                break;
                            }
                            default: {
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave unchecked with this partly filled message attached;
                        // other I/O errors are first wrapped as InvalidProtocolBufferException.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // fall through
            }
            // A finished stream merge falls into this case and returns DEFAULT_INSTANCE, while the
            // parsed data stays in this.
            case 7: { // GET_DEFAULT_INSTANCE
                return DEFAULT_INSTANCE;
            }
            case 8: { // GET_PARSER
                if (PARSER == null) {
                    synchronized (ReadOptions2.class) {
                        // The second null test inside the lock stops two racing threads from each
                        // creating a parser.
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
    }
  throw new UnsupportedOperationException();
}

    @Override
    public final void writeTo(CodedOutputStream output) {
        // Fields are emitted in ascending field number, with unknown fields last; numbers 5, 9 and
        // 11 never appear.
        if (!this.databaseName.isEmpty()) {
            output.writeString(1, this.databaseName);
        }
        if (!this.documentName.isEmpty()) {
            output.writeString(2, this.documentName);
        }
        if (this.pageSize != 0) {
            output.writeInt32(3, this.pageSize);
        }
        if (!this.pageToken.isEmpty()) {
            output.writeString(4, this.pageToken);
        }
        if (!this.parent.isEmpty()) {
            output.writeString(6, this.parent);
        }
        if (this.extraOptions != null) {
            output.writeMessage(7, this.extraOptions == null ? StringListMessage.getDefaultInstance() : this.extraOptions);
        }
        // Only the member named by consistencyCase is written, so at most one of fields 8 and 10
        // appears; each cast depends on the value matching its case.
        if (this.consistencyCase == 8) {
            output.writeBytes(8, (ByteString) this.consistencyValue);
        }
        if (this.consistencyCase == 10) {
            output.writeMessage(10, (Timestamp) this.consistencyValue);
        }
        if (this.includeDeleted) {
            output.writeBool(12, this.includeDeleted);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        // -1 means not yet computed; after one full pass the total is cached in memoizedSize.
        if (size != -1) return size;

        size = 0;
        // Each condition must match its twin in writeTo, or the cached size disagrees with the
        // bytes written.
        if (!this.databaseName.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, this.databaseName);
        }
        if (!this.documentName.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, this.documentName);
        }
        if (this.pageSize != 0) {
            size += CodedOutputStream.computeInt32Size(3, this.pageSize);
        }
        if (!this.pageToken.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, this.pageToken);
        }
        if (!this.parent.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, this.parent);
        }
        if (this.extraOptions != null) {
            size += CodedOutputStream.computeMessageSize(7, this.extraOptions == null ? StringListMessage.getDefaultInstance() : this.extraOptions);
        }
        // As in writeTo, at most one one-of member is counted.
        if (this.consistencyCase == 8) {
            size += CodedOutputStream.computeBytesSize(8, (ByteString) this.consistencyValue);
        }
        if (this.consistencyCase == 10) {
            size += CodedOutputStream.computeMessageSize(10, (Timestamp) this.consistencyValue);
        }
        if (this.includeDeleted) {
            size += CodedOutputStream.computeBoolSize(12, this.includeDeleted);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    /**
     * Names the one-of case numbers held in consistencyCase.
     */
    public enum ConsistencySelector implements EnumLite {
        TRANSACTION(8),
        READ_TIME(10),
        CONSISTENCYSELECTOR_NOT_SET(0);

        private final int value;

        ConsistencySelector(int value) {
            this.value = value;
        }

        /**
         * Returns null for any number but 8, 10 or 0; for example forNumber(9) is null.
         */
        public static ConsistencySelector forNumber(int value) {
            switch (value) {
                case 8: return TRANSACTION;
                case 10: return READ_TIME;
                case 0: return CONSISTENCYSELECTOR_NOT_SET;
                default: return null;
            }
        }

        @Override
        public final int getNumber() {
            return this.value;
        }
    }

    public static final class Builder extends MessageBuilder<ReadOptions2, Builder> implements MessageLite {
        /**
         * Reachable only through NEW_BUILDER, and it always starts from the default instance.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    static {
        // Builds the shared default. MAKE_IMMUTABLE does nothing for this class, so freezing
        // unknownFields is the only real change.
        DEFAULT_INSTANCE = new ReadOptions2();
        DEFAULT_INSTANCE.dynamicMethod(GeneratedMethod.MAKE_IMMUTABLE, null, null);
        DEFAULT_INSTANCE.unknownFields.makeImmutable();
    }
}

/*
 * Holds an ordered list of Payload messages and one label string, and converts them to and from
 * the protocol buffer wire format. Every operation except writing and sizing goes through
 * dynamicMethod: ItemBatchDispatch.METHOD_CASES turns the requested method into a case number, and
 * that case runs. Payloads use field 1 and the label uses field 2. writeTo and getSerializedSize
 * must test the same conditions. A shared DEFAULT_INSTANCE is frozen at class load and seeds new
 * builders and the parser.
 */
package unnamed;

import java.io.IOException;

public final class ItemBatch extends AbstractMessage<ItemBatch, ItemBatch.Builder> implements MessageLite {
    /**
     * Single shared prototype; the static block freezes its item list and unknown fields.
     */
    private static final ItemBatch DEFAULT_INSTANCE;
    /**
     * Built lazily on the first GET_PARSER call; volatile so that threads reading it outside the
     * lock see a fully constructed parser.
     */
    private static volatile Parser<ItemBatch> PARSER;
    /**
     * Presence bits; the only use shown is the OR-merge in VISIT.
     */
    private int bitField0;
    private ProtobufList<Payload> items;
    private String label;

    private ItemBatch() {
        this.items = emptyProtobufList();
        this.label = "";
    }

    public static ItemBatch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(
            int method, Object arg0, Object arg1) {
        // The method value minus one indexes the table; a value with no mapped entry reads 0,
        // matches no case and ends at the UnsupportedOperationException below.
        switch (ItemBatchDispatch.METHOD_CASES[method - 1]) {
            case 1: { // NEW_INSTANCE
                return new ItemBatch();
            }
            case 2: { // IS_INITIALIZED
                return DEFAULT_INSTANCE;
            }
            case 3: { // MAKE_IMMUTABLE
                // Freezes the item list so the shared default cannot be changed through it; the
                // label is a String and needs no freezing.
                this.items.makeImmutable();
                return null;
            }
            case 4: { // NEW_BUILDER
                return new Builder();
            }
            case 5: { // VISIT
                Visitor visitor = (Visitor) arg0;
                ItemBatch other = (ItemBatch) arg1;
                this.items = visitor.visitList(this.items, other.items);
                // An empty label is reported to the visitor as unset on either side.
                this.label = visitor.visitString(
                        !this.label.isEmpty(), this.label,
                        !other.label.isEmpty(), other.label);
                // Presence bits are combined only for the Visitors.INSTANCE visitor; any other
                // visitor leaves bitField0 unchanged.
                if (visitor == Visitors.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            }
            case 6: { // MERGE_FROM_STREAM
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Each tag is the field number times 8 plus the wire type, so 10 is field
                        // 1 and 18 is field 2, both length-delimited; 0 marks end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 10: {
                                // A list that cannot be modified is replaced by a mutable copy
                                // before adding. Capacity is double the current size, or 10 when
                                // empty, so a frozen list of 3 items becomes room for 6.
                                if (!this.items.isModifiable()) {
                                    int size = this.items.size();
                                    this.items = this.items.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
                                }
                                // Each occurrence of field 1 appends one Payload, so repeated tags
                                // accumulate in wire order.
                                this.items.add(input.readMessage(Payload.getDefaultInstance(), extensionRegistry));
                                break;
                            }
                            case 18: {
                                // A repeated label tag overwrites the earlier one; the last wins.
                                this.label = input.readString();
                                break;
                            }
                            default: {
                                // A false return from parseUnknownField ends the loop just as tag
                                // 0 does.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave unchecked, carrying this partly filled message; plain
                        // I/O errors first become an InvalidProtocolBufferException with the same
                        // text.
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
                    synchronized (ItemBatch.class) {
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
        // Every payload is written as field 1 in list order; an empty label is skipped.
        for (int i = 0; i < this.items.size(); i++) {
            output.writeMessage(1, this.items.get(i));
        }
        if (!this.label.isEmpty()) {
            output.writeString(2, this.label);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        // -1 means not yet computed; after the first full pass the total is kept in memoizedSize
        // and returned directly.
        if (size != -1) return size;

        size = 0;
        // Must mirror writeTo: a field counted here but not written, or written but not counted,
        // makes the size wrong.
        for (int i = 0; i < this.items.size(); i++) {
            size += CodedOutputStream.computeMessageSize(1, this.items.get(i));
        }
        if (!this.label.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, this.label);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    public static final class Builder extends MessageBuilder<ItemBatch, Builder> implements MessageLite {
        /**
         * Reachable only through NEW_BUILDER, and it always starts from the default instance.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    static {
        DEFAULT_INSTANCE = new ItemBatch();
        DEFAULT_INSTANCE.dynamicMethod(GeneratedMethod.MAKE_IMMUTABLE, null, null);
        DEFAULT_INSTANCE.unknownFields.makeImmutable();
    }
}

/*
 * Holds a repeated list of Item messages as field 1 and a boolean flag as field 2. Reads go
 * through getItemsCount, getItem and getEnabled, while changes go only through Builder, which
 * calls b() and then edits a_3 through the private addItem and setEnabled. Because items may be an
 * unmodifiable list, both addItem and the parser's tag 10 branch swap in a mutable copy before
 * adding. a(int, Object, Object) dispatches through ItemListMethods.CASES, and a(edp) and d() emit
 * each item under field 1 and the flag only when it is true.
 */
package unnamed;

import java.io.IOException;

public final class ItemList extends edz<ItemList, ItemList.Builder> implements MessageLiteOrBuilder {
    private static final ItemList DEFAULT_INSTANCE;
    private static volatile Parser<ItemList> PARSER;
    /**
     * Changed only in case 5, where other.bitField0_ is ORed in.
     */
    private int bitField0_;
    /**
     * Starts as whatever u() returns, so every add first checks isModifiable() instead of assuming
     * a mutable list.
     */
    private ProtobufList<Item> items = u();
    /**
     * false is the default and is neither written by a(edp) nor counted by d().
     */
    private boolean enabled;

    static {
        ItemList defaultInstance = new ItemList();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.a(MethodToInvoke.MAKE_IMMUTABLE, null, null);
        defaultInstance.b_4.c();
    }

    private ItemList() {}

    /**
     * Null is rejected before the list is touched. When items.isModifiable() is false, the list is first
     * replaced through items.mutableCopyWithCapacity(capacity). Capacity is 10 when empty and otherwise double the size,
     * e.g. 3 items give 6.
     */
    private void addItem(Item item) {
        if (item == null) {
            throw new NullPointerException();
        }
        if (!items.isModifiable()) {
            // Replace the immutable list with a larger mutable copy
            int size = items.size();
            int capacity;
            if (size == 0) {
                capacity = 10;
            } else {
                capacity = size << 1;
            }
            items = items.mutableCopyWithCapacity(capacity);
        }
        items.add(item);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets a Builder through the NEW_BUILDER case, then passes DEFAULT_INSTANCE to builder.a, so
     * every builder starts from the shared default.
     */
    public static Builder newBuilder() {
        edz defaultInstance = DEFAULT_INSTANCE;
        eea builder = (eea) defaultInstance.a(MethodToInvoke.NEW_BUILDER, null, null);
        builder.a(defaultInstance);
        return (Builder) builder;
    }

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getItemsCount() {
        return items.size();
    }

    public final Item getItem(int index) {
        // index runs from 0 to getItemsCount() - 1.
        return items.get(index);
    }

    @Override
    protected final Object a(int method, Object arg0, Object arg1) {
        switch (ItemListMethods.CASES[method - 1]) {
            case 1:
                return new ItemList();
            case 2:
                return DEFAULT_INSTANCE;
            case 3:
                // Unlike the sibling messages, the MethodToInvoke.MAKE_IMMUTABLE step here also calls items.makeImmutable().
                items.makeImmutable();
                return null;
            case 4:
                return new Builder();
            case 5: {
                // Merge another instance field by field
                Visitor visitor = (Visitor) arg0;
                ItemList other = (ItemList) arg1;
                // enabled fills both the presence and the value slot, so a false flag is offered
                // to the Visitor as not set.
                items = visitor.visitList(items, other.items);
                enabled = visitor.visitBoolean(enabled, enabled, other.enabled, other.enabled);
                // bitField0_ is combined only when the visitor is MergeFromVisitor.INSTANCE. Any other visitor leaves
                // it unchanged.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 6: {
                // Parse fields from the input stream until the end tag
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                try {
                    while (!done) {
                        // Tag 10 is field 1, length-delimited, with one Item appended per
                        // occurrence; tag 16 is field 2 as a varint; 0 ends the input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                // Same copy step as addItem: 0 items give capacity 10, 4 items
                                // give 8.
                                if (!items.isModifiable()) {
                                    int size = items.size();
                                    int capacity;
                                    if (size == 0) {
                                        capacity = 10;
                                    } else {
                                        capacity = size << 1;
                                    }
                                    items = items.mutableCopyWithCapacity(capacity);
                                }
                                items.add(input.readMessage(Item.getDefaultInstance(), extensionRegistry));
                                break;
                            }
                            case 16:
                                // A repeated field 2 overwrites, so the last value read wins.
                                enabled = input.readBool();
                                break;
                            default:
                                if (!a(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Failures leave as RuntimeException carrying this partly filled list; an
                    // IOException is first wrapped in InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // Returns DEFAULT_INSTANCE, not this; the parsed data stays in this instance.
                return DEFAULT_INSTANCE;
            }
            case 7:
                return DEFAULT_INSTANCE;
            case 8:
                // The unlocked check avoids locking once the parser exists; the locked recheck
                // prevents two threads each creating one.
                if (PARSER == null) {
                    synchronized (ItemList.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void a(edp output) {
        // Each item goes out separately under field 1, in list order, so an empty list writes
        // nothing.
        for (int i = 0; i < items.size(); i++) {
            output.a(1, items.get(i));
        }
        if (enabled) {
            output.a(2, enabled);
        }
        b_4.a(output);
    }

    public final boolean getEnabled() {
        return enabled;
    }

    @Override
    public final int d() {
        // -1 in c_2 means not yet computed; once stored, the size is returned on later calls
        // without recounting.
        int size = this.c_2;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < items.size(); i++) {
            // Example: two items and enabled true give edp.b(1, item0) + edp.b(1, item1) +
            // edp.b(2, true) + b_4.d().
            size += edp.b(1, items.get(i));
        }
        if (enabled) {
            size += edp.b(2, enabled);
        }
        size = b_4.d() + size;
        this.c_2 = size;
        return size;
    }

    public static final class Builder extends eea<ItemList, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Calls b() before changing a_3 and returns this for chaining; a null item throws
         * NullPointerException from ItemList.addItem before the list is touched.
         */
        public final Builder addItem(Item item) {
            b();
            ((ItemList) a_3).addItem(item);
            return this;
        }

        public final Builder setEnabled(boolean enabled) {
            // Same order as addItem: b() first, then the flag is set on a_3.
            b();
            ((ItemList) a_3).setEnabled(enabled);
            return this;
        }
    }
}

package unnamed;

/** Stand-in (see OpaqueMessage) for the value message of the list in ItemList. */
public final class Item extends OpaqueMessage<Item, OpaqueMessage.OpaqueBuilder<Item>> {
    private static final Item DEFAULT_INSTANCE = frozen(new Item());

    private Item() {
    }

    public static Item getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Item defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Item newInstance() {
        return new Item();
    }

    @Override
    OpaqueBuilder<Item> newBuilder() {
        return new OpaqueBuilder<>(DEFAULT_INSTANCE);
    }
}

package unnamed;

/** Stand-in (see OpaqueMessage) for the write message of the lists in CacheSnapshot and DocumentsTarget. */
public final class Mutation extends OpaqueMessage<Mutation, OpaqueMessage.OpaqueBuilder<Mutation>> {
    private static final Mutation DEFAULT_INSTANCE = frozen(new Mutation());

    private Mutation() {
    }

    public static Mutation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Mutation defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Mutation newInstance() {
        return new Mutation();
    }

    @Override
    OpaqueBuilder<Mutation> newBuilder() {
        return new OpaqueBuilder<>(DEFAULT_INSTANCE);
    }
}

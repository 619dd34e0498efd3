package unnamed;

/** Stand-in (see OpaqueMessage) for the write message of the list in DocumentsTarget. */
public final class dzv extends OpaqueMessage<dzv, OpaqueMessage.OpaqueBuilder<dzv>> {
    private static final dzv DEFAULT_INSTANCE = frozen(new dzv());

    private dzv() {
    }

    public static dzv k() {
        return DEFAULT_INSTANCE;
    }

    @Override
    dzv defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    dzv newInstance() {
        return new dzv();
    }

    @Override
    OpaqueBuilder<dzv> newBuilder() {
        return new OpaqueBuilder<>(DEFAULT_INSTANCE);
    }
}

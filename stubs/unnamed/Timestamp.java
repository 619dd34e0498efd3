package unnamed;

/** Stand-in (see OpaqueMessage) for the point-in-time message of ConditionMessage, ReadOptions2, CacheSnapshot, Target, DocumentsTarget, Payload, IntMessage and PackedIntMessage. */
public final class Timestamp extends OpaqueMessage<Timestamp, Timestamp.Builder> {
    private static final Timestamp DEFAULT_INSTANCE = frozen(new Timestamp());

    private Timestamp() {
    }

    public static Timestamp getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Timestamp defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Timestamp newInstance() {
        return new Timestamp();
    }

    @Override
    Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends AbstractBuilder<Timestamp, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}

package unnamed;

/** Stand-in (see OpaqueMessage) for the value message of the map in Payload. */
public final class dzt extends OpaqueMessage<dzt, OpaqueMessage.OpaqueBuilder<dzt>> {
    private static final dzt DEFAULT_INSTANCE = frozen(new dzt());

    private dzt() {
    }

    public static dzt n() {
        return DEFAULT_INSTANCE;
    }

    @Override
    dzt defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    dzt newInstance() {
        return new dzt();
    }

    @Override
    OpaqueBuilder<dzt> newBuilder() {
        return new OpaqueBuilder<>(DEFAULT_INSTANCE);
    }
}

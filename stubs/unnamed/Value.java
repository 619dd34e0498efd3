package unnamed;

/** Stand-in (see OpaqueMessage) for the value message of the maps in StringMapMessage, CacheSnapshot and Payload. */
public final class Value extends OpaqueMessage<Value, OpaqueMessage.OpaqueBuilder<Value>> {
    private static final Value DEFAULT_INSTANCE = frozen(new Value());

    private Value() {
    }

    public static Value getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Value defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    Value newInstance() {
        return new Value();
    }

    @Override
    OpaqueBuilder<Value> newBuilder() {
        return new OpaqueBuilder<>(DEFAULT_INSTANCE);
    }
}

package unnamed;

/** Stand-in (see OpaqueMessage) for the point-in-time message of the obfuscated messages, with its builder a. */
public final class egc extends OpaqueMessage<egc, egc.a> {
    private static final egc DEFAULT_INSTANCE = frozen(new egc());

    private egc() {
    }

    public static egc e() {
        return DEFAULT_INSTANCE;
    }

    @Override
    egc defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    egc newInstance() {
        return new egc();
    }

    @Override
    a newBuilder() {
        return new a();
    }

    public static final class a extends eea<egc, a> {
        private a() {
            super(DEFAULT_INSTANCE);
        }
    }
}

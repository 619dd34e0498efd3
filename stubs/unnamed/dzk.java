package unnamed;

/**
 * Stand-in holding the two kinds of target that Target holds in its oneof: c, a query target, and
 * b, a documents target (see OpaqueMessage).
 */
public final class dzk {
    private dzk() {
    }

    public static final class c extends OpaqueMessage<c, c.a> {
        private static final c DEFAULT_INSTANCE = frozen(new c());

        private c() {
        }

        public static c e() {
            return DEFAULT_INSTANCE;
        }

        @Override
        c defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        c newInstance() {
            return new c();
        }

        @Override
        a newBuilder() {
            return new a();
        }

        public static final class a extends eea<c, a> {
            private a() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    public static final class b extends OpaqueMessage<b, b.a> {
        private static final b DEFAULT_INSTANCE = frozen(new b());

        private b() {
        }

        public static b c() {
            return DEFAULT_INSTANCE;
        }

        @Override
        b defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        b newInstance() {
            return new b();
        }

        @Override
        a newBuilder() {
            return new a();
        }

        public static final class a extends eea<b, a> {
            private a() {
                super(DEFAULT_INSTANCE);
            }
        }
    }
}

/*
 * Unlike Firestore's query and documents targets, neither class here declares fields; each keeps
 * everything it parses as unknown fields and writes them back unchanged.
 */
package unnamed;

/**
 * Stand-in holding the two kinds of target that Target holds in its oneof: QueryTarget, a query target, and
 * b, a documents target (see OpaqueMessage).
 */
public final class dzk {
    private dzk() {
    }

    public static final class QueryTarget extends OpaqueMessage<QueryTarget, QueryTarget.Builder> {
        private static final QueryTarget DEFAULT_INSTANCE = frozen(new QueryTarget());

        private QueryTarget() {
        }

        public static QueryTarget getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        QueryTarget defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Override
        QueryTarget newInstance() {
            return new QueryTarget();
        }

        @Override
        Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends eea<QueryTarget, Builder> {
            private Builder() {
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

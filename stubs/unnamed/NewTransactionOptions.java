/*
 * A message with no fields, whose one shared default instance is passed to each builder it makes.
 */
package unnamed;

/** Stand-in (see OpaqueMessage) for the transaction-options message of ConsistencyRequest. */
public final class NewTransactionOptions extends OpaqueMessage<NewTransactionOptions, NewTransactionOptions.Builder> {
    private static final NewTransactionOptions DEFAULT_INSTANCE = frozen(new NewTransactionOptions());

    private NewTransactionOptions() {
    }

    public static NewTransactionOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    NewTransactionOptions defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    NewTransactionOptions newInstance() {
        return new NewTransactionOptions();
    }

    @Override
    Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends eea<NewTransactionOptions, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}

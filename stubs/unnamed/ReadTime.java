/*
 * Unlike protobuf's Timestamp, declares no fields; everything parsed stays unknown and is written
 * back unchanged.
 */
package unnamed;

/** Stand-in (see OpaqueMessage) for the read-time message of ConsistencyRequest and LookupResult. */
public final class ReadTime extends OpaqueMessage<ReadTime, ReadTime.Builder> {
    private static final ReadTime DEFAULT_INSTANCE = frozen(new ReadTime());

    private ReadTime() {
    }

    public static ReadTime getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    ReadTime defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    ReadTime newInstance() {
        return new ReadTime();
    }

    @Override
    Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends eea<ReadTime, Builder> {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}

package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the default-instance parser under its obfuscated name. */
public final class eeb<M extends GeneratedMessageLite<M, ?>> extends GeneratedMessageLite.DefaultInstanceBasedParser<M> {
    public eeb(M defaultInstance) {
        super(defaultInstance);
    }
}

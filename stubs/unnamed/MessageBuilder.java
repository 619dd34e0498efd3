package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the builder base under the name that some messages extend. */
public abstract class MessageBuilder<M extends GeneratedMessageLite<M, B>, B extends eea<M, B>> extends eea<M, B> {
    protected MessageBuilder(M defaultInstance) {
        super(defaultInstance);
    }
}

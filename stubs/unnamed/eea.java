package unnamed;

/**
 * Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the builder base,
 * under the obfuscated name, which the other builder names (AbstractBuilder, MessageBuilder,
 * GeneratedMessageLiteBuilder) extend, since obfuscated messages hold any builder as an eea. It
 * builds a message on a private mutable instance; after buildPartial the next change copies it
 * first, so a built message never changes. a_3 is the same instance under the name the
 * obfuscated builders use.
 */
public abstract class eea<M extends GeneratedMessageLite<M, B>, B extends eea<M, B>> {
    protected M instance;
    protected M a_3;
    private boolean isBuilt;

    @SuppressWarnings("unchecked")
    protected eea(M defaultInstance) {
        setInstance((M) defaultInstance.dynamicMethod(MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null));
    }

    private void setInstance(M message) {
        instance = message;
        a_3 = message;
    }

    @SuppressWarnings("unchecked")
    protected final void copyOnWrite() {
        if (isBuilt) {
            M copy = (M) instance.dynamicMethod(MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
            copy.mergeFrom(instance);
            setInstance(copy);
            isBuilt = false;
        }
    }

    protected final void b() {
        copyOnWrite();
    }

    public M buildPartial() {
        if (!isBuilt) {
            instance.makeImmutable();
            isBuilt = true;
        }
        return instance;
    }

    public final M c() {
        return buildPartial();
    }

    @SuppressWarnings("unchecked")
    public B mergeFrom(M message) {
        copyOnWrite();
        instance.mergeFrom(message);
        return (B) this;
    }

    /** Takes any message, as the obfuscated callers hand it over; it must be of type M. */
    @SuppressWarnings("unchecked")
    public final B a(GeneratedMessageLite<?, ?> message) {
        return mergeFrom((M) message);
    }
}

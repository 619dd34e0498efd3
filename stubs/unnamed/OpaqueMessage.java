package unnamed;

import java.io.IOException;

/**
 * Stand-in base for the Firestore messages that the first commit names but does not hold
 * (Timestamp, Value, Write, TransactionOptions, the target kinds): its callers only pass them on,
 * read and write them whole and merge them, and call none of their fields. So such a message keeps
 * everything it reads as unknown fields and writes it back unchanged; two of them merge by
 * appending the second one's fields, which is what the wire format does with two encodings of
 * one message read in a row.
 */
public abstract class OpaqueMessage<M extends OpaqueMessage<M, B>, B extends eea<M, B>>
        extends AbstractMessage<M, B> {
    abstract M defaultInstance();

    abstract M newInstance();

    abstract B newBuilder();

    static <M extends OpaqueMessage<M, ?>> M frozen(M defaultInstance) {
        defaultInstance.makeImmutable();
        return defaultInstance;
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        switch (method) {
            case MethodToInvoke.IS_INITIALIZED:
            case MethodToInvoke.GET_DEFAULT_INSTANCE:
                return defaultInstance();
            case MethodToInvoke.VISIT:
                return this;
            case MethodToInvoke.MAKE_IMMUTABLE:
                return null;
            case MethodToInvoke.MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                try {
                    int tag;
                    do {
                        tag = input.readTag();
                    } while (tag != 0 && parseUnknownField(tag, input));
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                return defaultInstance();
            }
            case MethodToInvoke.NEW_MUTABLE_INSTANCE:
                return newInstance();
            case MethodToInvoke.NEW_BUILDER:
                return newBuilder();
            case MethodToInvoke.GET_PARSER:
                return new DefaultInstanceBasedParser<>(defaultInstance());
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void writeTo(CodedOutputStream output) {
        unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        return unknownFields.getSerializedSize();
    }

    /** The builder of the messages whose callers name none. */
    public static final class OpaqueBuilder<M extends OpaqueMessage<M, OpaqueBuilder<M>>> extends eea<M, OpaqueBuilder<M>> {
        OpaqueBuilder(M defaultInstance) {
            super(defaultInstance);
        }
    }
}

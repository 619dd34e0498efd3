package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the message base under the name that ConditionMessage, ItemBatch,
 * NamedBytesMessage, ReadOptions2 and StringMapMessage extend. They answer dynamicMethod, writeTo
 * and getSerializedSize; the obfuscated names lead there, since obfuscated messages call them too.
 */
public abstract class AbstractMessage<M extends GeneratedMessageLite<M, B>, B extends eea<M, B>> extends edz<M, B> {
    @Override
    protected final Object a(int method, Object arg0, Object arg1) {
        return dynamicMethod(method, arg0, arg1);
    }

    @Override
    protected abstract Object dynamicMethod(int method, Object arg0, Object arg1);

    @Override
    public final void a(edp output) {
        try {
            writeTo(output);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public abstract void writeTo(CodedOutputStream output) throws IOException;

    @Override
    public final int d() {
        return getSerializedSize();
    }

    @Override
    public abstract int getSerializedSize();

    /** The merging visitor under the name ReadOptions2 compares with. */
    public static final class Visitors {
        public static final MergeFromVisitor INSTANCE = MergeFromVisitor.INSTANCE;

        private Visitors() {
        }
    }

    public static class DefaultInstanceParser<M extends GeneratedMessageLite<M, ?>> extends DefaultInstanceBasedParser<M> {
        public DefaultInstanceParser(M defaultInstance) {
            super(defaultInstance);
        }
    }
}

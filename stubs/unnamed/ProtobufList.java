package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): a repeated field.
 * Once made immutable it is copied before it is changed; the messages check isModifiable first.
 */
public class ProtobufList<E> extends ArrayList<E> {
    private boolean isMutable = true;

    ProtobufList(Collection<E> from) {
        super(from);
    }

    static <E> ProtobufList<E> emptyList() {
        ProtobufList<E> list = new ProtobufList<>(new ArrayList<>());
        list.makeImmutable();
        return list;
    }

    public boolean isModifiable() {
        return isMutable;
    }

    public void makeImmutable() {
        isMutable = false;
    }

    public ProtobufList<E> mutableCopyWithCapacity(int capacity) {
        ProtobufList<E> copy = new ProtobufList<>(new ArrayList<>(this));
        copy.ensureCapacity(capacity);
        return copy;
    }
}

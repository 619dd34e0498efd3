package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the repeated field under its obfuscated names. */
public class eeq<E> extends ProtobufList<E> {
    eeq(Collection<E> from) {
        super(from);
    }

    static <E> eeq<E> emptyList() {
        eeq<E> list = new eeq<>(new ArrayList<>());
        list.makeImmutable();
        return list;
    }

    public boolean a() {
        return isModifiable();
    }

    public eeq<E> d(int capacity) {
        return (eeq<E>) mutableCopyWithCapacity(capacity);
    }

    public void b() {
        makeImmutable();
    }
}

package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): a repeated int32 field, under its obfuscated names: a() is
 * modifiable, a(int) a mutable copy, b(int) get, c(int) add, b() make immutable.
 */
public final class eep extends ArrayList<Integer> {
    private boolean isMutable = true;

    private eep(Collection<Integer> from) {
        super(from);
    }

    static eep emptyList() {
        eep list = new eep(new ArrayList<>());
        list.b();
        return list;
    }

    public boolean a() {
        return isMutable;
    }

    public eep a(int capacity) {
        eep copy = new eep(this);
        copy.ensureCapacity(capacity);
        return copy;
    }

    public int b(int index) {
        return get(index);
    }

    public void c(int value) {
        add(value);
    }

    public void b() {
        isMutable = false;
    }
}

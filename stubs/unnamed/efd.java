package unnamed;

import java.util.Map;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the map field under its obfuscated names: a() the empty one,
 * d() is mutable, b() a mutable copy, c() make immutable.
 */
public class efd<K, V> extends MapFieldLite<K, V> {
    efd(Map<K, V> from) {
        super(from);
    }

    public static <K, V> efd<K, V> a() {
        return frozen(new efd<K, V>(Map.of()));
    }

    public boolean d() {
        return isMutable();
    }

    @Override
    public efd<K, V> mutableCopy() {
        return new efd<>(this);
    }

    public efd<K, V> b() {
        return mutableCopy();
    }

    public void c() {
        makeImmutable();
    }
}

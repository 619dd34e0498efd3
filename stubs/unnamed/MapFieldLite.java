package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): a map field. Once
 * made immutable it is copied before it is changed; the messages check isMutable first.
 */
public class MapFieldLite<K, V> extends LinkedHashMap<K, V> {
    private boolean isMutable = true;

    MapFieldLite(Map<K, V> from) {
        super(from);
    }

    static <K, V, T extends MapFieldLite<K, V>> T frozen(T map) {
        map.makeImmutable();
        return map;
    }

    public static <K, V> MapFieldLite<K, V> emptyMapField() {
        return frozen(new MapFieldLite<K, V>(Map.of()));
    }

    public boolean isMutable() {
        return isMutable;
    }

    public void makeImmutable() {
        isMutable = false;
    }

    public MapFieldLite<K, V> mutableCopy() {
        return new MapFieldLite<>(this);
    }
}

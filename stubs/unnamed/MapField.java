package unnamed;

import java.util.Map;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the map field under the name StringMapMessage uses. */
public class MapField<K, V> extends MapFieldLite<K, V> {
    MapField(Map<K, V> from) {
        super(from);
    }

    public static <K, V> MapField<K, V> emptyMapField() {
        return frozen(new MapField<K, V>(Map.of()));
    }

    @Override
    public MapField<K, V> mutableCopy() {
        return new MapField<>(this);
    }
}

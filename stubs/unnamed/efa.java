package unnamed;

import java.io.IOException;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the map entry under its obfuscated names. */
public final class efa<K, V> extends MapEntryLite<K, V> {
    private efa(GeneratedMessageLite.FieldType keyType, K defaultKey, GeneratedMessageLite.FieldType valueType,
            V defaultValue) {
        super(keyType, defaultKey, valueType, defaultValue);
    }

    public static <K, V> efa<K, V> a(GeneratedMessageLite.FieldType keyType, K defaultKey,
            GeneratedMessageLite.FieldType valueType, V defaultValue) {
        return new efa<>(keyType, defaultKey, valueType, defaultValue);
    }

    public void a(efd<K, V> map, edk input, ExtensionRegistryLite registry) throws IOException {
        parseInto(map, input, registry);
    }

    public void a(edp output, int fieldNumber, K key, V value) {
        serializeTo(output, fieldNumber, key, value);
    }

    public int a(int fieldNumber, K key, V value) {
        return computeMessageSize(fieldNumber, key, value);
    }
}

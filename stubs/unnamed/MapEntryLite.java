/*
 * Imitates protobuf-lite's map entry for string and message keys and values only. The real class's
 * other field types have no case here.
 */
package unnamed;

import java.io.IOException;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): one map entry on the wire:
 * a length-delimited record holding the key as field 1 and the value as field 2 (tags 10 and
 * 18), both always written. Keys and values are strings or messages, both length-delimited.
 */
public class MapEntryLite<K, V> {
    private final GeneratedMessageLite.FieldType keyType;
    private final K defaultKey;
    private final GeneratedMessageLite.FieldType valueType;
    private final V defaultValue;

    MapEntryLite(GeneratedMessageLite.FieldType keyType, K defaultKey, GeneratedMessageLite.FieldType valueType,
            V defaultValue) {
        this.keyType = keyType;
        this.defaultKey = defaultKey;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    public static <K, V> MapEntryLite<K, V> newDefaultInstance(GeneratedMessageLite.FieldType keyType, K defaultKey,
            GeneratedMessageLite.FieldType valueType, V defaultValue) {
        return new MapEntryLite<>(keyType, defaultKey, valueType, defaultValue);
    }

    private static int computeFieldSize(int fieldNumber, GeneratedMessageLite.FieldType type, Object value) {
        return type == GeneratedMessageLite.FieldType.STRING
                ? CodedOutputStream.computeStringSize(fieldNumber, (String) value)
                : CodedOutputStream.computeMessageSize(fieldNumber, (GeneratedMessageLite<?, ?>) value);
    }

    private static void writeField(CodedOutputStream output, int fieldNumber, GeneratedMessageLite.FieldType type,
            Object value) {
        if (type == GeneratedMessageLite.FieldType.STRING) {
            output.writeString(fieldNumber, (String) value);
        } else {
            output.writeMessage(fieldNumber, (GeneratedMessageLite<?, ?>) value);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readField(CodedInputStream input, GeneratedMessageLite.FieldType type, Object defaultValue,
            ExtensionRegistryLite registry) throws IOException {
        return type == GeneratedMessageLite.FieldType.STRING
                ? input.readStringRequireUtf8()
                : input.readMessage((GeneratedMessageLite) defaultValue, registry);
    }

    private int computeSerializedSize(K key, V value) {
        return computeFieldSize(1, keyType, key) + computeFieldSize(2, valueType, value);
    }

    public void serializeTo(CodedOutputStream output, int fieldNumber, K key, V value) {
        output.writeUInt32NoTag((fieldNumber << 3) | 2);
        output.writeUInt32NoTag(computeSerializedSize(key, value));
        writeField(output, 1, keyType, key);
        writeField(output, 2, valueType, value);
    }

    public int computeMessageSize(int fieldNumber, K key, V value) {
        int size = computeSerializedSize(key, value);
        return CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + CodedOutputStream.computeUInt32SizeNoTag(size)
                + size;
    }

    /** Reads one entry and puts it in map; a missing key or value takes its default. */
    @SuppressWarnings("unchecked")
    public void parseInto(MapFieldLite<K, V> map, CodedInputStream input, ExtensionRegistryLite registry)
            throws IOException {
        int oldLimit = input.pushLimit(input.readRawVarint32());
        K key = defaultKey;
        V value = defaultValue;
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 10) {
                key = (K) readField(input, keyType, defaultKey, registry);
            } else if (tag == 18) {
                // Unlike protobuf-lite, which merges a message value read for tag 18 into the
                // value read so far, this stub reads a fresh message from the default. When the
                // value field appears twice, only the last one is kept.
                value = (V) readField(input, valueType, defaultValue, registry);
            } else if (!new GeneratedMessageLite.UnknownFieldSetLite().mergeFieldFrom(tag, input)) {
                break;
            }
        }
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
        map.put(key, value);
    }
}

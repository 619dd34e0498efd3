package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the field visitor under the obfuscated names. */
public interface eei extends GeneratedMessageLite.Visitor {
    default String a(boolean minePresent, String mine, boolean otherPresent, String other) {
        return visitString(minePresent, mine, otherPresent, other);
    }

    default int a(boolean minePresent, int mine, boolean otherPresent, int other) {
        return visitInt(minePresent, mine, otherPresent, other);
    }

    default long a(boolean minePresent, long mine, boolean otherPresent, long other) {
        return visitLong(minePresent, mine, otherPresent, other);
    }

    default boolean a(boolean minePresent, boolean mine, boolean otherPresent, boolean other) {
        return visitBoolean(minePresent, mine, otherPresent, other);
    }

    default ByteString a(boolean minePresent, ByteString mine, boolean otherPresent, ByteString other) {
        return visitByteString(minePresent, mine, otherPresent, other);
    }

    default <T extends GeneratedMessageLite<?, ?>> T a(T mine, T other) {
        return visitMessage(mine, other);
    }

    default <E> ProtobufList<E> a(ProtobufList<E> mine, ProtobufList<E> other) {
        return visitList(mine, other);
    }

    default eep a(eep mine, eep other) {
        return visitIntList(mine, other);
    }

    default <K, V> efd<K, V> a(efd<K, V> mine, efd<K, V> other) {
        return visitMap(mine, other);
    }

    default Object e(boolean minePresent, Object mine, Object other) {
        return visitOneofString(minePresent, mine, other);
    }

    default Object f(boolean minePresent, Object mine, Object other) {
        return visitOneofBytes(minePresent, mine, other);
    }

    default Object g(boolean minePresent, Object mine, Object other) {
        return visitOneofMessage(minePresent, mine, other);
    }

    default void a(boolean minePresent) {
        visitOneofNotSet(minePresent);
    }
}

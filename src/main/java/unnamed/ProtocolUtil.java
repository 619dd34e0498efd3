/*
 * Reads and discards one value of a given type code from a Protocol, so a reader can pass over a
 * value it does not use and stay in step with the stream. Scalars are consumed with the matching
 * read call. Structs, maps, sets and lists are walked element by element through recursive calls,
 * each one level deeper.
 */
package unnamed;

/** Skips a value of a given Thrift type, as Thrift's TProtocolUtil. */
public final class ProtocolUtil {
    /**
     * Nesting limit for one skip. It bounds the recursion when the data nests deeper than any real
     * value would.
     */
    private static final int MAX_SKIP_DEPTH = 64;

    private ProtocolUtil() {
    }

    public static void skip(Protocol prot, byte type) {
        skip(prot, type, MAX_SKIP_DEPTH);
    }

    private static void skip(Protocol prot, byte type, int maxDepth) {
        // Each recursive call passes maxDepth - 1. The public skip starts at 64, so a value 65
        // levels down arrives with 0 and fails with type 6 before anything of it is read.
        if (maxDepth <= 0) {
            throw new ProtocolException(6, "Maximum skip depth exceeded");
        }
        switch (type) {
            case 2:
                prot.readBool();
                break;
            case 3:
                prot.readByte();
                break;
            case 4:
                prot.readDouble();
                break;
            case 6:
                prot.readI16();
                break;
            case 8:
                prot.readI32();
                break;
            case 10:
                prot.readI64();
                break;
            case 11:
                prot.readBinary();
                break;
            case 12:
                prot.readStructBegin();
                while (true) {
                    FieldDesc field = prot.readFieldBegin();
                    // A field of type 0 is the stop marker that closes the struct. It carries no
                    // value and gets no readFieldEnd.
                    if (field.type == 0) {
                        break;
                    }
                    skip(prot, field.type, maxDepth - 1);
                    prot.readFieldEnd();
                }
                prot.readStructEnd();
                break;
            case 13:
                MapDesc map = prot.readMapBegin();
                // A map of size 3 skips key, then value, three times in turn. A size of 0 or less
                // skips no entries but still calls readMapEnd.
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType, maxDepth - 1);
                    skip(prot, map.valueType, maxDepth - 1);
                }
                prot.readMapEnd();
                break;
            case 14:
                SetDesc set = prot.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(prot, set.elemType, maxDepth - 1);
                }
                prot.readSetEnd();
                break;
            case 15:
                ListDesc list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType, maxDepth - 1);
                }
                prot.readListEnd();
                break;
            default:
                // Any other code, such as 0, 5, 7, 9 or anything above 15, is rejected as invalid
                // data (type 1).
                throw new ProtocolException(1, "Unrecognized type " + type);
        }
    }
}

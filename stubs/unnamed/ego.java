package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the map field types under their obfuscated name. */
public final class ego {
    public static final GeneratedMessageLite.FieldType STRING = GeneratedMessageLite.FieldType.STRING;
    public static final GeneratedMessageLite.FieldType MESSAGE = GeneratedMessageLite.FieldType.MESSAGE;

    private ego() {
    }
}

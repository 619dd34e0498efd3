package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the merging visitor under its obfuscated name. */
public final class eeg {
    public static final GeneratedMessageLite.MergeFromVisitor a = GeneratedMessageLite.MergeFromVisitor.INSTANCE;

    private eeg() {
    }
}

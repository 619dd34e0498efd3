package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): an enum with a wire number, under the obfuscated names. */
public interface een {
    int a();
}

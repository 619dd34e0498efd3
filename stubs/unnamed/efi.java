package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the parser type under its obfuscated name. */
public interface efi<M> extends Parser<M> {
}

package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): an enum with a wire number. */
public interface EnumLite {
    int getNumber();
}

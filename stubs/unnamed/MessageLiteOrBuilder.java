package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): marks messages and their builders. */
public interface MessageLiteOrBuilder {
}

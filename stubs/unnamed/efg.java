package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the marker of messages and builders under the obfuscated name. */
public interface efg extends MessageLiteOrBuilder {
}

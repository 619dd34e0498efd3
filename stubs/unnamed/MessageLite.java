package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the marker of messages and builders under the name that the
 * AbstractMessage messages implement.
 */
public interface MessageLite extends MessageLiteOrBuilder {
}

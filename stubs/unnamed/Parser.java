package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): reads one message type from its encoding. */
public interface Parser<M> {
    M parseFrom(byte[] data) throws InvalidProtocolBufferException;
}

package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): malformed input, under the obfuscated names. */
public class eer extends InvalidProtocolBufferException {
    public eer(String description) {
        super(description);
    }

    public eer a(Object message) {
        setUnfinishedMessage(message);
        return this;
    }
}

package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): malformed input, carrying the partly read message. */
public class InvalidProtocolBufferException extends java.io.IOException {
    private Object unfinishedMessage;

    public InvalidProtocolBufferException(String description) {
        super(description);
    }

    public InvalidProtocolBufferException setUnfinishedMessage(Object message) {
        this.unfinishedMessage = message;
        return this;
    }

    public Object getUnfinishedMessage() {
        return unfinishedMessage;
    }
}

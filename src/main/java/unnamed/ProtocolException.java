package unnamed;

/**
 * Data on the wire broke the protocol. Type codes as in Thrift: 0 unknown, 1 invalid data, 2 negative size,
 * 3 size limit, 4 bad version, 5 not implemented, 6 depth limit.
 */
public class ProtocolException extends RegistrarTransportException {
    protected int type_;

    public ProtocolException() {
    }

    public ProtocolException(int type) {
        type_ = type;
    }

    public ProtocolException(int type, String message) {
        super(message);
        type_ = type;
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtocolException(int type, Throwable cause) {
        super(cause);
        type_ = type;
    }

    public int getType() {
        return type_;
    }
}

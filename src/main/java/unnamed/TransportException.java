/*
 * Carries a Thrift-style type code alongside the usual message and cause, so callers can tell
 * failures apart through getType; each constructor passes its message and cause to super and may
 * also set the type.
 */
package unnamed;

/**
 * A transport failed. Type codes as in Thrift: 0 unknown, 1 not open, 2 already open, 3 timed out,
 * 4 end of file.
 */
public class TransportException extends RegistrarTransportException {
    /**
     * Stays 0 when a constructor without a type argument is used, so getType then reports unknown.
     */
    protected int type_;

    public TransportException() {
    }

    public TransportException(int type) {
        type_ = type;
    }

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }

    public TransportException(int type, String message) {
        super(message);
        type_ = type;
    }

    public TransportException(int type, Throwable cause) {
        super(cause);
        type_ = type;
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransportException(int type, String message, Throwable cause) {
        super(message, cause);
        type_ = type;
    }

    public int getType() {
        return type_;
    }
}

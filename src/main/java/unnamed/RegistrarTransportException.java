package unnamed;

/**
 * Base of the Thrift-style runtime's exceptions (Thrift's TException). The code never declares these in a
 * throws clause, so they are unchecked.
 */
public class RegistrarTransportException extends RuntimeException {
    public RegistrarTransportException() {
    }

    public RegistrarTransportException(String message) {
        super(message);
    }

    public RegistrarTransportException(Throwable cause) {
        super(cause);
    }

    public RegistrarTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}

package unnamed;

/** Accepts incoming Transports (Thrift's TServerTransport). */
public abstract class ServerTransport {
    public abstract void listen();

    /** The next connection; null when the server transport was closed or interrupted meanwhile. */
    public final Transport accept() {
        return acceptImpl();
    }

    public abstract void close();

    protected abstract Transport acceptImpl();

    /** Wakes a thread blocked in accept; nothing by default. */
    public void interrupt() {
    }
}

package unnamed;

/** Accepts incoming Transports (Thrift's TServerTransport). */
public abstract class ServerTransport {
    public abstract void listen();

    public final Transport accept() {
        Transport transport = acceptImpl();
        if (transport == null) {
            throw new TransportException("accept() may not return NULL");
        }
        return transport;
    }

    public abstract void close();

    protected abstract Transport acceptImpl();

    /** Wakes a thread blocked in accept; nothing by default. */
    public void interrupt() {
    }
}

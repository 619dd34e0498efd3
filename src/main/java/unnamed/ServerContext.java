package unnamed;

/** Per-connection state a {@link ServerEventHandler} keeps (Thrift's ServerContext). */
public interface ServerContext {
}

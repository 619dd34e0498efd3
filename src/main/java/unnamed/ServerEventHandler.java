package unnamed;

/** Hooks a server calls around its connections (Thrift's TServerEventHandler). */
public interface ServerEventHandler {
    void onStart();

    ServerContext createContext(Protocol input, Protocol output);

    void deleteContext(ServerContext context, Protocol input, Protocol output);

    void processContext(ServerContext context, Transport inputTransport, Transport outputTransport);
}

package unnamed;

/**
 * A server loop over a ServerTransport (Thrift's TServer): subclasses accept connections in serve() and
 * run the processor on each. Transports are used as accepted and the protocol is binary unless the
 * arguments name others.
 */
public abstract class AbstractServer {
    /** Makes the TProcessor for one accepted connection. */
    public interface ProcessorFactory {
        TProcessor getProcessor(Transport trans);
    }

    /** Wraps an accepted connection's transport before a protocol is put on it. */
    public interface TransportFactory {
        Transport getTransport(Transport trans);
    }

    public abstract static class AbstractArgs<T extends AbstractArgs<T>> {
        final ServerTransport serverTransport;
        ProcessorFactory processorFactory;
        TransportFactory inputTransportFactory = trans -> trans;
        TransportFactory outputTransportFactory = trans -> trans;
        ProtocolFactory inputProtocolFactory = new BinaryProtocolFactory();
        ProtocolFactory outputProtocolFactory = new BinaryProtocolFactory();

        public AbstractArgs(ServerTransport transport) {
            serverTransport = transport;
        }

        @SuppressWarnings("unchecked")
        public T processor(TProcessor processor) {
            processorFactory = trans -> processor;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T protocolFactory(ProtocolFactory factory) {
            inputProtocolFactory = factory;
            outputProtocolFactory = factory;
            return (T) this;
        }
    }

    protected ServerTransport serverTransport_;
    protected ProcessorFactory processorFactory_;
    protected TransportFactory inputTransportFactory_;
    protected TransportFactory outputTransportFactory_;
    protected ProtocolFactory inputProtocolFactory_;
    protected ProtocolFactory outputProtocolFactory_;
    protected ServerEventHandler eventHandler_;
    private volatile boolean isServing;

    protected AbstractServer(AbstractArgs<?> args) {
        serverTransport_ = args.serverTransport;
        processorFactory_ = args.processorFactory;
        inputTransportFactory_ = args.inputTransportFactory;
        outputTransportFactory_ = args.outputTransportFactory;
        inputProtocolFactory_ = args.inputProtocolFactory;
        outputProtocolFactory_ = args.outputProtocolFactory;
    }

    public abstract void serve();

    public void stop() {
    }

    public ServerEventHandler getEventHandler() {
        return eventHandler_;
    }

    public boolean isServing() {
        return isServing;
    }

    protected void setServing(boolean serving) {
        isServing = serving;
    }
}

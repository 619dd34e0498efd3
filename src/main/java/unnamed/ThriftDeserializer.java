package unnamed;

import java.io.ByteArrayInputStream;

/** Reads a struct from bytes with the factory's protocol (Thrift's TDeserializer). */
public class ThriftDeserializer {
    private final ProtocolFactory protocolFactory_;

    public ThriftDeserializer(ProtocolFactory protocolFactory) {
        protocolFactory_ = protocolFactory;
    }

    public void deserialize(ThriftBase base, byte[] bytes) {
        base.read(protocolFactory_.getProtocol(new IOStreamTransport(new ByteArrayInputStream(bytes))));
    }
}

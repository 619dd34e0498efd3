package unnamed;

import java.io.ByteArrayOutputStream;

/** Writes a struct to bytes with the factory's protocol (Thrift's TSerializer). */
public class ThriftSerializer {
    private final ByteArrayOutputStream baos_ = new ByteArrayOutputStream();
    private final Protocol protocol_;

    public ThriftSerializer(ProtocolFactory protocolFactory) {
        protocol_ = protocolFactory.getProtocol(new IOStreamTransport(baos_));
    }

    public byte[] serialize(ThriftBase base) {
        baos_.reset();
        base.write(protocol_);
        return baos_.toByteArray();
    }
}

package unnamed;

/** Makes BinaryProtocols, the default encoding of the serializers. */
public class BinaryProtocolFactory implements ProtocolFactory {
    @Override
    public Protocol getProtocol(Transport trans) {
        return new BinaryProtocol(trans);
    }
}

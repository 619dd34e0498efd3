package unnamed;

import org.apache.thrift.protocol.TBinaryProtocol;

/** Thrift's binary protocol ("bp" to peers). */
public class BinaryProtocol extends WireProtocol {
    public BinaryProtocol(Transport trans) {
        super(trans, TBinaryProtocol::new);
    }
}

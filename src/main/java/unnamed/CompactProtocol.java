package unnamed;

import org.apache.thrift.protocol.TCompactProtocol;

/** Thrift's compact protocol ("cp" to peers). */
public class CompactProtocol extends WireProtocol {
    public CompactProtocol(Transport trans) {
        super(trans, TCompactProtocol::new);
    }
}

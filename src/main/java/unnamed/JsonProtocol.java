package unnamed;

import org.apache.thrift.protocol.TJSONProtocol;

/** Thrift's JSON protocol ("jp" to peers). */
public class JsonProtocol extends WireProtocol {
    public JsonProtocol(Transport trans) {
        super(trans, TJSONProtocol::new);
    }
}

package unnamed;

import org.apache.thrift.protocol.TSimpleJSONProtocol;

/** Thrift's simple JSON protocol ("sjp"): writes plain JSON, which cannot be read back as Thrift. */
public class SimpleJsonProtocol extends WireProtocol {
    public SimpleJsonProtocol(Transport trans) {
        super(trans, TSimpleJSONProtocol::new);
    }
}

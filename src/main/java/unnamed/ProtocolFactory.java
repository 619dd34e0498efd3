package unnamed;

/** Makes a Protocol over a Transport. */
public interface ProtocolFactory {
    Protocol getProtocol(Transport trans);
}

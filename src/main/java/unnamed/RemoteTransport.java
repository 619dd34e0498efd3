package unnamed;

/** Marks a transport that reaches another device over the network. */
public interface RemoteTransport {
}

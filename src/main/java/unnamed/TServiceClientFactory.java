package unnamed;

/** Makes a service Client over a protocol, or over an input and an output protocol. */
public interface TServiceClientFactory<T extends ServiceClient> {
    T getClient(Protocol prot);

    T getClient(Protocol iprot, Protocol oprot);
}

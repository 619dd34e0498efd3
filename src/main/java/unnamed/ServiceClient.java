package unnamed;

/** A generated service's Client (marker, as the Clients carry their own protocols). */
public interface ServiceClient {
}

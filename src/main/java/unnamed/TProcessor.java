package unnamed;

/** Serves one incoming message: reads it from in, writes the reply to out; false ends the connection. */
public interface TProcessor {
    boolean process(Protocol in, Protocol out);
}

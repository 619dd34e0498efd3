package unnamed;

/** Stand-in for part of the protobuf-lite runtime (see GeneratedMessageLite): the byte string under its obfuscated names: a is the empty one, b()
 * tells whether it is empty. Every value is a ByteString.
 */
public interface edb {
    edb a = ByteString.EMPTY;

    boolean b();
}

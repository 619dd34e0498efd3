package unnamed;

/**
 * A step over a CipherState, run with an input and an output block. Each processor offers its
 * step under one of these names; asking one for a step it does not offer is refused.
 */
interface BlockProcessor {
    default void transform(byte[] in, byte[] out) {
        throw new UnsupportedOperationException();
    }

    default void process(byte[] in, byte[] out) {
        throw new UnsupportedOperationException();
    }

    default void processBlock(byte[] in, byte[] out) {
        throw new UnsupportedOperationException();
    }

    default void permute(byte[] in, byte[] out) {
        throw new UnsupportedOperationException();
    }
}

package unnamed;

import java.math.BigInteger;

public final class BigIntConverter {
    /** Reads the bytes as an unsigned big-endian number. */
    public static BigInteger toBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }
}

package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;

/** A hash step of an SRP exchange: digest of the salt, the identity and the password. */
public interface SrpFunction {
    BigInteger calculate(MessageDigest digest, byte[] salt, byte[] identity, byte[] password);
}

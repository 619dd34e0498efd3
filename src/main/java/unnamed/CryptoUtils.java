/*
 * Gathers hashing, symmetric encryption, certificate signature checks, random numbers and
 * reflective object construction behind static helpers. Every string the code needs, such as
 * class, method, algorithm and charset names and log text, is rebuilt at run time by decodeString
 * from the shared encodedTable. Most helpers catch failures and return null or do nothing instead
 * of throwing, so callers must check results. The nested ReflectiveCipher and ReflectiveDigest
 * wrap objects that a reflectively loaded class's static factory produces, and SrpHasher turns two
 * chained digests into a BigInteger.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils
{
    private static final byte[] encodedTable;
    private static final String logTag;
    
    static {
        // Shared source for every decodeString call; each call reads the slice from its start
        // offset through start plus length minus one, plus the byte just before it.
        encodedTable = new byte[] { -66, 11, -87, 28, -26, 65, -16, 71, -26, 64, -3, 93, -16, 10, -83, 9, -72, 15, -11, 96, -40, 107, -48, 118, -53, 107, -41, 110, -22, 95, -7, 76, -11, 68, -28, 85, -13, 116, -48, 97, -42, -112, -35, -121, -54, -98, -100, -45, -115, -40, -124, -36, -97, -99, -62, -98, -41, -104, -102, -15, -98, -1, -125, -50, -112, -35, -100, -43, -115, -60, -102, -27, -71, -16, -65, 59, -76, 44, -93, 53, -11, 120, -28, 115, -19, 119, -10, 54, -85, 53, -66, 51, -13, 84, -52, 114, -3, 97, -18, 109, -26, 124, -9, 107, -42, 72, -61, 78, 16, 69, 7, 82, 30, 4, 83, 21, 88, 28, 92, 7, 29, 90, 30, 79, 24, 2, 101, 52, 99, 37, 116, 52, 75, 26, 87, 48, 116, 37, 114, 83, 121, 68, 110, 11, 51, 29, 53, 11, 50, 16, 47, 29, 120, 126, 80, 104, 80, 122, 86, 120, 119, 85, 121, 87, 111, 80, -50, 106, -64, 99, -49, 118, -50, 113, -39, 52, -114, 34, -100, 113, -46, 112, -55, 36, -97, 55, -120, 44, -121, 35, -117, 34, -89, 41, -80, 62, -1, 99, -23, 101, -1, 98, -28, 127, -23, 40, -108, 30, -110, 8, -107, 31, -94, 44, -83, 38, -90, 36, 20, 51, 20, 46, 9, 124, 77, 109, 74, 118, 77, 127, 10, 57, 5, 60, 12, 121, 65, 112, 16, -88, 7, -88, 26, -75, 72, -10, 71, -11, 91, -17, 92, -26, 27, -75, 28, -77, 11, -73, 7, -92, 12, -77, 27, -86, 77, -25, 92, -20, 85, -24, 78, -87, 35, -125, 58, -101, 55, -116, 49, -114, 58, -123, 45, -106, 56, -121, 15, -122, 29, -116, 51, -112, 26, -95, 18, -70, -18, -79, -7, -90, -74, -5, -96, -3, -74, -6, -83, -25, -96, -80, -59, -98, -39, -48, -105, -103, -115, -54, -61, -63, -63, -57, -44, -38, -53, -55, -101, -53, -118, -10, -83, -21, -86, -2, -91, -13, -93, -35, -110, -42, -101, -46, -128, -24, -95, -11, -92, -22, 50, -31, 47, -19, 25, -42, 20, -57, 2, -126, 25, -117, 105, -22, 107, -10, 98, 34, 105, 11, 70, 12, 73, 1, -118, 12, -124, 14, -110, 9, 78, 12, 90, 9, 79, 24, -85, 25, -71, 114, -84, -67, -73, -76, -37, -88, -58, -81, -63, -78, 81, -87, 88, -7, -76, -3, -94, 17, -85, 64, -123, 73, -12, 30, -11, 12, 24 };
        // Assigned after encodedTable, because decodeString reads the table and would fail if it
        // were still unset.
        logTag = decodeString(337, 11, (byte)61);
    }
    
    // Uniform value in [0, limit) drawn from 8 random bytes, rejecting draws that would bias the modulo
    public static long randomLongBelow(final Random source, final long limit) {
        // A limit of zero passes this check, but the modulo below then throws ArithmeticException.
        if (limit < 0L) {
            throw new IllegalArgumentException(decodeString(313, 13, (byte)103));
        }
        final byte[] buffer = new byte[8];
        long n;
        long bits;
        long value;
        do {
            bits = 0L;
            source.nextBytes(buffer);
            for (final byte element : buffer) {
                // Packs the eight bytes big-endian into one 64-bit value.
                bits = (bits << 8 | (element & 0xFFL));
            }
            // Clearing the sign bit keeps n in [0, Long.MAX_VALUE], so the remainder is never
            // negative.
            n = (bits & Long.MAX_VALUE);
            value = (n << 0) % limit;
        } while (n - value + (limit - 1L) < 0L);
        return value;
    }
    
    /**
     * Loads a class by decoded name and calls its (byte[], String) constructor; any failure,
     * including a missing class or constructor, yields null.
     */
    public static Object instantiate(final byte[] array, final String s) {
        try {
            return Class.forName(decodeString(108, 31, (byte)52)).getConstructor(byte[].class, String.class).newInstance(array, s);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String hashString(final String s) {
        try {
            // Encodes the text with a decoded charset name before hashing. Any exception,
            // including a null argument or an unsupported charset, is logged and turned into null.
            return hashBytes(s.getBytes(decodeString(384, 5, (byte)(-26))));
        }
        catch (Exception ex) {
            Log.e(CryptoUtils.logTag, decodeString(405, 3, (byte)(-34)), ex);
            return null;
        }
    }
    
    public static String hashBytes(final byte[] array) {
        try {
            // The digest algorithm is chosen by decoded name; if the platform lacks it, the error
            // is logged and null returned.
            final MessageDigest instance = MessageDigest.getInstance(decodeString(408, 3, (byte)(-120)));
            instance.update(array);
            final byte[] digest = instance.digest();
            if (digest == null) {
                return null;
            }
            // The raw digest is rendered as text by StringUtils2.toHex.
            return StringUtils2.toHex(digest);
        }
        catch (NoSuchAlgorithmException ex) {
            Log.e(CryptoUtils.logTag, decodeString(405, 3, (byte)(-34)), ex);
            return null;
        }
    }
    
    /**
     * Hashes the same way as hashBytes, but returns the digest as Base64 with n passed through as
     * the android.util.Base64 flags.
     */
    public static String digestBase64(final byte[] array, final int n) {
        try {
            final MessageDigest instance = MessageDigest.getInstance(decodeString(408, 3, (byte)(-120)));
            instance.update(array);
            final byte[] digest = instance.digest();
            if (digest == null) {
                return null;
            }
            return Base64.encodeToString(digest, n);
        }
        catch (NoSuchAlgorithmException ex) {
            Log.e(CryptoUtils.logTag, decodeString(405, 3, (byte)(-34)), ex);
            return null;
        }
    }
    
    public static void verifyCertificate(final X509Certificate x509Certificate, final PublicKey publicKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, CertificateEncodingException {
        // The certificate's own signature algorithm picks the verifier, so only the given key is
        // supplied by the caller.
        final Signature instance = Signature.getInstance(x509Certificate.getSigAlgName());
        instance.initVerify(publicKey);
        // The signature covers the to-be-signed part of the certificate, not its full encoding.
        final byte[] tbsCertificate = x509Certificate.getTBSCertificate();
        instance.update(tbsCertificate, 0, tbsCertificate.length);
        if (!instance.verify(x509Certificate.getSignature())) {
            throw new SignatureException(decodeString(166, 26, (byte)(-51)));
        }
    }
    
    public static byte[] encryptAes(final byte[] array, final byte[] array2) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The same decoded name serves as both key algorithm and cipher transformation, so the key
        // matches the cipher; a key of the wrong size fails with InvalidKeyException at init.
        final SecretKeySpec secretKeySpec = new SecretKeySpec(array, decodeString(402, 3, (byte)12));
        final Cipher instance = Cipher.getInstance(decodeString(402, 3, (byte)12));
        // 1 is Cipher.ENCRYPT_MODE.
        instance.init(1, secretKeySpec);
        return instance.doFinal(array2);
    }
    
    public static Object instantiateWith(final byte[] array) {
        try {
            final String decodeString = decodeString(75, 33, (byte)(-18));
            // Same pattern as instantiate, but with a one-argument byte[] constructor; any failure
            // yields null.
            return Class.forName(decodeString).getConstructor(byte[].class).newInstance(array);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    // Each output byte is the table byte XORed with the previous table byte XORed with the key (or the key alone at index 0)
    private static String decodeString(final int n, final int n2, final byte b) {
        final byte[] array = new byte[n2];
        for (int i = array.length - 1; i >= 0; --i) {
            // The loop runs from the last index down; each output byte uses table entries n+i-1
            // and n+i. For n = 337 and length 11, the bytes come from entries 336 through 347.
            array[i] = (byte)(((n + i > 0) ? (encodedTable[n + i - 1] ^ b) : b) ^ encodedTable[n + i]);
        }
        return new String(array);
    }
    
    /**
     * Same as digestBase64, but with a different decoded algorithm name and its own log message.
     */
    public static String digestBase64Wide(final byte[] array, final int n) {
        try {
            final MessageDigest instance = MessageDigest.getInstance(decodeString(389, 5, (byte)66));
            instance.update(array);
            final byte[] digest = instance.digest();
            if (digest == null) {
                return null;
            }
            return Base64.encodeToString(digest, n);
        }
        catch (NoSuchAlgorithmException ex) {
            Log.e(CryptoUtils.logTag, decodeString(398, 4, (byte)(-112)), ex);
            return null;
        }
    }
    
    public static byte[] decryptAes(final byte[] array, final byte[] array2) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final SecretKeySpec secretKeySpec = new SecretKeySpec(array, decodeString(402, 3, (byte)12));
        final Cipher instance = Cipher.getInstance(decodeString(402, 3, (byte)12));
        // 2 is Cipher.DECRYPT_MODE; wrong padding or a wrong key surfaces as BadPaddingException
        // or IllegalBlockSizeException.
        instance.init(2, secretKeySpec);
        return instance.doFinal(array2);
    }
    
    public static void invokeOnNewInstance(final byte[] array) {
        try {
            final Class<?> forName = Class.forName(decodeString(192, 26, (byte)(-17)));
            // Creates an instance through its no-argument constructor and calls a one-argument
            // byte[] method on it. Every exception is swallowed, so the caller gets no sign of
            // failure.
            forName.getMethod(decodeString(348, 9, (byte)(-74)), byte[].class).invoke(forName.newInstance(), array);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Holds a reflectively created object and the Method handles resolved once in the constructor,
     * so later calls skip the lookup.
     */
    public static class ReflectiveCipher
    {
        private Object target;
        private Method invokeMethod;
        private Method processMethod;
        private Method finalizeMethod;
        /**
         * Set only by dispatch; false until a dispatch call completes without error.
         */
        private boolean ready;
        
        protected ReflectiveCipher(final Object target) throws ClassNotFoundException, NoSuchMethodException {
            this.target = null;
            this.invokeMethod = null;
            this.processMethod = null;
            this.finalizeMethod = null;
            this.target = target;
            final Class<?> class1 = this.target.getClass();
            final Class<?> forName = Class.forName(decodeString(296, 17, (byte)62));
            final Class<?> forName2 = Class.forName(decodeString(0, 41, (byte)(-44)));
            // Resolved with an int and two classes that are themselves loaded by decoded name, so
            // a missing class fails construction with ClassNotFoundException.
            this.invokeMethod = class1.getMethod(decodeString(394, 4, (byte)7), Integer.TYPE, forName, forName2);
            this.processMethod = class1.getMethod(decodeString(378, 6, (byte)50), byte[].class);
            this.finalizeMethod = class1.getMethod(decodeString(365, 7, (byte)36), byte[].class);
        }
        
        public static ReflectiveCipher create(final String s) {
            try {
                final Class<?> forName = Class.forName(decodeString(259, 19, (byte)(-55)));
                // Passes null as the target because the factory is static; its result is wrapped,
                // and any failure in lookup, invocation or method resolution yields null.
                return new ReflectiveCipher(forName.getMethod(decodeString(326, 11, (byte)53), String.class).invoke(null, s));
            }
            catch (Exception ex) {
                return null;
            }
        }
        
        public void dispatch(final int n, final Object o, final Object o2) {
            try {
                // Cleared before the call so that a throwing invocation leaves transform refusing
                // to work rather than using a half-set target.
                this.ready = false;
                this.invokeMethod.invoke(this.target, n, o, o2);
                this.ready = true;
            }
            catch (Exception ex) {
                this.ready = false;
            }
        }
        
        public byte[] transform(final byte[] array) {
            try {
                // Returns null until dispatch has succeeded, so dispatch must be called first.
                if (!this.ready) {
                    return null;
                }
                return (byte[])this.processMethod.invoke(this.target, array);
            }
            catch (Exception ex) {
                return null;
            }
        }
    }
    
    public static class ReflectiveDigest
    {
        private Object target;
        private Method submitMethod;
        private Method fetchMethod;
        
        protected ReflectiveDigest(final Object target) throws NoSuchMethodException {
            this.target = null;
            this.submitMethod = null;
            this.fetchMethod = null;
            this.target = target;
            final Class<?> class1 = this.target.getClass();
            this.submitMethod = class1.getMethod(decodeString(378, 6, (byte)50), byte[].class);
            // The fetch method is looked up with no parameters and must return a byte array for
            // the cast in fetch to succeed.
            this.fetchMethod = class1.getMethod(decodeString(372, 6, (byte)(-17)), (Class<?>[])new Class[0]);
        }
        
        public static ReflectiveDigest create(final String s) {
            try {
                final Class<?> forName = Class.forName(decodeString(139, 27, (byte)75));
                // Uses the same factory method name as ReflectiveCipher.create, on a different
                // loaded class; failures yield null.
                return new ReflectiveDigest(forName.getMethod(decodeString(326, 11, (byte)53), String.class).invoke(null, s));
            }
            catch (Exception ex) {
                return null;
            }
        }
        
        public void submit(final byte[] array) {
            try {
                // Failures are swallowed, so a failed submit shows up only as a wrong or null
                // result from fetch.
                this.submitMethod.invoke(this.target, array);
            }
            catch (Exception ex) {}
        }
        
        public byte[] fetch() {
            try {
                return (byte[])this.fetchMethod.invoke(this.target, new Object[0]);
            }
            catch (Exception ex) {
                return null;
            }
        }
    }
    
    public static class SrpHasher implements SrpFunction
    {
        /**
         * Left-pads with zeros to n bytes; an array already n bytes or longer comes back as the
         * same object, untruncated. A 10-byte input with n = 16 is copied to offset 6, behind six
         * zero bytes.
         */
        private static byte[] padToLength(final byte[] array, final int n) {
            if (array.length >= n) {
                return array;
            }
            final byte[] array2 = new byte[n];
            System.arraycopy(array, 0, array2, n - array.length, array.length);
            return array2;
        }
        
        @Override
        public BigInteger calculate(final MessageDigest messageDigest, final byte[] array, final byte[] array2, final byte[] array3) {
            messageDigest.update(array2);
            messageDigest.update(decodeString(414, 1, (byte)46).getBytes());
            messageDigest.update(array3);
            // digest() resets the MessageDigest, so the next update starts a fresh hash whose
            // input is the padded first array followed by this inner digest.
            final byte[] digest = messageDigest.digest();
            messageDigest.update(padToLength(array, 16));
            messageDigest.update(digest);
            // The outer digest bytes are handed to BigIntConverter.toBigInteger to form the
            // result.
            return BigIntConverter.toBigInteger(messageDigest.digest());
        }
    }
}

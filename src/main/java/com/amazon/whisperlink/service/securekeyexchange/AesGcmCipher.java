/*
 * Encrypts byte arrays with AES in GCM mode under one 32-byte key and carries the results as
 * base64 text, using its own base64 codec rather than a library one. The constructor decodes the
 * key and seeds a per-instance 64-bit counter from SecureRandom. encrypt advances that counter,
 * uses its 8 big-endian bytes as the IV, and returns base64 of the IV followed by the ciphertext
 * and tag. decrypt reverses that layout and reads the first 8 decoded bytes as the IV. Both
 * methods lock the instance, so the counter update and the cipher work of concurrent callers do
 * not interleave.
 */
package com.amazon.whisperlink.service.securekeyexchange;

import com.amazon.whisperlink.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmCipher {
    private static final String TAG = "AesGcmCypher";
    private static final String CYPHER_ALGORITHM = "AES/GCM/NoPadding";
    private static final String KEY_SPEC_ALGORITHM = "AES";
    private static final int KEY_NUM_BYTES = 32;
    /**
     * Maps a character code to its 6-bit base64 value. It is sized 123 so that 'z' (code 122) is
     * the highest index, and the static initializer fills it once.
     */
    private static int[] reverseBase64code;
    private static final String base64code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Shared source for each instance's starting counter value.
     */
    public static final Random randomGenerator = new SecureRandom();
    private byte[] key;
    /**
     * Counter whose big-endian bytes form the GCM IV. It is advanced by one before each encryption
     * and is read and written only under the instance lock.
     */
    private long nonce;

    public AesGcmCipher(String strKey) throws AesGcmCipher.CryptoException {
        // A 32-byte key arrives as 44 base64 characters ending in one '=', since 3*11 - 1 = 32.
        // Any other decoded length is rejected.
        this.key = this.base64Decode(strKey);
        if (this.key.length != 32) {
            throw new AesGcmCipher.CryptoException("Key is not base64 encoded! Decoded key is not 32 bytes long.");
        } else {
            // A random start makes it unlikely that instances sharing a key begin counting from
            // the same value.
            this.nonce = randomGenerator.nextLong();
        }
    }

    private byte[] base64Decode(String encoding) throws AesGcmCipher.CryptoException {
        if (encoding != null && encoding.length() >= 4) {
            // Each 4-character group yields 3 bytes and each trailing '=' removes one. For
            // example, 'QUI=' gives bsize 2 and lastGroupBytes 2, and 'QQ==' gives bsize 1 and
            // lastGroupBytes 1.
            int bsize = 3 * (encoding.length() / 4);
            // bytes carried by the last, padded group (2 for one '=', 1 for two)
            int lastGroupBytes = 0;
            if (encoding.charAt(encoding.length() - 1) == '=') {
                --bsize;
                lastGroupBytes = 2;
                if (encoding.charAt(encoding.length() - 2) == '=') {
                    --bsize;
                    --lastGroupBytes;
                }
            }

            byte[] resulting = new byte[bsize];
            int resulting_i = 0;
            int encoding_i = 0;

            int encoded;
            try {
                // Decodes full groups only; the padded last group is handled below. For a
                // 44-character key this loop runs 10 times and fills 30 bytes.
                while (resulting_i < bsize - lastGroupBytes) {
                    encoded = (reverseBase64code[encoding.charAt(encoding_i++)] << 18) + (reverseBase64code[encoding.charAt(encoding_i++)] << 12) + (reverseBase64code[encoding.charAt(encoding_i++)] << 6) + reverseBase64code[encoding.charAt(encoding_i++)];
                    resulting[resulting_i++] = (byte)(encoded >> 16 & 255);
                    resulting[resulting_i++] = (byte)(encoded >> 8 & 255);
                    resulting[resulting_i++] = (byte)(encoded & 255);
                }

                // Reached only when padding was present: two significant characters give one byte
                // and three give two.
                if (resulting_i != bsize) {
                    encoded = (reverseBase64code[encoding.charAt(encoding_i++)] << 18) + (reverseBase64code[encoding.charAt(encoding_i++)] << 12);
                    if (lastGroupBytes == 2) {
                        encoded += reverseBase64code[encoding.charAt(encoding_i++)] << 6;
                    }

                    resulting[resulting_i++] = (byte)(encoded >> 16 & 255);
                    // The second byte exists only when a single '=' was present.
                    if (resulting_i < bsize) {
                        resulting[resulting_i] = (byte)(encoded >> 8 & 255);
                    }
                }

                return resulting;
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.error("AesGcmCypher", "Illegal base64 character (something over 'z') found while decoding");
                throw new AesGcmCipher.CryptoException("Illegal encoding character in base64 string to decode");
            }
        } else {
            throw new AesGcmCipher.CryptoException("Encoded String too short");
        }
    }

    /**
     * Zero-pads the input to a multiple of 3 and encodes each 3-byte group as four characters. It
     * then replaces the characters produced only by padding with '='. For example, one input byte
     * gives missingbytes 2: four characters are built, two are dropped and '==' is appended.
     */
    private String base64Encode(byte[] plainBytes) {
        int moduletest = plainBytes.length % 3;
        int missingbytes = moduletest == 0 ? moduletest : 3 - moduletest;
        byte[] plaintoEncode = new byte[plainBytes.length + missingbytes];
        System.arraycopy(plainBytes, 0, plaintoEncode, 0, plainBytes.length);
        String res = "";

        for(int i = 0; i < plaintoEncode.length; i += 3) {
            moduletest = (plaintoEncode[i] & 255) << 16;
            moduletest += (plaintoEncode[i + 1] & 255) << 8;
            moduletest += plaintoEncode[i + 2] & 255;
            res = res + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(moduletest >> 18 & 63);
            res = res + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(moduletest >> 12 & 63);
            res = res + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(moduletest >> 6 & 63);
            res = res + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(moduletest & 63);
        }

        res = res.substring(0, res.length() - missingbytes);
        res = res + "==".substring(0, missingbytes);
        return res;
    }

    private static int[] buildReverseBase64code() {
        reverseBase64code = new int[123];

        for(int countCode = 0; countCode < 64; ++countCode) {
            reverseBase64code["ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(countCode)] = countCode;
        }

        return reverseBase64code;
    }

    public byte[] decrypt(String plainString) throws AesGcmCipher.CryptoException {
        synchronized(this) {
            try {
                ByteArrayInputStream dataIn = new ByteArrayInputStream(this.base64Decode(plainString));
                byte[] nonceBytes = new byte[8];
                // The first 8 bytes are the IV that encrypt wrote; shorter input fails here.
                if (8 != dataIn.read(nonceBytes)) {
                    throw new AesGcmCipher.CryptoException("Failed to read nonce bytes from data.");
                } else {
                    // Everything after the IV is the ciphertext with the GCM tag appended.
                    byte[] encrypted = new byte[dataIn.available()];
                    if (encrypted.length != dataIn.read(encrypted)) {
                        throw new AesGcmCipher.CryptoException("Failed to read encrypted bytes from data.");
                    } else {
                        SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES");
                        IvParameterSpec ivParams = new IvParameterSpec(nonceBytes);
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
                        // Mode 2 is Cipher.DECRYPT_MODE. doFinal verifies the tag and throws on a
                        // mismatch, which is wrapped below like every other failure.
                        cipher.init(2, keySpec, ivParams);
                        byte[] resultBytes = cipher.doFinal(encrypted);
                        return resultBytes;
                    }
                }
            } catch (Exception e) {
                throw new AesGcmCipher.CryptoException(e);
            }
        }
    }

    public String encrypt(byte[] clearText) throws AesGcmCipher.CryptoException {
        synchronized(this) {
            try {
                // Incrementing before use gives each call on this instance a new IV. The long
                // wraps around on overflow instead of failing.
                ++this.nonce;
                byte[] nonceBytes = ByteBuffer.allocate(8).putLong(this.nonce).array();
                SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES");
                IvParameterSpec ivParams = new IvParameterSpec(nonceBytes);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
                // Mode 1 is Cipher.ENCRYPT_MODE. The output holds the ciphertext followed by the
                // authentication tag.
                cipher.init(1, keySpec, ivParams);
                byte[] encryptedText = cipher.doFinal(clearText);
                ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
                // The IV goes first so that decrypt can split it off by position.
                dataOut.write(nonceBytes);
                dataOut.write(encryptedText);
                String resultString = this.base64Encode(dataOut.toByteArray());
                return resultString;
            } catch (Exception e) {
                throw new AesGcmCipher.CryptoException(e);
            }
        }
    }

    static {
        // Runs at class load, before any instance can decode.
        reverseBase64code = buildReverseBase64code();
    }

    /**
     * Wraps every failure from key decoding, base64 parsing and cipher calls in one checked type.
     */
    public static class CryptoException extends Exception {
        public CryptoException(String msg) {
            super(msg);
        }

        public CryptoException(Exception e) {
            super(e);
        }

        public CryptoException(String msg, Exception e) {
            super(msg, e);
        }
    }
}

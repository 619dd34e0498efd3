package com.amazon.whisperlink.util;

import com.amazon.whisperlink.transport.EncryptionException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <code>EncryptionUtil</code> provides base64 encoding and decoding, HMAC
 * hashing and (deprecated) password-based DES encryption and decryption.
 * <p>
 * If a passphrase used for encryption is lost, the data cannot be decrypted,
 * as the passphrase is not stored.
 */
public class EncryptionUtil {

	private static final String TAG = "EncryptionUtil";
	@Deprecated
	private static final String CRYPTO_ALGORITHM = "PBEWithMD5AndDES";
	private static final String DEFAULT_RAND_ALGORITHM = "SHA1PRNG";
	private static final String NATIVE_RAND_ALGORITHM = "NativePRNG";

	// Standard base64 character set - A-Za-z0-9+/
	private static final String base64code =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static Random randomGenerator;

	static {
		initializeRandomGenerator();
	}

	/**
	 * Converts the characters in Base 64 encoded string to Bytes.  Handles Standard Base64 decoding
	 * Just ensures the padding characters align with what's expected from the encoding code's perspective
	 * Errors if it finds an illegal character
	 * 
	 * @param encoded
	 * @return converted byte [] array
	 */
	public static byte[] base64Decode(String encoded) {

		if (encoded == null || encoded.length() < 4) {
			throw new EncryptionException("Encoded String too short");
		}

		// figure out the size of the byte array and how many bytes the padded last group holds
		int tailBytes = 0;
		int byteArrayLen = 3 * (encoded.length() / 4);
		if (encoded.charAt(encoded.length() - 1) == '=') {
			--byteArrayLen;
			tailBytes = 2;
			if (encoded.charAt(encoded.length() - 2) == '=') {
				--byteArrayLen;
				tailBytes = 1;
			}
		}

		// allocate the byte array
		byte[] retval = new byte[byteArrayLen];

		// decode the string all but the last 4 bytes (which need padding checks)
		int cur = 0, out = 0;
		try {
			for (; out < byteArrayLen - tailBytes; cur += 4) {
              int currentChars =
                      (reverseBase64code[encoded.charAt(cur)] << 18) +
                              (reverseBase64code[encoded.charAt(cur + 1)] << 12) +
                              (reverseBase64code[encoded.charAt(cur + 2)] << 6) +
                              (reverseBase64code[encoded.charAt(cur + 3)]);
                // use current out to index into the byte array
				retval[out++] = (byte) ((currentChars >> 16) & 255);
				retval[out++] = (byte) ((currentChars >> 8) & 255);
				retval[out++] = (byte) (currentChars & 255);
			}

			// add the padding bytes in to decode them properly
			if (byteArrayLen != 3 * (encoded.length() / 4)) {
				// figure out how many characters of padding are taken up
              int currentChars =
                      (reverseBase64code[encoded.charAt(cur)] << 18) +
                              (reverseBase64code[encoded.charAt(cur + 1)] << 12);
				if (tailBytes == 2) {
                  currentChars += (reverseBase64code[encoded.charAt(cur + 2)] << 6);
				}

				// use current out to index into the byte array
				retval[out++] = (byte) ((currentChars >> 16) & 255);
				if (out < byteArrayLen) {
					retval[out++] = (byte) ((currentChars >> 8) & 255);
				}
			}
		} catch (ArrayIndexOutOfBoundsException i) {
			Log.error(TAG,
					"Illegal base64 character (something over 'z') found while decoding");
			throw new EncryptionException(
					"Illegal encoding character in base64 string to decode");
		}

		return retval;
	}

	/**
	 * Converts the bytes in byte [] array into Base 64 encoded string.
	 * Handles Standard Base64 encoding
	 * 
	 * @param bytes
	 * @return
	 */
	public static String base64Encode(byte[] bytes) {
		byte[] paddedBytes;
		int j = bytes.length % 3;
		int padCount = (j != 0) ? 3 - j : 0;
		// Pad to a multiple of 3 bytes if required
		if (j != 0) {
			paddedBytes = new byte[bytes.length + 3 - j];
		} else {
			paddedBytes = new byte[bytes.length];
		}

		// Copy the data into the padded buffer
		System.arraycopy(bytes, 0, paddedBytes, 0, bytes.length);

		String retval = "";
		for (int i = 0; i < paddedBytes.length; i = i + 3) {
			int trip = ((paddedBytes[i] << 16) & 16711680) +
					((paddedBytes[i + 1] << 8) & 65280) +
					(paddedBytes[i + 2] & 255);
			retval = retval + base64code.charAt((trip >> 18) & 63) +
					base64code.charAt((trip >> 12) & 63) +
					base64code.charAt((trip >> 6) & 63) +
					base64code.charAt(trip & 63);
		}

		// Add back in padding if required
		return retval.substring(0, retval.length() - padCount) +
				"==".substring(0, padCount);
	}

	private static int[] reverseBase64code = buildReverseBase64code();

	private static int[] buildReverseBase64code() {
		int[] rbc = new int[123];
		for (int i = 0; i < 64; i++) {
			rbc[base64code.charAt(i)] = i;
		}
		return rbc;
	}

	/**
	 * Decrypts the given String using the passphrase provided. Note that if the
	 * incorrect passphrase is used, an exception may be thrown. It is
	 * impossible to determine if the passphrase is incorrect or if the data
	 * provided simply is not correct.
	 * 
	 * @param encryptedString
	 *            Base-64 data to be decrypted
	 * @param passPhrase
	 *            passphrase for decryption function
	 * 
	 * @return the decrypted data
	 * 
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	@Deprecated
	public static byte[] decrypt(String encryptedString, String passPhrase,
			long randomNumber) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray());
		SecretKey secretKey = SecretKeyFactory.getInstance(CRYPTO_ALGORITHM)
				.generateSecret(keySpec);

		Cipher encryptCipher = Cipher.getInstance(CRYPTO_ALGORITHM);
		encryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(
				String.valueOf(randomNumber).getBytes(), 20));

		return encryptCipher.doFinal(base64Decode(encryptedString));
	}

	/**
	 * Encrypts the given byte[] using the passphrase provided. In order to
	 * decrypt the data produced using this method, the passPhrase must be
	 * obtained, as it is not stored.
	 * 
	 * @param rawData
	 *            the plain text encrypted
	 * @param passPhrase
	 *            the passphrase to use when encrypting the data
	 * 
	 * @return the encrypted plain text
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	@Deprecated
	public static String encrypt(byte[] rawData, String passPhrase,
			long randomNumber) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray());
		SecretKey secretKey = SecretKeyFactory.getInstance(CRYPTO_ALGORITHM)
				.generateSecret(keySpec);
		Cipher encryptCipher = Cipher.getInstance(CRYPTO_ALGORITHM);
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(
				String.valueOf(randomNumber).getBytes(), 20));
		return base64Encode(encryptCipher.doFinal(rawData));
	}

	private static void initializeRandomGenerator() {
		try {
			randomGenerator = SecureRandom.getInstance(NATIVE_RAND_ALGORITHM);
		} catch (java.security.NoSuchAlgorithmException e) {
			Log.warning(
					TAG,
					String.format(
							"No random generator algorithm %s available, fall back to %s",
							NATIVE_RAND_ALGORITHM, DEFAULT_RAND_ALGORITHM));
			try {
				randomGenerator = SecureRandom
						.getInstance(DEFAULT_RAND_ALGORITHM);
			} catch (java.security.NoSuchAlgorithmException e1) {
				Log.error(
						TAG,
						String.format(
								"No default random generator algorithm %s, security may be compromised",
								DEFAULT_RAND_ALGORITHM));
				randomGenerator = new SecureRandom();
			}
		}
	}

	/**
	 * One-way HMAC hash of the specified string with a zero salt. Result is
	 * returned encoded. If hashing fails, an encoded random number is
	 * returned instead.
	 *
	 * @param data
	 * @return The encoded one-way hashed string.
	 */
	@Deprecated
	public static String oneWayHash(String data) {
		try {
			return oneWayHash(data, 0);
		} catch (EncryptionException ee) {
			return base64Encode(String
					.valueOf((new java.util.Random()).nextLong()).getBytes());
		}
	}

	/**
	 * One-way HMAC hash of the specified string, keyed with the salt.
	 * Result is returned encoded.
	 *
	 * @param data
	 * @param salt
	 * @return The encoded one-way hashed string.
	 */
	@Deprecated
	public static String oneWayHash(String data, long salt) {
		return oneWayHash(new String[]{data}, salt);
    }

    /**
     * One-way HMAC hash of the specified strings, keyed with the salt.
     * Result is returned encoded.
     *
     * @param arr
     * @param salt
     * @return The encoded one-way hashed string.
     */
    @Deprecated
    public static String oneWayHash(String[] arr, long salt) {
        if (arr == null || arr.length == 0) {
            throw new EncryptionException(new InvalidParameterException("Cannot hash null data"));
        }
        byte[] key = new byte[8];
        key[0] = (byte) (salt >>> 56);
        key[1] = (byte) (salt >>> 48);
        key[2] = (byte) (salt >>> 40);
        key[3] = (byte) (salt >>> 32);
        key[4] = (byte) (salt >>> 24);
        key[5] = (byte) (salt >>> 16);
        key[6] = (byte) (salt >>> 8);
        key[7] = (byte) (salt);
        return hmacEncrypt(arr, 0, key, null);
    }

	public static String hmacEncrypt(byte[] dataToHash, byte[] key, String hashingAlgorithm) {
		hashingAlgorithm = (hashingAlgorithm == null ? "HmacSHA256" : hashingAlgorithm);
		SecretKeySpec keySpec = new SecretKeySpec(key, hashingAlgorithm);
		Mac mac = null;
		try {
			mac = Mac.getInstance(hashingAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new EncryptionException(e);
		}
		try {
			mac.init(keySpec);
		} catch (InvalidKeyException e) {
			throw new EncryptionException(e);
		}
		return base64Encode(mac.doFinal(dataToHash));
	}

    public static String hmacEncrypt(String[] arr, long nonce, byte[] key) {
        return hmacEncrypt(arr, nonce, key, null);
    }

    public static String hmacEncrypt(String[] arr, long nonce, byte[] key, String hashingAlgorithm) {
        hashingAlgorithm = (hashingAlgorithm == null ? "HmacSHA256" : hashingAlgorithm);
        byte[] nonceBytes = null;
        if (nonce != 0) {
            nonceBytes = new byte[8];
            nonceBytes[0] = (byte) (nonce >>> 56);
            nonceBytes[1] = (byte) (nonce >>> 48);
            nonceBytes[2] = (byte) (nonce >>> 40);
            nonceBytes[3] = (byte) (nonce >>> 32);
            nonceBytes[4] = (byte) (nonce >>> 24);
            nonceBytes[5] = (byte) (nonce >>> 16);
            nonceBytes[6] = (byte) (nonce >>> 8);
            nonceBytes[7] = (byte) nonce;
        }
        SecretKeySpec keySpec = new SecretKeySpec(key, hashingAlgorithm);
        Mac mac = null;
        try {
            mac = Mac.getInstance(hashingAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptionException(e);
        }
        try {
            mac.init(keySpec);
        } catch (InvalidKeyException e) {
            throw new EncryptionException(e);
        }
        if (nonce != 0) {
            mac.update(nonceBytes);
        }
        for (String s : arr) {
            if (s != null) {
                try {
                    mac.update(s.getBytes("UTF-8"));
                } catch (IllegalStateException e) {
                    throw new EncryptionException(e);
                } catch (UnsupportedEncodingException e) {
                    throw new EncryptionException(e);
                }
            }
        }
        return base64Encode(mac.doFinal());
    }

}

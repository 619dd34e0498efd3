/*
 * Checked exception for key-exchange failures that can carry a SecureKeyExchangeError code
 * alongside the usual message and cause.
 */
package com.amazon.whisperlink.service.securekeyexchange;

public class SecureKeyExchangeException extends Exception {
    /**
     * Set only by the error-and-cause constructor. The other constructors leave it null, so
     * getError returns null for them.
     */
    SecureKeyExchangeListener.SecureKeyExchangeError error;

    public SecureKeyExchangeException() {
    }

    public SecureKeyExchangeException(SecureKeyExchangeListener.SecureKeyExchangeError error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    public SecureKeyExchangeException(String message) {
        super(message);
    }

    public SecureKeyExchangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public SecureKeyExchangeException(Throwable cause) {
        super(cause);
    }

    public SecureKeyExchangeListener.SecureKeyExchangeError getError() {
        return this.error;
    }
}

package com.amazon.whisperlink.exception;

import com.amazon.whisperlink.annotation.Concurrency;

/**
 * This exception is thrown when a the client fails to connect to a remote service
 * or the service is busy servicing other requests.
 */
@Concurrency.ThreadSafe
public class RetryableException extends Exception {
    private static final long serialVersionUID = -8157193447924764523L;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private final Exception underlyingException;

    public RetryableException(String message) {
        super(message);
        this.underlyingException = null;
    }

    /**
     * The wrapped exception is not passed to super, so getCause() stays null; read it through
     * getUnderlyingException().
     */
    public RetryableException(String message, Exception e) {
        super(message);
        this.underlyingException = e;
    }

    public Exception getUnderlyingException() {
        return underlyingException;
    }
}

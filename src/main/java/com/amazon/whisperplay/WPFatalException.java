package com.amazon.whisperplay;

/**
 * Generic Exception class for Fatal errors in the WhisperPlay SDK.
 */
public class WPFatalException extends Exception {

    /**
     * An explicit value keeps the serialized identity fixed. Without it, the identity would be
     * computed from the class shape and would change whenever members change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code WPFatalException} with {@code null} as its detail
     * message. The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     */
    public WPFatalException() {
        super();
    }

    /**
     * Constructs a new {@code WPFatalException} with the current stack trace
     * and the specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this {@code WPFatalException}.
     */
    public WPFatalException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code WPFatalException} with the current stack trace,
     * the specified detail message and the specified cause.
     * 
     * @param detailMessage
     *            the detail message for this {@code WPFatalException}.
     * @param throwable
     *            the cause of this exception.
     */
    public WPFatalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code WPFatalException} with the current stack trace
     * and the specified cause.
     * 
     * @param throwable
     *            the cause of this exception.
     */
    public WPFatalException(Throwable throwable) {
        // As with Throwable(Throwable), the message becomes cause.toString() when the cause is
        // non-null, and null otherwise.
        super(throwable);
    }
}

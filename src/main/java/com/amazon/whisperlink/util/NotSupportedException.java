/*
 * A checked exception type, created with or without a message.
 */
package com.amazon.whisperlink.util;

public class NotSupportedException extends Exception {
    public NotSupportedException() {
    }

    public NotSupportedException(String msg) {
        super(msg);
    }
}

/*
 * An exception that carries the first byte of input that made a protocol check fail. One
 * constructor exists for each combination of type, message and cause.
 */
package com.amazon.whisperlink.transport;

import unnamed.ProtocolException;

public class TWPProtocolException extends ProtocolException {
    /**
     * The byte that failed the check, for example a first header byte that is neither the expected
     * letter.
     */
    public byte firstByte;

    public TWPProtocolException(byte b) {
        super();
        firstByte = b;
    }

    public TWPProtocolException(byte b, int type) {
        super(type);
        firstByte = b;
    }

    public TWPProtocolException(byte b, int type, String message) {
        super(type, message);
        firstByte = b;
    }

    public TWPProtocolException(byte b, int type, String message, Throwable cause) {
        super(message, cause);
        // The superclass constructor used here takes no type, so the inherited type_ field is set
        // directly.
        type_ = type;
        firstByte = b;
    }

    public TWPProtocolException(byte b, int type, Throwable cause) {
        super(type, cause);
        firstByte = b;
    }

    public TWPProtocolException(byte b, String message) {
        super(message);
        firstByte = b;
    }

    public TWPProtocolException(byte b, String message, Throwable cause) {
        super(message, cause);
        firstByte = b;
    }

    public TWPProtocolException(byte b, Throwable cause) {
        super(cause);
        firstByte = b;
    }
}

/*
 * Signals an encryption failure as a RegistrarTransportException, built from either a message or a
 * cause.
 */
package com.amazon.whisperlink.transport;

import unnamed.RegistrarTransportException;

public class EncryptionException extends RegistrarTransportException {

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(Throwable cause) {
        super(cause);
    }

}

/*
 * Signals an authorization failure as a RegistrarTransportException, built from either a message
 * or a cause.
 */
package com.amazon.whisperlink.transport;

import unnamed.RegistrarTransportException;

public class AuthorizationException extends RegistrarTransportException {

    public AuthorizationException(String message) {
        super(message);
    }

    public AuthorizationException(Throwable cause) {
        super(cause);
    }

}

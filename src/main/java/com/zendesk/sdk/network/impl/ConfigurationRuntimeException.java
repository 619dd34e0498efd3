/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.zendesk.sdk.network.impl;

/** An invalid SDK configuration. */
class ConfigurationRuntimeException extends RuntimeException {

    ConfigurationRuntimeException(String message) {
        super(message);
    }
}

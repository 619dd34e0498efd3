package com.amazon.whisperlink.service.securekeyexchange;

/** Hears the outcome of a secure key exchange; SecureKeyExchangeException carries its error type. */
public interface SecureKeyExchangeListener {
    /** Why a key exchange failed (no value is named by the code yet). */
    enum SecureKeyExchangeError {
    }
}

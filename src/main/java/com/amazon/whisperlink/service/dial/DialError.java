/*
 * Enumerates three error kinds as shared constants with integer codes 0, 1 and 2, and maps names
 * and codes back to them. The constructor is private, so callers cannot create further instances.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import unnamed.IntValue;

public class DialError implements IntValue, Serializable {
    public static final DialError BAD_RESPONSE;
    public static final DialError COMMUNICATION;
    public static final DialError INTERNAL = new DialError(0);
    private final int value;

    static {
        COMMUNICATION = new DialError(1);
        BAD_RESPONSE = new DialError(2);
    }

    private DialError(int value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive name match; unknown names and null return null.
     */
    public static DialError findByName(String name) {
        if ("INTERNAL".equals(name)) {
            return INTERNAL;
        }
        if ("COMMUNICATION".equals(name)) {
            return COMMUNICATION;
        }
        if ("BAD_RESPONSE".equals(name)) {
            return BAD_RESPONSE;
        }
        return null;
    }

    /**
     * Codes other than 0, 1 or 2 return null, so a caller reading a wire code must handle an
     * absent error.
     */
    public static DialError findByValue(int value) {
        switch (value) {
            case 0:
                return INTERNAL;
            case 1:
                return COMMUNICATION;
            case 2:
                return BAD_RESPONSE;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }
}

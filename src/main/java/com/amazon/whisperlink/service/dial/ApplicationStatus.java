/*
 * Defines a closed set of six application states, each carrying a fixed integer code from 0 to 5,
 * and converts both names and codes back to the shared constants. The constructor is private, so
 * callers get instances only through the constants or the two lookups, and a reference comparison
 * identifies a state.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import unnamed.IntValue;

public class ApplicationStatus implements IntValue, Serializable {
    public static final ApplicationStatus ERROR = new ApplicationStatus(0);
    public static final ApplicationStatus NOT_INSTALLED;
    public static final ApplicationStatus RUNNING;
    public static final ApplicationStatus STARTING;
    public static final ApplicationStatus STOPPED;
    public static final ApplicationStatus UNKNOWN_APP;
    private final int value;

    static {
        UNKNOWN_APP = new ApplicationStatus(1);
        NOT_INSTALLED = new ApplicationStatus(2);
        STOPPED = new ApplicationStatus(3);
        STARTING = new ApplicationStatus(4);
        RUNNING = new ApplicationStatus(5);
    }

    private ApplicationStatus(int value) {
        this.value = value;
    }

    /**
     * Matches the exact, case-sensitive constant name. Any other string, including null, yields
     * null rather than an exception.
     */
    public static ApplicationStatus findByName(String name) {
        if ("ERROR".equals(name)) {
            return ERROR;
        }
        if ("UNKNOWN_APP".equals(name)) {
            return UNKNOWN_APP;
        }
        if ("NOT_INSTALLED".equals(name)) {
            return NOT_INSTALLED;
        }
        if ("STOPPED".equals(name)) {
            return STOPPED;
        }
        if ("STARTING".equals(name)) {
            return STARTING;
        }
        if ("RUNNING".equals(name)) {
            return RUNNING;
        }
        return null;
    }

    /**
     * Inverse of getValue: for example 3 maps to STOPPED, while any code outside 0 to 5 returns
     * null.
     */
    public static ApplicationStatus findByValue(int value) {
        switch (value) {
            case 0:
                return ERROR;
            case 1:
                return UNKNOWN_APP;
            case 2:
                return NOT_INSTALLED;
            case 3:
                return STOPPED;
            case 4:
                return STARTING;
            case 5:
                return RUNNING;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }
}

/*
 * Provides a closed set of six Flags instances, each wrapping a fixed integer, with lookup by
 * constant name or by integer value. The constructor is private, so these static instances are the
 * only ones the class itself creates, and both lookups return these shared objects or null.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.IntValue;

public class Flags implements IntValue, Serializable {
    public static final Flags EMPTY_FLAGS;
    public static final Flags CONNECTABLE_WHILE_SLEEPING;
    public static final Flags HIGH_BANDWIDTH;
    public static final Flags REQUIRE_DEVICE;
    public static final Flags REQUIRE_DEVICE_CONN_INFO;
    public static final Flags REQUIRE_SYMMETRIC_DISCOVERY;
    private final int value;

    static {
        // Apart from EMPTY_FLAGS at 0, each value is a distinct power of two: 1, 2, 4, 8 and 16.
        EMPTY_FLAGS = new Flags(0);
        REQUIRE_DEVICE_CONN_INFO = new Flags(1);
        REQUIRE_DEVICE = new Flags(2);
        CONNECTABLE_WHILE_SLEEPING = new Flags(4);
        REQUIRE_SYMMETRIC_DISCOVERY = new Flags(8);
        HIGH_BANDWIDTH = new Flags(16);
    }

    private Flags(int value) {
        this.value = value;
    }

    /**
     * Matches the exact, case-sensitive constant name; any other string, null included, yields
     * null.
     */
    public static Flags findByName(String name) {
        if ("EMPTY_FLAGS".equals(name)) {
            return EMPTY_FLAGS;
        }
        if ("REQUIRE_DEVICE_CONN_INFO".equals(name)) {
            return REQUIRE_DEVICE_CONN_INFO;
        }
        if ("REQUIRE_DEVICE".equals(name)) {
            return REQUIRE_DEVICE;
        }
        if ("CONNECTABLE_WHILE_SLEEPING".equals(name)) {
            return CONNECTABLE_WHILE_SLEEPING;
        }
        if ("REQUIRE_SYMMETRIC_DISCOVERY".equals(name)) {
            return REQUIRE_SYMMETRIC_DISCOVERY;
        }
        if ("HIGH_BANDWIDTH".equals(name)) {
            return HIGH_BANDWIDTH;
        }
        return null;
    }

    /**
     * Matches single values only: a combined value such as 3 (1 plus 2), or any other unlisted
     * number, returns null.
     */
    public static Flags findByValue(int value) {
        switch (value) {
            case 0:
                return EMPTY_FLAGS;
            case 1:
                return REQUIRE_DEVICE_CONN_INFO;
            case 2:
                return REQUIRE_DEVICE;
            case 4:
                return CONNECTABLE_WHILE_SLEEPING;
            case 8:
                return REQUIRE_SYMMETRIC_DISCOVERY;
            case 16:
                return HIGH_BANDWIDTH;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }
}

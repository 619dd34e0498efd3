/*
 * Defines nine DeviceType constants, each wrapping an int code from 0 to 8, with lookups that map
 * a constant name or an int back to the shared static instance. The constructor is private, so
 * instances come only from the static block, and since equals is not overridden, comparisons are
 * by reference.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.IntValue;

public class DeviceType implements IntValue, Serializable {
    public static final DeviceType DIAL_SERVER;
    public static final DeviceType HEADLESS;
    public static final DeviceType KINDLE_EREADER;
    public static final DeviceType KINDLE_TABLET;
    public static final DeviceType PHONE;
    public static final DeviceType SET_TOP_BOX;
    public static final DeviceType STREAMING_STICK;
    public static final DeviceType UNKNOWN;
    public static final DeviceType WHISPERCAST_DISPLAY;
    /**
     * The int code returned by getValue, which findByValue maps back to its constant.
     */
    private final int value;

    static {
        UNKNOWN = new DeviceType(0);
        PHONE = new DeviceType(1);
        KINDLE_TABLET = new DeviceType(2);
        KINDLE_EREADER = new DeviceType(3);
        HEADLESS = new DeviceType(4);
        WHISPERCAST_DISPLAY = new DeviceType(5);
        DIAL_SERVER = new DeviceType(6);
        SET_TOP_BOX = new DeviceType(7);
        STREAMING_STICK = new DeviceType(8);
    }

    private DeviceType(int i) {
        this.value = i;
    }

    /**
     * Matches the exact, case-sensitive constant name; any other string, null included, returns
     * null.
     */
    public static DeviceType findByName(String str) {
        if ("UNKNOWN".equals(str)) {
            return UNKNOWN;
        }
        if ("PHONE".equals(str)) {
            return PHONE;
        }
        if ("KINDLE_TABLET".equals(str)) {
            return KINDLE_TABLET;
        }
        if ("KINDLE_EREADER".equals(str)) {
            return KINDLE_EREADER;
        }
        if ("HEADLESS".equals(str)) {
            return HEADLESS;
        }
        if ("WHISPERCAST_DISPLAY".equals(str)) {
            return WHISPERCAST_DISPLAY;
        }
        if ("DIAL_SERVER".equals(str)) {
            return DIAL_SERVER;
        }
        if ("SET_TOP_BOX".equals(str)) {
            return SET_TOP_BOX;
        }
        if ("STREAMING_STICK".equals(str)) {
            return STREAMING_STICK;
        }
        return null;
    }

    /**
     * Returns null for any value outside 0 to 8, so callers must handle that case: findByValue(9)
     * gives null, not UNKNOWN.
     */
    public static DeviceType findByValue(int i) {
        switch (i) {
            case 0:
                return UNKNOWN;
            case 1:
                return PHONE;
            case 2:
                return KINDLE_TABLET;
            case 3:
                return KINDLE_EREADER;
            case 4:
                return HEADLESS;
            case 5:
                return WHISPERCAST_DISPLAY;
            case 6:
                return DIAL_SERVER;
            case 7:
                return SET_TOP_BOX;
            case 8:
                return STREAMING_STICK;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}

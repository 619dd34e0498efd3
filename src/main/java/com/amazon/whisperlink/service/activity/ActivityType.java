/*
 * Defines the two activity kinds as fixed integer-valued constants, with lookups from a wire
 * integer or an exact name.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.IntValue;

public class ActivityType implements IntValue, Serializable {
    public static final ActivityType CDS;
    public static final ActivityType DAC;
    private final int value;

    private ActivityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Values other than 0 and 1 yield null, so callers must handle an unknown value.
     */
    public static ActivityType findByValue(int value) {
        switch (value) {
            case 0:
                return DAC;
            case 1:
                return CDS;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown name returns null.
     */
    public static ActivityType findByName(String name) {
        if ("DAC".equals(name)) {
            return DAC;
        }
        if ("CDS".equals(name)) {
            return CDS;
        }
        return null;
    }

    static {
        DAC = new ActivityType(0);
        CDS = new ActivityType(1);
    }
}

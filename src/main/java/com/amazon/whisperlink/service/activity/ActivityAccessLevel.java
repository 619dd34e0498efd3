/*
 * Represents an activity's access level as one of three shared constants, READ, CONTROL and
 * PRIVATE, carrying the ints 0 to 2 through IntValue. The lookups map an int or an exact,
 * case-sensitive name back to its constant.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.IntValue;

public class ActivityAccessLevel implements IntValue, Serializable {

    public static final ActivityAccessLevel READ = new ActivityAccessLevel(0);
    public static final ActivityAccessLevel CONTROL = new ActivityAccessLevel(1);
    public static final ActivityAccessLevel PRIVATE = new ActivityAccessLevel(2);

    private final int value;

    private ActivityAccessLevel(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * For example, 1 maps to CONTROL, and any value outside 0 to 2 returns null instead of
     * throwing.
     */
    public static ActivityAccessLevel findByValue(int value) {
        switch(value) {
            case 0:
                return READ;
            case 1:
                return CONTROL;
            case 2:
                return PRIVATE;
            default:
                return null;
        }
    }

    public static ActivityAccessLevel findByName(String str) {
        return "READ".equals(str)?READ:("CONTROL".equals(str)?CONTROL:("PRIVATE".equals(str)?PRIVATE:null));
    }

}

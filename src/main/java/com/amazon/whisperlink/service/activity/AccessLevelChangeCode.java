/*
 * Represents the three possible results of a request to change an activity's access level, each
 * holding a fixed int code. The private constructor lets only this class create instances. The
 * lookups turn a received int or name back into one of these shared constants, or null.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.IntValue;

public class AccessLevelChangeCode implements IntValue, Serializable {

    public static final AccessLevelChangeCode SUCCESS = new AccessLevelChangeCode(0);
    public static final AccessLevelChangeCode FAILURE_ACTIVITY_NOT_PRESENT = new AccessLevelChangeCode(1);
    public static final AccessLevelChangeCode FAILURE_NO_PERMISSION_TO_MODIFY = new AccessLevelChangeCode(2);

    private final int value;

    private AccessLevelChangeCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Returns the constant whose code matches. For example, 2 gives
     * FAILURE_NO_PERMISSION_TO_MODIFY, while any other int, negatives included, gives null, so
     * callers must check the result.
     */
    public static AccessLevelChangeCode findByValue(int value) {
        switch(value) {
            case 0:
                return SUCCESS;
            case 1:
                return FAILURE_ACTIVITY_NOT_PRESENT;
            case 2:
                return FAILURE_NO_PERMISSION_TO_MODIFY;
            default:
                return null;
        }
    }

    public static AccessLevelChangeCode findByName(String str) {
        // Matching is exact and case-sensitive. Because equals is called on the literal, a null or
        // unknown name yields null rather than an exception.
        return "SUCCESS".equals(str)?SUCCESS:("FAILURE_ACTIVITY_NOT_PRESENT".equals(str)?FAILURE_ACTIVITY_NOT_PRESENT:("FAILURE_NO_PERMISSION_TO_MODIFY".equals(str)?FAILURE_NO_PERMISSION_TO_MODIFY:null));
    }

}

/*
 * A fixed set of three policy types, each tied to an int from 0 to 2, with lookups by int or by
 * name that return the shared instance or null.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import unnamed.IntValue;

public class NotificationPolicyType implements IntValue, Serializable {
    public static final NotificationPolicyType IMMEDIATE = new NotificationPolicyType(0);
    public static final NotificationPolicyType RATE_BASED = new NotificationPolicyType(1);
    public static final NotificationPolicyType VALUE_BASED = new NotificationPolicyType(2);

    private final int value;

    /**
     * Private, so the three constants are the only instances and types can be compared by
     * identity.
     */
    private NotificationPolicyType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static NotificationPolicyType findByValue(int value) {
        switch (value) {
            case 0:
                return IMMEDIATE;
            case 1:
                return RATE_BASED;
            case 2:
                return VALUE_BASED;
            default:
                return null;
        }
    }

    /**
     * Matches names exactly and case-sensitively, so "immediate" or a null name returns null.
     */
    public static NotificationPolicyType findByName(String name) {
        if ("IMMEDIATE".equals(name)) {
            return IMMEDIATE;
        }
        if ("RATE_BASED".equals(name)) {
            return RATE_BASED;
        }
        if ("VALUE_BASED".equals(name)) {
            return VALUE_BASED;
        }
        return null;
    }
}

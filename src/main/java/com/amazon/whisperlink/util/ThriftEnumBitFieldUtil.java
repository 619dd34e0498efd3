/*
 * Packs values that implement IntValue into a single int bitmask by OR-ing each value's
 * getValue(), and then tests or edits that mask. Every query builds a mask from its arguments with
 * newBitfield, which starts from 0 and calls add.
 */
package com.amazon.whisperlink.util;

import unnamed.IntValue;

public class ThriftEnumBitFieldUtil {
    public static <T extends IntValue> int newBitfield(T... properties) {
        return add(0, properties);
    }

    public static boolean isEmpty(int bitField) {
        return bitField == 0;
    }

    public static <T extends IntValue> boolean contains(int bitField, T property) {
        return containsAll(bitField, property);
    }

    /**
     * With no properties the built mask is 0, so this returns false. For values 1 and 4 against
     * bitField 4, the mask is 5 and 5 & 4 is 4, so it returns true.
     */
    public static <T extends IntValue> boolean containsAny(int bitField, T... properties) {
        return (newBitfield(properties) & bitField) != 0;
    }

    /**
     * With no properties the mask is 0, so this is true for any bitField. For values 1 and 4,
     * bitField 7 passes and bitField 4 fails.
     */
    public static <T extends IntValue> boolean containsAll(int bitField, T... properties) {
        int value = newBitfield(properties);
        return (bitField & value) == value;
    }

    /**
     * Bits must match exactly, so extra bits in bitField make this false.
     */
    public static <T extends IntValue> boolean containsOnly(int bitField, T... properties) {
        return bitField == newBitfield(properties);
    }

    public static <T extends IntValue> int add(int current, T... properties) {
        int result = current;
        for (T property : properties) {
            result |= property.getValue();
        }
        return result;
    }

    /**
     * Clears each property's bits. For example, removing value 4 from 7 gives 3.
     */
    public static <T extends IntValue> int remove(int current, T... properties) {
        int result = current;
        for (T property : properties) {
            result &= ~property.getValue();
        }
        return result;
    }
}

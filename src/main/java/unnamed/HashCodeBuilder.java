/*
 * Folds values one at a time into a running int. Each append multiplies the total by 37 and adds
 * the value's hash, so the order of appends matters and overflow simply wraps. For example, a
 * fresh builder after append(5) holds 17 * 37 + 5 = 634.
 */
package unnamed;

import java.util.Arrays;

/** Builds a struct's hashCode from its fields, in the manner of commons-lang's HashCodeBuilder (17, 37). */
public class HashCodeBuilder {
    private static final int MULTIPLIER = 37;
    private int total = 17;

    public HashCodeBuilder append(boolean value) {
        total = total * MULTIPLIER + (value ? 0 : 1);
        return this;
    }

    public HashCodeBuilder append(byte value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(short value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(int value) {
        total = total * MULTIPLIER + value;
        return this;
    }

    public HashCodeBuilder append(long value) {
        // A long is folded by XORing its high and low 32 bits, as Long.hashCode does.
        total = total * MULTIPLIER + (int) (value ^ (value >>> 32));
        return this;
    }

    public HashCodeBuilder append(double value) {
        return append(Double.doubleToLongBits(value));
    }

    /**
     * null adds nothing, byte arrays hash by their content, and IntValue enums hash by their wire
     * value.
     */
    public HashCodeBuilder append(Object value) {
        if (value == null) {
            total = total * MULTIPLIER;
        } else if (value instanceof byte[]) {
            total = total * MULTIPLIER + Arrays.hashCode((byte[]) value);
        } else if (value instanceof IntValue) {
            total = total * MULTIPLIER + ((IntValue) value).getValue();
        } else {
            total = total * MULTIPLIER + value.hashCode();
        }
        return this;
    }

    public int toHashCode() {
        return total;
    }
}

/*
 * Carries the answer to a registrar subscription request, a SubscriptionCode result and an expiry
 * time in milliseconds, readable from and writable to a Protocol stream. read and write share the
 * field ids and type codes fixed in the static FieldDesc constants. The code travels as its
 * integer value and is mapped back with SubscriptionCode.findByValue. Presence of the code is its
 * being non-null, while the primitive expiry relies on a one-slot boolean array that the
 * constructors, setters, clear and read keep current.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.HashCodeBuilder;
import unnamed.ThriftBase;
import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;

public class ActivityRegistrarSubscription implements ThriftBase, Serializable {
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    public long expirationTimeInMillis;
    public SubscriptionCode returnCode;
    /**
     * Slot 0 flags whether expirationTimeInMillis was explicitly set; every constructor allocates
     * the array before any access.
     */
    private boolean[] __isset_vector = null;
    private static final FieldDesc RETURN_CODE_FIELD_DESC;
    private static final FieldDesc EXPIRATION_TIME_IN_MILLIS_FIELD_DESC;

    public ActivityRegistrarSubscription() {
        this.returnCode = null;
        this.expirationTimeInMillis = 0;
        this.__isset_vector = new boolean[1];
    }

    /**
     * this() creates the flag array first; the expiry is then marked present even when 0 is
     * passed.
     */
    public ActivityRegistrarSubscription(SubscriptionCode returnCode, long expirationTimeInMillis) {
        this();
        this.returnCode = returnCode;
        this.expirationTimeInMillis = expirationTimeInMillis;
        this.__isset_vector[0] = true;
    }

    public ActivityRegistrarSubscription(ActivityRegistrarSubscription other) {
        this.returnCode = null;
        this.expirationTimeInMillis = 0;
        this.__isset_vector = new boolean[1];
        // Copies the presence flag; the return code reference is carried over as is, not
        // duplicated.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.returnCode != null) {
            this.returnCode = other.returnCode;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
    }

    public ActivityRegistrarSubscription deepCopy() {
        return new ActivityRegistrarSubscription(this);
    }

    public void clear() {
        this.returnCode = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
    }

    /**
     * Orders by return code, then expiry, comparing presence flags first and values only when both
     * sides have them. Two objects with unset expiry therefore tie on it, whatever numbers they
     * store. An object of another class is ordered by class name.
     */
    public int compareTo(Object that) {
        if (getClass().equals(that.getClass())) {
            ActivityRegistrarSubscription a = this;
            ActivityRegistrarSubscription b = (ActivityRegistrarSubscription) that;
            int lastComparison = CompareUtils.compare(a.isSetReturnCode(), b.isSetReturnCode());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (a.isSetReturnCode()) {
                lastComparison = CompareUtils.compare(a.returnCode, b.returnCode);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(a.isSetExpirationTimeInMillis(), b.isSetExpirationTimeInMillis());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (!a.isSetExpirationTimeInMillis()) {
                return 0;
            }
            lastComparison = CompareUtils.compare(a.expirationTimeInMillis, b.expirationTimeInMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(that.getClass().getName());
    }

    public SubscriptionCode getReturnCode() {
        return this.returnCode;
    }

    public void setReturnCode(SubscriptionCode returnCode) {
        this.returnCode = returnCode;
    }

    public void unsetReturnCode() {
        this.returnCode = null;
    }

    public boolean isSetReturnCode() {
        return this.returnCode != null;
    }

    /**
     * Passing true has no effect; a return code counts as present only while it is non-null.
     */
    public void setReturnCodeIsSet(boolean value) {
        if (!value) {
            this.returnCode = null;
        }
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    public void setExpirationTimeInMillis(long expirationTimeInMillis) {
        this.expirationTimeInMillis = expirationTimeInMillis;
        this.__isset_vector[0] = true;
    }

    /**
     * Leaves the number in place, so equals, hashCode and write still see it.
     */
    public void unsetExpirationTimeInMillis() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetExpirationTimeInMillis() {
        return this.__isset_vector[0];
    }

    public void setExpirationTimeInMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * The return code must be absent on both sides or equal on both; the expiry is compared by
     * value, with no regard for its flag.
     */
    public boolean equals(ActivityRegistrarSubscription that) {
        if (that == null) {
            return false;
        }
        boolean this_present_returnCode = isSetReturnCode();
        boolean that_present_returnCode = that.isSetReturnCode();
        if (!(!this_present_returnCode && !that_present_returnCode)) {
            if (!this_present_returnCode || !that_present_returnCode) {
                return false;
            }
            if (!this.returnCode.equals((Object) that.returnCode)) {
                return false;
            }
        }
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        return true;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof ActivityRegistrarSubscription)) {
            return false;
        }
        return equals((ActivityRegistrarSubscription) that);
    }

    /**
     * Hashes the code's integer value rather than the object. The expiry value is always included
     * after a constant true, in line with equals.
     */
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        boolean present_returnCode = isSetReturnCode();
        hcb.append(present_returnCode);
        if (present_returnCode) {
            hcb.append(this.returnCode.getValue());
        }
        hcb.append(true);
        hcb.append(this.expirationTimeInMillis);
        return hcb.toHashCode();
    }

    /**
     * Loops over tagged fields until a type of 0 appears. Field 1 is accepted only with type 8 and
     * read as an int, and field 2 only with type 10 and read as a long. Any other id or type is
     * skipped.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type != (byte) 0) {
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 8) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // The wire carries the code's getValue() integer, and findByValue
                            // turns it back into a SubscriptionCode.
                            this.returnCode = SubscriptionCode.findByValue(iprot.readI32());
                            break;
                        }
                    case (short) 2:
                        if (field.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.expirationTimeInMillis = iprot.readI64();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Each handled or skipped field is closed before the next header is read.
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    /**
     * Omits a null return code but always writes the expiry, so after a round trip the expiry
     * reads back as set; the stop marker ends the reader's loop.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("ActivityRegistrarSubscription"));
        if (this.returnCode != null) {
            oprot.writeFieldBegin(RETURN_CODE_FIELD_DESC);
            oprot.writeI32(this.returnCode.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ActivityRegistrarSubscription(");
        sb.append("returnCode:");
        if (this.returnCode == null) {
            sb.append("null");
        } else {
            sb.append(this.returnCode);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    static {
        // Field ids and type codes shared with read; changing one side alone breaks decoding of
        // that field.
        RETURN_CODE_FIELD_DESC = new FieldDesc("returnCode", (byte) 8, (short) 1);
        EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new FieldDesc("expirationTimeInMillis", (byte) 10, (short) 2);
    }
}

/*
 * Carries a notification policy made of an optional type and an optional string value, and
 * converts it to and from a field-tagged wire struct. A field counts as set exactly when it is
 * non-null, and the unset, isSet and clear methods work by assigning or testing null. Equality,
 * ordering and hashing each look first at whether a field is set and then at its value, so two
 * policies with both fields unset are equal.
 */
package com.amazon.whisperlink.service.event;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class NotificationPolicy implements ThriftBase, Serializable {
    private static final FieldDesc POLICY_TYPE_FIELD_DESC = new FieldDesc("policyType", (byte) 8, (short) 1);
    private static final FieldDesc POLICY_VALUE_FIELD_DESC = new FieldDesc("policyValue", (byte) 11, (short) 2);
    public NotificationPolicyType policyType;
    public String policyValue;

    public NotificationPolicy() {
    }

    /**
     * Copies the two references; deepCopy relies on this being enough, since
     * NotificationPolicyType instances cannot change after construction and String is immutable.
     */
    public NotificationPolicy(NotificationPolicy other) {
        if (other.isSetPolicyType()) {
            this.policyType = other.policyType;
        }
        if (other.isSetPolicyValue()) {
            this.policyValue = other.policyValue;
        }
    }

    public NotificationPolicy(NotificationPolicyType policyType, String policyValue) {
        this();
        this.policyType = policyType;
        this.policyValue = policyValue;
    }

    public NotificationPolicy deepCopy() {
        return new NotificationPolicy(this);
    }

    public void clear() {
        this.policyType = null;
        this.policyValue = null;
    }

    public NotificationPolicyType getPolicyType() {
        return this.policyType;
    }

    public void setPolicyType(NotificationPolicyType policyType) {
        this.policyType = policyType;
    }

    public void unsetPolicyType() {
        this.policyType = null;
    }

    public boolean isSetPolicyType() {
        return this.policyType != null;
    }

    /**
     * Passing true has no effect because there is no separate flag; a field becomes set only when
     * a non-null value is assigned.
     */
    public void setPolicyTypeIsSet(boolean value) {
        if (!value) {
            this.policyType = null;
        }
    }

    public String getPolicyValue() {
        return this.policyValue;
    }

    public void setPolicyValue(String policyValue) {
        this.policyValue = policyValue;
    }

    public void unsetPolicyValue() {
        this.policyValue = null;
    }

    public boolean isSetPolicyValue() {
        return this.policyValue != null;
    }

    public void setPolicyValueIsSet(boolean value) {
        if (!value) {
            this.policyValue = null;
        }
    }

    public void read(Protocol iprot) {
        FieldDesc field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The int goes through findByValue, so a number outside 0 to 2, for example 5,
                    // leaves policyType null, as if the field were absent.
                    this.policyType = NotificationPolicyType.findByValue(iprot.readI32());
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.policyValue = iprot.readString();
                    break;
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("NotificationPolicy"));
        // Only set fields are written; the type goes out as its int value, which findByValue maps
        // back when reading.
        if (this.policyType != null) {
            oprot.writeFieldBegin(POLICY_TYPE_FIELD_DESC);
            oprot.writeI32(this.policyType.getValue());
            oprot.writeFieldEnd();
        }
        if (this.policyValue != null) {
            oprot.writeFieldBegin(POLICY_VALUE_FIELD_DESC);
            oprot.writeString(this.policyValue);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Unset fields are printed as null.
        StringBuffer ret = new StringBuffer("NotificationPolicy(");
        ret.append("policyType:");
        if (this.policyType == null) {
            ret.append("null");
        } else {
            ret.append(this.policyType);
        }
        ret.append(", ");
        ret.append("policyValue:");
        if (this.policyValue == null) {
            ret.append("null");
        } else {
            ret.append(this.policyValue);
        }
        ret.append(")");
        return ret.toString();
    }

    public void validate() {
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof NotificationPolicy)) {
            return false;
        }
        return equals((NotificationPolicy) that);
    }

    public boolean equals(NotificationPolicy that) {
        if (that == null) {
            return false;
        }
        boolean thisPresentPolicyType = isSetPolicyType();
        boolean thatPresentPolicyType = that.isSetPolicyType();
        // A field present on only one side makes the objects unequal, while a field absent on both
        // sides counts as a match.
        if (thisPresentPolicyType || thatPresentPolicyType) {
            if (!(thisPresentPolicyType && thatPresentPolicyType)) {
                return false;
            }
            // findByValue and the constants hand out the same three instances, and
            // NotificationPolicyType does not override equals, so this identity check still
            // matches equal types.
            if (!this.policyType.equals(that.policyType)) {
                return false;
            }
        }
        boolean thisPresentPolicyValue = isSetPolicyValue();
        boolean thatPresentPolicyValue = that.isSetPolicyValue();
        if (thisPresentPolicyValue || thatPresentPolicyValue) {
            if (!(thisPresentPolicyValue && thatPresentPolicyValue)) {
                return false;
            }
            if (!this.policyValue.equals(that.policyValue)) {
                return false;
            }
        }
        return true;
    }

    public int compareTo(Object other) {
        // Objects of different classes are ordered by class name; within the same class, presence
        // is compared before value for each field, with the type first.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        NotificationPolicy typedOther = (NotificationPolicy) other;
        int lastComparison = CompareUtils.compare(isSetPolicyType(), typedOther.isSetPolicyType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPolicyType()) {
            lastComparison = CompareUtils.compare(this.policyType, typedOther.policyType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(isSetPolicyValue(), typedOther.isSetPolicyValue());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPolicyValue()) {
            lastComparison = CompareUtils.compare(this.policyValue, typedOther.policyValue);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean presentPolicyType = isSetPolicyType();
        builder.append(presentPolicyType);
        if (presentPolicyType) {
            // Hashes the type's int value rather than the object, which agrees with equals because
            // equal types share one instance and therefore one value.
            builder.append(this.policyType.getValue());
        }
        boolean presentPolicyValue = isSetPolicyValue();
        builder.append(presentPolicyValue);
        if (presentPolicyValue) {
            builder.append(this.policyValue);
        }
        return builder.toHashCode();
    }
}

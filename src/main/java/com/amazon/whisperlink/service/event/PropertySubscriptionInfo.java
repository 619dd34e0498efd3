/*
 * Holds one property subscription entry, a string key plus an optional NotificationPolicy, and
 * moves it to and from a Protocol stream as a struct with field ids 1 and 2. Either field may be
 * null, and null means unset throughout: equals, hashCode and compareTo test presence before
 * value, write omits null fields, and read assigns only the fields that appear in the stream.
 * Instances start empty, from a key, or as a copy, and are then filled by setters or by read.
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

public class PropertySubscriptionInfo implements ThriftBase, Serializable {
    /**
     * Descriptors that write emits ahead of each value; their ids and type codes must match the
     * checks in read (type 11 for id 1, type 12 for id 2), otherwise a reader skips the field.
     */
    private static final FieldDesc KEY_FIELD_DESC = new FieldDesc("key", (byte) 11, (short) 1);
    private static final FieldDesc NOTIFICATION_POLICY_FIELD_DESC = new FieldDesc("notificationPolicy", (byte) 12, (short) 2);
    public String key;
    public NotificationPolicy notificationPolicy;

    public PropertySubscriptionInfo() {
    }

    /**
     * Copy constructor: the key String reference is shared, while the policy is rebuilt through
     * NotificationPolicy's copy constructor rather than sharing the reference; null fields stay
     * null, and other must be non-null. deepCopy relies on this.
     */
    public PropertySubscriptionInfo(PropertySubscriptionInfo other) {
        if (other.key != null) {
            this.key = other.key;
        }
        if (other.notificationPolicy != null) {
            this.notificationPolicy = new NotificationPolicy(other.notificationPolicy);
        }
    }

    public PropertySubscriptionInfo(String key) {
        this();
        this.key = key;
    }

    public void clear() {
        this.key = null;
        this.notificationPolicy = null;
    }

    /**
     * Orders by key presence, then key, then policy presence, then policy, returning at the first
     * nonzero step. Values are compared only when this side is set, and the presence step has
     * already ensured the other side is set too. An object of another class is ordered by class
     * name instead, and obj must be non-null because getClass is called on it.
     */
    public int compareTo(Object obj) {
        int lastComparison = 0;
        if (getClass().equals(obj.getClass())) {
            PropertySubscriptionInfo typedOther = (PropertySubscriptionInfo) obj;
            lastComparison = CompareUtils.compare(this.key != null, typedOther.key != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.key != null) {
                lastComparison = CompareUtils.compare(this.key, typedOther.key);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.notificationPolicy != null, typedOther.notificationPolicy != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.notificationPolicy != null) {
                lastComparison = this.notificationPolicy.compareTo(typedOther.notificationPolicy);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return lastComparison;
        }
        lastComparison = getClass().getName().compareTo(obj.getClass().getName());
        return lastComparison;
    }

    public PropertySubscriptionInfo deepCopy() {
        return new PropertySubscriptionInfo(this);
    }

    /**
     * Two unset fields count as equal, and a set field against an unset one as unequal. Example:
     * key "a" with no policy equals another key "a" with no policy, but not key "a" with a policy,
     * and not an instance whose key is null.
     */
    public boolean equals(PropertySubscriptionInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_key;
        boolean that_present_key;
        boolean this_present_notificationPolicy;
        boolean that_present_notificationPolicy;
        if (this.key != null) {
            this_present_key = true;
        } else {
            this_present_key = false;
        }
        if (that.key != null) {
            that_present_key = true;
        } else {
            that_present_key = false;
        }
        if ((!this_present_key && !that_present_key) || (this_present_key && that_present_key && this.key.equals(that.key))) {
            if (this.notificationPolicy != null) {
                this_present_notificationPolicy = true;
            } else {
                this_present_notificationPolicy = false;
            }
            if (that.notificationPolicy != null) {
                that_present_notificationPolicy = true;
            } else {
                that_present_notificationPolicy = false;
            }
            // Fails when at least one policy is set and they are not both set and equal.
            if ((this_present_notificationPolicy || that_present_notificationPolicy) && (!this_present_notificationPolicy || !that_present_notificationPolicy || !this.notificationPolicy.equals(that.notificationPolicy))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof PropertySubscriptionInfo)) {
            return false;
        }
        return equals((PropertySubscriptionInfo) that);
    }

    public String getKey() {
        return this.key;
    }

    public NotificationPolicy getNotificationPolicy() {
        return this.notificationPolicy;
    }

    @Override
    public int hashCode() {
        // A presence flag is appended before each value, so an unset field still contributes to
        // the hash, and objects that equals treats as equal hash the same.
        boolean present_notificationPolicy = true;
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_key = this.key != null;
        builder.append(present_key);
        if (present_key) {
            builder.append(this.key);
        }
        if (this.notificationPolicy == null) {
            present_notificationPolicy = false;
        }
        builder.append(present_notificationPolicy);
        if (present_notificationPolicy) {
            builder.append(this.notificationPolicy);
        }
        return builder.toHashCode();
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    public boolean isSetNotificationPolicy() {
        return this.notificationPolicy != null;
    }

    /**
     * Reads field headers until the stop header (type 0), then calls validate. Fields with an
     * unknown id or an unexpected type are skipped instead of failing the read. Fields absent from
     * the stream are left untouched, so reading into a reused instance keeps its earlier values
     * unless clear is called first.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc schemeField = iprot.readFieldBegin();
            if (schemeField.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (schemeField.id) {
                case (short) 1:
                    if (schemeField.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.key = iprot.readString();
                    break;
                case (short) 2:
                    if (schemeField.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.notificationPolicy = new NotificationPolicy();
                    this.notificationPolicy.read(iprot);
                    break;
                default:
                    ProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Passing true changes nothing; only false clears the key, because presence is the non-null
     * value itself.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    public void setNotificationPolicy(NotificationPolicy notificationPolicy) {
        this.notificationPolicy = notificationPolicy;
    }

    public void setNotificationPolicyIsSet(boolean value) {
        if (!value) {
            this.notificationPolicy = null;
        }
    }

    @Override
    public String toString() {
        // The key is always printed, as "null" when unset, while the policy part appears only when
        // set, e.g. PropertySubscriptionInfo(key:k1) when there is no policy.
        StringBuffer sb = new StringBuffer("PropertySubscriptionInfo(");
        sb.append("key:");
        if (this.key == null) {
            sb.append("null");
        } else {
            sb.append(this.key);
        }
        if (this.notificationPolicy != null) {
            sb.append(", ");
            sb.append("notificationPolicy:");
            if (this.notificationPolicy == null) {
                sb.append("null");
            } else {
                sb.append(this.notificationPolicy);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetKey() {
        this.key = null;
    }

    public void unsetNotificationPolicy() {
        this.notificationPolicy = null;
    }

    public void validate() {
    }

    /**
     * Writes only the set fields, in id order, and ends with a stop field so that read knows where
     * the struct ends. A null key is omitted rather than written empty, and the reader then leaves
     * its key null.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("PropertySubscriptionInfo"));
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }
        if (this.notificationPolicy != null && this.notificationPolicy != null) {
            oprot.writeFieldBegin(NOTIFICATION_POLICY_FIELD_DESC);
            this.notificationPolicy.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

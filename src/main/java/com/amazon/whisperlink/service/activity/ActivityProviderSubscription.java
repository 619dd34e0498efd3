/*
 * Holds one activity-provider subscription record (an id, an expiry time in milliseconds and a
 * publishing Device) and moves it to and from a Protocol stream field by field. read fills the
 * fields from tagged entries until a stop marker. write emits them with the tags from the static
 * FieldDesc constants, so the two must agree on field ids and type codes. Presence is tracked by
 * null for the object fields and by a one-slot boolean array for the primitive expiry. compareTo,
 * hashCode, equals and the copy constructor each consult that presence state in their own way.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;

import java.io.Serializable;

import unnamed.HashCodeBuilder;
import unnamed.ThriftBase;
import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;

public class ActivityProviderSubscription implements ThriftBase, Serializable {
    /**
     * Index of the expiry flag in __isset_vector; the methods below use slot 0 directly rather
     * than this constant.
     */
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    public long expirationTimeInMillis;
    public Device publisher;
    public String subscriptionId;
    /**
     * A long cannot be null, so this array records whether expirationTimeInMillis was explicitly
     * given; every constructor allocates it with one slot before it is touched.
     */
    private boolean[] __isset_vector = null;
    private static final FieldDesc SUBSCRIPTION_ID_FIELD_DESC;
    private static final FieldDesc EXPIRATION_TIME_IN_MILLIS_FIELD_DESC;
    private static final FieldDesc PUBLISHER_FIELD_DESC;

    public ActivityProviderSubscription() {
        this.subscriptionId = null;
        this.expirationTimeInMillis = 0;
        this.publisher = null;
        this.__isset_vector = new boolean[1];
    }

    /**
     * Chains to the no-arg constructor so the flag array exists before slot 0 is marked; the
     * expiry counts as set even when 0 is passed.
     */
    public ActivityProviderSubscription(String subscriptionId, long expirationTimeInMillis, Device publisher) {
        this();
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
        this.__isset_vector[0] = true;
        this.publisher = publisher;
    }

    public ActivityProviderSubscription(ActivityProviderSubscription other) {
        this.subscriptionId = null;
        this.expirationTimeInMillis = 0;
        this.publisher = null;
        this.__isset_vector = new boolean[1];
        // Copies the presence flag too, so a copy of an object whose expiry was never set stays
        // unset.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.subscriptionId != null) {
            this.subscriptionId = other.subscriptionId;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        if (other.publisher != null) {
            // The publisher is duplicated through Device's copy constructor so the two objects do
            // not share it; the id string is shared because Java strings are immutable.
            this.publisher = new Device(other.publisher);
        }
    }

    public ActivityProviderSubscription deepCopy() {
        return new ActivityProviderSubscription(this);
    }

    /**
     * Returns the object to the no-arg constructor's state: both references null, expiry 0 and
     * flagged unset.
     */
    public void clear() {
        this.subscriptionId = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
        this.publisher = null;
    }

    /**
     * Orders by subscriptionId, then expiry, then publisher. For each field the presence flags are
     * compared first, and values are compared only when both sides have them. An object of another
     * class is ordered by class name.
     */
    public int compareTo(Object that) {
        if (getClass().equals(that.getClass())) {
            ActivityProviderSubscription a = this;
            ActivityProviderSubscription b = (ActivityProviderSubscription) that;
            int lastComparison = CompareUtils.compare(a.isSetSubscriptionId(), b.isSetSubscriptionId());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (a.isSetSubscriptionId()) {
                lastComparison = CompareUtils.compare(a.subscriptionId, b.subscriptionId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(a.isSetExpirationTimeInMillis(), b.isSetExpirationTimeInMillis());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (a.isSetExpirationTimeInMillis()) {
                lastComparison = CompareUtils.compare(a.expirationTimeInMillis, b.expirationTimeInMillis);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(a.isSetPublisher(), b.isSetPublisher());
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Both publishers are absent here, so they tie on the last field and the objects
            // compare equal.
            if (!a.isSetPublisher()) {
                return 0;
            }
            lastComparison = a.publisher.compareTo(b.publisher);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(that.getClass().getName());
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void unsetSubscriptionId() {
        this.subscriptionId = null;
    }

    public boolean isSetSubscriptionId() {
        return this.subscriptionId != null;
    }

    /**
     * Passing true has no effect because presence of the id is derived from the field being
     * non-null; only false clears it.
     */
    public void setSubscriptionIdIsSet(boolean value) {
        if (!value) {
            this.subscriptionId = null;
        }
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    /**
     * Setting a value also raises the presence flag, which compareTo honors but write and equals
     * ignore.
     */
    public void setExpirationTimeInMillis(long expirationTimeInMillis) {
        this.expirationTimeInMillis = expirationTimeInMillis;
        this.__isset_vector[0] = true;
    }

    /**
     * Only the flag is lowered; the stored number stays, and equals, hashCode and write still use
     * it.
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

    public Device getPublisher() {
        return this.publisher;
    }

    public void setPublisher(Device publisher) {
        this.publisher = publisher;
    }

    public void unsetPublisher() {
        this.publisher = null;
    }

    public boolean isSetPublisher() {
        return this.publisher != null;
    }

    public void setPublisherIsSet(boolean value) {
        if (!value) {
            this.publisher = null;
        }
    }

    /**
     * Object fields match when both are absent or both are present and equal; the expiry is
     * compared by value alone, without its presence flag.
     */
    public boolean equals(ActivityProviderSubscription that) {
        if (that == null) {
            return false;
        }
        boolean this_present_subscriptionId = isSetSubscriptionId();
        boolean that_present_subscriptionId = that.isSetSubscriptionId();
        if (!(!this_present_subscriptionId && !that_present_subscriptionId)) {
            if (!this_present_subscriptionId || !that_present_subscriptionId) {
                return false;
            }
            if (!this.subscriptionId.equals(that.subscriptionId)) {
                return false;
            }
        }
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        boolean this_present_publisher = isSetPublisher();
        boolean that_present_publisher = that.isSetPublisher();
        if (this_present_publisher || that_present_publisher) {
            if (!this_present_publisher || !that_present_publisher) {
                return false;
            }
            if (!this.publisher.equals(that.publisher)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof ActivityProviderSubscription)) {
            return false;
        }
        return equals((ActivityProviderSubscription) that);
    }

    /**
     * A presence flag is mixed in before each object field, so an absent field hashes differently
     * from a present one; the expiry is always treated as present, matching equals.
     */
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        boolean present_subscriptionId = isSetSubscriptionId();
        hcb.append(present_subscriptionId);
        if (present_subscriptionId) {
            hcb.append(this.subscriptionId);
        }
        hcb.append(true);
        hcb.append(this.expirationTimeInMillis);
        boolean present_publisher = isSetPublisher();
        hcb.append(present_publisher);
        if (present_publisher) {
            hcb.append(this.publisher);
        }
        return hcb.toHashCode();
    }

    /**
     * Reads tagged fields until a field of type 0 ends the struct. A field with an unknown id, or
     * with a type code other than the one its id expects, is skipped, so such entries do not abort
     * the read. Fields missing from the stream keep their current values.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type != (byte) 0) {
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.subscriptionId = iprot.readString();
                            break;
                        }
                    case (short) 2:
                        if (field.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.expirationTimeInMillis = iprot.readI64();
                            // Reading the expiry marks it present; if the field is missing from
                            // the stream, the flag keeps its earlier value.
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 3:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // A fresh Device is filled from the stream, replacing any earlier
                            // publisher rather than merging into it.
                            this.publisher = new Device();
                            this.publisher.read(iprot);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Each handled or skipped field is closed before the next field header is read.
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                // validate runs only after the whole struct is consumed; its body is empty, so no
                // field is required.
                validate();
                return;
            }
        }
    }

    /**
     * Null object fields are omitted, but the expiry is always written, even when its flag is
     * unset, so a reader will see it as set. The stop marker is what lets read's loop end.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("ActivityProviderSubscription"));
        if (this.subscriptionId != null) {
            oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            oprot.writeString(this.subscriptionId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        if (this.publisher != null) {
            oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
            this.publisher.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("ActivityProviderSubscription(");
        sb.append("subscriptionId:");
        if (this.subscriptionId == null) {
            sb.append("null");
        } else {
            sb.append(this.subscriptionId);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(", ");
        sb.append("publisher:");
        if (this.publisher == null) {
            sb.append("null");
        } else {
            sb.append(this.publisher);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    static {
        // Name, type code and id for each field; the ids and type codes here must match the cases
        // in read for a round trip to restore the fields.
        SUBSCRIPTION_ID_FIELD_DESC = new FieldDesc("subscriptionId", (byte) 11, (short) 1);
        EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new FieldDesc("expirationTimeInMillis", (byte) 10, (short) 2);
        PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 3);
    }
}

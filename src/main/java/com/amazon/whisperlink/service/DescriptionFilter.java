/*
 * Holds a filter of up to three optional fields (a sid string, a Device and an unavailable flag)
 * and moves it to and from a Protocol stream. read pulls fields by numeric id until a stop field,
 * and write emits only the fields that are present followed by a stop marker, so a round trip
 * keeps which fields were set. Presence of sid and device is their non-null state, while
 * unavailable, being a primitive, tracks presence in a separate flag array. equals, hashCode,
 * compareTo and toString all check that presence before the value.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class DescriptionFilter
implements ThriftBase,
Serializable {
    /**
     * Each descriptor pairs the wire name with a type code and field id; these must match the
     * cases in read, which accepts type 11 for sid, 12 for device and 2 for unavailable.
     */
    private static final FieldDesc SID_FIELD_DESC = new FieldDesc("sid", (byte)11, (short)1);
    private static final FieldDesc DEVICE_FIELD_DESC = new FieldDesc("device", (byte)12, (short)2);
    private static final FieldDesc UNAVAILABLE_FIELD_DESC = new FieldDesc("unavailable", (byte)2, (short)3);
    private static final int __UNAVAILABLE_ISSET_ID = 0;
    /**
     * Slot 0 records whether unavailable was given a value; a boolean field cannot be null, so
     * without this flag a stored false could not be told apart from an absent field.
     */
    private boolean[] __isset_vector = new boolean[1];
    public String sid;
    public Device device;
    public boolean unavailable;

    public DescriptionFilter() {
    }

    public DescriptionFilter(DescriptionFilter descriptionFilter) {
        // Copies the presence flags first so the copy reports unavailable as set exactly when the
        // source did; sid is shared since a String cannot change, while device gets a fresh Device
        // built from the source's.
        System.arraycopy(descriptionFilter.__isset_vector, 0, this.__isset_vector, 0, descriptionFilter.__isset_vector.length);
        if (descriptionFilter.sid != null) {
            this.sid = descriptionFilter.sid;
        }
        if (descriptionFilter.device != null) {
            this.device = new Device(descriptionFilter.device);
        }
        this.unavailable = descriptionFilter.unavailable;
    }

    /**
     * Stores the given device reference as is, without copying, and leaves unavailable unset.
     */
    public DescriptionFilter(String sid, Device device) {
        this();
        this.sid = sid;
        this.device = device;
    }

    public void clear() {
        this.sid = null;
        this.device = null;
        // Resets the value as well as the flag, so a later setUnavailableIsSet(true) yields false
        // rather than a stale value.
        this.setUnavailableIsSet(false);
        this.unavailable = false;
    }

    /**
     * Orders by sid, then device, then unavailable; for each, presence is compared before value,
     * so two filters both lacking a field tie on it and move on to the next. Objects of another
     * class are ordered by class name, and a null argument throws NullPointerException from
     * getClass.
     */
    public int compareTo(Object object) {
        int n;
        if (this.getClass().equals(object.getClass())) {
            boolean thisHasSid = this.sid != null;
            boolean otherHasSid = ((DescriptionFilter)object).sid != null;
            n = CompareUtils.compare(thisHasSid, otherHasSid);
            if (n != 0) {
                return n;
            }
            if (thisHasSid && (n = CompareUtils.compare(this.sid, ((DescriptionFilter)object).sid)) != 0) {
                return n;
            }
            boolean thisHasDevice = this.device != null;
            boolean otherHasDevice = ((DescriptionFilter)object).device != null;
            n = CompareUtils.compare(thisHasDevice, otherHasDevice);
            if (n != 0) {
                return n;
            }
            if (thisHasDevice && (n = this.device.compareTo(((DescriptionFilter)object).device)) != 0) {
                return n;
            }
            // Compares the presence flags rather than the values, since an unset unavailable still
            // holds a boolean.
            n = CompareUtils.compare(this.__isset_vector[0], ((DescriptionFilter)object).__isset_vector[0]);
            if (n != 0) {
                return n;
            }
            if (this.__isset_vector[0] && (n = CompareUtils.compare(this.unavailable, ((DescriptionFilter)object).unavailable)) != 0) {
                return n;
            }
            n = 0;
        } else {
            n = this.getClass().getName().compareTo(object.getClass().getName());
        }
        return n;
    }

    public DescriptionFilter deepCopy() {
        return new DescriptionFilter(this);
    }

    /**
     * Each field matches when both sides lack it, or both have it with equal values. For example,
     * two filters with equal sid and device, neither with unavailable set, are equal even if their
     * stored unavailable values differ, because an unset flag makes the value ignored.
     */
    public boolean equals(DescriptionFilter descriptionFilter) {
        if (descriptionFilter == null) {
            return false;
        }
        boolean bl = this.sid != null;
        boolean bl2 = descriptionFilter.sid != null;
        if (!(!bl && !bl2 || bl && bl2 && this.sid.equals(descriptionFilter.sid))) {
            return false;
        }
        bl = this.device != null;
        bl2 = descriptionFilter.device != null;
        if (!(!bl && !bl2 || bl && bl2 && this.device.equals(descriptionFilter.device))) {
            return false;
        }
        boolean bl3 = this.__isset_vector[0];
        bl = descriptionFilter.__isset_vector[0];
        if (bl3 || bl) {
            if (!(bl3 && bl)) return false;
            if (this.unavailable != descriptionFilter.unavailable) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (!(object instanceof DescriptionFilter)) return false;
        return this.equals((DescriptionFilter)object);
    }

    public Device getDevice() {
        return this.device;
    }

    public String getSid() {
        return this.sid;
    }

    @Override
    public int hashCode() {
        // Feeds each presence flag before its value, mirroring equals so that filters equal there
        // hash the same, including ignoring a hidden unavailable value while it is unset.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean sidPresent = this.sid != null;
        hashCodeBuilder.append(sidPresent);
        if (sidPresent) {
            hashCodeBuilder.append(this.sid);
        }
        boolean present = this.device != null;
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.device);
        }
        present = this.__isset_vector[0];
        hashCodeBuilder.append(present);
        if (present) {
            hashCodeBuilder.append(this.unavailable);
        }
        return hashCodeBuilder.toHashCode();
    }

    public boolean isSetDevice() {
        boolean present = this.device != null;
        return present;
    }

    public boolean isSetSid() {
        boolean present = this.sid != null;
        return present;
    }

    public boolean isSetUnavailable() {
        return this.__isset_vector[0];
    }

    public boolean isUnavailable() {
        return this.unavailable;
    }

    /**
     * Fields are matched by id, and one whose type code differs from the expected one is skipped,
     * leaving the previous value in place. Nothing is cleared first, so fields absent from the
     * stream keep whatever this object already held.
     */
    public void read(Protocol protocol) {
        protocol.readStructBegin();
        do {
            FieldDesc fieldDesc;
            // a field of type 0 marks the end of the struct
            if ((fieldDesc = protocol.readFieldBegin()).type == 0) {
                protocol.readStructEnd();
                this.validate();
                return;
            }
            switch (fieldDesc.id) {
                case 1: {
                    if (fieldDesc.type == 11) {
                        this.sid = protocol.readString();
                    } else {
                        ProtocolUtil.skip(protocol, fieldDesc.type);
                    }
                    protocol.readFieldEnd();
                    continue;
                }
                case 2: {
                    if (fieldDesc.type == 12) {
                        // A fresh Device is read in place of any existing one, so a Device
                        // reference shared elsewhere is not modified.
                        this.device = new Device();
                        this.device.read(protocol);
                    } else {
                        ProtocolUtil.skip(protocol, fieldDesc.type);
                    }
                    protocol.readFieldEnd();
                    continue;
                }
                case 3: {
                    if (fieldDesc.type == 2) {
                        this.unavailable = protocol.readBool();
                        // Marks unavailable present so write, equals and hashCode treat the value
                        // just read, even false, as set.
                        this.__isset_vector[0] = true;
                    } else {
                        ProtocolUtil.skip(protocol, fieldDesc.type);
                    }
                    protocol.readFieldEnd();
                    continue;
                }
            }
            // unknown field ids are skipped
            ProtocolUtil.skip(protocol, fieldDesc.type);
            protocol.readFieldEnd();
        } while (true);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Passing true has no effect; device counts as present only once a non-null value is assigned.
     */
    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSidIsSet(boolean value) {
        if (!value) {
            this.sid = null;
        }
    }

    /**
     * Also marks the flag, so setting false still counts as present and is written.
     */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
        this.__isset_vector[0] = true;
    }

    /**
     * Changes only the flag; the stored value survives and reappears if the flag is set again.
     */
    public void setUnavailableIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DescriptionFilter(");
        stringBuffer.append("sid:");
        if (this.sid == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.sid);
        }
        stringBuffer.append(", ");
        stringBuffer.append("device:");
        if (this.device == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.device);
        }
        // unavailable is printed only when set, while sid and device always appear, shown as null
        // when absent.
        if (this.__isset_vector[0]) {
            stringBuffer.append(", ");
            stringBuffer.append("unavailable:");
            stringBuffer.append(this.unavailable);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetDevice() {
        this.device = null;
    }

    public void unsetSid() {
        this.sid = null;
    }

    /**
     * Leaves the stored value in place; it is hidden from equals, hashCode, toString and write
     * until the flag is set again.
     */
    public void unsetUnavailable() {
        this.__isset_vector[0] = false;
    }

    public void validate() {
    }

    /**
     * Writes fields in id order, each only when present, then a stop field that read relies on to
     * end its loop.
     */
    public void write(Protocol protocol) {
        this.validate();
        protocol.writeStructBegin(new StructDesc("DescriptionFilter"));
        if (this.sid != null) {
            protocol.writeFieldBegin(SID_FIELD_DESC);
            protocol.writeString(this.sid);
            protocol.writeFieldEnd();
        }
        if (this.device != null) {
            protocol.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(protocol);
            protocol.writeFieldEnd();
        }
        if (this.__isset_vector[0]) {
            protocol.writeFieldBegin(UNAVAILABLE_FIELD_DESC);
            protocol.writeBool(this.unavailable);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}

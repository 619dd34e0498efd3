/*
 * Holds one publisher Device together with a list of PublisherProperties and moves them across a
 * Protocol as a struct, with the device at field 1 and the list at field 2. A field counts as
 * present only when it is non-null: the isSet, unset and setXIsSet(false) methods all work through
 * null, and write, hashCode, equals and compareTo treat a null field as absent. StateProvider's
 * getWPENInfo_result reads and writes lists of these. The copy constructor deep-copies the device
 * and each property, while the setters and getters share the caller's objects.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.ListDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class WPENInfo implements ThriftBase, Serializable {
    private static final FieldDesc PUBLISHER_DEVICE_FIELD_DESC = new FieldDesc("publisherDevice", (byte) 12, (short) 1);
    private static final FieldDesc PUBLISHER_PROPS_FIELD_DESC = new FieldDesc("publisherProps", (byte) 15, (short) 2);
    public Device publisherDevice;
    public List<PublisherProperties> publisherProps;

    /**
     * Stores both references as given, without copying; a null argument leaves that field unset.
     */
    public WPENInfo(Device publisherDevice, List<PublisherProperties> publisherProps) {
        this();
        this.publisherDevice = publisherDevice;
        this.publisherProps = publisherProps;
    }

    /**
     * Null fields in other stay null here. A non-null list becomes a new ArrayList of per-element
     * copies, so later edits to either object's list or elements do not reach the other.
     */
    public WPENInfo(WPENInfo other) {
        if (other.isSetPublisherDevice()) {
            this.publisherDevice = new Device(other.publisherDevice);
        }
        if (other.isSetPublisherProps()) {
            List<PublisherProperties> propsCopy = new ArrayList<>();
            for (PublisherProperties other_element : other.publisherProps) {
                propsCopy.add(new PublisherProperties(other_element));
            }
            this.publisherProps = propsCopy;
        }
    }

    public WPENInfo deepCopy() {
        return new WPENInfo(this);
    }

    public void clear() {
        this.publisherDevice = null;
        this.publisherProps = null;
    }

    public Device getPublisherDevice() {
        return this.publisherDevice;
    }

    public void setPublisherDevice(Device publisherDevice) {
        this.publisherDevice = publisherDevice;
    }

    public void unsetPublisherDevice() {
        this.publisherDevice = null;
    }

    public boolean isSetPublisherDevice() {
        return this.publisherDevice != null;
    }

    /**
     * Passing true changes nothing; a field becomes present only when a non-null device is
     * assigned.
     */
    public void setPublisherDeviceIsSet(boolean value) {
        if (!value) {
            this.publisherDevice = null;
        }
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, while
     * getPublisherPropsSize reports 0 for the same case.
     */
    public Iterator<PublisherProperties> getPublisherPropsIterator() {
        return this.publisherProps == null ? null : this.publisherProps.iterator();
    }

    public int getPublisherPropsSize() {
        return this.publisherProps == null ? 0 : this.publisherProps.size();
    }

    /**
     * Creates the list on first use, so a fresh instance holds exactly one element after the first
     * call.
     */
    public void addToPublisherProps(PublisherProperties elem) {
        if (this.publisherProps == null) {
            this.publisherProps = new ArrayList<>();
        }
        this.publisherProps.add(elem);
    }

    public List<PublisherProperties> getPublisherProps() {
        return this.publisherProps;
    }

    public void setPublisherProps(List<PublisherProperties> publisherProps) {
        this.publisherProps = publisherProps;
    }

    public void unsetPublisherProps() {
        this.publisherProps = null;
    }

    public boolean isSetPublisherProps() {
        return this.publisherProps != null;
    }

    public void setPublisherPropsIsSet(boolean value) {
        if (!value) {
            this.publisherProps = null;
        }
    }

    /**
     * Each field is accepted only with the type declared in its field descriptor; mismatched types
     * and unknown ids are skipped. Nothing is cleared first, so a field missing from the input
     * keeps whatever value it had before read.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == (byte) 0) {
                iprot.readStructEnd();
                // validate runs once the whole struct has been consumed, just before returning.
                validate();
                return;
            }
            switch (f.id) {
                case (short) 1:
                    if (f.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, f.type);
                        break;
                    }
                    this.publisherDevice = new Device();
                    this.publisherDevice.read(iprot);
                    break;
                case (short) 2:
                    if (f.type != (byte) 15) {
                        ProtocolUtil.skip(iprot, f.type);
                        break;
                    }
                    ListDesc listDesc = iprot.readListBegin();
                    // Presized from the header count, and a count of 0 leaves a set but empty
                    // list.
                    this.publisherProps = new ArrayList<>(listDesc.size);
                    for (int i = 0; i < listDesc.size; i++) {
                        PublisherProperties element = new PublisherProperties();
                        element.read(iprot);
                        this.publisherProps.add(element);
                    }
                    iprot.readListEnd();
                    break;
                default:
                    ProtocolUtil.skip(iprot, f.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Null fields are left out entirely, so a reader sees them as absent and leaves its own values
     * unchanged.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("WPENInfo"));
        if (this.publisherDevice != null) {
            oprot.writeFieldBegin(PUBLISHER_DEVICE_FIELD_DESC);
            this.publisherDevice.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.publisherProps != null) {
            oprot.writeFieldBegin(PUBLISHER_PROPS_FIELD_DESC);
            // The count in the header must match the number of items written, because the reader
            // loops exactly that many times.
            oprot.writeListBegin(new ListDesc((byte) 12, this.publisherProps.size()));
            for (PublisherProperties item : this.publisherProps) {
                item.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public void validate() {
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer("WPENInfo(");
        ret.append("publisherDevice:");
        if (this.publisherDevice == null) {
            ret.append("null");
        } else {
            ret.append(this.publisherDevice);
        }
        ret.append(", ");
        ret.append("publisherProps:");
        if (this.publisherProps == null) {
            ret.append("null");
        } else {
            ret.append(this.publisherProps);
        }
        ret.append(")");
        return ret.toString();
    }

    @Override
    public int hashCode() {
        // Each presence flag is hashed before its value, so a missing field and a present one
        // contribute differently, in line with equals, which requires both sides to agree on
        // presence.
        boolean present_publisherDevice;
        boolean present_publisherProps;
        HashCodeBuilder hcb = new HashCodeBuilder();
        if (this.publisherDevice != null) {
            present_publisherDevice = true;
        } else {
            present_publisherDevice = false;
        }
        hcb.append(present_publisherDevice);
        if (present_publisherDevice) {
            hcb.append(this.publisherDevice);
        }
        if (this.publisherProps != null) {
            present_publisherProps = true;
        } else {
            present_publisherProps = false;
        }
        hcb.append(present_publisherProps);
        if (present_publisherProps) {
            hcb.append(this.publisherProps);
        }
        return hcb.toHashCode();
    }

    /**
     * Different classes are ordered by class name. Otherwise each field compares presence first
     * and then value, returning the first nonzero result; the list is compared through
     * CompareUtils.
     */
    public int compareTo(Object that) {
        if (!getClass().equals(that.getClass())) {
            return getClass().getName().compareTo(that.getClass().getName());
        }
        WPENInfo typedThat = (WPENInfo) that;
        int lastComparison;
        lastComparison = CompareUtils.compare(isSetPublisherDevice(), typedThat.isSetPublisherDevice());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPublisherDevice()) {
            lastComparison = this.publisherDevice.compareTo(typedThat.publisherDevice);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(isSetPublisherProps(), typedThat.isSetPublisherProps());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPublisherProps()) {
            lastComparison = CompareUtils.compare(this.publisherProps, typedThat.publisherProps);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof WPENInfo)) {
            return false;
        }
        return equals((WPENInfo) that);
    }

    /**
     * Equal when each field is either unset in both or set in both with equal values; list
     * equality follows List.equals, so element order matters.
     */
    public boolean equals(WPENInfo that) {
        if (that == null) {
            return false;
        }
        if (isSetPublisherDevice() || that.isSetPublisherDevice()) {
            if (!(isSetPublisherDevice() && that.isSetPublisherDevice())) {
                return false;
            }
            if (!this.publisherDevice.equals(that.publisherDevice)) {
                return false;
            }
        }
        if (isSetPublisherProps() || that.isSetPublisherProps()) {
            if (!(isSetPublisherProps() && that.isSetPublisherProps())) {
                return false;
            }
            if (!this.publisherProps.equals(that.publisherProps)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves both fields null; read fills an instance made this way, and the two-field constructor
     * calls it first.
     */
    public WPENInfo() {
    }
}

/*
 * Holds one Property with two lists of DeviceCallback subscribers, split into valid and invalid,
 * and moves them to and from a Protocol stream field by field. A field counts as set only while it
 * is non-null, so the isSet, unset and setXIsSet methods, equals, hashCode, compareTo and write
 * all test presence by a null check. read fills fields from whatever field ids arrive and skips
 * the rest. write emits only the non-null fields, with the ids 1 to 3 from the static descriptors,
 * then a stop marker. The copy constructor and deepCopy build new Property and DeviceCallback
 * objects rather than sharing the other instance's.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;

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

public class PropertySubscribers implements ThriftBase, Serializable {

    /**
     * Each descriptor holds a name, a type code and a numeric id; write passes them to the
     * protocol, and read matches incoming ids 1, 2 and 3 against the same values.
     */
    private static final FieldDesc PROPERTY_FIELD_DESC = new FieldDesc("property", (byte) 12, (short) 1);
    private static final FieldDesc VALID_SUBSCRIBERS_FIELD_DESC = new FieldDesc("validSubscribers", (byte) 15, (short) 2);
    private static final FieldDesc INVALID_SUBSCRIBERS_FIELD_DESC = new FieldDesc("invalidSubscribers", (byte) 15, (short) 3);
    /**
     * Public and unsynchronized: null means unset, and callers may read or replace it directly
     * without going through the setters.
     */
    public Property property;
    /**
     * toString leaves this field out entirely when it is null, while the other two fields print as
     * null.
     */
    public List<DeviceCallback> invalidSubscribers;
    public List<DeviceCallback> validSubscribers;

    public PropertySubscribers() {
    }

    /**
     * Stores the given references as they are; invalidSubscribers stays null, so write omits field
     * 3 until it is set.
     */
    public PropertySubscribers(Property property, List<DeviceCallback> validSubscribers) {
        this();
        this.property = property;
        this.validSubscribers = validSubscribers;
    }

    /**
     * Each element is rebuilt through its own copy constructor, so later edits to this instance's
     * lists do not reach other; unset fields stay null rather than becoming empty lists.
     */
    public PropertySubscribers(PropertySubscribers other) {
        if (other.isSetProperty()) {
            this.property = new Property(other.property);
        }
        if (other.isSetValidSubscribers()) {
            List<DeviceCallback> validSubscribersCopy = new ArrayList();
            for (DeviceCallback other_element : other.validSubscribers) {
                validSubscribersCopy.add(new DeviceCallback(other_element));
            }
            this.validSubscribers = validSubscribersCopy;
        }
        if (other.isSetInvalidSubscribers()) {
            List<DeviceCallback> invalidSubscribersCopy = new ArrayList();
            for (DeviceCallback other_element2 : other.invalidSubscribers) {
                invalidSubscribersCopy.add(new DeviceCallback(other_element2));
            }
            this.invalidSubscribers = invalidSubscribersCopy;
        }
    }

    /**
     * Creates the list on first add, which turns the field from unset to set.
     */
    public void addToInvalidSubscribers(DeviceCallback obj) {
        if (this.invalidSubscribers == null) {
            this.invalidSubscribers = new ArrayList();
        }
        this.invalidSubscribers.add(obj);
    }

    public void addToValidSubscribers(DeviceCallback obj) {
        if (this.validSubscribers == null) {
            this.validSubscribers = new ArrayList();
        }
        this.validSubscribers.add(obj);
    }

    /**
     * Returns all three fields to unset, so a following write emits only the stop marker.
     */
    public void clear() {
        this.property = null;
        this.validSubscribers = null;
        this.invalidSubscribers = null;
    }

    /**
     * Orders field by field in declaration order, first by whether the field is set and then by
     * its value, returning at the first difference. For example, if both properties are equal and
     * only this has validSubscribers, CompareUtils on true versus false decides the result.
     * Objects of another class are ordered by class name; a null other throws NullPointerException
     * from getClass.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            PropertySubscribers typedOther = (PropertySubscribers) other;
            int lastComparison = CompareUtils.compare(isSetProperty(), typedOther.isSetProperty());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetProperty()) {
                lastComparison = this.property.compareTo(typedOther.property);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetValidSubscribers(), typedOther.isSetValidSubscribers());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetValidSubscribers()) {
                lastComparison = CompareUtils.compare(this.validSubscribers, typedOther.validSubscribers);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetInvalidSubscribers(), typedOther.isSetInvalidSubscribers());
            if (lastComparison != 0) {
                return lastComparison;
            }
            // Both invalid lists unset counts as equal here.
            if (!isSetInvalidSubscribers()) {
                return 0;
            }
            lastComparison = CompareUtils.compare(this.invalidSubscribers, typedOther.invalidSubscribers);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public PropertySubscribers deepCopy() {
        return new PropertySubscribers(this);
    }

    /**
     * Equal when each field is either unset in both or set and equal in both; an empty list is
     * set, so it differs from a null one.
     */
    public boolean equals(PropertySubscribers that) {
        if (that == null) {
            return false;
        }
        boolean this_present_property = isSetProperty();
        boolean that_present_property = that.isSetProperty();
        if (this_present_property || that_present_property) {
            if (!this_present_property || !that_present_property) {
                return false;
            }
            if (!this.property.equals(that.property)) {
                return false;
            }
        }
        boolean this_present_validSubscribers = isSetValidSubscribers();
        boolean that_present_validSubscribers = that.isSetValidSubscribers();
        if (this_present_validSubscribers || that_present_validSubscribers) {
            if (!this_present_validSubscribers || !that_present_validSubscribers) {
                return false;
            }
            if (!this.validSubscribers.equals(that.validSubscribers)) {
                return false;
            }
        }
        boolean this_present_invalidSubscribers = isSetInvalidSubscribers();
        boolean that_present_invalidSubscribers = that.isSetInvalidSubscribers();
        if (this_present_invalidSubscribers || that_present_invalidSubscribers) {
            if (!this_present_invalidSubscribers || !that_present_invalidSubscribers) {
                return false;
            }
            if (!this.invalidSubscribers.equals(that.invalidSubscribers)) {
                return false;
            }
        }
        return true;
    }

    /**
     * instanceof admits subclasses here, while compareTo requires the exact same class.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof PropertySubscribers)) {
            return false;
        }
        return equals((PropertySubscribers) that);
    }

    public List<DeviceCallback> getInvalidSubscribers() {
        return this.invalidSubscribers;
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before looping.
     */
    public Iterator<DeviceCallback> getInvalidSubscribersIterator() {
        if (this.invalidSubscribers == null) {
            return null;
        }
        return this.invalidSubscribers.iterator();
    }

    /**
     * An unset list reports size 0, the same as an empty one, so the size alone cannot tell them
     * apart.
     */
    public int getInvalidSubscribersSize() {
        if (this.invalidSubscribers == null) {
            return 0;
        }
        return this.invalidSubscribers.size();
    }

    public Property getProperty() {
        return this.property;
    }

    public List<DeviceCallback> getValidSubscribers() {
        return this.validSubscribers;
    }

    public Iterator<DeviceCallback> getValidSubscribersIterator() {
        if (this.validSubscribers == null) {
            return null;
        }
        return this.validSubscribers.iterator();
    }

    public int getValidSubscribersSize() {
        if (this.validSubscribers == null) {
            return 0;
        }
        return this.validSubscribers.size();
    }

    /**
     * Mixes in a presence flag before each set value, in the same order as equals, so instances
     * that are equal produce the same hash; an unset field contributes only its false flag.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_property = isSetProperty();
        builder.append(present_property);
        if (present_property) {
            builder.append(this.property);
        }
        boolean present_validSubscribers = isSetValidSubscribers();
        builder.append(present_validSubscribers);
        if (present_validSubscribers) {
            builder.append(this.validSubscribers);
        }
        boolean present_invalidSubscribers = isSetInvalidSubscribers();
        builder.append(present_invalidSubscribers);
        if (present_invalidSubscribers) {
            builder.append(this.invalidSubscribers);
        }
        return builder.toHashCode();
    }

    public boolean isSetInvalidSubscribers() {
        if (this.invalidSubscribers != null) {
            return true;
        }
        return false;
    }

    public boolean isSetProperty() {
        if (this.property != null) {
            return true;
        }
        return false;
    }

    public boolean isSetValidSubscribers() {
        if (this.validSubscribers != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads fields until one of type 0 arrives, which ends the struct and runs validate. A known
     * id whose type code differs from the one in its descriptor is skipped, as is any unknown id,
     * so a stream with extra fields still parses. A field that appears twice replaces the earlier
     * value, and fields absent from the stream keep whatever this instance already held.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            ListDesc _list;
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.property = new Property();
                    this.property.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 15) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    _list = iprot.readListBegin();
                    // Presizes to the announced count; each element is read as a whole
                    // DeviceCallback in stream order.
                    this.validSubscribers = new ArrayList(_list.size);
                    for (int i = 0; i < _list.size; i++) {
                        DeviceCallback callback = new DeviceCallback();
                        callback.read(iprot);
                        this.validSubscribers.add(callback);
                    }
                    iprot.readListEnd();
                    break;
                case (short) 3:
                    if (field.type != (byte) 15) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    _list = iprot.readListBegin();
                    this.invalidSubscribers = new ArrayList(_list.size);
                    int index = 0;
                    while (index < _list.size) {
                        DeviceCallback callback = new DeviceCallback();
                        callback.read(iprot);
                        this.invalidSubscribers.add(callback);
                        index++;
                    }
                    iprot.readListEnd();
                    break;
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, skipped ones included, to keep the protocol in step.
            iprot.readFieldEnd();
        }
    }

    /**
     * Stores the caller's list without copying, so later changes to it show up here.
     */
    public void setInvalidSubscribers(List<DeviceCallback> invalidSubscribers) {
        this.invalidSubscribers = invalidSubscribers;
    }

    /**
     * Passing true does nothing, because a field counts as set only once a value is assigned;
     * false clears it.
     */
    public void setInvalidSubscribersIsSet(boolean value) {
        if (!value) {
            this.invalidSubscribers = null;
        }
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public void setPropertyIsSet(boolean value) {
        if (!value) {
            this.property = null;
        }
    }

    public void setValidSubscribers(List<DeviceCallback> validSubscribers) {
        this.validSubscribers = validSubscribers;
    }

    public void setValidSubscribersIsSet(boolean value) {
        if (!value) {
            this.validSubscribers = null;
        }
    }

    /**
     * The invalid list is printed only when set, while property and validSubscribers always
     * appear, as null when unset.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("PropertySubscribers(");
        stringBuffer.append("property:");
        if (this.property == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.property);
        }
        stringBuffer.append(", ");
        stringBuffer.append("validSubscribers:");
        if (this.validSubscribers == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.validSubscribers);
        }
        if (isSetInvalidSubscribers()) {
            stringBuffer.append(", ");
            stringBuffer.append("invalidSubscribers:");
            if (this.invalidSubscribers == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.invalidSubscribers);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetInvalidSubscribers() {
        this.invalidSubscribers = null;
    }

    public void unsetProperty() {
        this.property = null;
    }

    public void unsetValidSubscribers() {
        this.validSubscribers = null;
    }

    /**
     * Checks nothing, so read and write accept any mix of set and unset fields.
     */
    public void validate() {
    }

    /**
     * Writes each non-null field with its descriptor; a list goes out as a header with an element
     * type code and count, followed by each DeviceCallback's own encoding. The closing stop marker
     * is what read relies on to end the struct.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("PropertySubscribers"));
        if (this.property != null) {
            oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
            this.property.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.validSubscribers != null) {
            oprot.writeFieldBegin(VALID_SUBSCRIBERS_FIELD_DESC);
            oprot.writeListBegin(new ListDesc((byte) 12, this.validSubscribers.size()));
            for (DeviceCallback callback : this.validSubscribers) {
                callback.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (!(this.invalidSubscribers == null || this.invalidSubscribers == null)) {
            oprot.writeFieldBegin(INVALID_SUBSCRIBERS_FIELD_DESC);
            oprot.writeListBegin(new ListDesc((byte) 12, this.invalidSubscribers.size()));
            for (DeviceCallback callback : this.invalidSubscribers) {
                callback.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

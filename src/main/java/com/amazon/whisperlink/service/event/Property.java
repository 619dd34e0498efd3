/*
 * Holds one pair of key and value strings and carries it over a Protocol. write emits each
 * non-null string as a tagged field between struct markers, and read rebuilds the pair by looping
 * over tagged fields until a field of type 0 ends the struct. A null field counts as unset
 * everywhere, so presence checks, equality, ordering, hashing and the wire form all treat null and
 * absent alike. The static descriptors give each field the id and type tag that read checks on the
 * way back in.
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

public class Property implements ThriftBase, Serializable {
    /**
     * Built once in the static block and reused by every write; the id and tag here must match the
     * cases read accepts (id 1 and tag 11 for key, id 2 and tag 11 for value).
     */
    private static final FieldDesc KEY_FIELD_DESC;
    private static final FieldDesc VALUE_FIELD_DESC;
    /**
     * Null means unset; there is no separate flag, so isSetKey and setKeyIsSet act on this
     * reference alone.
     */
    public String key;
    public String value;

    public Property(String key, String value) {
        this();
        this.key = key;
        this.value = value;
    }

    /**
     * The null checks only skip assignments that would leave the default null anyway, so unset
     * fields stay unset in the copy; the immutable strings are shared, which is enough for
     * deepCopy.
     */
    public Property(Property property) {
        if (property.key != null) {
            this.key = property.key;
        }
        if (property.value != null) {
            this.value = property.value;
        }
    }

    public Property deepCopy() {
        return new Property(this);
    }

    public void clear() {
        this.key = null;
        this.value = null;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Passing true changes nothing, since presence comes from the value itself; only false clears
     * the key.
     */
    public void setKeyIsSet(boolean isSet) {
        if (!isSet) {
            this.key = null;
        }
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void unsetValue() {
        this.value = null;
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    public void setValueIsSet(boolean isSet) {
        if (!isSet) {
            this.value = null;
        }
    }

    public void validate() {
    }

    /**
     * Unset fields are left out, so a reader keeps them null; the stop marker must follow every
     * field so read knows where the struct ends.
     */
    public void write(Protocol protocol) {
        validate();
        protocol.writeStructBegin(new StructDesc("Property"));
        if (this.key != null) {
            protocol.writeFieldBegin(KEY_FIELD_DESC);
            protocol.writeString(this.key);
            protocol.writeFieldEnd();
        }
        if (this.value != null) {
            protocol.writeFieldBegin(VALUE_FIELD_DESC);
            protocol.writeString(this.value);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    /**
     * Fields may arrive in any order and a repeated id overwrites the earlier value; fields absent
     * from the input keep whatever this instance held before, so call clear before reusing one.
     */
    public void read(Protocol protocol) {
        protocol.readStructBegin();
        while (true) {
            FieldDesc readFieldBegin = protocol.readFieldBegin();
            if (readFieldBegin.type == (byte) 0) {
                protocol.readStructEnd();
                validate();
                return;
            }
            switch (readFieldBegin.id) {
                case (short) 1:
                    // A key field tagged with anything but the string tag 11 is skipped rather
                    // than read, leaving key unchanged and the stream aligned.
                    if (readFieldBegin.type != (byte) 11) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    } else {
                        this.key = protocol.readString();
                        break;
                    }
                case (short) 2:
                    if (readFieldBegin.type != (byte) 11) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    } else {
                        this.value = protocol.readString();
                        break;
                    }
                default:
                    ProtocolUtil.skip(protocol, readFieldBegin.type);
                    break;
            }
            protocol.readFieldEnd();
        }
    }

    /**
     * Two unset fields match, a set and an unset field never match, and set fields compare by
     * String.equals; so ("a", null) equals ("a", null) but not ("a", "").
     */
    public boolean equals(Property property) {
        if (property == null) {
            return false;
        }
        boolean isSetKey = isSetKey();
        boolean isSetKey2 = property.isSetKey();
        if ((isSetKey || isSetKey2) && !(isSetKey && isSetKey2 && this.key.equals(property.key))) {
            return false;
        }
        isSetKey = isSetValue();
        isSetKey2 = property.isSetValue();
        if ((isSetKey || isSetKey2) && !(isSetKey && isSetKey2 && this.value.equals(property.value))) {
            return false;
        }
        return true;
    }

    public boolean equals(Object obj) {
        return (obj == null || !(obj instanceof Property)) ? false : equals((Property) obj);
    }

    /**
     * Another class orders by class name; otherwise key presence, key text, value presence and
     * value text are compared in turn, returning the first nonzero result.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        int result;
        Property property = (Property) obj;
        result = CompareUtils.compare(isSetKey(), property.isSetKey());
        if (result != 0) {
            return result;
        }
        if (isSetKey()) {
            result = CompareUtils.compare(this.key, property.key);
            if (result != 0) {
                return result;
            }
        }
        result = CompareUtils.compare(isSetValue(), property.isSetValue());
        if (result != 0) {
            return result;
        }
        if (isSetValue()) {
            result = CompareUtils.compare(this.value, property.value);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Mixes in the presence flags as well as the set strings, by the same field rules as equals,
     * so equal properties hash alike.
     */
    public int hashCode() {
        boolean isSetKey = isSetKey();
        boolean isSetValue = isSetValue();
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(isSetKey);
        if (isSetKey) {
            hashCodeBuilder.append(this.key);
        }
        hashCodeBuilder.append(isSetValue);
        if (isSetValue) {
            hashCodeBuilder.append(this.value);
        }
        return hashCodeBuilder.toHashCode();
    }

    public Property() {
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("Property(");
        stringBuffer.append("key:");
        if (this.key == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.key);
        }
        stringBuffer.append(", ");
        stringBuffer.append("value:");
        if (this.value == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.value);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    static {
        KEY_FIELD_DESC = new FieldDesc("key", (byte) 11, (short) 1);
        VALUE_FIELD_DESC = new FieldDesc("value", (byte) 11, (short) 2);
    }
}

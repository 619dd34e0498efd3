/*
 * Holds a record describing an activity (a key, a type, an access level, lists of properties and
 * involved devices, and two string identifiers) and moves it to and from a Protocol stream. Every
 * field is a plain reference where null means unset, and the isSet, unset, setIsSet and clear
 * methods all read or change just that null state. read walks tagged fields until a stop marker
 * and fills fields by numeric id, while write emits only the set fields in id order using the
 * static field descriptors. equals, hashCode and compareTo all visit the seven fields in the same
 * order and treat presence as part of the value, so two records that both leave a field unset
 * match on it.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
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

/**
 * This class represents an activity involving a set of whisperlink devices
 */
public class WPActivity implements ThriftBase, Serializable {
    /**
     * Each descriptor pairs a field name with a wire type code and a numeric id. write emits
     * these, and the ids 1 to 7 are the cases read switches on, so changing an id or a code here
     * must be matched in read.
     */
    private static final FieldDesc KEY_FIELD_DESC = new FieldDesc("key", (byte) 12, (short) 1);
    private static final FieldDesc TYPE_FIELD_DESC = new FieldDesc("type", (byte) 8, (short) 2);
    private static final FieldDesc ACCESS_LEVEL_FIELD_DESC = new FieldDesc("accessLevel", (byte) 8, (short) 3);
    private static final FieldDesc PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte) 15, (short) 4);
    private static final FieldDesc DEVICES_INVOLVED_FIELD_DESC = new FieldDesc("devicesInvolved", (byte) 15, (short) 5);
    private static final FieldDesc STORE_ID_FIELD_DESC = new FieldDesc("storeId", (byte) 11, (short) 6);
    private static final FieldDesc APPLICATION_ID_FIELD_DESC = new FieldDesc("applicationId", (byte) 11, (short) 7);
    /**
     * Fields are public and null means not set. Nothing else tracks presence, so assigning null
     * directly has the same effect as calling the matching unset method.
     */
    public BasicActivityKey key;
    public ActivityType type;
    public ActivityAccessLevel accessLevel;
    public List<Property> properties;
    public List<Device> devicesInvolved;
    public String storeId;
    public String applicationId;

    public WPActivity() {
    }

    /**
     * Sets only key and type; the other five fields stay null, so write omits them and toString
     * skips them.
     */
    public WPActivity(BasicActivityKey basicActivityKey, ActivityType activityType) {
        this();
        this.key = basicActivityKey;
        this.type = activityType;
    }

    /**
     * Copy constructor. key and every Property and Device are rebuilt through their own copy
     * constructors, so neither the lists nor their elements are shared, while type, accessLevel,
     * storeId and applicationId are copied by reference. A null list stays null instead of
     * becoming empty, so every isSet result matches the source. The argument must be non-null,
     * since its fields are read without a check.
     */
    public WPActivity(WPActivity activity) {
        if (activity.key != null) {
            this.key = new BasicActivityKey(activity.key);
        }
        if (activity.type != null) {
            this.type = activity.type;
        }
        if (activity.accessLevel != null) {
            this.accessLevel = activity.accessLevel;
        }
        if (activity.properties != null) {
            List arrayList = new ArrayList();
            for (Property property : activity.properties) {
                arrayList.add(new Property(property));
            }
            this.properties = arrayList;
        }
        if (activity.devicesInvolved != null) {
            List arrayList2 = new ArrayList();
            for (Device device : activity.devicesInvolved) {
                arrayList2.add(new Device(device));
            }
            this.devicesInvolved = arrayList2;
        }
        if (activity.storeId != null) {
            this.storeId = activity.storeId;
        }
        if (activity.applicationId != null) {
            this.applicationId = activity.applicationId;
        }
    }

    /**
     * Creates the list on first use, so calling this on an unset field makes isSetDevicesInvolved
     * true. If the list came from setDevicesInvolved, it is the caller's own list and the device
     * is appended to it.
     */
    public void addToDevicesInvolved(Device device) {
        if (this.devicesInvolved == null) {
            this.devicesInvolved = new ArrayList();
        }
        this.devicesInvolved.add(device);
    }

    /**
     * Uses the same lazy creation as addToDevicesInvolved: after one call on an unset field,
     * getPropertiesSize returns 1.
     */
    public void addToProperties(Property property) {
        if (this.properties == null) {
            this.properties = new ArrayList();
        }
        this.properties.add(property);
    }

    /**
     * Returns the record to the state the no-argument constructor leaves it in, with every field
     * unset.
     */
    public void clear() {
        this.key = null;
        this.type = null;
        this.accessLevel = null;
        this.properties = null;
        this.devicesInvolved = null;
        this.storeId = null;
        this.applicationId = null;
    }

    /**
     * Orders records field by field in id order and stops at the first difference. For each field,
     * presence is compared first through CompareUtils, and values are compared only when both
     * sides have the field; two unset fields count as equal and the walk moves on. For example, if
     * both keys are equal and only this record has a type, the result comes from the type presence
     * comparison and no type value is examined. Objects of a different class are ordered by class
     * name, and obj must be non-null because getClass is called on it.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        int lastComparison;
        WPActivity activity = (WPActivity) obj;
        boolean present = isSetKey();
        boolean otherPresent = activity.isSetKey();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            // key is compared through its own compareTo, while the other fields go through
            // CompareUtils.
            lastComparison = this.key.compareTo(activity.key);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        present = isSetType();
        otherPresent = activity.isSetType();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            lastComparison = CompareUtils.compare(this.type, activity.type);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        present = isSetAccessLevel();
        otherPresent = activity.isSetAccessLevel();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            lastComparison = CompareUtils.compare(this.accessLevel, activity.accessLevel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        present = isSetProperties();
        otherPresent = activity.isSetProperties();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            lastComparison = CompareUtils.compare(this.properties, activity.properties);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        present = isSetDevicesInvolved();
        otherPresent = activity.isSetDevicesInvolved();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            lastComparison = CompareUtils.compare(this.devicesInvolved, activity.devicesInvolved);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        present = isSetStoreId();
        otherPresent = activity.isSetStoreId();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            lastComparison = CompareUtils.compare(this.storeId, activity.storeId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        present = isSetApplicationId();
        otherPresent = activity.isSetApplicationId();
        lastComparison = CompareUtils.compare(present, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (present) {
            lastComparison = CompareUtils.compare(this.applicationId, activity.applicationId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Delegates to the copy constructor, so the same parts are rebuilt or shared as described
     * there.
     */
    public WPActivity deepCopy() {
        return new WPActivity(this);
    }

    /**
     * Checks equality field by field in id order. A field set on one side only makes the records
     * unequal, a field unset on both sides is skipped, and otherwise the values are compared with
     * equals. The lists compare through List.equals, so element order matters. A null argument
     * gives false.
     */
    public boolean equals(WPActivity activity) {
        if (activity == null) {
            return false;
        }
        boolean present = isSetKey();
        boolean otherPresent = activity.isSetKey();
        if ((present || otherPresent) && !(present && otherPresent && this.key.equals(activity.key))) {
            return false;
        }
        present = isSetType();
        otherPresent = activity.isSetType();
        if ((present || otherPresent) && !(present && otherPresent && this.type.equals(activity.type))) {
            return false;
        }
        present = isSetAccessLevel();
        otherPresent = activity.isSetAccessLevel();
        if ((present || otherPresent) && !(present && otherPresent && this.accessLevel.equals(activity.accessLevel))) {
            return false;
        }
        present = isSetProperties();
        otherPresent = activity.isSetProperties();
        if ((present || otherPresent) && !(present && otherPresent && this.properties.equals(activity.properties))) {
            return false;
        }
        present = isSetDevicesInvolved();
        otherPresent = activity.isSetDevicesInvolved();
        if ((present || otherPresent) && !(present && otherPresent && this.devicesInvolved.equals(activity.devicesInvolved))) {
            return false;
        }
        present = isSetStoreId();
        otherPresent = activity.isSetStoreId();
        if ((present || otherPresent) && !(present && otherPresent && this.storeId.equals(activity.storeId))) {
            return false;
        }
        present = isSetApplicationId();
        otherPresent = activity.isSetApplicationId();
        // The last field is checked in positive form: the result is true when applicationId is
        // unset on both sides, or set and equal on both.
        if ((!present && !otherPresent) || (present && otherPresent && this.applicationId.equals(activity.applicationId))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Sends any WPActivity, including subclasses that pass instanceof, to the typed overload;
        // null and any other object are unequal.
        return (obj == null || !(obj instanceof WPActivity)) ? false : equals((WPActivity) obj);
    }

    public ActivityAccessLevel getAccessLevel() {
        return this.accessLevel;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    /**
     * Returns the internal list itself, so changes made through it change this record and what
     * write sends.
     */
    public List<Device> getDevicesInvolved() {
        return this.devicesInvolved;
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must test for
     * null.
     */
    public Iterator<Device> getDevicesInvolvedIterator() {
        return this.devicesInvolved == null ? null : this.devicesInvolved.iterator();
    }

    /**
     * Returns 0 both for an unset list and an empty one; use isSetDevicesInvolved to tell the two
     * apart.
     */
    public int getDevicesInvolvedSize() {
        return this.devicesInvolved == null ? 0 : this.devicesInvolved.size();
    }

    public BasicActivityKey getKey() {
        return this.key;
    }

    public List<Property> getProperties() {
        return this.properties;
    }

    /**
     * Same null-when-unset rule as getDevicesInvolvedIterator.
     */
    public Iterator<Property> getPropertiesIterator() {
        return this.properties == null ? null : this.properties.iterator();
    }

    public int getPropertiesSize() {
        return this.properties == null ? 0 : this.properties.size();
    }

    public String getStoreId() {
        return this.storeId;
    }

    public ActivityType getType() {
        return this.type;
    }

    /**
     * Mirrors equals. Each presence flag is appended before its value, so whether a field is set
     * changes the hash even when values agree elsewhere. type and accessLevel contribute their
     * getValue() number rather than the object. Keep the field order and presence rules in step
     * with equals, so that equal records keep equal hashes.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(isSetKey());
        if (isSetKey()) {
            builder.append(this.key);
        }
        builder.append(isSetType());
        if (isSetType()) {
            builder.append(this.type.getValue());
        }
        builder.append(isSetAccessLevel());
        if (isSetAccessLevel()) {
            builder.append(this.accessLevel.getValue());
        }
        builder.append(isSetProperties());
        if (isSetProperties()) {
            builder.append(this.properties);
        }
        builder.append(isSetDevicesInvolved());
        if (isSetDevicesInvolved()) {
            builder.append(this.devicesInvolved);
        }
        builder.append(isSetStoreId());
        if (isSetStoreId()) {
            builder.append(this.storeId);
        }
        builder.append(isSetApplicationId());
        if (isSetApplicationId()) {
            builder.append(this.applicationId);
        }
        return builder.toHashCode();
    }

    /**
     * Each presence test is only a null check on its field.
     */
    public boolean isSetAccessLevel() {
        return this.accessLevel != null;
    }

    public boolean isSetApplicationId() {
        return this.applicationId != null;
    }

    public boolean isSetDevicesInvolved() {
        return this.devicesInvolved != null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    public boolean isSetProperties() {
        return this.properties != null;
    }

    public boolean isSetStoreId() {
        return this.storeId != null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    /**
     * Fills this record from the stream. It reads field headers until one with type 0, then ends
     * the struct and calls validate. Each known id is accepted only with the wire type code write
     * uses for it; on a mismatch, as for an unknown id, ProtocolUtil.skip consumes the value so
     * the stream stays aligned for the next header. Fields missing from the stream keep whatever
     * value they had before the call, and a repeated id overwrites the earlier value.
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
            ListDesc readListBegin;
            int i;
            switch (readFieldBegin.id) {
                case (short) 1:
                    if (readFieldBegin.type != (byte) 12) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    // A fresh key object is created and reads its own nested struct from the
                    // stream.
                    this.key = new BasicActivityKey();
                    this.key.read(protocol);
                    break;
                case (short) 2:
                    if (readFieldBegin.type != (byte) 8) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    // The 32-bit number is converted back through findByValue, the reverse of the
                    // getValue() that write sends.
                    this.type = ActivityType.findByValue(protocol.readI32());
                    break;
                case (short) 3:
                    if (readFieldBegin.type != (byte) 8) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    this.accessLevel = ActivityAccessLevel.findByValue(protocol.readI32());
                    break;
                case (short) 4:
                    if (readFieldBegin.type != (byte) 15) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    // The list header gives the element count, and exactly that many Property
                    // structs are read before the list is closed. A new list replaces any earlier
                    // one, and a count of 0 leaves an empty but set list.
                    readListBegin = protocol.readListBegin();
                    this.properties = new ArrayList();
                    i = 0;
                    while (i < readListBegin.size) {
                        Property property = new Property();
                        property.read(protocol);
                        this.properties.add(property);
                        i++;
                    }
                    protocol.readListEnd();
                    break;
                case (short) 5:
                    if (readFieldBegin.type != (byte) 15) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    // Follows the same pattern as properties: the count comes from the header, and
                    // one Device struct is read per element.
                    readListBegin = protocol.readListBegin();
                    this.devicesInvolved = new ArrayList();
                    for (i = 0; i < readListBegin.size; i++) {
                        Device device = new Device();
                        device.read(protocol);
                        this.devicesInvolved.add(device);
                    }
                    protocol.readListEnd();
                    break;
                case (short) 6:
                    if (readFieldBegin.type != (byte) 11) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    // Strings for ids 6 and 7 are read directly and replace any earlier value.
                    this.storeId = protocol.readString();
                    break;
                case (short) 7:
                    if (readFieldBegin.type != (byte) 11) {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    this.applicationId = protocol.readString();
                    break;
                default:
                    // Ids not handled above are skipped by their wire type, so extra fields in the
                    // stream do not stop the read.
                    ProtocolUtil.skip(protocol, readFieldBegin.type);
                    break;
            }
            // Every field, whether read or skipped, is closed before the next header is read.
            protocol.readFieldEnd();
        }
    }

    public void setAccessLevel(ActivityAccessLevel activityAccessLevel) {
        this.accessLevel = activityAccessLevel;
    }

    /**
     * Passing true does nothing; only false clears the field. A field becomes set only when a
     * non-null value is assigned.
     */
    public void setAccessLevelIsSet(boolean z) {
        if (!z) {
            this.accessLevel = null;
        }
    }

    public void setApplicationId(String str) {
        this.applicationId = str;
    }

    /**
     * Same rule as setAccessLevelIsSet: true is ignored and false unsets.
     */
    public void setApplicationIdIsSet(boolean z) {
        if (!z) {
            this.applicationId = null;
        }
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list appear
     * here and in write. Passing null unsets the field.
     */
    public void setDevicesInvolved(List<Device> list) {
        this.devicesInvolved = list;
    }

    /**
     * Only false has an effect; it drops the list reference.
     */
    public void setDevicesInvolvedIsSet(boolean z) {
        if (!z) {
            this.devicesInvolved = null;
        }
    }

    public void setKey(BasicActivityKey basicActivityKey) {
        this.key = basicActivityKey;
    }

    public void setKeyIsSet(boolean z) {
        if (!z) {
            this.key = null;
        }
    }

    /**
     * Stores the caller's list as-is, like setDevicesInvolved; null unsets the field.
     */
    public void setProperties(List<Property> list) {
        this.properties = list;
    }

    public void setPropertiesIsSet(boolean z) {
        if (!z) {
            this.properties = null;
        }
    }

    public void setStoreId(String str) {
        this.storeId = str;
    }

    public void setStoreIdIsSet(boolean z) {
        if (!z) {
            this.storeId = null;
        }
    }

    public void setType(ActivityType activityType) {
        this.type = activityType;
    }

    public void setTypeIsSet(boolean z) {
        if (!z) {
            this.type = null;
        }
    }

    /**
     * key and type are always printed, with "null" when unset. The remaining fields appear only
     * when set, so an unset optional field leaves no trace in the text. Lists and nested objects
     * print through their own toString.
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("WPActivity(");
        stringBuffer.append("key:");
        if (this.key == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.key);
        }
        stringBuffer.append(", ");
        stringBuffer.append("type:");
        if (this.type == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.type);
        }
        if (isSetAccessLevel()) {
            stringBuffer.append(", ");
            stringBuffer.append("accessLevel:");
            if (this.accessLevel == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.accessLevel);
            }
        }
        if (isSetProperties()) {
            stringBuffer.append(", ");
            stringBuffer.append("properties:");
            if (this.properties == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.properties);
            }
        }
        if (isSetDevicesInvolved()) {
            stringBuffer.append(", ");
            stringBuffer.append("devicesInvolved:");
            if (this.devicesInvolved == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.devicesInvolved);
            }
        }
        if (isSetStoreId()) {
            stringBuffer.append(", ");
            stringBuffer.append("storeId:");
            if (this.storeId == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.storeId);
            }
        }
        if (isSetApplicationId()) {
            stringBuffer.append(", ");
            stringBuffer.append("applicationId:");
            if (this.applicationId == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.applicationId);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Each unset method nulls one field, with the same effect as passing null to its setter or
     * false to its setIsSet method.
     */
    public void unsetAccessLevel() {
        this.accessLevel = null;
    }

    public void unsetApplicationId() {
        this.applicationId = null;
    }

    public void unsetDevicesInvolved() {
        this.devicesInvolved = null;
    }

    public void unsetKey() {
        this.key = null;
    }

    public void unsetProperties() {
        this.properties = null;
    }

    public void unsetStoreId() {
        this.storeId = null;
    }

    public void unsetType() {
        this.type = null;
    }

    /**
     * Performs no checks, so read accepts and write emits any combination of set fields, including
     * none at all.
     */
    public void validate() {
    }

    /**
     * Calls validate, then writes only the fields that are set, in id order 1 to 7, each framed by
     * its static descriptor and a field end. It finishes with the field stop and struct end that
     * read relies on to leave its loop. For example, a record with only key and storeId set
     * produces two fields, ids 1 and 6, followed by the stop marker.
     */
    public void write(Protocol protocol) {
        validate();
        protocol.writeStructBegin(new StructDesc("WPActivity"));
        if (this.key != null) {
            protocol.writeFieldBegin(KEY_FIELD_DESC);
            this.key.write(protocol);
            protocol.writeFieldEnd();
        }
        if (this.type != null) {
            protocol.writeFieldBegin(TYPE_FIELD_DESC);
            // type is sent as its getValue() number, the form read converts back with findByValue.
            protocol.writeI32(this.type.getValue());
            protocol.writeFieldEnd();
        }
        if (!(this.accessLevel == null || this.accessLevel == null)) {
            protocol.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            protocol.writeI32(this.accessLevel.getValue());
            protocol.writeFieldEnd();
        }
        if (!(this.properties == null || this.properties == null)) {
            protocol.writeFieldBegin(PROPERTIES_FIELD_DESC);
            // The list header carries the element wire code (the same code the key field uses) and
            // the size taken before any element is written. read expects exactly that many structs
            // to follow.
            protocol.writeListBegin(new ListDesc((byte) 12, this.properties.size()));
            for (Property property : this.properties) {
                property.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (!(this.devicesInvolved == null || this.devicesInvolved == null)) {
            protocol.writeFieldBegin(DEVICES_INVOLVED_FIELD_DESC);
            // Same layout as properties: a header with the element code and count, then one Device
            // struct per element.
            protocol.writeListBegin(new ListDesc((byte) 12, this.devicesInvolved.size()));
            for (Device device : this.devicesInvolved) {
                device.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (!(this.storeId == null || this.storeId == null)) {
            protocol.writeFieldBegin(STORE_ID_FIELD_DESC);
            // Strings are written only when non-null, so an unset id is absent from the stream
            // rather than sent empty.
            protocol.writeString(this.storeId);
            protocol.writeFieldEnd();
        }
        if (!(this.applicationId == null || this.applicationId == null)) {
            protocol.writeFieldBegin(APPLICATION_ID_FIELD_DESC);
            protocol.writeString(this.applicationId);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}

/*
 * Holds, for one device, an integer access level and two lists of service descriptions, and moves
 * that record through a Thrift-style Protocol by field id: device is 1, access level 2, accessible
 * services 3 and inaccessible services 4. Reference fields count as present when they are
 * non-null. The int level has a separate flag in __isset_vector because it cannot be null. read
 * fills the fields from a stream and write emits them. The copy constructor, equals, hashCode and
 * compareTo each walk the same four fields in id order.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;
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

public class DeviceServiceAccessibilityInfo implements ThriftBase, Serializable {
    /**
     * The type codes follow Thrift numbering: 12 is struct, 8 is 32-bit int and 15 is list. read
     * checks incoming fields against the same codes.
     */
    private static final FieldDesc DEVICE_FIELD_DESC = new FieldDesc("device", (byte) 12, (short) 1);
    private static final FieldDesc LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC = new FieldDesc("lastKnownAccessLevel", (byte) 8, (short) 2);
    private static final FieldDesc ACCESSIBLE_SERVICES_FIELD_DESC = new FieldDesc("accessibleServices", (byte) 15, (short) 3);
    private static final FieldDesc INACCESSIBLE_SERVICES_FIELD_DESC = new FieldDesc("inaccessibleServices", (byte) 15, (short) 4);


    public Device device;
    public int lastKnownAccessLevel;
    public List<Description> accessibleServices;
    public List<Description> inaccessibleServices;

    /**
     * Slot 0 records whether lastKnownAccessLevel has been given a value, so that a real 0 can be
     * told apart from the default.
     */
    private boolean[] __isset_vector;
    private static final int __LASTKNOWNACCESSLEVEL_ISSET_ID = 0;

    public DeviceServiceAccessibilityInfo() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the level as set; inaccessibleServices stays null.
     */
    public DeviceServiceAccessibilityInfo(Device device, int lastKnownAccessLevel, List<Description> accessibleServices) {
        this();
        this.device = device;
        this.lastKnownAccessLevel = lastKnownAccessLevel;
        this.__isset_vector[0] = true;
        this.accessibleServices = accessibleServices;
    }

    /**
     * Copies the set flag, then passes the device and each list element to their own copy
     * constructors and places the results in new lists instead of sharing the source's lists.
     */
    public DeviceServiceAccessibilityInfo(DeviceServiceAccessibilityInfo __this__name_to_copy) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(__this__name_to_copy.__isset_vector, 0, this.__isset_vector, 0, __this__name_to_copy.__isset_vector.length);
        if (__this__name_to_copy.device != null) {
            this.device = new Device(__this__name_to_copy.device);
        }
        this.lastKnownAccessLevel = __this__name_to_copy.lastKnownAccessLevel;
        if (__this__name_to_copy.accessibleServices != null) {
            List<Description> __this__accessibleServices = new ArrayList<>();
            for (Description other_element : __this__name_to_copy.accessibleServices) {
                __this__accessibleServices.add(new Description(other_element));
            }
            this.accessibleServices = __this__accessibleServices;
        }
        if (__this__name_to_copy.inaccessibleServices != null) {
            List<Description> __this__inaccessibleServices = new ArrayList<>();
            for (Description other_element : __this__name_to_copy.inaccessibleServices) {
                __this__inaccessibleServices.add(new Description(other_element));
            }
            this.inaccessibleServices = __this__inaccessibleServices;
        }
    }

    /**
     * Creates the list on first use, so adding to an absent list makes it present.
     */
    public void addToAccessibleServices(Description elem) {
        if (this.accessibleServices == null) {
            this.accessibleServices = new ArrayList();
        }
        this.accessibleServices.add(elem);
    }

    public void addToInaccessibleServices(Description elem) {
        if (this.inaccessibleServices == null) {
            this.inaccessibleServices = new ArrayList();
        }
        this.inaccessibleServices.add(elem);
    }

    /**
     * Returns every field to its unset state: references become null, the level goes back to 0 and
     * its flag to false.
     */
    public void clear() {
        this.device = null;
        setLastKnownAccessLevelIsSet(false);
        this.lastKnownAccessLevel = 0;
        this.accessibleServices = null;
        this.inaccessibleServices = null;
    }

    /**
     * Orders the two records field by field in id order. For each field it first compares presence
     * as booleans, then compares values when present, and the first difference decides. Objects of
     * another class are ordered by class name instead.
     */
    public int compareTo(Object obj) {
        int lastComparison;
        if (getClass().equals(obj.getClass())) {
            DeviceServiceAccessibilityInfo typedOther = (DeviceServiceAccessibilityInfo) obj;
            int devicePresenceComparison = CompareUtils.compare(this.device != null, typedOther.device != null);
            if (devicePresenceComparison != 0) {
                return devicePresenceComparison;
            }
            if (this.device != null && (lastComparison = this.device.compareTo(typedOther.device)) != 0) {
                return lastComparison;
            }
            // Unlike equals and hashCode, this compares the level's set flag. It compares the
            // level values only when this side's flag is set.
            int comparison = CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]);
            if (comparison != 0) {
                return comparison;
            }
            if (this.__isset_vector[0]) {
                int levelComparison = CompareUtils.compare(this.lastKnownAccessLevel, typedOther.lastKnownAccessLevel);
                if (levelComparison != 0) {
                    return levelComparison;
                }
            }
            int accessiblePresenceComparison = CompareUtils.compare(this.accessibleServices != null, typedOther.accessibleServices != null);
            if (accessiblePresenceComparison != 0) {
                return accessiblePresenceComparison;
            }
            if (this.accessibleServices != null) {
                int accessibleComparison = CompareUtils.compare(this.accessibleServices, typedOther.accessibleServices);
                if (accessibleComparison != 0) {
                    return accessibleComparison;
                }
            }
            int inaccessiblePresenceComparison = CompareUtils.compare(this.inaccessibleServices != null, typedOther.inaccessibleServices != null);
            if (inaccessiblePresenceComparison != 0) {
                return inaccessiblePresenceComparison;
            }
            // Returns 0 when both inaccessible lists are absent or compare equal.
            if (this.inaccessibleServices == null || (comparison = CompareUtils.compare(this.inaccessibleServices, typedOther.inaccessibleServices)) == 0) {
                return 0;
            }
            return comparison;
        }
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    public DeviceServiceAccessibilityInfo deepCopy() {
        return new DeviceServiceAccessibilityInfo(this);
    }

    /**
     * Two null fields match, a null and a non-null field differ, and two non-null fields defer to
     * their own equals. The level is compared by value alone and its set flag is ignored, matching
     * hashCode.
     */
    public boolean equals(DeviceServiceAccessibilityInfo that) {
        if (that == null || !(this.device != null || that.device == null) || ((this.device != null || that.device != null) && !(this.device != null && that.device != null && this.device.equals(that.device)))) {
            return false;
        }
        if (this.lastKnownAccessLevel != that.lastKnownAccessLevel || !(this.accessibleServices != null || that.accessibleServices == null)) {
            return false;
        }
        if ((this.accessibleServices == null && that.accessibleServices == null) || (this.accessibleServices != null && that.accessibleServices != null && this.accessibleServices.equals(that.accessibleServices))) {
            return (this.inaccessibleServices == null && that.inaccessibleServices == null) || (this.inaccessibleServices != null && that.inaccessibleServices != null && this.inaccessibleServices.equals(that.inaccessibleServices));
        }
        return false;
    }

    @Override
    public boolean equals(Object that) {
        // Any object that is not this type is unequal; otherwise the typed overload decides.
        if (that == null || !(that instanceof DeviceServiceAccessibilityInfo)) {
            return false;
        }
        return equals((DeviceServiceAccessibilityInfo) that);
    }

    public List<Description> getAccessibleServices() {
        return this.accessibleServices;
    }

    /**
     * Returns null, not an empty iterator, when the list is absent. The size method instead
     * reports 0 for both an absent and an empty list.
     */
    public Iterator<Description> getAccessibleServicesIterator() {
        if (this.accessibleServices == null) {
            return null;
        }
        return this.accessibleServices.iterator();
    }

    public int getAccessibleServicesSize() {
        if (this.accessibleServices == null) {
            return 0;
        }
        return this.accessibleServices.size();
    }

    public Device getDevice() {
        return this.device;
    }

    public List<Description> getInaccessibleServices() {
        return this.inaccessibleServices;
    }

    public Iterator<Description> getInaccessibleServicesIterator() {
        if (this.inaccessibleServices == null) {
            return null;
        }
        return this.inaccessibleServices.iterator();
    }

    public int getInaccessibleServicesSize() {
        if (this.inaccessibleServices == null) {
            return 0;
        }
        return this.inaccessibleServices.size();
    }

    public int getLastKnownAccessLevel() {
        return this.lastKnownAccessLevel;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Adds a presence bit before each reference field, so an absent list and an empty list
        // hash differently. The constant true stands in for the level's presence, so the set flag
        // does not affect the hash, which keeps it consistent with equals.
        HashCodeBuilder hcb = new HashCodeBuilder();
        boolean present_device = this.device != null;
        hcb.append(present_device);
        if (present_device) {
            hcb.append(this.device);
        }
        hcb.append(true);
        hcb.append(this.lastKnownAccessLevel);
        boolean present_accessibleServices = this.accessibleServices != null;
        hcb.append(present_accessibleServices);
        if (present_accessibleServices) {
            hcb.append(this.accessibleServices);
        }
        boolean present_inaccessibleServices = this.inaccessibleServices != null;
        hcb.append(present_inaccessibleServices);
        if (present_inaccessibleServices) {
            hcb.append(this.inaccessibleServices);
        }
        return hcb.toHashCode();
    }

    public boolean isSetAccessibleServices() {
        return this.accessibleServices != null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public boolean isSetInaccessibleServices() {
        return this.inaccessibleServices != null;
    }

    public boolean isSetLastKnownAccessLevel() {
        return this.__isset_vector[0];
    }

    /**
     * Reads fields until the stop marker (type 0) and then runs validate. A known id arriving with
     * an unexpected type, or an unknown id, is skipped, so streams with extra or changed fields
     * still parse. A repeated id overwrites the value read earlier.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Replaces any previous device with a fresh one decoded in place.
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    }
                case 2:
                    if (field.type != 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Reading the level also sets its flag, so a decoded 0 counts as set.
                        this.lastKnownAccessLevel = iprot.readI32();
                        this.__isset_vector[0] = true;
                        break;
                    }
                case 3:
                    if (field.type != 15) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        ListDesc list = iprot.readListBegin();
                        // Each list read replaces any earlier list. The declared size presizes the
                        // list and bounds the element loop.
                        this.accessibleServices = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Description elem = new Description();
                            elem.read(iprot);
                            this.accessibleServices.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                case 4:
                    if (field.type != 15) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        ListDesc list = iprot.readListBegin();
                        this.inaccessibleServices = new ArrayList(list.size);
                        for (int i = 0; i < list.size; i++) {
                            Description elem = new Description();
                            elem.read(iprot);
                            this.inaccessibleServices.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setAccessibleServices(List<Description> accessibleServices) {
        this.accessibleServices = accessibleServices;
    }

    /**
     * Passing false drops the list. Passing true changes nothing, because presence is the non-null
     * reference itself.
     */
    public void setAccessibleServicesIsSet(boolean value) {
        if (!value) {
            this.accessibleServices = null;
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public void setInaccessibleServices(List<Description> inaccessibleServices) {
        this.inaccessibleServices = inaccessibleServices;
    }

    public void setInaccessibleServicesIsSet(boolean value) {
        if (!value) {
            this.inaccessibleServices = null;
        }
    }

    public void setLastKnownAccessLevel(int lastKnownAccessLevel) {
        this.lastKnownAccessLevel = lastKnownAccessLevel;
        this.__isset_vector[0] = true;
    }

    /**
     * Only the flag changes; the stored value stays as it was.
     */
    public void setLastKnownAccessLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override // java.lang.Object
    public String toString() {
        // The inaccessible list is left out entirely when it is null, while the other fields print
        // "null".
        StringBuffer ret = new StringBuffer("DeviceServiceAccessibilityInfo(");
        ret.append("device:");
        if (this.device == null) {
            ret.append("null");
        } else {
            ret.append(this.device);
        }
        ret.append(", ");
        ret.append("lastKnownAccessLevel:");
        ret.append(this.lastKnownAccessLevel);
        ret.append(", ");
        ret.append("accessibleServices:");
        if (this.accessibleServices == null) {
            ret.append("null");
        } else {
            ret.append(this.accessibleServices);
        }
        if (this.inaccessibleServices != null) {
            ret.append(", ");
            ret.append("inaccessibleServices:");
            if (this.inaccessibleServices == null) {
                ret.append("null");
            } else {
                ret.append(this.inaccessibleServices);
            }
        }
        ret.append(")");
        return ret.toString();
    }

    public void unsetAccessibleServices() {
        this.accessibleServices = null;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public void unsetInaccessibleServices() {
        this.inaccessibleServices = null;
    }

    /**
     * Clears only the flag. The stored value remains, and write still sends it.
     */
    public void unsetLastKnownAccessLevel() {
        this.__isset_vector[0] = false;
    }

    /**
     * Empty, so neither read nor write rejects a record for missing fields.
     */
    public void validate() {
    }

    /**
     * Writes the device and both lists only when they are non-null, and tags each list with
     * element type 12 and its size. The level is always written whether or not it is set, so after
     * clear it goes out as 0. The stop marker closes the struct.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("DeviceServiceAccessibilityInfo"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.lastKnownAccessLevel);
        oprot.writeFieldEnd();
        if (this.accessibleServices != null) {
            oprot.writeFieldBegin(ACCESSIBLE_SERVICES_FIELD_DESC);
            oprot.writeListBegin(new ListDesc((byte) 12, this.accessibleServices.size()));
            for (Description elem : this.accessibleServices) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (!(this.inaccessibleServices == null || this.inaccessibleServices == null)) {
            oprot.writeFieldBegin(INACCESSIBLE_SERVICES_FIELD_DESC);
            oprot.writeListBegin(new ListDesc((byte) 12, this.inaccessibleServices.size()));
            for (Description elem : this.inaccessibleServices) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

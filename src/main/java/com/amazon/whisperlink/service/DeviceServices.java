/*
 * Pairs an optional Device with an optional list of service Descriptions and serializes both
 * through a Protocol, writing the list as a counted run of nested structs. Field ids 1 and 2 in
 * the static descriptors match the cases in read's switch. A null field means unset, and equals,
 * hashCode, compareTo, toString and write all branch on that null. addToServices creates the list
 * on demand, while the two-argument constructor and setServices keep the caller's list object
 * itself.
 */
package com.amazon.whisperlink.service;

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

public class DeviceServices implements ThriftBase, Serializable {
    private static final FieldDesc DEVICE_FIELD_DESC;
    private static final FieldDesc SERVICES_FIELD_DESC;
    public Device device;
    /**
     * Null means unset, which is not the same as an empty list: an empty list is still written as
     * a field with size 0.
     */
    public List<Description> services;

    static {
        DEVICE_FIELD_DESC = new FieldDesc("device", (byte) 12, (short) 1);
        // Id 2 uses the list type code that read checks before readListBegin; the element type is
        // given separately in write's ListDesc.
        SERVICES_FIELD_DESC = new FieldDesc("services", (byte) 15, (short) 2);
    }

    public DeviceServices() {
    }

    /**
     * The given list reference is stored as is, so later changes the caller makes to it show up in
     * this object and in write.
     */
    public DeviceServices(Device device, List<Description> list) {
        this();
        this.device = device;
        this.services = list;
    }

    /**
     * The device and each Description element are copied through their copy constructors into a
     * new ArrayList in the same order. An empty source list gives an empty, non-null copy.
     */
    public DeviceServices(DeviceServices deviceServices) {
        if (deviceServices.device != null) {
            this.device = new Device(deviceServices.device);
        }
        if (deviceServices.services != null) {
            List arrayList = new ArrayList();
            for (Description service : deviceServices.services) {
                arrayList.add(new Description(service));
            }
            this.services = arrayList;
        }
    }

    /**
     * The list is created on first use, so calling this on an object with services unset leaves
     * services set with one element.
     */
    public void addToServices(Description description) {
        if (this.services == null) {
            this.services = new ArrayList();
        }
        this.services.add(description);
    }

    public void clear() {
        this.device = null;
        this.services = null;
    }

    /**
     * Compares device first, then services, checking the presence flags before the values, as
     * DeviceCallback does; the two lists are compared through CompareUtils.compare. An argument of
     * another class is ordered by class name, and obj must not be null.
     */
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            boolean thisIsSet;
            DeviceServices deviceServices = (DeviceServices) obj;
            if (this.device != null) {
                thisIsSet = true;
            } else {
                thisIsSet = false;
            }
            boolean otherIsSet;
            if (deviceServices.device != null) {
                otherIsSet = true;
            } else {
                otherIsSet = false;
            }
            int result = CompareUtils.compare(thisIsSet, otherIsSet);
            if (result != 0) {
                return result;
            }
            if (this.device != null) {
                result = this.device.compareTo(deviceServices.device);
                if (result != 0) {
                    return result;
                }
            }
            if (this.services != null) {
                thisIsSet = true;
            } else {
                thisIsSet = false;
            }
            if (deviceServices.services != null) {
                otherIsSet = true;
            } else {
                otherIsSet = false;
            }
            result = CompareUtils.compare(thisIsSet, otherIsSet);
            if (result != 0) {
                return result;
            }
            if (this.services != null) {
                int listResult = CompareUtils.compare(this.services, deviceServices.services);
                if (listResult != 0) {
                    return listResult;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    public DeviceServices deepCopy() {
        return new DeviceServices(this);
    }

    /**
     * The devices must both be null or be equal. The services must both be null or be equal under
     * List.equals, which needs the same size and pairwise equal Descriptions in the same order. An
     * empty list and a null list therefore do not match.
     */
    public boolean equals(DeviceServices deviceServices) {
        boolean result = true;
        if (deviceServices == null) {
            return false;
        }
        int thisIsSet;
        int otherIsSet;
        if (this.device != null) {
            thisIsSet = 1;
        } else {
            thisIsSet = 0;
        }
        if (deviceServices.device != null) {
            otherIsSet = 1;
        } else {
            otherIsSet = 0;
        }
        if ((thisIsSet != 0 || otherIsSet != 0) && (thisIsSet == 0 || otherIsSet == 0 || !this.device.equals(deviceServices.device))) {
            return false;
        }
        if (this.services != null) {
            thisIsSet = 1;
        } else {
            thisIsSet = 0;
        }
        if (deviceServices.services != null) {
            otherIsSet = 1;
        } else {
            otherIsSet = 0;
        }
        if (thisIsSet == 0 && otherIsSet == 0) {
            return true;
        }
        if (thisIsSet == 0 || otherIsSet == 0) {
            result = false;
        } else if (!this.services.equals(deviceServices.services)) {
            result = false;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DeviceServices)) {
            return false;
        }
        return equals((DeviceServices) obj);
    }

    public Device getDevice() {
        return this.device;
    }

    public List<Description> getServices() {
        return this.services;
    }

    /**
     * Returns null rather than an empty iterator when services is unset, so callers must check for
     * it; getServicesSize returns 0 in that case.
     */
    public Iterator<Description> getServicesIterator() {
        return this.services == null ? null : this.services.iterator();
    }

    public int getServicesSize() {
        return this.services == null ? 0 : this.services.size();
    }

    /**
     * Appends a presence flag for each field and the value only when it is set, matching equals so
     * that equal objects give the builder the same input.
     */
    public int hashCode() {
        boolean servicesIsSet = true;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean deviceIsSet;
        if (this.device != null) {
            deviceIsSet = true;
        } else {
            deviceIsSet = false;
        }
        hashCodeBuilder.append(deviceIsSet);
        if (deviceIsSet) {
            hashCodeBuilder.append(this.device);
        }
        if (this.services == null) {
            servicesIsSet = false;
        }
        hashCodeBuilder.append(servicesIsSet);
        if (servicesIsSet) {
            hashCodeBuilder.append(this.services);
        }
        return hashCodeBuilder.toHashCode();
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public boolean isSetServices() {
        return this.services != null;
    }

    /**
     * Uses the same loop as DeviceCallback.read: headers are read until type 0, mismatched types
     * and unknown ids are skipped, and fields absent from the stream keep their old values.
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
            Description description;
            switch (schemeField.id) {
                case (short)1:
                    if (schemeField.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.device = new Device();
                    this.device.read(iprot);
                    break;
                case (short)2:
                    if (schemeField.type != (byte) 15) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    // The list header gives the element count, and exactly that many Description
                    // structs follow. For example, size 3 presizes the ArrayList to 3 and runs
                    // Description.read three times, replacing any existing list.
                    ListDesc readListBegin = iprot.readListBegin();
                    this.services = new ArrayList(readListBegin.size);
                    for (int i = 0; i < readListBegin.size; i++) {
                        description = new Description();
                        description.read(iprot);
                        this.services.add(description);
                    }
                    // Closes the list before readFieldEnd closes the enclosing field.
                    iprot.readListEnd();
                    break;
                default:
                    ProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            iprot.readFieldEnd();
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

    public void setServices(List<Description> list) {
        this.services = list;
    }

    public void setServicesIsSet(boolean value) {
        if (!value) {
            this.services = null;
        }
    }

    /**
     * Both fields are always printed, as null when unset, and the list uses its own toString, for
     * example DeviceServices(device:null, services:[]).
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DeviceServices(");
        stringBuffer.append("device:");
        if (this.device == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.device);
        }
        stringBuffer.append(", ");
        stringBuffer.append("services:");
        if (this.services == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.services);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetDevice() {
        this.device = null;
    }

    public void unsetServices() {
        this.services = null;
    }

    public void validate() {
    }

    /**
     * Writes device, then services, leaving out null fields. The list goes out as a header with
     * the element type code and current size, followed by each Description in order; two services
     * produce a size-2 header and two nested writes. The size is taken before iterating, so the
     * list must not change during write.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("DeviceServices"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            oprot.writeListBegin(new ListDesc((byte) 12, this.services.size()));
            for (Description description : this.services) {
                description.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

/*
 * Holds four optional fields (a device, a callback service description, a comm channel id string
 * and a connection info string) and moves them to and from a Protocol stream. write emits each
 * non-null field under its numbered field descriptor, and read dispatches incoming fields by id,
 * so the static descriptors and the read switch must agree on ids and type codes. A null field
 * means unset: the isSet, unset and setXIsSet methods, equals, hashCode, compareTo and toString
 * all test for null and keep no separate flags.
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

public class DeviceCallback implements ThriftBase, Serializable {
    /**
     * Each descriptor holds a field's name, wire type code and numeric id; write passes them to
     * writeFieldBegin, and read's switch expects the same ids (1 to 4) and type codes.
     */
    private static final FieldDesc CALLBACK_SERVICE_FIELD_DESC;
    private static final FieldDesc COMM_CHANNEL_ID_FIELD_DESC;
    private static final FieldDesc CONN_INFO_FIELD_DESC;
    private static final FieldDesc DEVICE_FIELD_DESC;
    /**
     * Public and nullable, and null is the only unset marker, so assigning these directly has the
     * same effect as calling the setters.
     */
    public Description callbackService;
    public String commChannelId;
    public String connInfo;
    public Device device;

    static {
        // Ids 1 and 2 share the type code that read checks before calling Device.read and
        // Description.read; ids 3 and 4 carry the code it checks before readString. Changing an id
        // or code here means changing the matching case in read too.
        DEVICE_FIELD_DESC = new FieldDesc("device", (byte) 12, (short) 1);
        CALLBACK_SERVICE_FIELD_DESC = new FieldDesc("callbackService", (byte) 12, (short) 2);
        COMM_CHANNEL_ID_FIELD_DESC = new FieldDesc("commChannelId", (byte) 11, (short) 3);
        CONN_INFO_FIELD_DESC = new FieldDesc("connInfo", (byte) 11, (short) 4);
    }

    public DeviceCallback() {
    }

    /**
     * Only device and callbackService are set; commChannelId and connInfo stay null, so write
     * omits them.
     */
    public DeviceCallback(Device device, Description callbackService) {
        this();
        this.device = device;
        this.callbackService = callbackService;
    }

    /**
     * device and callbackService are rebuilt through their own copy constructors, so the copy does
     * not share those objects; the strings are shared, which is harmless since String is
     * immutable. Null source fields stay null, and the argument itself must not be null.
     */
    public DeviceCallback(DeviceCallback deviceCallback) {
        if (deviceCallback.device != null) {
            this.device = new Device(deviceCallback.device);
        }
        if (deviceCallback.callbackService != null) {
            this.callbackService = new Description(deviceCallback.callbackService);
        }
        if (deviceCallback.commChannelId != null) {
            this.commChannelId = deviceCallback.commChannelId;
        }
        if (deviceCallback.connInfo != null) {
            this.connInfo = deviceCallback.connInfo;
        }
    }

    /**
     * Nulls every field, so a later write emits no fields. Call this before reusing an instance
     * with read, which leaves fields absent from the stream untouched.
     */
    public void clear() {
        this.device = null;
        this.callbackService = null;
        this.commChannelId = null;
        this.connInfo = null;
    }

    /**
     * Orders by device, then callbackService, commChannelId and connInfo. For each field the two
     * presence flags are compared first through CompareUtils.compare, and the first difference
     * decides; values are compared only when both sides are set. Objects of another class are
     * ordered by class name. obj must be non-null because obj.getClass() is called first.
     */
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            boolean thisIsSet;
            DeviceCallback deviceCallback = (DeviceCallback) obj;
            if (this.device != null) {
                thisIsSet = true;
            } else {
                thisIsSet = false;
            }
            boolean otherIsSet;
            if (deviceCallback.device != null) {
                otherIsSet = true;
            } else {
                otherIsSet = false;
            }
            // A nonzero result means exactly one side has device set; when both are unset, the
            // value comparison is skipped and the next field decides.
            int result = CompareUtils.compare(thisIsSet, otherIsSet);
            if (result != 0) {
                return result;
            }
            // Reached only when both sides are set or both are null, so a non-null this.device
            // means the other device is non-null too.
            if (this.device != null) {
                result = this.device.compareTo(deviceCallback.device);
                if (result != 0) {
                    return result;
                }
            }
            if (this.callbackService != null) {
                thisIsSet = true;
            } else {
                thisIsSet = false;
            }
            if (deviceCallback.callbackService != null) {
                otherIsSet = true;
            } else {
                otherIsSet = false;
            }
            result = CompareUtils.compare(thisIsSet, otherIsSet);
            if (result != 0) {
                return result;
            }
            if (this.callbackService != null) {
                result = this.callbackService.compareTo(deviceCallback.callbackService);
                if (result != 0) {
                    return result;
                }
            }
            if (this.commChannelId != null) {
                thisIsSet = true;
            } else {
                thisIsSet = false;
            }
            if (deviceCallback.commChannelId != null) {
                otherIsSet = true;
            } else {
                otherIsSet = false;
            }
            result = CompareUtils.compare(thisIsSet, otherIsSet);
            if (result != 0) {
                return result;
            }
            if (this.commChannelId != null) {
                result = CompareUtils.compare(this.commChannelId, deviceCallback.commChannelId);
                if (result != 0) {
                    return result;
                }
            }
            if (this.connInfo != null) {
                thisIsSet = true;
            } else {
                thisIsSet = false;
            }
            if (deviceCallback.connInfo != null) {
                otherIsSet = true;
            } else {
                otherIsSet = false;
            }
            result = CompareUtils.compare(thisIsSet, otherIsSet);
            if (result != 0) {
                return result;
            }
            if (this.connInfo != null) {
                result = CompareUtils.compare(this.connInfo, deviceCallback.connInfo);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
        // Different classes: for example, comparing against a DeviceServices compares the two
        // fully qualified class names as strings.
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    /**
     * Goes through the copy constructor, so the nested Device and Description are copied rather
     * than shared.
     */
    public DeviceCallback deepCopy() {
        return new DeviceCallback(this);
    }

    /**
     * Checks fields in the same order as compareTo. A field matches when both values are null, or
     * both are non-null and equal by equals; one null and one set makes the objects unequal. A
     * null argument returns false.
     */
    public boolean equals(DeviceCallback deviceCallback) {
        boolean result = true;
        if (deviceCallback == null) {
            return false;
        }
        int thisIsSet;
        int otherIsSet;
        if (this.device != null) {
            thisIsSet = 1;
        } else {
            thisIsSet = 0;
        }
        if (deviceCallback.device != null) {
            otherIsSet = 1;
        } else {
            otherIsSet = 0;
        }
        // Fails when exactly one device is null, or when both are set but not equal; both null
        // falls through to the next field.
        if ((thisIsSet != 0 || otherIsSet != 0) && (thisIsSet == 0 || otherIsSet == 0 || !this.device.equals(deviceCallback.device))) {
            return false;
        }
        if (this.callbackService != null) {
            thisIsSet = 1;
        } else {
            thisIsSet = 0;
        }
        if (deviceCallback.callbackService != null) {
            otherIsSet = 1;
        } else {
            otherIsSet = 0;
        }
        if ((thisIsSet != 0 || otherIsSet != 0) && (thisIsSet == 0 || otherIsSet == 0 || !this.callbackService.equals(deviceCallback.callbackService))) {
            return false;
        }
        if (this.commChannelId != null) {
            thisIsSet = 1;
        } else {
            thisIsSet = 0;
        }
        if (deviceCallback.commChannelId != null) {
            otherIsSet = 1;
        } else {
            otherIsSet = 0;
        }
        if ((thisIsSet != 0 || otherIsSet != 0) && (thisIsSet == 0 || otherIsSet == 0 || !this.commChannelId.equals(deviceCallback.commChannelId))) {
            return false;
        }
        if (this.connInfo != null) {
            thisIsSet = 1;
        } else {
            thisIsSet = 0;
        }
        if (deviceCallback.connInfo != null) {
            otherIsSet = 1;
        } else {
            otherIsSet = 0;
        }
        if (thisIsSet == 0 && otherIsSet == 0) {
            return true;
        }
        if (thisIsSet == 0 || otherIsSet == 0) {
            result = false;
        } else if (!this.connInfo.equals(deviceCallback.connInfo)) {
            result = false;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DeviceCallback)) {
            return false;
        }
        return equals((DeviceCallback) obj);
    }

    public Description getCallbackService() {
        return this.callbackService;
    }

    public String getCommChannelId() {
        return this.commChannelId;
    }

    public String getConnInfo() {
        return this.connInfo;
    }

    public Device getDevice() {
        return this.device;
    }

    /**
     * Mirrors equals: for each field it appends a presence flag and, only when the field is set,
     * its value. Objects that are equal under equals therefore feed the builder the same sequence,
     * and an unset field still contributes its flag.
     */
    public int hashCode() {
        // Starts true and is cleared below when connInfo is null; the other three fields reuse
        // isSet instead.
        boolean connInfoIsSet = true;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean isSet;
        if (this.device != null) {
            isSet = true;
        } else {
            isSet = false;
        }
        hashCodeBuilder.append(isSet);
        if (isSet) {
            hashCodeBuilder.append(this.device);
        }
        if (this.callbackService != null) {
            isSet = true;
        } else {
            isSet = false;
        }
        hashCodeBuilder.append(isSet);
        if (isSet) {
            hashCodeBuilder.append(this.callbackService);
        }
        if (this.commChannelId != null) {
            isSet = true;
        } else {
            isSet = false;
        }
        hashCodeBuilder.append(isSet);
        if (isSet) {
            hashCodeBuilder.append(this.commChannelId);
        }
        if (this.connInfo == null) {
            connInfoIsSet = false;
        }
        hashCodeBuilder.append(connInfoIsSet);
        if (connInfoIsSet) {
            hashCodeBuilder.append(this.connInfo);
        }
        return hashCodeBuilder.toHashCode();
    }

    public boolean isSetCallbackService() {
        return this.callbackService != null;
    }

    public boolean isSetCommChannelId() {
        return this.commChannelId != null;
    }

    public boolean isSetConnInfo() {
        return this.connInfo != null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    /**
     * Reads field headers until one has type 0, which closes the struct and runs validate. A known
     * id is decoded only when its wire type matches the expected code. A mismatched type or an
     * unknown id is passed to ProtocolUtil.skip so the next header is read from the right
     * position. Fields missing from the stream keep their current values.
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
                case (short)1:
                    if (schemeField.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    // A new Device is created on each occurrence, so a repeated id 1 replaces the
                    // earlier value instead of merging with it.
                    this.device = new Device();
                    this.device.read(iprot);
                    break;
                case (short)2:
                    if (schemeField.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.callbackService = new Description();
                    this.callbackService.read(iprot);
                    break;
                case (short)3:
                    if (schemeField.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.commChannelId = iprot.readString();
                    break;
                case (short)4:
                    if (schemeField.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.connInfo = iprot.readString();
                    break;
                default:
                    ProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            // Runs after every field, skipped ones included, to close the header opened by
            // readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    public void setCallbackService(Description description) {
        this.callbackService = description;
    }

    /**
     * Passing false unsets the field; passing true does nothing, because presence comes only from
     * a non-null value.
     */
    public void setCallbackServiceIsSet(boolean value) {
        if (!value) {
            this.callbackService = null;
        }
    }

    public void setCommChannelId(String str) {
        this.commChannelId = str;
    }

    public void setCommChannelIdIsSet(boolean value) {
        if (!value) {
            this.commChannelId = null;
        }
    }

    public void setConnInfo(String str) {
        this.connInfo = str;
    }

    public void setConnInfoIsSet(boolean value) {
        if (!value) {
            this.connInfo = null;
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

    /**
     * device and callbackService are always printed, shown as null when unset, while commChannelId
     * and connInfo appear only when set. For example, with only device set the result is
     * DeviceCallback(device:<device text>, callbackService:null).
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DeviceCallback(");
        stringBuffer.append("device:");
        if (this.device == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.device);
        }
        stringBuffer.append(", ");
        stringBuffer.append("callbackService:");
        if (this.callbackService == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.callbackService);
        }
        if (this.commChannelId != null) {
            stringBuffer.append(", ");
            stringBuffer.append("commChannelId:");
            if (this.commChannelId == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.commChannelId);
            }
        }
        if (this.connInfo != null) {
            stringBuffer.append(", ");
            stringBuffer.append("connInfo:");
            if (this.connInfo == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.connInfo);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void unsetCallbackService() {
        this.callbackService = null;
    }

    public void unsetCommChannelId() {
        this.commChannelId = null;
    }

    public void unsetConnInfo() {
        this.connInfo = null;
    }

    public void unsetDevice() {
        this.device = null;
    }

    /**
     * Performs no checks, so read and write accept any mix of null fields.
     */
    public void validate() {
    }

    /**
     * Calls validate, then writes each non-null field in id order, each framed by writeFieldBegin
     * and writeFieldEnd. Null fields are left out entirely, and a reader sees them as absent.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("DeviceCallback"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.callbackService != null) {
            oprot.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
            this.callbackService.write(oprot);
            oprot.writeFieldEnd();
        }
        if (!(this.commChannelId == null || this.commChannelId == null)) {
            oprot.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
            oprot.writeString(this.commChannelId);
            oprot.writeFieldEnd();
        }
        if (!(this.connInfo == null || this.connInfo == null)) {
            oprot.writeFieldBegin(CONN_INFO_FIELD_DESC);
            oprot.writeString(this.connInfo);
            oprot.writeFieldEnd();
        }
        // Ends the field sequence that read loops over; it must come after the last field and
        // before writeStructEnd.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

/*
 * Holds up to seven optional descriptive fields about a device (six strings and a capabilities
 * Dictionary), where a null field means unset, and moves them to and from a Protocol. write emits
 * only the set fields, each tagged with its static FieldDesc id, then closes the field list; read
 * walks field headers until one of type 0, matching each by id and type code and skipping anything
 * unknown or mistyped. equals, hashCode and compareTo all walk the fields in the same order, id 1
 * to 7, and test presence before value, so two unset fields count as the same. The copy
 * constructor backs deepCopy, and the isSet, unset and setIsSet methods are null checks or null
 * assignments on the public fields.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;
import unnamed.HashCodeBuilder;

public class ExtendedInfo implements ThriftBase, Serializable {
    /**
     * Each descriptor pairs a field name with a wire type code and a field id; write sends these,
     * and read's switch matches incoming fields against the same ids and type codes. The string
     * fields carry type code 11, the one read with readString, while capabilities carries 12, the
     * one read through Dictionary.read.
     */
    private static final FieldDesc CAPABILITIES_FIELD_DESC;
    private static final FieldDesc DEVICE_CLASS_MAJOR_FIELD_DESC = new FieldDesc("deviceClassMajor", (byte) 11, (short) 1);
    private static final FieldDesc DEVICE_CLASS_MINOR_FIELD_DESC = new FieldDesc("deviceClassMinor", (byte) 11, (short) 2);
    private static final FieldDesc MANUFACTURER_FIELD_DESC = new FieldDesc("manufacturer", (byte) 11, (short) 3);
    private static final FieldDesc MODEL_FIELD_DESC = new FieldDesc("model", (byte) 11, (short) 4);
    private static final FieldDesc OSMAJOR_FIELD_DESC = new FieldDesc("OSMajor", (byte) 11, (short) 5);
    private static final FieldDesc OSMINOR_FIELD_DESC = new FieldDesc("OSMinor", (byte) 11, (short) 6);
    /**
     * Every field is public and null means unset: the isSet methods, equals, hashCode, toString
     * and write all test for null rather than a separate flag, so assigning null directly has the
     * same effect as calling the matching unset method.
     */
    public String OSMajor;
    public String OSMinor;
    public Dictionary capabilities;
    public String deviceClassMajor;
    public String deviceClassMinor;
    public String manufacturer;
    public String model;

    static {
        CAPABILITIES_FIELD_DESC = new FieldDesc("capabilities", (byte) 12, (short) 7);
    }

    public ExtendedInfo() {
    }

    /**
     * Copies each set field from other: strings are shared references, while capabilities gets a
     * new Dictionary built from the source's, so the copy never holds the same Dictionary object
     * as other. other must be non-null, since its fields are read directly.
     */
    public ExtendedInfo(ExtendedInfo other) {
        if (other.deviceClassMajor != null) {
            this.deviceClassMajor = other.deviceClassMajor;
        }
        if (other.deviceClassMinor != null) {
            this.deviceClassMinor = other.deviceClassMinor;
        }
        if (other.manufacturer != null) {
            this.manufacturer = other.manufacturer;
        }
        if (other.model != null) {
            this.model = other.model;
        }
        if (other.OSMajor != null) {
            this.OSMajor = other.OSMajor;
        }
        if (other.OSMinor != null) {
            this.OSMinor = other.OSMinor;
        }
        if (other.capabilities != null) {
            this.capabilities = new Dictionary(other.capabilities);
        }
    }

    /**
     * Sets the six string fields and leaves capabilities null, so write omits field 7 until
     * setCapabilities is called.
     */
    public ExtendedInfo(String deviceClassMajor, String deviceClassMinor, String manufacturer, String model, String OSMajor, String OSMinor) {
        this();
        this.deviceClassMajor = deviceClassMajor;
        this.deviceClassMinor = deviceClassMinor;
        this.manufacturer = manufacturer;
        this.model = model;
        this.OSMajor = OSMajor;
        this.OSMinor = OSMinor;
    }

    /**
     * Returns every field to unset, after which write emits only the end of the field list and
     * equals matches any other fully cleared instance.
     */
    public void clear() {
        this.deviceClassMajor = null;
        this.deviceClassMinor = null;
        this.manufacturer = null;
        this.model = null;
        this.OSMajor = null;
        this.OSMinor = null;
        this.capabilities = null;
    }

    /**
     * Orders field by field in id order and stops at the first difference: for each field,
     * presence is compared before value, and the value is compared only when this side is set,
     * which after an equal presence check means both are. Example: if both have deviceClassMajor
     * unset, that step yields 0 and comparison moves on to deviceClassMinor. other must be
     * non-null because getClass is called on it.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            ExtendedInfo typedOther = (ExtendedInfo) other;
            int lastComparison = CompareUtils.compare(this.deviceClassMajor != null, typedOther.deviceClassMajor != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.deviceClassMajor != null) {
                lastComparison = CompareUtils.compare(this.deviceClassMajor, typedOther.deviceClassMajor);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.deviceClassMinor != null, typedOther.deviceClassMinor != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.deviceClassMinor != null) {
                lastComparison = CompareUtils.compare(this.deviceClassMinor, typedOther.deviceClassMinor);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.manufacturer != null, typedOther.manufacturer != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.manufacturer != null) {
                lastComparison = CompareUtils.compare(this.manufacturer, typedOther.manufacturer);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.model != null, typedOther.model != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.model != null) {
                lastComparison = CompareUtils.compare(this.model, typedOther.model);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.OSMajor != null, typedOther.OSMajor != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.OSMajor != null) {
                lastComparison = CompareUtils.compare(this.OSMajor, typedOther.OSMajor);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.OSMinor != null, typedOther.OSMinor != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.OSMinor != null) {
                lastComparison = CompareUtils.compare(this.OSMinor, typedOther.OSMinor);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            // capabilities is ordered by Dictionary's own compareTo once both sides are present.
            lastComparison = CompareUtils.compare(this.capabilities != null, typedOther.capabilities != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.capabilities != null) {
                int compareTo = this.capabilities.compareTo(typedOther.capabilities);
                lastComparison = compareTo;
                if (compareTo != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // For an object of another class, the result comes from comparing fully qualified class
        // names instead of fields.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Goes through the copy constructor, so the result shares string references but holds its own
     * Dictionary.
     */
    public ExtendedInfo deepCopy() {
        return new ExtendedInfo(this);
    }

    /**
     * For each field, two unset values count as equal, one set and one unset as unequal, and two
     * set values are compared with their equals; the first mismatch returns false. Example:
     * this.model == null and that.model == "X" fails at the model step whatever the later fields
     * hold.
     */
    public boolean equals(ExtendedInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_deviceClassMajor = this.deviceClassMajor != null;
        boolean that_present_deviceClassMajor = that.deviceClassMajor != null;
        if (this_present_deviceClassMajor || that_present_deviceClassMajor) {
            if (!(this_present_deviceClassMajor && that_present_deviceClassMajor && this.deviceClassMajor.equals(that.deviceClassMajor))) {
                return false;
            }
        }
        boolean this_present_deviceClassMinor = this.deviceClassMinor != null;
        boolean that_present_deviceClassMinor = that.deviceClassMinor != null;
        if (this_present_deviceClassMinor || that_present_deviceClassMinor) {
            if (!(this_present_deviceClassMinor && that_present_deviceClassMinor && this.deviceClassMinor.equals(that.deviceClassMinor))) {
                return false;
            }
        }
        boolean this_present_manufacturer = this.manufacturer != null;
        boolean that_present_manufacturer = that.manufacturer != null;
        if (this_present_manufacturer || that_present_manufacturer) {
            if (!(this_present_manufacturer && that_present_manufacturer && this.manufacturer.equals(that.manufacturer))) {
                return false;
            }
        }
        boolean this_present_model = this.model != null;
        boolean that_present_model = that.model != null;
        if (this_present_model || that_present_model) {
            if (!(this_present_model && that_present_model && this.model.equals(that.model))) {
                return false;
            }
        }
        boolean this_present_OSMajor = this.OSMajor != null;
        boolean that_present_OSMajor = that.OSMajor != null;
        if (this_present_OSMajor || that_present_OSMajor) {
            if (!(this_present_OSMajor && that_present_OSMajor && this.OSMajor.equals(that.OSMajor))) {
                return false;
            }
        }
        boolean this_present_OSMinor = this.OSMinor != null;
        boolean that_present_OSMinor = that.OSMinor != null;
        if (this_present_OSMinor|| that_present_OSMinor) {
            if (!(this_present_OSMinor&& that_present_OSMinor&& this.OSMinor.equals(that.OSMinor))) {
                return false;
            }
        }
        boolean this_present_capabilities = this.capabilities != null;
        boolean that_present_capabilities = that.capabilities != null;
        if (this_present_capabilities || that_present_capabilities) {
            if (!(this_present_capabilities && that_present_capabilities && this.capabilities.equals(that.capabilities))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Routes any ExtendedInfo to the typed overload; null or any other type is unequal.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ExtendedInfo)) {
            return false;
        }
        return equals((ExtendedInfo) that);
    }

    public Dictionary getCapabilities() {
        return this.capabilities;
    }

    public String getDeviceClassMajor() {
        return this.deviceClassMajor;
    }

    public String getDeviceClassMinor() {
        return this.deviceClassMinor;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getModel() {
        return this.model;
    }

    public String getOSMajor() {
        return this.OSMajor;
    }

    public String getOSMinor() {
        return this.OSMinor;
    }

    /**
     * Appends a presence flag for each field, then its value only when set, in the same order and
     * with the same null rules as equals, so objects that equals accepts feed the builder the same
     * sequence.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_deviceClassMajor = this.deviceClassMajor != null;
        builder.append(present_deviceClassMajor);
        if (present_deviceClassMajor) {
            builder.append(this.deviceClassMajor);
        }
        boolean present_deviceClassMinor = this.deviceClassMinor != null;
        builder.append(present_deviceClassMinor);
        if (present_deviceClassMinor) {
            builder.append(this.deviceClassMinor);
        }
        boolean present_manufacturer = this.manufacturer != null;
        builder.append(present_manufacturer);
        if (present_manufacturer) {
            builder.append(this.manufacturer);
        }
        boolean present_model = this.model != null;
        builder.append(present_model);
        if (present_model) {
            builder.append(this.model);
        }
        boolean present_OSMajor = this.OSMajor != null;
        builder.append(present_OSMajor);
        if (present_OSMajor) {
            builder.append(this.OSMajor);
        }
        boolean present_OSMinor = this.OSMinor != null;
        builder.append(present_OSMinor);
        if (present_OSMinor) {
            builder.append(this.OSMinor);

        }
        boolean present_capabilities = this.capabilities != null;
        builder.append(present_capabilities);
        if (present_capabilities) {
            builder.append(this.capabilities);
        }
        return builder.toHashCode();
    }

    /**
     * The isSet getters are plain null checks on the public fields.
     */
    public boolean isSetCapabilities() {
        return this.capabilities != null;
    }

    public boolean isSetDeviceClassMajor() {
        return this.deviceClassMajor != null;
    }

    public boolean isSetDeviceClassMinor() {
        return this.deviceClassMinor != null;
    }

    public boolean isSetManufacturer() {
        return this.manufacturer != null;
    }

    public boolean isSetModel() {
        return this.model != null;
    }

    public boolean isSetOSMajor() {
        return this.OSMajor != null;
    }

    public boolean isSetOSMinor() {
        return this.OSMinor != null;
    }

    /**
     * Fills fields from the stream until a field header of type 0 arrives. Fields absent from the
     * stream keep whatever this object already held, since nothing is cleared first, and a field
     * id sent twice leaves the later value. validate runs only after the struct end has been read.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            // a field of type 0 marks the end of the struct
            if (field.type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            // Each known id is accepted only with its expected type code; for example, id 4 with
            // type 11 sets model, but id 4 with type 12 is skipped and model keeps its old value.
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.deviceClassMajor = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.deviceClassMinor = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.manufacturer = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.model = iprot.readString();
                        break;
                    }
                case 5:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.OSMajor = iprot.readString();
                        break;
                    }
                case 6:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.OSMinor = iprot.readString();
                        break;
                    }
                case 7:
                    if (field.type != (byte) 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A fresh Dictionary is created for each capabilities field read, so any
                        // earlier object is replaced rather than filled.
                        this.capabilities = new Dictionary();
                        this.capabilities.read(iprot);
                        break;
                    }
                // Unknown ids are skipped by their type, so a stream carrying extra fields still
                // reads.
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // readFieldEnd runs after every field, whether it was stored or skipped.
            iprot.readFieldEnd();
        }
    }

    /**
     * Setters store the value as given, and passing null unsets the field.
     */
    public void setCapabilities(Dictionary capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Passing true leaves the field as it is; only false changes it, by clearing it. The other
     * setIsSet methods follow the same rule.
     */
    public void setCapabilitiesIsSet(boolean value) {
        if (!value) {
            this.capabilities = null;
        }
    }

    public void setDeviceClassMajor(String deviceClassMajor) {
        this.deviceClassMajor = deviceClassMajor;
    }

    public void setDeviceClassMajorIsSet(boolean value) {
        if (!value) {
            this.deviceClassMajor = null;
        }
    }

    public void setDeviceClassMinor(String deviceClassMinor) {
        this.deviceClassMinor = deviceClassMinor;
    }

    public void setDeviceClassMinorIsSet(boolean value) {
        if (!value) {
            this.deviceClassMinor = null;
        }
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerIsSet(boolean value) {
        if (!value) {
            this.manufacturer = null;
        }
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelIsSet(boolean value) {
        if (!value) {
            this.model = null;
        }
    }

    public void setOSMajor(String OSMajor) {
        this.OSMajor = OSMajor;
    }

    public void setOSMajorIsSet(boolean value) {
        if (!value) {
            this.OSMajor = null;
        }
    }

    public void setOSMinor(String OSMinor) {
        this.OSMinor = OSMinor;
    }

    public void setOSMinorIsSet(boolean value) {
        if (!value) {
            this.OSMinor = null;
        }
    }

    /**
     * Always prints the six string fields, showing null for unset ones, while capabilities appears
     * only when set. Example: a fresh instance prints ExtendedInfo(deviceClassMajor:null,
     * deviceClassMinor:null, manufacturer:null, model:null, OSMajor:null, OSMinor:null).
     */
    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer("ExtendedInfo(");
        ret.append("deviceClassMajor:");
        if (this.deviceClassMajor == null) {
            ret.append("null");
        } else {
            ret.append(this.deviceClassMajor);
        }
        ret.append(", ");
        ret.append("deviceClassMinor:");
        if (this.deviceClassMinor == null) {
            ret.append("null");
        } else {
            ret.append(this.deviceClassMinor);
        }
        ret.append(", ");
        ret.append("manufacturer:");
        if (this.manufacturer == null) {
            ret.append("null");
        } else {
            ret.append(this.manufacturer);
        }
        ret.append(", ");
        ret.append("model:");
        if (this.model == null) {
            ret.append("null");
        } else {
            ret.append(this.model);
        }
        ret.append(", ");
        ret.append("OSMajor:");
        if (this.OSMajor == null) {
            ret.append("null");
        } else {
            ret.append(this.OSMajor);
        }
        ret.append(", ");
        ret.append("OSMinor:");
        if (this.OSMinor == null) {
            ret.append("null");
        } else {
            ret.append(this.OSMinor);
        }
        if (this.capabilities != null) {
            ret.append(", ");
            ret.append("capabilities:");
            if (this.capabilities == null) {
                ret.append("null");
            } else {
                ret.append(this.capabilities);
            }
        }
        ret.append(")");
        return ret.toString();
    }

    /**
     * The unset methods assign null and so do the same as calling the matching setIsSet with
     * false.
     */
    public void unsetCapabilities() {
        this.capabilities = null;
    }

    public void unsetDeviceClassMajor() {
        this.deviceClassMajor = null;
    }

    public void unsetDeviceClassMinor() {
        this.deviceClassMinor = null;
    }

    public void unsetManufacturer() {
        this.manufacturer = null;
    }

    public void unsetModel() {
        this.model = null;
    }

    public void unsetOSMajor() {
        this.OSMajor = null;
    }

    public void unsetOSMinor() {
        this.OSMinor = null;
    }

    public void validate() {
    }

    /**
     * Writes only set fields, in id order 1 to 7, each framed by writeFieldBegin and
     * writeFieldEnd, then writeFieldStop ends the field list before the struct end. Unset fields
     * leave nothing in the output, so a reader sees them as absent rather than as empty values.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("ExtendedInfo"));
        if (this.deviceClassMajor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMajor);
            oprot.writeFieldEnd();
        }
        if (this.deviceClassMinor != null) {
            oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD_DESC);
            oprot.writeString(this.deviceClassMinor);
            oprot.writeFieldEnd();
        }
        if (this.manufacturer != null) {
            oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
            oprot.writeString(this.manufacturer);
            oprot.writeFieldEnd();
        }
        if (this.model != null) {
            oprot.writeFieldBegin(MODEL_FIELD_DESC);
            oprot.writeString(this.model);
            oprot.writeFieldEnd();
        }
        if (this.OSMajor != null) {
            oprot.writeFieldBegin(OSMAJOR_FIELD_DESC);
            oprot.writeString(this.OSMajor);
            oprot.writeFieldEnd();
        }
        if (this.OSMinor != null) {
            oprot.writeFieldBegin(OSMINOR_FIELD_DESC);
            oprot.writeString(this.OSMinor);
            oprot.writeFieldEnd();
        }
        // capabilities is written through its own write, between the field begin and end calls.
        if (!(this.capabilities == null || this.capabilities == null)) {
            oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

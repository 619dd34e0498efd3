/*
 * Holds the state reported for one application and serializes it field by field through a
 * Protocol: its status, whether it may be stopped, free-form string pairs and a version string.
 * read fills the public fields from a stream, and write emits them in id order 1 to 4, each
 * guarded by presence. For the three object fields, presence simply means non-null. The primitive
 * allowStop keeps its own flag in __isset_vector, which setAllowStop, read, clear and the copy
 * constructor maintain. equals, hashCode and compareTo treat presence of the object fields as part
 * of the value.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.MapDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class DialApplicationInfo implements ThriftBase, Serializable {
    /**
     * Each descriptor pairs a field name with a type code and a field id. read checks each
     * incoming type against these same codes, and write emits these descriptors before each value.
     */
    private static final FieldDesc ADDITIONAL_DATA_FIELD_DESC = new FieldDesc("additionalData", (byte) 13, (short) 3);
    private static final FieldDesc ALLOW_STOP_FIELD_DESC = new FieldDesc("allowStop", (byte) 2, (short) 2);
    private static final FieldDesc DIAL_VERSION_FIELD_DESC = new FieldDesc("dialVersion", (byte) 11, (short) 4);
    private static final FieldDesc STATUS_FIELD_DESC = new FieldDesc("status", (byte) 8, (short) 1);
    private static final int __ALLOWSTOP_ISSET_ID = 0;
    /**
     * One slot per primitive field: slot 0 records whether allowStop was assigned, since a boolean
     * cannot be null to signal absence.
     */
    private boolean[] __isset_vector;
    public Map<String, String> additionalData;
    public boolean allowStop;
    public String dialVersion;
    public ApplicationStatus status;

    public DialApplicationInfo() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks allowStop as present because the caller supplied it explicitly. status is stored as
     * given, possibly null.
     */
    public DialApplicationInfo(ApplicationStatus status, boolean allowStop) {
        this();
        this.status = status;
        this.allowStop = allowStop;
        this.__isset_vector[0] = true;
    }

    /**
     * Copies the presence flags first so that allowStop's set state survives. The status constant
     * and the version string are shared by reference. additionalData is rebuilt entry by entry, so
     * later puts on either object do not affect the other.
     */
    public DialApplicationInfo(DialApplicationInfo other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetStatus()) {
            this.status = other.status;
        }
        this.allowStop = other.allowStop;
        if (other.isSetAdditionalData()) {
            Map<String, String> additionalDataCopy = new HashMap<>();
            for (Map.Entry<String, String> entry : other.additionalData.entrySet()) {
                additionalDataCopy.put(entry.getKey(), entry.getValue());
            }
            this.additionalData = additionalDataCopy;
        }
        if (other.isSetDialVersion()) {
            this.dialVersion = other.dialVersion;
        }
    }

    public DialApplicationInfo deepCopy() {
        return new DialApplicationInfo(this);
    }

    /**
     * Returns every field to its default and clears the allowStop flag, leaving the object as if
     * built by the no-argument constructor.
     */
    public void clear() {
        this.status = null;
        setAllowStopIsSet(false);
        this.allowStop = false;
        this.additionalData = null;
        this.dialVersion = null;
    }

    public ApplicationStatus getStatus() {
        return this.status;
    }

    public void setStatus(ApplicationStatus status) {
        this.status = status;
    }

    public void unsetStatus() {
        this.status = null;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    /**
     * Passing true does nothing, because presence of status is defined by a non-null value; only
     * false has an effect.
     */
    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public boolean isAllowStop() {
        return this.allowStop;
    }

    public void setAllowStop(boolean allowStop) {
        this.allowStop = allowStop;
        this.__isset_vector[0] = true;
    }

    /**
     * Only clears the flag. The stored boolean keeps its value, and write and equals still use it.
     */
    public void unsetAllowStop() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetAllowStop() {
        return this.__isset_vector[0];
    }

    public void setAllowStopIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getAdditionalDataSize() {
        return this.additionalData == null ? 0 : this.additionalData.size();
    }

    /**
     * Creates the map lazily on the first insert, so a fresh instance reports additionalData as
     * absent until something is added. A repeated key overwrites its earlier value.
     */
    public void putToAdditionalData(String key, String val) {
        if (this.additionalData == null) {
            this.additionalData = new HashMap<>();
        }
        this.additionalData.put(key, val);
    }

    public Map<String, String> getAdditionalData() {
        return this.additionalData;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to that map are visible
     * here.
     */
    public void setAdditionalData(Map<String, String> additionalData) {
        this.additionalData = additionalData;
    }

    public void unsetAdditionalData() {
        this.additionalData = null;
    }

    public boolean isSetAdditionalData() {
        return this.additionalData != null;
    }

    public void setAdditionalDataIsSet(boolean value) {
        if (!value) {
            this.additionalData = null;
        }
    }

    public String getDialVersion() {
        return this.dialVersion;
    }

    public void setDialVersion(String dialVersion) {
        this.dialVersion = dialVersion;
    }

    public void unsetDialVersion() {
        this.dialVersion = null;
    }

    public boolean isSetDialVersion() {
        return this.dialVersion != null;
    }

    public void setDialVersionIsSet(boolean value) {
        if (!value) {
            this.dialVersion = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DialApplicationInfo) {
            return equals((DialApplicationInfo) that);
        }
        return false;
    }

    /**
     * Fields absent on both sides count as equal, a field present on only one side makes the
     * objects unequal, and present values are compared. allowStop is compared by value alone,
     * without its presence flag. status uses ApplicationStatus equality, which is reference
     * identity because that class defines no equals.
     */
    public boolean equals(DialApplicationInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_status = isSetStatus();
        boolean that_present_status = that.isSetStatus();
        if ((this_present_status || that_present_status) && (!this_present_status || !that_present_status || !this.status.equals(that.status))) {
            return false;
        }
        if (this.allowStop != that.allowStop) {
            return false;
        }
        boolean this_present_additionalData = isSetAdditionalData();
        boolean that_present_additionalData = that.isSetAdditionalData();
        if ((this_present_additionalData || that_present_additionalData) && (!this_present_additionalData || !that_present_additionalData || !this.additionalData.equals(that.additionalData))) {
            return false;
        }
        boolean this_present_dialVersion = isSetDialVersion();
        boolean that_present_dialVersion = that.isSetDialVersion();
        if ((this_present_dialVersion || that_present_dialVersion)) {
            return this_present_dialVersion && that_present_dialVersion && this.dialVersion.equals(that.dialVersion);
        } else {
            return true;
        }
    }

    /**
     * Mixes each presence flag in ahead of the value it guards, so an absent field and a present
     * one hash differently. status contributes its integer code, and allowStop is always added as
     * present.
     */
    @Override
    public int hashCode() {
        boolean present_status = isSetStatus();
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(present_status);
        if (present_status) {
            builder.append(this.status.getValue());
        }
        builder.append(true);
        builder.append(this.allowStop);
        boolean present_additionalData = isSetAdditionalData();
        builder.append(present_additionalData);
        if (present_additionalData) {
            builder.append(this.additionalData);
        }
        boolean present_dialVersion = isSetDialVersion();
        builder.append(present_dialVersion);
        if (present_dialVersion) {
            builder.append(this.dialVersion);
        }
        return builder.toHashCode();
    }

    /**
     * Objects of different classes are ordered by class name. Otherwise fields are compared in id
     * order, presence before value, and the first nonzero result is returned. allowStop's value
     * counts only when this object's flag is set, and only after the two flags have matched.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison;
        DialApplicationInfo typedOther = (DialApplicationInfo) other;
        lastComparison = CompareUtils.compare(isSetStatus(), typedOther.isSetStatus());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStatus()) {
            lastComparison = CompareUtils.compare(this.status, typedOther.status);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[0]) {
            lastComparison = CompareUtils.compare(this.allowStop, typedOther.allowStop);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(isSetAdditionalData(), typedOther.isSetAdditionalData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAdditionalData()) {
            lastComparison = CompareUtils.compare(this.additionalData, typedOther.additionalData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        int lastComparison2 = CompareUtils.compare(isSetDialVersion(), typedOther.isSetDialVersion());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetDialVersion()) {
            lastComparison2 = CompareUtils.compare(this.dialVersion, typedOther.dialVersion);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
        }
        return 0;
    }

    /**
     * Reads fields until the stop marker, which has type code 0, then runs validate. A field whose
     * id is unknown, or whose type code differs from its descriptor, is skipped so the stream
     * stays aligned; that field keeps its previous value.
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
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A code outside the known range becomes null, so status then reads as
                        // unset.
                        this.status = ApplicationStatus.findByValue(iprot.readI32());
                        break;
                    }
                case 2:
                    if (field.type != (byte) 2) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.allowStop = iprot.readBool();
                        this.__isset_vector[0] = true;
                        break;
                    }
                case 3:
                    if (field.type != (byte) 13) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        MapDesc mapDesc = iprot.readMapBegin();
                        // Capacity is twice the entry count, for example 6 for a map of 3 entries,
                        // so the default load factor does not force a resize while the map is
                        // filled.
                        this.additionalData = new HashMap<>(mapDesc.size * 2);
                        // Each entry is a key string followed by its value string. A repeated key
                        // overwrites the earlier entry.
                        for (int i = 0; i < mapDesc.size; i++) {
                            String key = iprot.readString();
                            this.additionalData.put(key, iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    }
                case 4:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.dialVersion = iprot.readString();
                        break;
                    }
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes fields in id order and ends with the stop marker that read relies on to finish.
     * status, additionalData and dialVersion are left out when null, while allowStop is always
     * written, even when its flag is cleared.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("DialApplicationInfo"));
        if (this.status != null) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            oprot.writeI32(this.status.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(ALLOW_STOP_FIELD_DESC);
        oprot.writeBool(this.allowStop);
        oprot.writeFieldEnd();
        if (!(this.additionalData == null || this.additionalData == null)) {
            oprot.writeFieldBegin(ADDITIONAL_DATA_FIELD_DESC);
            // The map header carries the key and value type codes and the entry count, which read
            // uses as its loop bound.
            oprot.writeMapBegin(new MapDesc((byte) 11, (byte) 11, this.additionalData.size()));
            for (Map.Entry<String, String> entry : this.additionalData.entrySet()) {
                oprot.writeString((String) entry.getKey());
                oprot.writeString((String) entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.dialVersion != null && this.dialVersion != null) {
            oprot.writeFieldBegin(DIAL_VERSION_FIELD_DESC);
            oprot.writeString(this.dialVersion);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * status and allowStop always appear. additionalData and dialVersion are appended only when
     * set, so an empty instance prints as DialApplicationInfo(status:null, allowStop:false).
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DialApplicationInfo(");
        sb.append("status:");
        if (this.status == null) {
            sb.append("null");
        } else {
            sb.append(this.status);
        }
        sb.append(", ");
        sb.append("allowStop:");
        sb.append(this.allowStop);
        if (isSetAdditionalData()) {
            sb.append(", ");
            sb.append("additionalData:");
            if (this.additionalData == null) {
                sb.append("null");
            } else {
                sb.append(this.additionalData);
            }
        }
        if (isSetDialVersion()) {
            sb.append(", ");
            sb.append("dialVersion:");
            if (this.dialVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.dialVersion);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write accept any combination of set and unset fields.
     */
    public void validate() {
    }
}

/*
 * Holds one service description record: three optional strings (sid, friendlyName, appData) and
 * five numeric fields, exchanged field by field through a Protocol. A String field counts as
 * present when it is non-null; each primitive field counts as present through its own slot in
 * __isset_vector. read() fills values and slots from a stream, and write() emits them in ascending
 * field-id order. equals, hashCode, compareTo and toString each follow their own presence rules,
 * spelled out at those methods.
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

/**
 * Each instance is mutable and not synchronized, so callers share one across threads only with
 * their own locking.
 */
public class Description implements ThriftBase, Serializable {
    /**
     * Wire descriptors pairing a field name with a type code and a field id. All but
     * SID_FIELD_DESC are assigned in the static block below, and write() hands them to
     * writeFieldBegin.
     */
    private static final FieldDesc ACCESS_LEVEL_FIELD_DESC;
    private static final FieldDesc APP_DATA_FIELD_DESC;
    /**
     * Slot numbers in __isset_vector. Slot order (accessLevel 0, security 1, flags 2, version 3,
     * minSupportedVersion 4) differs from wire id order (3, 6, 7, 4, 8). The methods index the
     * array with literals equal to these values.
     */
    private static final int __ACCESSLEVEL_ISSET_ID = 0;
    private static final int __FLAGS_ISSET_ID = 2;
    private static final int __MINSUPPORTEDVERSION_ISSET_ID = 4;
    private static final int __SECURITY_ISSET_ID = 1;
    private static final int __VERSION_ISSET_ID = 3;
    private static final FieldDesc FLAGS_FIELD_DESC;
    private static final FieldDesc FRIENDLY_NAME_FIELD_DESC;
    private static final FieldDesc MIN_SUPPORTED_VERSION_FIELD_DESC;
    private static final FieldDesc SECURITY_FIELD_DESC;
    private static final FieldDesc SID_FIELD_DESC = new FieldDesc("sid", (byte) 11, (short) 1);
    private static final FieldDesc VERSION_FIELD_DESC;
    /**
     * One flag per primitive field, because a primitive has no null to mark absence. Its length of
     * 5 must match the highest slot number plus one.
     */
    private boolean[] __isset_vector = new boolean[5];
    public int accessLevel;
    public String appData;
    public int flags;
    public String friendlyName;
    public short minSupportedVersion;
    public int security;
    public String sid;
    public short version;

    static {
        // Field ids are 1, 2, 3, 4, 6, 7, 8, 9 with no id 5. Type code 11 pairs with
        // readString/writeString, 8 with readI32/writeI32 and 6 with readI16/writeI16, matching
        // the checks in read().
        FRIENDLY_NAME_FIELD_DESC = new FieldDesc("friendlyName", (byte) 11, (short) 2);
        ACCESS_LEVEL_FIELD_DESC = new FieldDesc("accessLevel", (byte) 8, (short) 3);
        SECURITY_FIELD_DESC = new FieldDesc("security", (byte) 8, (short) 6);
        FLAGS_FIELD_DESC = new FieldDesc("flags", (byte) 8, (short) 7);
        VERSION_FIELD_DESC = new FieldDesc("version", (byte) 6, (short) 4);
        MIN_SUPPORTED_VERSION_FIELD_DESC = new FieldDesc("minSupportedVersion", (byte) 6, (short) 8);
        APP_DATA_FIELD_DESC = new FieldDesc("appData", (byte) 11, (short) 9);
    }

    /**
     * Sets four primitives to zero but leaves every presence slot false. minSupportedVersion is
     * zero by Java default.
     */
    public Description() {
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = (short) 0;
    }

    /**
     * Copies the presence slots first so the copy reports the same isSet state. Strings are shared
     * by reference, and since String is immutable, later changes to other's fields do not reach
     * this copy.
     */
    public Description(Description other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.sid != null) {
            this.sid = other.sid;
        }
        if (other.friendlyName != null) {
            this.friendlyName = other.friendlyName;
        }
        this.accessLevel = other.accessLevel;
        this.security = other.security;
        this.flags = other.flags;
        this.version = other.version;
        this.minSupportedVersion = other.minSupportedVersion;
        if (other.appData != null) {
            this.appData = other.appData;
        }
    }

    /**
     * Marks accessLevel, security, flags and version present. minSupportedVersion stays unflagged,
     * and appData stays null (absent).
     */
    public Description(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
        this();
        this.sid = sid;
        this.friendlyName = friendlyName;
        this.accessLevel = accessLevel;
        // The local alias is the same array, so the writes below set slots 0 to 3 on this object.
        boolean[] isset = this.__isset_vector;
        isset[0] = true;
        this.security = security;
        isset[1] = true;
        this.flags = flags;
        isset[2] = true;
        this.version = version;
        isset[3] = true;
    }

    /**
     * Resets every value. Only slot 4 of __isset_vector is cleared here, so slots 0 to 3 keep
     * whatever state they had before the call.
     */
    public void clear() {
        this.sid = null;
        this.friendlyName = null;
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = (short) 0;
        setMinSupportedVersionIsSet(false);
        this.minSupportedVersion = (short) 0;
        this.appData = null;
    }

    /**
     * Different classes are ordered by class name. Otherwise fields are compared in wire-id order,
     * presence first and value second, and the first difference decides. A null argument throws
     * NullPointerException at getClass().
     */
    public int compareTo(Object object) {
        if (!getClass().equals(object.getClass())) {
            return getClass().getName().compareTo(object.getClass().getName());
        }
        Description typedObject = (Description) object;
        // Presence is compared first for each field. Once presence is equal, a present value here
        // means the other is present too, so the value compare below never sees a null on one side
        // only.
        int lastComparison = CompareUtils.compare(this.sid != null, typedObject.sid != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.sid != null && (lastComparison = CompareUtils.compare(this.sid, typedObject.sid)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.friendlyName != null, typedObject.friendlyName != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.friendlyName != null && (lastComparison = CompareUtils.compare(this.friendlyName, typedObject.friendlyName)) != 0) {
            return lastComparison;
        }
        // Primitive fields use their presence slots instead of null checks. Two records whose
        // accessLevel slots are both false tie on this field even if the stored values differ.
        lastComparison = CompareUtils.compare(this.__isset_vector[0], typedObject.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[0] && (lastComparison = CompareUtils.compare(this.accessLevel, typedObject.accessLevel)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.__isset_vector[1], typedObject.__isset_vector[1]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[1] && (lastComparison = CompareUtils.compare(this.security, typedObject.security)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.__isset_vector[2], typedObject.__isset_vector[2]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[2] && (lastComparison = CompareUtils.compare(this.flags, typedObject.flags)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.__isset_vector[3], typedObject.__isset_vector[3]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[3] && (lastComparison = CompareUtils.compare(this.version, typedObject.version)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.__isset_vector[4], typedObject.__isset_vector[4]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[4] && (lastComparison = CompareUtils.compare(this.minSupportedVersion, typedObject.minSupportedVersion)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.appData != null, typedObject.appData != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Returns 0 when appData is absent on both sides or equal. Otherwise the string comparison
        // result is returned.
        if (this.appData == null || (lastComparison = CompareUtils.compare(this.appData, typedObject.appData)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    /**
     * The copy constructor does the work, so presence slots and shared String references carry
     * over.
     */
    public Description deepCopy() {
        return new Description(this);
    }

    /**
     * Strings must be both null or both equal. accessLevel, security, flags and version are
     * compared by value regardless of their presence slots. For example, a new Description()
     * equals one built by the six-argument constructor with null strings and all zeros.
     * minSupportedVersion is compared only when flagged.
     */
    public boolean equals(Description other) {
        if (other == null) {
            return false;
        }
        int i;
        if (this.sid != null) {
            i = 1;
        } else {
            i = 0;
        }
        int i2;
        if (other.sid != null) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        // Passes only when sid is null on both sides, or non-null on both and equal by
        // String.equals.
        if (!((i == 0 && i2 == 0) || (i != 0 && i2 != 0 && this.sid.equals(other.sid)))) {
            return false;
        }
        if (this.friendlyName != null) {
            i = 1;
        } else {
            i = 0;
        }
        if (other.friendlyName != null) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        if ((i == 0 && i2 == 0) || (i != 0 && i2 != 0 && this.friendlyName.equals(other.friendlyName))) {
            if (!(this.accessLevel == other.accessLevel && this.security == other.security && this.flags == other.flags && this.version == other.version)) {
                return false;
            }
            // If either side flags minSupportedVersion, both must flag it with the same value. If
            // neither does, the stored values are ignored.
            boolean this_present_minSupportedVersion = this.__isset_vector[4];
            boolean that_present_minSupportedVersion = other.__isset_vector[4];
            if (this_present_minSupportedVersion || that_present_minSupportedVersion) {
                if (!(this_present_minSupportedVersion && that_present_minSupportedVersion && this.minSupportedVersion == other.minSupportedVersion)) {
                    return false;
                }
            }
            if (this.appData != null) {
                i = 1;
            } else {
                i = 0;
            }
            if (other.appData != null) {
                i2 = 1;
            } else {
                i2 = 0;
            }
            // Fails when exactly one appData is null, or when both are non-null and differ.
            if ((i != 0 || i2 != 0) && (i == 0 || i2 == 0 || !this.appData.equals(other.appData))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is already false for null, so the null test only short-circuits.
        if (other == null || !(other instanceof Description)) {
            return false;
        }
        return equals((Description) other);
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    public String getAppData() {
        return this.appData;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public short getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    public int getSecurity() {
        return this.security;
    }

    public String getSid() {
        return this.sid;
    }

    public short getVersion() {
        return this.version;
    }

    /**
     * Tracks equals: the four primitives that equals compares unconditionally are always mixed in
     * behind a constant true. The optional fields contribute a presence marker plus their value
     * only when present, so objects that are equal hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sid = this.sid != null;
        builder.append(present_sid);
        if (present_sid) {
            builder.append(this.sid);
        }
        boolean present_friendlyName = this.friendlyName != null;
        builder.append(present_friendlyName);
        if (present_friendlyName) {
            builder.append(this.friendlyName);
        }
        builder.append(true);
        builder.append(this.accessLevel);
        builder.append(true);
        builder.append(this.security);
        builder.append(true);
        builder.append(this.flags);
        builder.append(true);
        builder.append(this.version);
        boolean present_minSupportedVersion = this.__isset_vector[4];
        builder.append(present_minSupportedVersion);
        if (present_minSupportedVersion) {
            builder.append(this.minSupportedVersion);
        }
        boolean present_appData = this.appData != null;
        builder.append(present_appData);
        if (present_appData) {
            builder.append(this.appData);
        }
        return builder.toHashCode();
    }

    /**
     * Primitive fields answer from their presence slot. The String fields below answer from a null
     * check.
     */
    public boolean isSetAccessLevel() {
        return this.__isset_vector[0];
    }

    public boolean isSetAppData() {
        return this.appData != null;
    }

    public boolean isSetFlags() {
        return this.__isset_vector[2];
    }

    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    public boolean isSetMinSupportedVersion() {
        return this.__isset_vector[4];
    }

    public boolean isSetSecurity() {
        return this.__isset_vector[1];
    }

    public boolean isSetSid() {
        return this.sid != null;
    }

    public boolean isSetVersion() {
        return this.__isset_vector[3];
    }

    /**
     * Fields are not reset before reading, so any field absent from the stream keeps its prior
     * value and presence slot. The loop ends on the field whose type is 0, then calls validate().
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
            // Each known id is taken only with its expected type code. For example, id 3 with type
            // 8 reads an int into accessLevel and sets slot 0, but id 3 with type 11 is skipped
            // and accessLevel is left unchanged. Unknown ids such as 5 are skipped.
            switch (field.id) {
                case 1:
                    if (field.type != 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sid = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.friendlyName = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.accessLevel = iprot.readI32();
                        this.__isset_vector[0] = true;
                        break;
                    }
                case 4:
                    if (field.type != 6) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.version = iprot.readI16();
                        this.__isset_vector[3] = true;
                        break;
                    }
                case 6:
                    if (field.type != 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.security = iprot.readI32();
                        this.__isset_vector[1] = true;
                        break;
                    }
                case 7:
                    if (field.type != 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.flags = iprot.readI32();
                        this.__isset_vector[2] = true;
                        break;
                    }
                case 8:
                    if (field.type != 6) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.minSupportedVersion = iprot.readI16();
                        this.__isset_vector[4] = true;
                        break;
                    }
                case 9:
                    if (field.type != 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.appData = iprot.readString();
                        break;
                    }
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, including skipped ones, to keep the protocol's field framing
            // balanced.
            iprot.readFieldEnd();
        }
    }

    /**
     * Each primitive setter stores the value and marks it present in one step.
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.__isset_vector[0] = true;
    }

    /**
     * Changes only the presence slot. The stored value stays as it was, so re-flagging later
     * exposes the old value.
     */
    public void setAccessLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    /**
     * Passing true has no effect, because a String field is present only after setAppData receives
     * a non-null value.
     */
    public void setAppDataIsSet(boolean value) {
        if (!value) {
            this.appData = null;
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
        this.__isset_vector[2] = true;
    }

    public void setFlagsIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setFriendlyNameIsSet(boolean value) {
        if (!value) {
            this.friendlyName = null;
        }
    }

    public void setMinSupportedVersion(short minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
        this.__isset_vector[4] = true;
    }

    public void setMinSupportedVersionIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setSecurity(int security) {
        this.security = security;
        this.__isset_vector[1] = true;
    }

    public void setSecurityIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSidIsSet(boolean value) {
        if (!value) {
            this.sid = null;
        }
    }

    public void setVersion(short version) {
        this.version = version;
        this.__isset_vector[3] = true;
    }

    public void setVersionIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * accessLevel, security, flags and version are always printed. minSupportedVersion appears
     * only when flagged, and appData only when non-null. Shorts are cast to int so they print as
     * numbers.
     */
    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer("Description(");
        ret.append("sid:");
        if (this.sid == null) {
            ret.append("null");
        } else {
            ret.append(this.sid);
        }
        ret.append(", " + "friendlyName:");
        if (this.friendlyName == null) {
            ret.append("null");
        } else {
            ret.append(this.friendlyName);
        }
        ret.append(", " + "accessLevel:");
        ret.append(this.accessLevel);
        ret.append(", " + "security:");
        ret.append(this.security);
        ret.append(", " + "flags:");
        ret.append(this.flags);
        ret.append(", " + "version:");
        ret.append((int) this.version);
        if (this.__isset_vector[4]) {
            ret.append(", " + "minSupportedVersion:");
            ret.append((int) this.minSupportedVersion);
        }
        if (this.appData != null) {
            ret.append(", " + "appData:");
            if (this.appData == null) {
                ret.append("null");
            } else {
                ret.append(this.appData);
            }
        }
        ret.append(")");
        return ret.toString();
    }

    public void unsetAccessLevel() {
        this.__isset_vector[0] = false;
    }

    public void unsetAppData() {
        this.appData = null;
    }

    public void unsetFlags() {
        this.__isset_vector[2] = false;
    }

    public void unsetFriendlyName() {
        this.friendlyName = null;
    }

    public void unsetMinSupportedVersion() {
        this.__isset_vector[4] = false;
    }

    public void unsetSecurity() {
        this.__isset_vector[1] = false;
    }

    public void unsetSid() {
        this.sid = null;
    }

    public void unsetVersion() {
        this.__isset_vector[3] = false;
    }

    /**
     * The body is empty, so no field is required. Both read() and write() still call it.
     */
    public void validate() {
    }

    /**
     * accessLevel, version, security and flags are emitted whatever their presence slots say.
     * Writing a new Description() and reading it back therefore yields isSetAccessLevel() true
     * with value 0.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("Description"));
        if (this.sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.accessLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(VERSION_FIELD_DESC);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SECURITY_FIELD_DESC);
        oprot.writeI32(this.security);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(FLAGS_FIELD_DESC);
        oprot.writeI32(this.flags);
        oprot.writeFieldEnd();
        // minSupportedVersion is emitted only when flagged, and appData only when non-null. A
        // reader therefore leaves them untouched when they are absent.
        if (this.__isset_vector[4]) {
            oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
            oprot.writeI16(this.minSupportedVersion);
            oprot.writeFieldEnd();
        }
        if (this.appData != null && this.appData != null) {
            oprot.writeFieldBegin(APP_DATA_FIELD_DESC);
            oprot.writeString(this.appData);
            oprot.writeFieldEnd();
        }
        // The stop marker is what read()'s loop watches for as a field of type 0.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

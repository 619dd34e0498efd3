/*
 * A record of one connection, holding a destination device, a source device, a hash string and an
 * int version, that can be copied, compared, hashed and read or written field by field through a
 * Protocol. Devices and the string count as absent when null. The int has no null, so a one-slot
 * boolean array records whether it has been set. write emits present fields in id order and then a
 * stop marker, and read loops over field headers until that marker. Each known id with its
 * expected type code is decoded, and anything else is skipped.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;
import unnamed.HashCodeBuilder;
import unnamed.CompareUtils;

public class ConnectionInfo implements ThriftBase, Serializable {
    /**
     * Each descriptor holds the field name, a wire type code and a field id. read checks incoming
     * fields against the same ids and type codes: 12 goes with a nested Device, 11 with readString
     * and 8 with readI32.
     */
    private static final FieldDesc CONNECTION_INFO_VERSION_FIELD_DESC = new FieldDesc("connectionInfoVersion", (byte) 8, (short) 4);
    private static final FieldDesc DESTINATION_FIELD_DESC = new FieldDesc("destination", (byte) 12, (short) 1);
    private static final FieldDesc SOURCE_FIELD_DESC = new FieldDesc("source", (byte) 12, (short) 2);
    private static final FieldDesc SOURCE_SERVICES_HASH_FIELD_DESC = new FieldDesc("sourceServicesHash", (byte) 11, (short) 3);
    private static final int __CONNECTIONINFOVERSION_ISSET_ID = 0;
    /**
     * Slot 0, the index in __CONNECTIONINFOVERSION_ISSET_ID, is true once connectionInfoVersion
     * has been assigned through the full constructor, the setter or read.
     */
    private boolean[] __isset_vector = new boolean[1];
    public int connectionInfoVersion;
    public Device destination;
    public Device source;
    public String sourceServicesHash;

    public ConnectionInfo() {
    }

    /**
     * The version is marked as set even when it is 0, which is the field's default.
     */
    public ConnectionInfo(Device destination, Device source, String sourceServicesHash, int connectionInfoVersion) {
        this();
        this.destination = destination;
        this.source = source;
        this.sourceServicesHash = sourceServicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        setConnectionInfoVersionIsSet(true);
    }

    /**
     * Each Device gets a fresh copy through its copy constructor, so changing the copy's devices
     * leaves the other object untouched. The String is shared because Strings are immutable. A
     * null argument throws NullPointerException at the arraycopy.
     */
    public ConnectionInfo(ConnectionInfo other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.destination != null) {
            this.destination = new Device(other.destination);
        }
        if (other.source != null) {
            this.source = new Device(other.source);
        }
        if (other.sourceServicesHash != null) {
            this.sourceServicesHash = other.sourceServicesHash;
        }
        this.connectionInfoVersion = other.connectionInfoVersion;
    }

    /**
     * Puts every field back to the no-arg constructor's state: nulls, the flag cleared and the
     * version at 0.
     */
    public void clear() {
        this.destination = null;
        this.source = null;
        this.sourceServicesHash = null;
        setConnectionInfoVersionIsSet(false);
        this.connectionInfoVersion = 0;
    }

    /**
     * Objects of other classes are ordered by class name. For the same class, fields are compared
     * in id order 1 to 4: first whether each side has the field, with absent sorting first, and
     * then the values. A null argument throws NullPointerException.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        ConnectionInfo typedOther = (ConnectionInfo) other;
        int lastComparison = CompareUtils.compare(this.destination != null, typedOther.destination != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.destination != null && (lastComparison = this.destination.compareTo(typedOther.destination)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.source != null, typedOther.source != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.source != null && (lastComparison = this.source.compareTo(typedOther.source)) != 0) {
            return lastComparison;
        }
        lastComparison = CompareUtils.compare(this.sourceServicesHash != null, typedOther.sourceServicesHash != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.sourceServicesHash != null && (lastComparison = CompareUtils.compare(this.sourceServicesHash, typedOther.sourceServicesHash)) != 0) {
            return lastComparison;
        }
        // When both sides lack the version flag, the stored ints are never compared. For example,
        // two objects whose other fields match and whose flags are clear compare as 0 even if one
        // holds 5 and the other 7.
        lastComparison = CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (!this.__isset_vector[0] || (lastComparison = CompareUtils.compare(this.connectionInfoVersion, typedOther.connectionInfoVersion)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    public ConnectionInfo deepCopy() {
        return new ConnectionInfo(this);
    }

    /**
     * For each object field, two absent values count as equal and absent against present counts as
     * unequal. Otherwise Device or String equals decides. The version ints are compared whatever
     * their set flags are.
     */
    public boolean equals(ConnectionInfo that) {
        if (that != null) {
            boolean this_present_destination = isSetDestination();
            boolean that_present_destination = that.isSetDestination();
            if ((this_present_destination || that_present_destination) && (!this_present_destination || !that_present_destination || !this.destination.equals(that.destination))) {
                return false;
            }
            boolean this_present_source = isSetSource();
            boolean that_present_source = that.isSetSource();
            if ((this_present_source || that_present_source) && (!this_present_source || !that_present_source || !this.source.equals(that.source))) {
                return false;
            }
            boolean this_present_sourceServicesHash = isSetSourceServicesHash();
            boolean that_present_sourceServicesHash = that.isSetSourceServicesHash();
            if ((this_present_sourceServicesHash || that_present_sourceServicesHash) && (!this_present_sourceServicesHash || !that_present_sourceServicesHash || !this.sourceServicesHash.equals(that.sourceServicesHash))) {
                return false;
            }
            return this.connectionInfoVersion == that.connectionInfoVersion;
        }
        return false;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ConnectionInfo)) {
            return false;
        }
        return equals((ConnectionInfo) that);
    }

    public int getConnectionInfoVersion() {
        return this.connectionInfoVersion;
    }

    public Device getDestination() {
        return this.destination;
    }

    public Device getSource() {
        return this.source;
    }

    public String getSourceServicesHash() {
        return this.sourceServicesHash;
    }

    @Override
    public int hashCode() {
        // Each object field adds a presence flag and then, if present, the value. The version
        // always adds true and its value, matching equals, which always compares the version.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_destination = isSetDestination();
        builder.append(present_destination);
        if (present_destination) {
            builder.append(this.destination);
        }
        boolean present_source = isSetSource();
        builder.append(present_source);
        if (present_source) {
            builder.append(this.source);
        }
        boolean present_sourceServicesHash = isSetSourceServicesHash();
        builder.append(present_sourceServicesHash);
        if (present_sourceServicesHash) {
            builder.append(this.sourceServicesHash);
        }
        builder.append(true);
        builder.append(this.connectionInfoVersion);
        return builder.toHashCode();
    }

    public boolean isSetConnectionInfoVersion() {
        return this.__isset_vector[0];
    }

    public boolean isSetDestination() {
        return this.destination != null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public boolean isSetSourceServicesHash() {
        return this.sourceServicesHash != null;
    }

    /**
     * Fields missing from the input keep whatever this object already held, because nothing is
     * cleared before the loop.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            // Type 0 is the stop marker written by writeFieldStop and ends the struct.
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id arriving with an unexpected type code is skipped rather than
                    // decoded, so bad input does not derail the stream.
                    if (field.type != 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.destination = new Device();
                        this.destination.read(iprot);
                        break;
                    }
                case 2:
                    if (field.type != 12) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.source = new Device();
                        this.source.read(iprot);
                        break;
                    }
                case 3:
                    if (field.type != 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sourceServicesHash = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != 8) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.connectionInfoVersion = iprot.readI32();
                        setConnectionInfoVersionIsSet(true);
                        break;
                    }
                // Unknown ids are consumed with skip so the fields after them still parse.
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has no checks, so any mix of missing fields is accepted.
        validate();
    }

    public void setConnectionInfoVersion(int connectionInfoVersion) {
        this.connectionInfoVersion = connectionInfoVersion;
        setConnectionInfoVersionIsSet(true);
    }

    public void setConnectionInfoVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setDestination(Device destination) {
        this.destination = destination;
    }

    /**
     * Passing true has no effect. Only false clears the field, and setting it requires
     * setDestination.
     */
    public void setDestinationIsSet(boolean value) {
        if (!value) {
            this.destination = null;
        }
    }

    public void setSource(Device source) {
        this.source = source;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public void setSourceServicesHash(String sourceServicesHash) {
        this.sourceServicesHash = sourceServicesHash;
    }

    public void setSourceServicesHashIsSet(boolean value) {
        if (!value) {
            this.sourceServicesHash = null;
        }
    }

    @Override
    public String toString() {
        // Null object fields print as "null". The version prints as its int even when its flag is
        // clear.
        StringBuffer sb = new StringBuffer("ConnectionInfo(");
        sb.append("destination:");
        if (this.destination == null) {
            sb.append("null");
        } else {
            sb.append(this.destination);
        }
        sb.append(", ");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        } else {
            sb.append(this.source);
        }
        sb.append(", ");
        sb.append("sourceServicesHash:");
        if (this.sourceServicesHash == null) {
            sb.append("null");
        } else {
            sb.append(this.sourceServicesHash);
        }
        sb.append(", ");
        sb.append("connectionInfoVersion:");
        sb.append(this.connectionInfoVersion);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only the flag is cleared. The stored int stays, and write still emits it.
     */
    public void unsetConnectionInfoVersion() {
        this.__isset_vector[0] = false;
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public void unsetSource() {
        this.source = null;
    }

    public void unsetSourceServicesHash() {
        this.sourceServicesHash = null;
    }

    public void validate() {
    }

    /**
     * Null object fields are left out of the output entirely. A reader that gets this output keeps
     * its own values for those fields.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("ConnectionInfo"));
        if (this.destination != null) {
            oprot.writeFieldBegin(DESTINATION_FIELD_DESC);
            this.destination.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            this.source.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.sourceServicesHash != null) {
            oprot.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);
            oprot.writeString(this.sourceServicesHash);
            oprot.writeFieldEnd();
        }
        // The version is written unconditionally, whatever its set flag, so a receiver's read
        // always sees field 4 and marks it as set.
        oprot.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);
        oprot.writeI32(this.connectionInfoVersion);
        oprot.writeFieldEnd();
        // The stop field is what ends the field loop in read. Without it, a reader would take
        // whatever follows as further fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

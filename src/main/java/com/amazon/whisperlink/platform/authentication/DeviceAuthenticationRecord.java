/*
 * Holds one device authentication entry (a secret string, an integer highest level and a
 * createdLocally flag) and moves it to and from a Protocol stream. The secret counts as present
 * whenever it is non-null. The two primitive fields track presence in __isset_vector, which the
 * setters, unset methods, clear and read all update. write emits field ids 1 to 3 and read accepts
 * the same ids and type codes, skipping anything else, so the two must change together. compareTo
 * orders by presence and then by value, field by field, whereas equals and hashCode look only at
 * the primitive values.
 */
package com.amazon.whisperlink.platform.authentication;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class DeviceAuthenticationRecord implements ThriftBase, Serializable {
    /**
     * Field descriptors used by write; the ids 3, 2 and 1 and the type codes here must match the
     * case labels and type checks in read.
     */
    private static final FieldDesc CREATED_LOCALLY_FIELD_DESC = new FieldDesc("createdLocally", (byte) 2, (short) 3);
    private static final FieldDesc HIGHEST_LEVEL_FIELD_DESC = new FieldDesc("highestLevel", (byte) 8, (short) 2);
    private static final FieldDesc SECRET_FIELD_DESC = new FieldDesc("secret", (byte) 11, (short) 1);
    /**
     * Indexes into __isset_vector; the rest of the class uses the literals 0 and 1 directly, so
     * these constants and those literals must stay in agreement.
     */
    private static final int __CREATEDLOCALLY_ISSET_ID = 1;
    private static final int __HIGHESTLEVEL_ISSET_ID = 0;
    // Tracks whether the primitive fields have been assigned: [0] highestLevel, [1] createdLocally.
    private boolean[] __isset_vector = new boolean[2];
    public boolean createdLocally;
    public int highestLevel;
    public String secret;

    public DeviceAuthenticationRecord() {
    }

    /**
     * Copies the presence flags and all three values; the secret String reference is shared rather
     * than duplicated, and a null other throws when its __isset_vector is read.
     */
    public DeviceAuthenticationRecord(DeviceAuthenticationRecord other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.secret != null) {
            this.secret = other.secret;
        }
        this.highestLevel = other.highestLevel;
        this.createdLocally = other.createdLocally;
    }

    /**
     * Marks both primitive fields as set, so isSetHighestLevel and isSetCreatedLocally report true
     * for a record built here; a null secret still leaves isSetSecret false.
     */
    public DeviceAuthenticationRecord(String secret, int highestLevel, boolean createdLocally) {
        this();
        this.secret = secret;
        this.highestLevel = highestLevel;
        boolean[] issetVector = this.__isset_vector;
        issetVector[0] = true;
        this.createdLocally = createdLocally;
        issetVector[1] = true;
    }

    /**
     * Returns every field to its default, unset state; afterwards compareTo finds no present
     * field, while write still emits highestLevel 0 and createdLocally false.
     */
    public void clear() {
        this.secret = null;
        setHighestLevelIsSet(false);
        this.highestLevel = 0;
        setCreatedLocallyIsSet(false);
        this.createdLocally = false;
    }

    /**
     * Compares in field id order: first whether each side has the field, then the values, but only
     * when this side has it; the first nonzero result wins. For example, equal secrets with
     * highestLevel set to 3 and 5 return the comparison of 3 and 5 without looking at
     * createdLocally. Objects of another class are ordered by class name, and a null argument
     * throws on getClass.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            DeviceAuthenticationRecord o = (DeviceAuthenticationRecord) other;
            int lastComparison = CompareUtils.compare(isSetSecret(), o.isSetSecret());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetSecret()) {
                int lastComparison2 = CompareUtils.compare(this.secret, o.secret);
                if (lastComparison2 != 0) {
                    return lastComparison2;
                }
            }
            int lastComparison3 = CompareUtils.compare(this.__isset_vector[0], o.__isset_vector[0]);
            if (lastComparison3 != 0) {
                return lastComparison3;
            }
            if (this.__isset_vector[0]) {
                int lastComparison5 = CompareUtils.compare(this.highestLevel, o.highestLevel);
                if (lastComparison5 != 0) {
                    return lastComparison5;
                }
            }
            int lastComparison6 = CompareUtils.compare(this.__isset_vector[1], o.__isset_vector[1]);
            if (lastComparison6 != 0) {
                return lastComparison6;
            }
            if (this.__isset_vector[1]) {
                int lastComparison8 = CompareUtils.compare(this.createdLocally, o.createdLocally);
                if (lastComparison8 != 0) {
                    return lastComparison8;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public DeviceAuthenticationRecord deepCopy() {
        return new DeviceAuthenticationRecord(this);
    }

    /**
     * Secrets must be both null or both present and equal, but the primitives are compared by
     * value alone. So a record with highestLevel 0 unset equals one with highestLevel 0 set,
     * although compareTo ranks the two apart.
     */
    public boolean equals(DeviceAuthenticationRecord that) {
        if (that == null) {
            return false;
        }
        boolean this_present_secret = isSetSecret();
        boolean that_present_secret = that.isSetSecret();
        if ((this_present_secret || that_present_secret) && !(this_present_secret && that_present_secret && this.secret.equals(that.secret))) {
            return false;
        }
        if (this.highestLevel == that.highestLevel && this.createdLocally == that.createdLocally) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object that) {
        if (that != null && (that instanceof DeviceAuthenticationRecord)) {
            return equals((DeviceAuthenticationRecord) that);
        }
        return false;
    }

    public int getHighestLevel() {
        return this.highestLevel;
    }

    public String getSecret() {
        return this.secret;
    }

    /**
     * Mirrors equals: the presence of the secret is hashed, but each primitive field appends a
     * constant true, so its isset flag cannot change the hash and records that are equal hash
     * alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_secret = isSetSecret();
        builder.append(present_secret);
        if (present_secret) {
            builder.append(this.secret);
        }
        builder.append(true);
        builder.append(this.highestLevel);
        builder.append(true);
        builder.append(this.createdLocally);
        return builder.toHashCode();
    }

    public boolean isCreatedLocally() {
        return this.createdLocally;
    }

    public boolean isSetCreatedLocally() {
        return this.__isset_vector[1];
    }

    public boolean isSetHighestLevel() {
        return this.__isset_vector[0];
    }

    public boolean isSetSecret() {
        return this.secret != null;
    }

    /**
     * Reads field headers until one has type 0, then calls validate. Each known id is stored only
     * when its type code matches the one write uses (11 read as a string, 8 as an int, 2 as a
     * boolean); any other id or type is skipped so parsing continues. Fields are not cleared
     * first, so a field absent from the stream keeps its current value and flag.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc readFieldBegin = iprot.readFieldBegin();
            if (readFieldBegin.type != 0) {
                switch (readFieldBegin.id) {
                    case 1:
                        if (readFieldBegin.type != 11) {
                            ProtocolUtil.skip(iprot, readFieldBegin.type);
                            break;
                        } else {
                            this.secret = iprot.readString();
                            break;
                        }
                    case 2:
                        if (readFieldBegin.type != 8) {
                            ProtocolUtil.skip(iprot, readFieldBegin.type);
                            break;
                        } else {
                            this.highestLevel = iprot.readI32();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case 3:
                        if (readFieldBegin.type != 2) {
                            ProtocolUtil.skip(iprot, readFieldBegin.type);
                            break;
                        } else {
                            this.createdLocally = iprot.readBool();
                            this.__isset_vector[1] = true;
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, readFieldBegin.type);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    public void setCreatedLocally(boolean createdLocally) {
        this.createdLocally = createdLocally;
        this.__isset_vector[1] = true;
    }

    public void setCreatedLocallyIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setHighestLevel(int highestLevel) {
        this.highestLevel = highestLevel;
        this.__isset_vector[0] = true;
    }

    public void setHighestLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Passing true does nothing, since the secret's presence comes from its value; only false
     * changes state, by nulling the secret.
     */
    public void setSecretIsSet(boolean value) {
        if (!value) {
            this.secret = null;
        }
    }

    @Override
    public String toString() {
        // The secret is printed in full, and the primitive values are printed even when their
        // isset flags are false.
        StringBuffer sb = new StringBuffer("DeviceAuthenticationRecord(");
        sb.append("secret:");
        if (this.secret == null) {
            sb.append("null");
        } else {
            sb.append(this.secret);
        }
        sb.append(", ");
        sb.append("highestLevel:");
        sb.append(this.highestLevel);
        sb.append(", ");
        sb.append("createdLocally:");
        sb.append(this.createdLocally);
        sb.append(")");
        return sb.toString();
    }

    public void unsetCreatedLocally() {
        this.__isset_vector[1] = false;
    }

    public void unsetHighestLevel() {
        this.__isset_vector[0] = false;
    }

    public void unsetSecret() {
        this.secret = null;
    }

    /**
     * Empty check, called at the end of read and at the start of write.
     */
    public void validate() {
    }

    /**
     * Writes the secret only when it is non-null, but always writes highestLevel and
     * createdLocally whatever their isset flags, then a stop marker that ends the loop in read.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("DeviceAuthenticationRecord"));
        if (this.secret != null) {
            oprot.writeFieldBegin(SECRET_FIELD_DESC);
            oprot.writeString(this.secret);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(HIGHEST_LEVEL_FIELD_DESC);
        oprot.writeI32(this.highestLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(CREATED_LOCALLY_FIELD_DESC);
        oprot.writeBool(this.createdLocally);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

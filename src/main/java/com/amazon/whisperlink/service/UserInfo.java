/*
 * Holds a user's identifier and optional first and last names as three nullable strings, and moves
 * them to and from a field-tagged wire protocol. A null field means "not set": the copy
 * constructor, equals, hashCode, compareTo, toString and write all check presence before touching
 * a value, so every path treats null the same way. read fills fields from a Protocol stream and
 * write emits only the non-null ones, so a round trip keeps which fields were set. Instances are
 * mutable holders with public fields and no locking.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.HashCodeBuilder;
import unnamed.ThriftBase;
import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;

public class UserInfo implements ThriftBase, Serializable {
    /**
     * Each descriptor pairs a field name with wire type 11, the type that read handles with
     * readString, and a field id; the ids 1 to 3 must match the cases in read, or written fields
     * would be skipped when read back.
     */
    private static final FieldDesc USER_ID_FIELD_DESC = new FieldDesc("userId", (byte) 11, (short) 1);
    private static final FieldDesc FIRST_NAME_FIELD_DESC = new FieldDesc("firstName", (byte) 11, (short) 2);
    private static final FieldDesc LAST_NAME_FIELD_DESC = new FieldDesc("lastName", (byte) 11, (short) 3);
    public String firstName;
    public String lastName;
    public String userId;

    public UserInfo() {
    }

    /**
     * Only userId is filled; both names stay null, so they count as unset.
     */
    public UserInfo(String userId) {
        this();
        this.userId = userId;
    }

    /**
     * Copies the String references, which is enough because Strings are immutable; a null source
     * field leaves the new field at its default null. Passing null throws NullPointerException on
     * the first field access.
     */
    public UserInfo(UserInfo other) {
        if (other.userId != null) {
            this.userId = other.userId;
        }
        if (other.firstName != null) {
            this.firstName = other.firstName;
        }
        if (other.lastName != null) {
            this.lastName = other.lastName;
        }
    }

    public void clear() {
        this.userId = null;
        this.firstName = null;
        this.lastName = null;
    }

    /**
     * Orders objects of another class by class name; otherwise it goes field by field in id order
     * (userId, firstName, lastName), comparing presence first and then the value, and returns the
     * first nonzero result. For example, userId "a" against "b" is decided at the userId step and
     * the names are never looked at. A null argument throws NullPointerException at getClass.
     */
    public int compareTo(Object obj) {
        int lastComparison = 0;
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        boolean thisPresent;
        boolean otherPresent;
        UserInfo typedOther = (UserInfo) obj;
        if (this.userId != null) {
            thisPresent = true;
        } else {
            thisPresent = false;
        }
        if (typedOther.userId != null) {
            otherPresent = true;
        } else {
            otherPresent = false;
        }
        lastComparison = CompareUtils.compare(thisPresent, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // The value is compared only when this side is present, and the presence check above has
        // already ensured the other side is present too.
        if (this.userId != null) {
            lastComparison = CompareUtils.compare(this.userId, typedOther.userId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        if (this.firstName != null) {
            thisPresent = true;
        } else {
            thisPresent = false;
        }
        if (typedOther.firstName != null) {
            otherPresent = true;
        } else {
            otherPresent = false;
        }
        lastComparison = CompareUtils.compare(thisPresent, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.firstName != null) {
            lastComparison = CompareUtils.compare(this.firstName, typedOther.firstName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        if (this.lastName != null) {
            thisPresent = true;
        } else {
            thisPresent = false;
        }
        if (typedOther.lastName != null) {
            otherPresent = true;
        } else {
            otherPresent = false;
        }
        lastComparison = CompareUtils.compare(thisPresent, otherPresent);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.lastName != null) {
            return CompareUtils.compare(this.lastName, typedOther.lastName);
        }
        return 0;
    }

    public UserInfo deepCopy() {
        return new UserInfo(this);
    }

    /**
     * Per field, both null counts as a match, exactly one null as a mismatch, otherwise
     * String.equals decides. For example, {userId "u"} against {userId "u", lastName "x"} passes
     * the first two fields and fails at lastName, where only one side is set.
     */
    public boolean equals(UserInfo that) {
        int thatLastNamePresent = 1;
        if (that == null) {
            return false;
        }
        int i2;
        if (this.userId != null) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        int thatPresent;
        if (that.userId != null) {
            thatPresent = 1;
        } else {
            thatPresent = 0;
        }
        if (i2 == 0 && thatPresent == 0) {
            i2 = 1;
        } else if (i2 == 0 || thatPresent == 0 || !this.userId.equals(that.userId)) {
            i2 = 0;
        } else {
            i2 = 1;
        }
        if (i2 == 0) {
            return false;
        }
        if (this.firstName != null) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        if (that.firstName != null) {
            thatPresent = 1;
        } else {
            thatPresent = 0;
        }
        if (i2 == 0 && thatPresent == 0) {
            i2 = 1;
        } else if (i2 == 0 || thatPresent == 0 || !this.firstName.equals(that.firstName)) {
            i2 = 0;
        } else {
            i2 = 1;
        }
        if (i2 == 0) {
            return false;
        }
        if (this.lastName != null) {
            i2 = 1;
        } else {
            i2 = 0;
        }
        if (that.lastName == null) {
            thatLastNamePresent = 0;
        }
        if (i2 == 0 && thatLastNamePresent == 0) {
            return true;
        }
        if (i2 == 0 || thatLastNamePresent == 0) {
            return false;
        }
        if (this.lastName.equals(that.lastName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof UserInfo)) {
            return false;
        }
        // Delegates to the typed overload, so both equals methods give the same answer.
        return equals((UserInfo) that);
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Feeds a presence flag and then, if present, the value for each field, in the same order
     * equals checks them, so equal objects hash alike. Two objects holding only userId "u" both
     * feed true, "u", false, false.
     */
    @Override
    public int hashCode() {
        boolean present_userId;
        HashCodeBuilder builder = new HashCodeBuilder();
        if (this.userId != null) {
            present_userId = true;
        } else {
            present_userId = false;
        }
        builder.append(present_userId);
        if (present_userId) {
            builder.append(this.userId);
        }
        boolean present_firstName;
        if (this.firstName != null) {
            present_firstName = true;
        } else {
            present_firstName = false;
        }
        builder.append(present_firstName);
        if (present_firstName) {
            builder.append(this.firstName);
        }
        boolean present_lastName;
        if (this.lastName != null) {
            present_lastName = true;
        } else {
            present_lastName = false;
        }
        builder.append(present_lastName);
        if (present_lastName) {
            builder.append(this.lastName);
        }
        return builder.toHashCode();
    }

    public boolean isSetFirstName() {
        return this.firstName != null;
    }

    public boolean isSetLastName() {
        return this.lastName != null;
    }

    public boolean isSetUserId() {
        return this.userId != null;
    }

    /**
     * Fields missing from the stream keep their current values, so reusing an object for a second
     * read can mix old and new data unless clear is called first.
     */
    public void read(Protocol iprot) {
        iprot.readStructBegin();
        while (true) {
            FieldDesc field = iprot.readFieldBegin();
            // Type 0 is the stop marker that write emits with writeFieldStop, ending the struct.
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type == (byte) 11) {
                        this.userId = iprot.readString();
                        break;
                    }
                    // A known id with the wrong wire type is skipped, and the field keeps its
                    // previous value.
                    ProtocolUtil.skip(iprot, field.type);
                    break;
                case (short) 2:
                    if (field.type == (byte) 11) {
                        this.firstName = iprot.readString();
                        break;
                    }
                    ProtocolUtil.skip(iprot, field.type);
                    break;
                case (short) 3:
                    if (field.type == (byte) 11) {
                        this.lastName = iprot.readString();
                        break;
                    }
                    ProtocolUtil.skip(iprot, field.type);
                    break;
                // Unknown ids are skipped rather than rejected, so extra fields from a sender do
                // not break reading.
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Passing true does nothing, because a field only counts as set once it holds a non-null
     * value; only false has an effect, and it clears the field.
     */
    public void setFirstNameIsSet(boolean value) {
        if (!value) {
            this.firstName = null;
        }
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastNameIsSet(boolean value) {
        if (!value) {
            this.lastName = null;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdIsSet(boolean value) {
        if (!value) {
            this.userId = null;
        }
    }

    @Override
    public String toString() {
        // userId is always printed, as "null" when unset, while the names appear only when set;
        // UserInfo("u") prints "UserInfo(userId:u)".
        StringBuffer sb = new StringBuffer("UserInfo(");
        sb.append("userId:");
        if (this.userId == null) {
            sb.append("null");
        } else {
            sb.append(this.userId);
        }
        if (this.firstName != null) {
            sb.append(", ");
            sb.append("firstName:");
            if (this.firstName == null) {
                sb.append("null");
            } else {
                sb.append(this.firstName);
            }
        }
        if (this.lastName != null) {
            sb.append(", ");
            sb.append("lastName:");
            if (this.lastName == null) {
                sb.append("null");
            } else {
                sb.append(this.lastName);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetFirstName() {
        this.firstName = null;
    }

    public void unsetLastName() {
        this.lastName = null;
    }

    public void unsetUserId() {
        this.userId = null;
    }

    /**
     * No field is required: with no checks here, read and write accept an object whose fields are
     * all null.
     */
    public void validate() {
    }

    /**
     * Writes the struct header, then each non-null field in id order, then the stop marker that
     * read's type-0 check relies on, then the struct end.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("UserInfo"));
        if (this.userId != null) {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeString(this.userId);
            oprot.writeFieldEnd();
        }
        if (this.firstName != null && this.firstName != null) {
            oprot.writeFieldBegin(FIRST_NAME_FIELD_DESC);
            oprot.writeString(this.firstName);
            oprot.writeFieldEnd();
        }
        if (this.lastName != null && this.lastName != null) {
            oprot.writeFieldBegin(LAST_NAME_FIELD_DESC);
            oprot.writeString(this.lastName);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}

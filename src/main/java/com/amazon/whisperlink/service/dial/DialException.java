/*
 * Carries a failure as a checked exception that is also a serializable two-field struct: an error
 * kind and a message. The error travels as its integer code and the message as a string, each only
 * when non-null. On read, fields with unknown ids or mismatched types are skipped. Presence of
 * either field means non-null, and equals, hashCode and compareTo compare presence before value.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class DialException extends Exception implements ThriftBase, Serializable {
    /**
     * These type codes and ids must match the checks in read, which accepts id 1 only with the
     * error's code and id 2 only with the message's code.
     */
    private static final FieldDesc ERROR_FIELD_DESC = new FieldDesc("error", (byte) 8, (short) 1);
    private static final FieldDesc MESSAGE_FIELD_DESC = new FieldDesc("message", (byte) 11, (short) 2);
    public DialError error;
    /**
     * This field hides the message kept by Exception itself. The no-argument constructor leaves
     * that inherited message null, and getMessage is overridden to return this field instead.
     */
    public String message;

    public DialException() {
    }

    public DialException(DialError error, String message) {
        this();
        this.error = error;
        this.message = message;
    }

    /**
     * Both fields hold immutable values, so sharing the references gives an independent copy. The
     * copy's stack trace is its own, filled when this constructor runs, and is not copied from
     * other.
     */
    public DialException(DialException other) {
        if (other.isSetError()) {
            this.error = other.error;
        }
        if (other.isSetMessage()) {
            this.message = other.message;
        }
    }

    public DialException deepCopy() {
        return new DialException(this);
    }

    public void clear() {
        this.error = null;
        this.message = null;
    }

    public DialError getError() {
        return this.error;
    }

    public void setError(DialError error) {
        this.error = error;
    }

    public void unsetError() {
        this.error = null;
    }

    public boolean isSetError() {
        return this.error != null;
    }

    /**
     * true has no effect, because presence is defined by a non-null error.
     */
    public void setErrorIsSet(boolean value) {
        if (!value) {
            this.error = null;
        }
    }

    /**
     * Returns the struct field, so setMessage and read change what callers of getMessage see; a
     * null message means unset.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DialException) {
            return equals((DialException) that);
        }
        return false;
    }

    /**
     * Both absent counts as equal, one absent makes them differ, and present values are compared.
     * error equality is reference identity on the shared DialError constants.
     */
    public boolean equals(DialException that) {
        if (that == null) {
            return false;
        }
        boolean this_present_error = isSetError();
        boolean that_present_error = that.isSetError();
        if ((this_present_error || that_present_error) && (!this_present_error || !that_present_error || !this.error.equals(that.error))) {
            return false;
        }
        boolean this_present_message = isSetMessage();
        boolean that_present_message = that.isSetMessage();
        if ((this_present_message || that_present_message)) {
            return this_present_message && that_present_message && this.message.equals(that.message);
        } else {
            return true;
        }
    }

    /**
     * Each presence flag is mixed in before its value, and error contributes its integer code.
     */
    @Override
    public int hashCode() {
        boolean present_error = isSetError();
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(present_error);
        if (present_error) {
            builder.append(this.error.getValue());
        }
        boolean present_message = isSetMessage();
        builder.append(present_message);
        if (present_message) {
            builder.append(this.message);
        }
        return builder.toHashCode();
    }

    /**
     * Different classes are ordered by class name. Otherwise error and then message are compared,
     * presence before value, and the first nonzero result is returned.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison;
        DialException typedOther = (DialException) other;
        lastComparison = CompareUtils.compare(isSetError(), typedOther.isSetError());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetError()) {
            lastComparison = CompareUtils.compare(this.error, typedOther.error);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        int lastComparison2 = CompareUtils.compare(isSetMessage(), typedOther.isSetMessage());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetMessage()) {
            lastComparison2 = CompareUtils.compare(this.message, typedOther.message);
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
        }
        return 0;
    }

    /**
     * Loops until the type-0 stop marker, then validates. An error code outside 0 to 2 is stored
     * as null by findByValue, which leaves error unset.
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
                        this.error = DialError.findByValue(iprot.readI32());
                        break;
                    }
                case 2:
                    if (field.type != (byte) 11) {
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.message = iprot.readString();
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
     * Omits null fields, so an instance with neither field set writes only the struct begin, the
     * stop marker and the end.
     */
    public void write(Protocol oprot) {
        validate();
        oprot.writeStructBegin(new StructDesc("DialException"));
        if (this.error != null) {
            oprot.writeFieldBegin(ERROR_FIELD_DESC);
            oprot.writeI32(this.error.getValue());
            oprot.writeFieldEnd();
        }
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Overrides Throwable's toString, so printing the exception shows both fields, with absent
     * ones shown as null, rather than the class name and detail message.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DialException(");
        sb.append("error:");
        if (this.error == null) {
            sb.append("null");
        } else {
            sb.append(this.error);
        }
        sb.append(", ");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }
}

package com.amazon.whisperplay.service.install;

import java.io.Serializable;

import unnamed.FieldDesc;
import unnamed.CompareUtils;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

/**
 * Defines an exception to be thrown by the {@link InstallService}.
 */
public class InstallException extends Exception implements ThriftBase, Serializable {
    // Field type 11 is a string.
    private static final FieldDesc MESSAGE_FIELD_DESC = new FieldDesc("message", (byte) 11, (short)1);
    /**
     * Field ids 1 and 2 are what read() matches on, so renumbering a field here without changing
     * read() and every peer stops that field from being decoded.
     */
    private static final FieldDesc TRACE_FIELD_DESC = new FieldDesc("trace", (byte) 11, (short)2);
    
    // *** DATA *** 

    /**
     * The message describing the exception.
     */
    public String message;

    /**
     * The call stack trace of the exception.
     */
    public String trace;

    
    // *** CONSTRUCTORS **** 

    public InstallException() {
    }

    /**
     * Only non-null fields are copied, which matches copying both because a new instance starts
     * with both null. Strings are immutable, so sharing them keeps the copy independent.
     */
    public InstallException(InstallException that) {
        if (that.message != null) {
            this.message = that.message;
        }
        if (that.trace != null) {
            this.trace = that.trace;
        }
    }

    public InstallException(String message) {
        this();
        this.message = message;
    }

    
    /**
     * Utility method to "unset" all the fields.
     */
    public void clear() {
        this.message = null;
        this.trace = null;
    }

    
    /**
     * Compares this object with the specified object for order.  Returns a negative 
     * integer, zero, or a positive integer as this object is less than, 
     * equal to, or greater than the specified object.
     *
     */
    public int compareTo(Object other) {
        int lastComparison = 0;
        // Objects of different classes are ordered by class name, so a subclass instance never
        // compares as 0 with a plain InstallException. A null argument throws NullPointerException
        // here.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }

        InstallException typedOther = (InstallException) other;
        
        // Presence is compared first. When it matches and this field is non-null, the other one is
        // non-null too, so the string comparison below only ever sees two set values.
        lastComparison = CompareUtils.compare(this.isSetMessage(), typedOther.isSetMessage());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.message != null) {
            lastComparison = CompareUtils.compare(this.message, typedOther.message);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(this.isSetTrace(), typedOther.isSetTrace());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.trace != null) {
            lastComparison = CompareUtils.compare(this.trace, typedOther.trace);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }
    

    
    /**
     * Returns a deep copy of this object.  The copy is completely distinct from the original.
     */
    public InstallException deepCopy() {
        return new InstallException(this);
    }

    /**
     * Indicates whether some other exception is "equal to" this one: both fields
     * must be either unset in both or set and equal in both.
     */
    public boolean equals(InstallException that) {
        // An unset field matches only an unset field. For example, message null on one side and ""
        // on the other is unequal.
        if (that == null) {
            return false;
        }
        
        boolean this_present_message = (this.message != null);
        boolean that_present_message = (that.message != null);
        if (this_present_message || that_present_message) {
            if (!(this_present_message && that_present_message)) {
                return false;
            }
            if (!this.message.equals(that.message)) {
                return false;
            }
        }
        
        boolean this_present_trace = (this.trace != null);
        boolean that_present_trace = (that.trace != null);
        if (this_present_trace || that_present_trace) {
            if (!(this_present_trace && that_present_trace)) {
                return false;
            }
            if (!this.trace.equals(that.trace)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Indicates whether some other object is an <code>InstallException</code>
     * "equal to" this one.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (!(that instanceof InstallException)) {
            return false;
        }
        return this.equals((InstallException)that);
    }

    /**
     * Override for method in <code>Exception</code>.
     */
    @Override
    public String getMessage() {
        // These constructors never pass a message to Exception, so this override is the only way
        // the field's text reaches getMessage callers.
        return this.message;
    }

    public String getTrace() {
        return this.trace;
    }
    
    /**
     * Returns a hash code value for this object.
     */
    @Override
    public int hashCode() {
        // A constant hash keeps equal objects at equal hashes for any field values, as the equals
        // contract requires.
        return 0;
    }
    
    public boolean isSetMessage() {
        return (this.message != null);
    }
    
    public boolean isSetTrace() {
        return (this.trace != null);
    }

    /**
     * Initializes this object from the given input protocol.
     */
    public void read(Protocol iprot) {
        FieldDesc field;
        iprot.readStructBegin();
        while (true)
        {
            field = iprot.readFieldBegin();
            // Field type 0 marks the end of the struct.
            if (field.type == 0) { 
                break;
            }
            switch (field.id)
            {
            case 1:
                if (field.type == 11) {
                    // If the id matches but the type is not a string, the value is skipped rather
                    // than failing, and the field keeps its previous value.
                    this.message = iprot.readString();
                } else {
                    ProtocolUtil.skip(iprot, field.type);
                }
                break;
            case 2:
                if (field.type == 11) {
                    this.trace = iprot.readString();
                } else {
                    ProtocolUtil.skip(iprot, field.type);
                }
                break;
            default:
                // Unknown ids are skipped whole, so a writer can add fields without breaking this
                // reader.
                ProtocolUtil.skip(iprot, field.type);
                break;
            }
            // This runs for every field, whether it was read or skipped.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // Runs after decoding; no field is required, so any combination of present fields is
        // accepted.
        this.validate();
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setMessageIsSet(boolean value) {
        // Passing true has no effect: presence is just non-null, so a field becomes set only by
        // assigning a value.
        if (!value) {
            this.message = null;
        }
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
    
    public void setTraceIsSet(boolean value) {
        if (!value) {
            this.trace = null;
        }
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("InstallException(");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }
        // Message is always printed, as "null" when unset, while trace appears only when set. With
        // both unset the result is "InstallException(message:null)".
        if (this.isSetTrace()) {
            sb.append(", ");
            sb.append("trace:");
            if (this.trace == null) {
                sb.append("null");
            } else {
                sb.append(this.trace);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetMessage() {
        this.message = null;
    }

    public void unsetTrace() {
        this.trace = null;
    }

    public void validate() {
        // No required fields.
    }

    /**
     * Writes this object to the output protocol.
     */
    public void write(Protocol oprot) {
        this.validate();

        oprot.writeStructBegin(new StructDesc("InstallException"));
        // Unset fields are left out entirely, and read() then leaves them null, so null survives a
        // round trip.
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        if (this.trace != null) {
            if (this.isSetTrace()) {
                oprot.writeFieldBegin(TRACE_FIELD_DESC);
                oprot.writeString(this.trace);
                oprot.writeFieldEnd();
            }
        }
        // The stop marker is what ends the loop in read(); every struct must end with it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}

/*
 * A checked exception that can also write and read itself as a struct with two optional fields: an
 * error kind sent as its int code under id 1, and a message string under id 2. A field counts as
 * set only when it is non-null. The write, read, equals, compareTo and copy code, plus the isSet,
 * unset and setIsSet methods, all follow that rule. write emits only the set fields, followed by a
 * stop marker. read loops over incoming fields until one of type 0 appears.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class SimplePlayerException
  extends Exception
  implements ThriftBase, Serializable
{
  /**
   * Each descriptor holds a name, a wire type code and a field id. read checks for the same type
   * codes, 8 for error and 11 for message, before accepting a field.
   */
  private static final FieldDesc ERROR_FIELD_DESC = new FieldDesc("error", (byte)8, (short)1);
  private static final FieldDesc MESSAGE_FIELD_DESC = new FieldDesc("message", (byte)11, (short)2);
  public SimplePlayerError error;
  public String message;
  
  /**
   * Leaves both fields null, so neither is set.
   */
  public SimplePlayerException() {}
  
  public SimplePlayerException(SimplePlayerError error, String message)
  {
    this();
    this.error = error;
    this.message = message;
  }
  
  /**
   * Copies references only. That is enough here, because Strings are immutable and
   * SimplePlayerError keeps its code in a final field. A null field in other stays null in the
   * copy either way.
   */
  public SimplePlayerException(SimplePlayerException other)
  {
    if (other.error != null) {
      this.error = other.error;
    }
    if (other.message != null) {
      this.message = other.message;
    }
  }
  
  public void clear()
  {
    this.error = null;
    this.message = null;
  }
  
  // Orders by class name first, then by each field in declaration order.
  public int compareTo(Object other)
  {
    // Two objects of different classes are ordered by their class names alone, and neither
    // object's fields are looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    SimplePlayerException that = (SimplePlayerException)other;
    // Presence is compared before value, so an object with an error and one without are ordered by
    // that difference alone. Values are compared only when both are set.
    int result = CompareUtils.compare(this.error != null, that.error != null);
    if (result != 0) {
      return result;
    }
    if (this.error != null)
    {
      result = CompareUtils.compare(this.error, that.error);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.message != null, that.message != null);
    if (result != 0) {
      return result;
    }
    if (this.message != null)
    {
      result = CompareUtils.compare(this.message, that.message);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
  
  public SimplePlayerException deepCopy()
  {
    return new SimplePlayerException(this);
  }
  
  public boolean equals(SimplePlayerException other)
  {
    if (other == null) {
      return false;
    }
    boolean thisHasError = this.error != null;
    boolean otherHasError = other.error != null;
    // Both fields unset counts as equal. If exactly one side is set, or both are set with
    // different values, the result is false.
    if ((thisHasError || otherHasError) && !(thisHasError && otherHasError && this.error.equals(other.error))) {
      return false;
    }
    boolean thisHasMessage = this.message != null;
    boolean otherHasMessage = other.message != null;
    if ((thisHasMessage || otherHasMessage) && !(thisHasMessage && otherHasMessage && this.message.equals(other.message))) {
      return false;
    }
    return true;
  }
  
  public boolean equals(Object other)
  {
    if (other == null) {
      return false;
    }
    if ((other instanceof SimplePlayerException)) {
      return equals((SimplePlayerException)other);
    }
    return false;
  }
  
  public SimplePlayerError getError()
  {
    return this.error;
  }
  
  /**
   * Returns this class's own field and not the message held by Throwable. The constructors never
   * pass the message up to the superclass.
   */
  public String getMessage()
  {
    return this.message;
  }
  
  /**
   * Every instance hashes to 0. This stays consistent with equals, because equal objects always
   * get equal hashes.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetError()
  {
    return this.error != null;
  }
  
  public boolean isSetMessage()
  {
    return this.message != null;
  }
  
  /**
   * Assigns only the fields found in the stream; fields that are absent keep their current values.
   * Call clear first, or use a new instance, when stale values must not survive.
   */
  public void read(Protocol protocol)
  {
    protocol.readStructBegin();
    for (;;)
    {
      FieldDesc field = protocol.readFieldBegin();
      // A field of type 0 is the stop marker that write emits after the last field, and it ends
      // the loop.
      if (field.type == 0) {
        break;
      }
      // Unknown fields and fields of an unexpected type are skipped.
      switch (field.id)
      {
      case 1: 
        if (field.type == 8) {
          // If the code is not one of 0 to 2, findByValue returns null and error is left unset.
          // For example, a code of 9 leaves isSetError() false.
          this.error = SimplePlayerError.findByValue(protocol.readI32());
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == 11) {
          this.message = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      default: 
        ProtocolUtil.skip(protocol, field.type);
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    validate();
  }
  
  public void setError(SimplePlayerError error)
  {
    this.error = error;
  }
  
  /**
   * Passing true changes nothing, because a field only becomes set by being given a value. Only
   * false has an effect, which is to clear the field.
   */
  public void setErrorIsSet(boolean isSet)
  {
    if (!isSet) {
      this.error = null;
    }
  }
  
  public void setMessage(String message)
  {
    this.message = message;
  }
  
  public void setMessageIsSet(boolean isSet)
  {
    if (!isSet) {
      this.message = null;
    }
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("SimplePlayerException(");
    buffer.append("error:");
    if (this.error == null) {
      buffer.append("null");
    } else {
      buffer.append(this.error);
    }
    buffer.append(", ");
    buffer.append("message:");
    if (this.message == null) {
      buffer.append("null");
    } else {
      buffer.append(this.message);
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  public void unsetError()
  {
    this.error = null;
  }
  
  public void unsetMessage()
  {
    this.message = null;
  }
  
  public void validate() {}
  
  /**
   * Each field's begin/end pair must wrap its value. writeFieldStop must come last, because read
   * depends on that marker to leave its loop.
   */
  public void write(Protocol protocol)
  {
    validate();
    protocol.writeStructBegin(new StructDesc("SimplePlayerException"));
    // Skipping null fields means a reader sees them as absent, not as empty.
    if (this.error != null)
    {
      protocol.writeFieldBegin(ERROR_FIELD_DESC);
      protocol.writeI32(this.error.getValue());
      protocol.writeFieldEnd();
    }
    if (this.message != null)
    {
      protocol.writeFieldBegin(MESSAGE_FIELD_DESC);
      protocol.writeString(this.message);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}

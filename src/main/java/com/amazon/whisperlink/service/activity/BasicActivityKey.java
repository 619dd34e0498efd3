/*
 * Holds an optional service id, activity id and description, where null means unset, and reads and
 * writes them as a struct through a Protocol using field ids 1 to 3. Equality, hashing, ordering,
 * printing and writing all treat a null field as absent, so a null field never compares equal to a
 * set one. read fills fields from a stream until a stop marker and skips anything it does not
 * recognise. write emits only the set fields and ends with that same stop marker.
 */
package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class BasicActivityKey
  implements ThriftBase, Serializable
{
  private static final FieldDesc ACTIVITY_ID_FIELD_DESC;
  private static final FieldDesc DESCRIPTION_FIELD_DESC;
  /**
   * The ids and type codes in these descriptors must match the cases in read, or keys written here
   * will not read back into the same fields.
   */
  private static final FieldDesc SERVICE_ID_FIELD_DESC = new FieldDesc("serviceId", (byte)11, (short)1);
  public String activityId;
  public String description;
  public String serviceId;
  
  static
  {
    ACTIVITY_ID_FIELD_DESC = new FieldDesc("activityId", (byte)11, (short)2);
    DESCRIPTION_FIELD_DESC = new FieldDesc("description", (byte)11, (short)3);
  }
  
  public BasicActivityKey() {}
  
  /**
   * Copies each non-null field from other and leaves the rest null; Strings are immutable, so
   * sharing the references is enough for deepCopy.
   */
  public BasicActivityKey(BasicActivityKey other)
  {
    if (other.serviceId != null) {
      this.serviceId = other.serviceId;
    }
    if (other.activityId != null) {
      this.activityId = other.activityId;
    }
    if (other.description != null) {
      this.description = other.description;
    }
  }
  
  /**
   * Only serviceId is set here; activityId and description stay unset.
   */
  public BasicActivityKey(String serviceId)
  {
    this();
    this.serviceId = serviceId;
  }
  
  public void clear()
  {
    this.serviceId = null;
    this.activityId = null;
    this.description = null;
  }
  
  /**
   * Orders by class name for a different class, then field by field in id order, comparing
   * presence before value. For example, with equal serviceIds and activityIds null and "a", the
   * activityId presence check decides and description is never looked at.
   */
  public int compareTo(Object other)
  {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    BasicActivityKey typedOther = (BasicActivityKey)other;
    int lastComparison = CompareUtils.compare(this.serviceId != null, typedOther.serviceId != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.serviceId != null)
    {
      lastComparison = CompareUtils.compare(this.serviceId, typedOther.serviceId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compare(this.activityId != null, typedOther.activityId != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.activityId != null)
    {
      lastComparison = CompareUtils.compare(this.activityId, typedOther.activityId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compare(this.description != null, typedOther.description != null);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.description != null)
    {
      lastComparison = CompareUtils.compare(this.description, typedOther.description);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }
  
  public BasicActivityKey deepCopy()
  {
    return new BasicActivityKey(this);
  }
  
  /**
   * A field matches when both sides are null or both are non-null and equal, so null and "x"
   * differ while null and null match.
   */
  public boolean equals(BasicActivityKey other)
  {
    if (other == null) {
      return false;
    }
    boolean thisPresent = this.serviceId != null;
    boolean otherPresent = other.serviceId != null;
    if ((thisPresent || otherPresent) && !(thisPresent && otherPresent && this.serviceId.equals(other.serviceId))) {
      return false;
    }
    thisPresent = this.activityId != null;
    otherPresent = other.activityId != null;
    if ((thisPresent || otherPresent) && !(thisPresent && otherPresent && this.activityId.equals(other.activityId))) {
      return false;
    }
    thisPresent = this.description != null;
    otherPresent = other.description != null;
    if ((thisPresent || otherPresent) && !(thisPresent && otherPresent && this.description.equals(other.description))) {
      return false;
    }
    return true;
  }
  
  /**
   * Sends any BasicActivityKey to the typed overload, so hash-based collections use the
   * field-by-field rule.
   */
  public boolean equals(Object other)
  {
    if ((other == null) || (!(other instanceof BasicActivityKey))) {
      return false;
    }
    return equals((BasicActivityKey)other);
  }
  
  public String getActivityId()
  {
    return this.activityId;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public String getServiceId()
  {
    return this.serviceId;
  }
  
  /**
   * Adds a presence flag before each value in the same field order as equals, so keys that are
   * equal always get the same hash.
   */
  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present = this.serviceId != null;
    builder.append(present);
    if (present) {
      builder.append(this.serviceId);
    }
    present = this.activityId != null;
    builder.append(present);
    if (present) {
      builder.append(this.activityId);
    }
    present = this.description != null;
    builder.append(present);
    if (present) {
      builder.append(this.description);
    }
    return builder.toHashCode();
  }
  
  public boolean isSetActivityId()
  {
    return this.activityId != null;
  }
  
  public boolean isSetDescription()
  {
    return this.description != null;
  }
  
  public boolean isSetServiceId()
  {
    return this.serviceId != null;
  }
  
  /**
   * A field not present in the stream keeps its earlier value, so clear an object before reusing
   * it. A field id that appears twice keeps the last value read.
   */
  public void read(Protocol iprot)
  {
    iprot.readStructBegin();
    for (;;)
    {
      FieldDesc field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == 0)
      {
        iprot.readStructEnd();
        validate();
        return;
      }
      // type 11 is a string field; anything unexpected is skipped
      switch (field.id)
      {
      case 1: 
        if (field.type == 11) {
          this.serviceId = iprot.readString();
        } else {
          ProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2: 
        if (field.type == 11) {
          this.activityId = iprot.readString();
        } else {
          ProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3: 
        if (field.type == 11) {
          this.description = iprot.readString();
        } else {
          ProtocolUtil.skip(iprot, field.type);
        }
        break;
      // Skipping unknown ids lets a stream with extra fields still be read.
      default: 
        ProtocolUtil.skip(iprot, field.type);
        break;
      }
      // Called after every field, including skipped ones, so the protocol stays in step for the
      // next readFieldBegin.
      iprot.readFieldEnd();
    }
  }
  
  public void setActivityId(String activityId)
  {
    this.activityId = activityId;
  }
  
  /**
   * Passing true does nothing, because a string field counts as set only when it holds a value;
   * only false clears it.
   */
  public void setActivityIdIsSet(boolean value)
  {
    if (!value) {
      this.activityId = null;
    }
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setDescriptionIsSet(boolean value)
  {
    if (!value) {
      this.description = null;
    }
  }
  
  public void setServiceId(String serviceId)
  {
    this.serviceId = serviceId;
  }
  
  public void setServiceIdIsSet(boolean value)
  {
    if (!value) {
      this.serviceId = null;
    }
  }
  
  /**
   * serviceId is always printed, even as "null", while the other two appear only when set;
   * serviceId "s" with description "d" gives "BasicActivityKey(serviceId:s, description:d)".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("BasicActivityKey(");
    sb.append("serviceId:");
    if (this.serviceId == null) {
      sb.append("null");
    } else {
      sb.append(this.serviceId);
    }
    if (this.activityId != null)
    {
      sb.append(", ");
      sb.append("activityId:");
      if (this.activityId == null) {
        sb.append("null");
      } else {
        sb.append(this.activityId);
      }
    }
    if (this.description != null)
    {
      sb.append(", ");
      sb.append("description:");
      if (this.description == null) {
        sb.append("null");
      } else {
        sb.append(this.description);
      }
    }
    sb.append(")");
    return sb.toString();
  }
  
  public void unsetActivityId()
  {
    this.activityId = null;
  }
  
  public void unsetDescription()
  {
    this.description = null;
  }
  
  public void unsetServiceId()
  {
    this.serviceId = null;
  }
  
  /**
   * Checks nothing, so any key passes, even one with every field unset; read and write both call
   * it.
   */
  public void validate() {}
  
  /**
   * An unset field is left out entirely rather than written empty, so after a write and a read it
   * is still null.
   */
  public void write(Protocol oprot)
  {
    validate();
    oprot.writeStructBegin(new StructDesc("BasicActivityKey"));
    if (this.serviceId != null)
    {
      oprot.writeFieldBegin(SERVICE_ID_FIELD_DESC);
      oprot.writeString(this.serviceId);
      oprot.writeFieldEnd();
    }
    if ((this.activityId != null) && (this.activityId != null))
    {
      oprot.writeFieldBegin(ACTIVITY_ID_FIELD_DESC);
      oprot.writeString(this.activityId);
      oprot.writeFieldEnd();
    }
    if ((this.description != null) && (this.description != null))
    {
      oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
      oprot.writeString(this.description);
      oprot.writeFieldEnd();
    }
    // This stop marker is the type-0 field that ends read's loop; without it a reader would not
    // know where the struct ends.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}

/*
 * Describes a media item with three optional strings: source (id 1), metadata (id 2) and extra (id
 * 3). The class can write itself to a Protocol and read itself back from one. A field counts as
 * set only when it is non-null, and writing, reading, equality, ordering and copying all follow
 * that rule. write emits the set fields in id order, followed by a stop marker. read loops over
 * fields until a type-0 field appears, taking each matching id and type, so the order of fields in
 * the stream does not matter.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class SimplePlayerMediaInfo
  implements ThriftBase, Serializable
{
  /**
   * All three descriptors use type code 11, the same code read checks before calling readString.
   */
  private static final FieldDesc EXTRA_FIELD_DESC = new FieldDesc("extra", (byte)11, (short)3);
  private static final FieldDesc METADATA_FIELD_DESC = new FieldDesc("metadata", (byte)11, (short)2);
  private static final FieldDesc SOURCE_FIELD_DESC = new FieldDesc("source", (byte)11, (short)1);
  public String extra;
  public String metadata;
  public String source;
  
  public SimplePlayerMediaInfo() {}
  
  /**
   * Copies only references. Strings are immutable, so the copy and the original cannot affect each
   * other through these fields.
   */
  public SimplePlayerMediaInfo(SimplePlayerMediaInfo other)
  {
    if (other.source != null) {
      this.source = other.source;
    }
    if (other.metadata != null) {
      this.metadata = other.metadata;
    }
    if (other.extra != null) {
      this.extra = other.extra;
    }
  }
  
  /**
   * Any argument may be null, and a null argument leaves that field unset.
   */
  public SimplePlayerMediaInfo(String source, String metadata, String extra)
  {
    this();
    this.source = source;
    this.metadata = metadata;
    this.extra = extra;
  }
  
  public void clear()
  {
    this.source = null;
    this.metadata = null;
    this.extra = null;
  }
  
  // Orders by class name first, then by each field in declaration order.
  public int compareTo(Object other)
  {
    // Objects of different classes are ordered by their class names alone.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    SimplePlayerMediaInfo that = (SimplePlayerMediaInfo)other;
    // Fields are compared in the order source, metadata, extra, and the first difference decides.
    // For example, two items with equal sources where only one has metadata are ordered by that
    // difference, and extra is never reached.
    int result = CompareUtils.compare(this.source != null, that.source != null);
    if (result != 0) {
      return result;
    }
    if (this.source != null)
    {
      result = CompareUtils.compare(this.source, that.source);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.metadata != null, that.metadata != null);
    if (result != 0) {
      return result;
    }
    if (this.metadata != null)
    {
      result = CompareUtils.compare(this.metadata, that.metadata);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.extra != null, that.extra != null);
    if (result != 0) {
      return result;
    }
    if (this.extra != null)
    {
      result = CompareUtils.compare(this.extra, that.extra);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
  
  public SimplePlayerMediaInfo deepCopy()
  {
    return new SimplePlayerMediaInfo(this);
  }
  
  /**
   * All three fields follow the same rule: both null counts as a match, one null counts as a
   * mismatch, and two non-null values are compared with String.equals.
   */
  public boolean equals(SimplePlayerMediaInfo other)
  {
    if (other == null) {
      return false;
    }
    boolean thisHasSource = this.source != null;
    boolean otherHasSource = other.source != null;
    if ((thisHasSource || otherHasSource) && !(thisHasSource && otherHasSource && this.source.equals(other.source))) {
      return false;
    }
    boolean thisHasMetadata = this.metadata != null;
    boolean otherHasMetadata = other.metadata != null;
    if ((thisHasMetadata || otherHasMetadata) && !(thisHasMetadata && otherHasMetadata && this.metadata.equals(other.metadata))) {
      return false;
    }
    boolean thisHasExtra = this.extra != null;
    boolean otherHasExtra = other.extra != null;
    if ((thisHasExtra || otherHasExtra) && !(thisHasExtra && otherHasExtra && this.extra.equals(other.extra))) {
      return false;
    }
    return true;
  }
  
  public boolean equals(Object other)
  {
    if (other == null) {
      return false;
    }
    if ((other instanceof SimplePlayerMediaInfo)) {
      return equals((SimplePlayerMediaInfo)other);
    }
    return false;
  }
  
  public String getExtra()
  {
    return this.extra;
  }
  
  public String getMetadata()
  {
    return this.metadata;
  }
  
  public String getSource()
  {
    return this.source;
  }
  
  /**
   * The constant 0 stays consistent with equals, but it places every instance in the same hash
   * bucket.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetExtra()
  {
    return this.extra != null;
  }
  
  public boolean isSetMetadata()
  {
    return this.metadata != null;
  }
  
  public boolean isSetSource()
  {
    return this.source != null;
  }
  
  /**
   * Fields not present in the stream keep their current values, so read into a new or cleared
   * object when a field that was sent as absent must end up null.
   */
  public void read(Protocol protocol)
  {
    protocol.readStructBegin();
    for (;;)
    {
      FieldDesc field = protocol.readFieldBegin();
      // Type 0 is the stop marker written by write, and it ends the loop.
      if (field.type == 0) {
        break;
      }
      // Unknown fields and fields of an unexpected type are skipped.
      switch (field.id)
      {
      case 1: 
        // A source field that arrives with a type other than 11 is skipped, so source keeps its
        // previous value.
        if (field.type == 11) {
          this.source = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == 11) {
          this.metadata = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == 11) {
          this.extra = protocol.readString();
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
  
  public void setExtra(String extra)
  {
    this.extra = extra;
  }
  
  /**
   * true is a no-op; only false clears extra. The same holds for the other setIsSet methods.
   */
  public void setExtraIsSet(boolean isSet)
  {
    if (!isSet) {
      this.extra = null;
    }
  }
  
  public void setMetadata(String metadata)
  {
    this.metadata = metadata;
  }
  
  public void setMetadataIsSet(boolean isSet)
  {
    if (!isSet) {
      this.metadata = null;
    }
  }
  
  public void setSource(String source)
  {
    this.source = source;
  }
  
  public void setSourceIsSet(boolean isSet)
  {
    if (!isSet) {
      this.source = null;
    }
  }
  
  /**
   * Unset fields print as "null". For example, an item with only source "s" prints
   * SimplePlayerMediaInfo(source:s, metadata:null, extra:null).
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("SimplePlayerMediaInfo(");
    buffer.append("source:");
    if (this.source == null) {
      buffer.append("null");
    } else {
      buffer.append(this.source);
    }
    buffer.append(", ");
    buffer.append("metadata:");
    if (this.metadata == null) {
      buffer.append("null");
    } else {
      buffer.append(this.metadata);
    }
    buffer.append(", ");
    buffer.append("extra:");
    if (this.extra == null) {
      buffer.append("null");
    } else {
      buffer.append(this.extra);
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  public void unsetExtra()
  {
    this.extra = null;
  }
  
  public void unsetMetadata()
  {
    this.metadata = null;
  }
  
  public void unsetSource()
  {
    this.source = null;
  }
  
  public void validate() {}
  
  /**
   * validate runs before any bytes are written, so if it ever throws, no partial struct reaches
   * the protocol.
   */
  public void write(Protocol protocol)
  {
    validate();
    protocol.writeStructBegin(new StructDesc("SimplePlayerMediaInfo"));
    // Only non-null fields are emitted. A reader therefore cannot tell an unset field from one
    // that was never part of the struct.
    if (this.source != null)
    {
      protocol.writeFieldBegin(SOURCE_FIELD_DESC);
      protocol.writeString(this.source);
      protocol.writeFieldEnd();
    }
    if (this.metadata != null)
    {
      protocol.writeFieldBegin(METADATA_FIELD_DESC);
      protocol.writeString(this.metadata);
      protocol.writeFieldEnd();
    }
    if (this.extra != null)
    {
      protocol.writeFieldBegin(EXTRA_FIELD_DESC);
      protocol.writeString(this.extra);
      protocol.writeFieldEnd();
    }
    // The stop marker must follow the last field, because read breaks out of its loop when it sees
    // it.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}

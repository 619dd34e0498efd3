package com.amazon.whisperlink.service.activity;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

/**
 * Key naming an activity, carried as a struct of three optional strings. A field counts as set
 * exactly when it is non-null; there are no separate presence flags.
 */
public class BasicActivityKey
  implements ThriftBase, Serializable
{
  private static final FieldDesc ACTIVITY_ID_FIELD_DESC;
  private static final FieldDesc DESCRIPTION_FIELD_DESC;
  /**
   * Field ids 1, 2 and 3 are what travels on the wire and are matched in read(), so renumbering
   * breaks decoding of data encoded earlier.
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
   * Strings are immutable, so sharing the references gives a full copy. Fields that are null in
   * the source stay null here by default.
   */
  public BasicActivityKey(BasicActivityKey paramBasicActivityKey)
  {
    if (paramBasicActivityKey.serviceId != null) {
      this.serviceId = paramBasicActivityKey.serviceId;
    }
    if (paramBasicActivityKey.activityId != null) {
      this.activityId = paramBasicActivityKey.activityId;
    }
    if (paramBasicActivityKey.description != null) {
      this.description = paramBasicActivityKey.description;
    }
  }
  
  public BasicActivityKey(String paramString)
  {
    this();
    this.serviceId = paramString;
  }
  
  public void clear()
  {
    this.serviceId = null;
    this.activityId = null;
    this.description = null;
  }
  
  /**
   * Orders by serviceId, then activityId, then description; the first field that differs decides.
   * Presence is compared before value, so an unset field never reaches the string comparison. A
   * null argument throws from getClass().
   */
  public int compareTo(Object paramObject)
  {
    // An object of another class is ordered by class name instead of throwing.
    if (!getClass().equals(paramObject.getClass())) {
      return getClass().getName().compareTo(paramObject.getClass().getName());
    }
    BasicActivityKey localBasicActivityKey = (BasicActivityKey)paramObject;
    int i = CompareUtils.compare(this.serviceId != null, localBasicActivityKey.serviceId != null);
    if (i != 0) {
      return i;
    }
    if (this.serviceId != null)
    {
      i = CompareUtils.compare(this.serviceId, localBasicActivityKey.serviceId);
      if (i != 0) {
        return i;
      }
    }
    i = CompareUtils.compare(this.activityId != null, localBasicActivityKey.activityId != null);
    if (i != 0) {
      return i;
    }
    if (this.activityId != null)
    {
      i = CompareUtils.compare(this.activityId, localBasicActivityKey.activityId);
      if (i != 0) {
        return i;
      }
    }
    i = CompareUtils.compare(this.description != null, localBasicActivityKey.description != null);
    if (i != 0) {
      return i;
    }
    if (this.description != null)
    {
      i = CompareUtils.compare(this.description, localBasicActivityKey.description);
      if (i != 0) {
        return i;
      }
    }
    return 0;
  }
  
  public BasicActivityKey deepCopy()
  {
    return new BasicActivityKey(this);
  }
  
  /**
   * Two unset fields count as equal; one set and one unset do not. hashCode() must stay in step
   * with this.
   */
  public boolean equals(BasicActivityKey paramBasicActivityKey)
  {
    if (paramBasicActivityKey == null) {
      return false;
    }
    boolean bool1 = this.serviceId != null;
    boolean bool2 = paramBasicActivityKey.serviceId != null;
    if ((bool1 || bool2) && !(bool1 && bool2 && this.serviceId.equals(paramBasicActivityKey.serviceId))) {
      return false;
    }
    bool1 = this.activityId != null;
    bool2 = paramBasicActivityKey.activityId != null;
    if ((bool1 || bool2) && !(bool1 && bool2 && this.activityId.equals(paramBasicActivityKey.activityId))) {
      return false;
    }
    bool1 = this.description != null;
    bool2 = paramBasicActivityKey.description != null;
    if ((bool1 || bool2) && !(bool1 && bool2 && this.description.equals(paramBasicActivityKey.description))) {
      return false;
    }
    return true;
  }
  
  public boolean equals(Object paramObject)
  {
    if ((paramObject == null) || (!(paramObject instanceof BasicActivityKey))) {
      return false;
    }
    return equals((BasicActivityKey)paramObject);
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
   * Appends a presence flag before each value, mirroring equals(), so equal keys always hash
   * alike.
   */
  public int hashCode()
  {
    HashCodeBuilder localHashCodeBuilder = new HashCodeBuilder();
    boolean bool = this.serviceId != null;
    localHashCodeBuilder.append(bool);
    if (bool) {
      localHashCodeBuilder.append(this.serviceId);
    }
    bool = this.activityId != null;
    localHashCodeBuilder.append(bool);
    if (bool) {
      localHashCodeBuilder.append(this.activityId);
    }
    bool = this.description != null;
    localHashCodeBuilder.append(bool);
    if (bool) {
      localHashCodeBuilder.append(this.description);
    }
    return localHashCodeBuilder.toHashCode();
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
   * Fields missing from the stream keep whatever value this instance already held, so call clear()
   * first when reusing an instance. Unknown ids are skipped, letting a sender with extra fields
   * still be read.
   */
  public void read(Protocol paramProtocol)
  {
    paramProtocol.readStructBegin();
    for (;;)
    {
      FieldDesc localFieldDesc = paramProtocol.readFieldBegin();
      // type 0 marks the end of the struct
      if (localFieldDesc.type == 0)
      {
        paramProtocol.readStructEnd();
        // validate() accepts any combination, so every field may be null after reading.
        validate();
        return;
      }
      // type 11 is a string field; anything unexpected is skipped
      switch (localFieldDesc.id)
      {
      case 1: 
        if (localFieldDesc.type == 11) {
          this.serviceId = paramProtocol.readString();
        } else {
          ProtocolUtil.skip(paramProtocol, localFieldDesc.type);
        }
        break;
      case 2: 
        if (localFieldDesc.type == 11) {
          this.activityId = paramProtocol.readString();
        } else {
          ProtocolUtil.skip(paramProtocol, localFieldDesc.type);
        }
        break;
      case 3: 
        if (localFieldDesc.type == 11) {
          this.description = paramProtocol.readString();
        } else {
          ProtocolUtil.skip(paramProtocol, localFieldDesc.type);
        }
        break;
      default: 
        ProtocolUtil.skip(paramProtocol, localFieldDesc.type);
        break;
      }
      paramProtocol.readFieldEnd();
    }
  }
  
  public void setActivityId(String paramString)
  {
    this.activityId = paramString;
  }
  
  /**
   * Passing true does nothing, since a field only becomes set by assigning a non-null value.
   */
  public void setActivityIdIsSet(boolean paramBoolean)
  {
    if (!paramBoolean) {
      this.activityId = null;
    }
  }
  
  public void setDescription(String paramString)
  {
    this.description = paramString;
  }
  
  public void setDescriptionIsSet(boolean paramBoolean)
  {
    if (!paramBoolean) {
      this.description = null;
    }
  }
  
  public void setServiceId(String paramString)
  {
    this.serviceId = paramString;
  }
  
  public void setServiceIdIsSet(boolean paramBoolean)
  {
    if (!paramBoolean) {
      this.serviceId = null;
    }
  }
  
  public String toString()
  {
    // serviceId is always printed, even as "null"; the other two appear only when set.
    StringBuffer localStringBuffer = new StringBuffer("BasicActivityKey(");
    localStringBuffer.append("serviceId:");
    if (this.serviceId == null) {
      localStringBuffer.append("null");
    } else {
      localStringBuffer.append(this.serviceId);
    }
    if (this.activityId != null)
    {
      localStringBuffer.append(", ");
      localStringBuffer.append("activityId:");
      if (this.activityId == null) {
        localStringBuffer.append("null");
      } else {
        localStringBuffer.append(this.activityId);
      }
    }
    if (this.description != null)
    {
      localStringBuffer.append(", ");
      localStringBuffer.append("description:");
      if (this.description == null) {
        localStringBuffer.append("null");
      } else {
        localStringBuffer.append(this.description);
      }
    }
    localStringBuffer.append(")");
    return localStringBuffer.toString();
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
  
  public void validate() {}
  
  /**
   * Null fields are left out of the output entirely rather than written as empty.
   */
  public void write(Protocol paramProtocol)
  {
    validate();
    paramProtocol.writeStructBegin(new StructDesc("BasicActivityKey"));
    if (this.serviceId != null)
    {
      paramProtocol.writeFieldBegin(SERVICE_ID_FIELD_DESC);
      paramProtocol.writeString(this.serviceId);
      paramProtocol.writeFieldEnd();
    }
    if ((this.activityId != null) && (this.activityId != null))
    {
      paramProtocol.writeFieldBegin(ACTIVITY_ID_FIELD_DESC);
      paramProtocol.writeString(this.activityId);
      paramProtocol.writeFieldEnd();
    }
    if ((this.description != null) && (this.description != null))
    {
      paramProtocol.writeFieldBegin(DESCRIPTION_FIELD_DESC);
      paramProtocol.writeString(this.description);
      paramProtocol.writeFieldEnd();
    }
    // The stop marker ends the struct; read() loops until it sees it.
    paramProtocol.writeFieldStop();
    paramProtocol.writeStructEnd();
  }
}

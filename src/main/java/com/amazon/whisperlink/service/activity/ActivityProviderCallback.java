/*
 * Defines the wire contract for activity-change notifications and both ends of it: Client turns
 * each Iface call into an outgoing message, and Processor reads an incoming message, decodes it
 * and calls a local Iface. Each notification has an _args holder whose write emits its non-null
 * fields under fixed ids and whose read fills fields back in by id. A Client call writes a message
 * header carrying the method name and the next sequence number, writes the args, ends the message
 * and flushes, and never waits for a reply. Processor picks the args class by the header's name,
 * so the method names on both sides and the field ids in each holder must stay in step.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApplicationException;
import unnamed.FieldDesc;
import unnamed.ListDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;

/**
 * Groups the interface, the per-call argument holders, the receiving Processor and the sending
 * Client; the only state held across calls is Client's two protocols and sequence counter, plus
 * Processor's handler.
 */
public class ActivityProviderCallback {
  /**
   * Every method returns void and declares no exceptions, matching a Client that sends and never
   * reads a reply; an implementation given to Processor receives whatever fields arrived, with
   * absent ones left null.
   */
  public interface Iface {    
    void propertyChanged(Device origin, BasicActivityKey activityKey, Property property);
    void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties);
    void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property, DeviceCallback dataSource);
    void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties, DeviceCallback dataSource);     
    void activitiesFound(Device origin, List<WPActivity> activities);    
    void activityAdded(Device origin, WPActivity activity); 
    void activityRemoved(Device origin, BasicActivityKey activityKey);  
    void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices);
    void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey, ActivityAccessLevel newAccessLevel, Device changeRequester);
  }
  
  /**
   * Holds the three arguments of propertyChanged, each a nested struct under ids 1 to 3; the same
   * ids must appear both in read's switch and in the FieldDesc constants used by write.
   */
  public static final class propertyChanged_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    public Property property;
    /**
     * The name, type code and id here are what write emits; read dispatches on the id and type
     * code alone, so renaming the field does not change decoding but changing its id or type code
     * does.
     */
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    private static final FieldDesc PROPERTY_FIELD_DESC = new FieldDesc("property", (byte) 12, (short)3);
    
    /**
     * Leaves every field null, the state read expects to start from; any field the sender omitted
     * stays null after read.
     */
    public propertyChanged_args() {
    }
    
    public propertyChanged_args(
      Device origin,
      BasicActivityKey activityKey,
      Property property
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
      this.property = property;
    }
    
    /**
     * Reads field headers until one with type 0 ends the struct. A known id whose type code
     * matches is decoded into a fresh object, while a mismatched type or unknown id is skipped, so
     * a sender with extra or differently typed fields still decodes. Reading into a reused holder
     * keeps the earlier value of any field absent from the new input.
     */
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        // Type 0 is the stop marker that writeFieldStop produces, so the loop leaves without
        // calling readFieldEnd for it.
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            // Only type 12 is decoded as a nested struct; checking the type first means skip is
            // handed the type actually sent, instead of a struct reader being pointed at bytes of
            // another shape.
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            if (field.type == 12) {
              this.property = new Property();
              property.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          // An id this holder doesn't know, such as a 4 from a sender with more fields, is skipped
          // rather than failing the whole message.
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        // Called after every handled field, skipped ones included, so the protocol's per-field
        // begin and end calls stay paired.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    /**
     * Writes each non-null field in id order and closes with a stop marker; a null field is left
     * out entirely rather than sent empty, so a null origin arrives as null on the reading side.
     */
    public void write(Protocol oprot) {
      // The struct name is handed to the protocol on writing; read never checks it, so only the
      // field ids tie the two sides together.
      StructDesc struct = new StructDesc("propertyChanged_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.property != null)
      {
        oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
        property.write(oprot);
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends read's loop; without it the reader would take the bytes that
      // follow as another field header.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Same layout as propertyChanged_args except that id 3 carries a list of Property structs,
   * declared with type code 15 instead of 12.
   */
  public static final class propertiesChanged_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    public List<Property> properties;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    private static final FieldDesc PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte) 15, (short)3);
    
    public propertiesChanged_args() {
    }
    
    public propertiesChanged_args(
      Device origin,
      BasicActivityKey activityKey,
      List<Property> properties
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
      this.properties = properties;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            // A list arrives as a header giving an element count followed by that many structs
            // back to back; the element type in the header is not checked, and every element is
            // read as a Property.
            if (field.type == 15) {
              {
                ListDesc list = iprot.readListBegin();
                // The count sizes the ArrayList up front; a count of 0 yields an empty list rather
                // than null, so an empty list and an absent field remain distinguishable after a
                // round trip.
                this.properties = new ArrayList<Property>(list.size);
                for(int i = 0; i < list.size; ++i)
                {
                  Property property = new Property();
                  property.read(iprot);
                  this.properties.add(property);
                }
                iprot.readListEnd();
              }
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("propertiesChanged_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      // A null list is omitted, while an empty list is written as a header with count 0 and no
      // elements.
      if (this.properties != null)
      {
        oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
        {
          // The header records element type 12 and the list's size at this moment; the loop must
          // then write exactly that many elements, so the list may not change size while it is
          // being written.
          oprot.writeListBegin(new ListDesc((byte) 12, properties.size()));
          for (Property property : properties)
          {
            property.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Adds a DeviceCallback under id 4 to the three propertyChanged fields; the message name, not
   * which fields are present, decides that Processor uses this holder.
   */
  public static final class extendedPropertyChanged_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    public Property property;
    public DeviceCallback dataSource;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    private static final FieldDesc PROPERTY_FIELD_DESC = new FieldDesc("property", (byte) 12, (short)3);
    private static final FieldDesc DATA_SOURCE_FIELD_DESC = new FieldDesc("dataSource", (byte) 12, (short)4);
    
    public extendedPropertyChanged_args() {
    }
    
    public extendedPropertyChanged_args(
      Device origin,
      BasicActivityKey activityKey,
      Property property,
      DeviceCallback dataSource
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
      this.property = property;
      this.dataSource = dataSource;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            if (field.type == 12) {
              this.property = new Property();
              property.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          // Id 4 is the only field beyond those shared with propertyChanged_args, and like them it
          // is decoded only when it arrives as a struct.
          case 4:
            if (field.type == 12) {
              this.dataSource = new DeviceCallback();
              dataSource.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("extendedPropertyChanged_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.property != null)
      {
        oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
        property.write(oprot);
        oprot.writeFieldEnd();
      }
      // dataSource is optional on the wire like every other field; leaving it null means the
      // receiver sees null for it.
      if (this.dataSource != null)
      {
        oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
        dataSource.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Combines the list-valued id 3 of propertiesChanged_args with the DeviceCallback under id 4 of
   * extendedPropertyChanged_args.
   */
  public static final class extendedPropertiesChanged_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    public List<Property> properties;
    public DeviceCallback dataSource;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    private static final FieldDesc PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte) 15, (short)3);
    private static final FieldDesc DATA_SOURCE_FIELD_DESC = new FieldDesc("dataSource", (byte) 12, (short)4);
    
    public extendedPropertiesChanged_args() {
    }
    
    public extendedPropertiesChanged_args(
      Device origin,
      BasicActivityKey activityKey,
      List<Property> properties,
      DeviceCallback dataSource
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
      this.properties = properties;
      this.dataSource = dataSource;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            // Decoded the same way as in propertiesChanged_args: a count, then that many Property
            // structs, giving an empty list for a count of 0.
            if (field.type == 15) {
              {
                ListDesc list = iprot.readListBegin();
                this.properties = new ArrayList<Property>(list.size);
                for(int i = 0; i < list.size; ++i)
                {
                  Property property = new Property();
                  property.read(iprot);
                  this.properties.add(property);
                }
                iprot.readListEnd();
              }
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 4:
            if (field.type == 12) {
              this.dataSource = new DeviceCallback();
              dataSource.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("extendedPropertiesChanged_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.properties != null)
      {
        oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
        {
          // A two-item list, for example, goes out as a header of type 12 and size 2 followed by
          // both Property structs in iteration order.
          oprot.writeListBegin(new ListDesc((byte) 12, properties.size()));
          for (Property property : properties)
          {
            property.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      if (this.dataSource != null)
      {
        oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
        dataSource.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Carries the origin device under id 1 and a list of WPActivity structs under id 2; unlike most
   * holders here it has no activity key field.
   */
  public static final class activitiesFound_args implements Serializable {
    public Device origin;
    public List<WPActivity> activities;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITIES_FIELD_DESC = new FieldDesc("activities", (byte) 15, (short)2);
    
    public activitiesFound_args() {
    }
    
    public activitiesFound_args(
      Device origin,
      List<WPActivity> activities
    ) {
      this.origin = origin;
      this.activities = activities;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            // Each of the list.size elements is read as a WPActivity and appended, so the wire
            // order is kept in the ArrayList.
            if (field.type == 15) {
              {
                ListDesc list = iprot.readListBegin();
                this.activities = new ArrayList<WPActivity>(list.size);
                for(int i = 0; i < list.size; ++i)
                {
                  WPActivity activity = new WPActivity();
                  activity.read(iprot);
                  this.activities.add(activity);
                }
                iprot.readListEnd();
              }
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("activitiesFound_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activities != null)
      {
        oprot.writeFieldBegin(ACTIVITIES_FIELD_DESC);
        {
          oprot.writeListBegin(new ListDesc((byte) 12, activities.size()));
          for (WPActivity activity : activities)
          {
            activity.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Sends one whole WPActivity under id 2, whereas activityRemoved_args sends only a
   * BasicActivityKey for the activity concerned.
   */
  public static final class activityAdded_args implements Serializable {
    public Device origin;
    public WPActivity activity;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_FIELD_DESC = new FieldDesc("activity", (byte) 12, (short)2);
    
    public activityAdded_args() {
    }
    
    public activityAdded_args(
      Device origin,
      WPActivity activity
    ) {
      this.origin = origin;
      this.activity = activity;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            // A struct under id 2 replaces any earlier activity in this holder with a freshly read
            // object.
            if (field.type == 12) {
              this.activity = new WPActivity();
              activity.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("activityAdded_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activity != null)
      {
        oprot.writeFieldBegin(ACTIVITY_FIELD_DESC);
        activity.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Carries only the origin and the key of the removed activity, both as nested structs under ids
   * 1 and 2.
   */
  public static final class activityRemoved_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    
    public activityRemoved_args() {
    }
    
    public activityRemoved_args(
      Device origin,
      BasicActivityKey activityKey
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("activityRemoved_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * Id 3 is a list of Device structs, coded exactly like the Property lists of
   * propertiesChanged_args.
   */
  public static final class activityDevicesModified_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    public List<Device> devices;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    private static final FieldDesc DEVICES_FIELD_DESC = new FieldDesc("devices", (byte) 15, (short)3);
    
    public activityDevicesModified_args() {
    }
    
    public activityDevicesModified_args(
      Device origin,
      BasicActivityKey activityKey,
      List<Device> devices
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
      this.devices = devices;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            if (field.type == 15) {
              {
                ListDesc list = iprot.readListBegin();
                // A count of 3, for instance, gives a list of three Devices read in stream order,
                // each one a new object.
                this.devices = new ArrayList<Device>(list.size);
                for(int i = 0; i < list.size; ++i)
                {
                  Device device = new Device();
                  device.read(iprot);
                  this.devices.add(device);
                }
                iprot.readListEnd();
              }
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("activityDevicesModified_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.devices != null)
      {
        oprot.writeFieldBegin(DEVICES_FIELD_DESC);
        {
          // Element type 12 is written because every Device is a struct; read depends on this,
          // since it decodes each element with Device.read.
          oprot.writeListBegin(new ListDesc((byte) 12, devices.size()));
          for (Device device : devices)
          {
            device.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  /**
   * The only holder with a non-struct field: newAccessLevel travels as a 32-bit integer under type
   * code 8, and changeRequester is a second Device kept separate from origin.
   */
  public static final class activityAccessLevelChanged_args implements Serializable {
    public Device origin;
    public BasicActivityKey activityKey;
    public ActivityAccessLevel newAccessLevel;
    public Device changeRequester;
    private static final FieldDesc ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte) 12, (short)1);
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte) 12, (short)2);
    private static final FieldDesc NEW_ACCESS_LEVEL_FIELD_DESC = new FieldDesc("newAccessLevel", (byte) 8, (short)3);
    private static final FieldDesc CHANGE_REQUESTER_FIELD_DESC = new FieldDesc("changeRequester", (byte) 12, (short)4);
    
    public activityAccessLevelChanged_args() {
    }
    
    public activityAccessLevelChanged_args(
      Device origin,
      BasicActivityKey activityKey,
      ActivityAccessLevel newAccessLevel,
      Device changeRequester
    ) {
      this.origin = origin;
      this.activityKey = activityKey;
      this.newAccessLevel = newAccessLevel;
      this.changeRequester = changeRequester;
    }
    
    public void read(Protocol iprot) {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0) { 
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 12) {
              this.origin = new Device();
              origin.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.activityKey = new BasicActivityKey();
              activityKey.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            // Type 8 is read with readI32 and mapped back through ActivityAccessLevel.findByValue;
            // what that returns for a number with no matching level is decided by
            // ActivityAccessLevel, not here.
            if (field.type == 8) {
              this.newAccessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 4:
            if (field.type == 12) {
              this.changeRequester = new Device();
              changeRequester.read(iprot);
            } else { 
              ProtocolUtil.skip(iprot, field.type);
            }
            break;
          default:
            ProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot) {
      StructDesc struct = new StructDesc("activityAccessLevelChanged_args");
      oprot.writeStructBegin(struct);
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.newAccessLevel != null)
      {
        oprot.writeFieldBegin(NEW_ACCESS_LEVEL_FIELD_DESC);
        // The enum goes out as its numeric getValue(), so the numbers, not the constant names,
        // must stay the same on sender and receiver.
        oprot.writeI32(newAccessLevel.getValue());
        oprot.writeFieldEnd();
      }
      if (this.changeRequester != null)
      {
        oprot.writeFieldBegin(CHANGE_REQUESTER_FIELD_DESC);
        changeRequester.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  
  /**
   * Decodes one message per process call and invokes the matching method on the Iface given at
   * construction. A successful call writes nothing back, matching Client's send-and-flush methods;
   * only an unknown name or a ProtocolException produces a reply on oprot.
   */
  public static class Processor<I extends Iface> implements TProcessor {
    /**
     * The single handler that every decoded call is forwarded to, set once in the constructor.
     */
    private Iface iface_;
    public Processor(Iface iface) {
      iface_ = iface;
    }
    /**
     * For callers that have not read the message header yet; passing null makes the three-argument
     * form read it.
     */
    @Override
    public boolean process(Protocol iprot, Protocol oprot) {
      return process(iprot, oprot, null);
    }

    /**
     * msgIn lets a caller that has already read the header, for example to route by name, hand it
     * in so it is not read twice; with null the header is read from iprot first.
     */
    public boolean process(Protocol iprot, Protocol oprot, MessageDesc msgIn) {
      MessageDesc msg = msgIn;
      if (msg == null) {
        msg = iprot.readMessageBegin();
      }
      // Kept outside the try so the error reply in the catch block can echo the caller's sequence
      // number.
      int seqid = msg.seqid;
      try {
        // Each branch reads the args in full and calls readMessageEnd before the handler runs, so
        // the input is positioned at the next message by the time the handler is invoked.
        if (msg.name.equals("propertyChanged")) {
          propertyChanged_args args = new propertyChanged_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.propertyChanged(args.origin, args.activityKey, args.property);
          // Returns true without writing any reply, since the sending Client does not wait for
          // one.
          return true;
        }
        if (msg.name.equals("propertiesChanged")) {
          propertiesChanged_args args = new propertiesChanged_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.propertiesChanged(args.origin, args.activityKey, args.properties);
          return true;
        }
        if (msg.name.equals("extendedPropertyChanged")) {
          extendedPropertyChanged_args args = new extendedPropertyChanged_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.extendedPropertyChanged(args.origin, args.activityKey, args.property, args.dataSource);
          return true;
        }
        if (msg.name.equals("extendedPropertiesChanged")) {
          extendedPropertiesChanged_args args = new extendedPropertiesChanged_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.extendedPropertiesChanged(args.origin, args.activityKey, args.properties, args.dataSource);
          return true;
        }
        if (msg.name.equals("activitiesFound")) {
          activitiesFound_args args = new activitiesFound_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.activitiesFound(args.origin, args.activities);
          return true;
        }
        if (msg.name.equals("activityAdded")) {
          activityAdded_args args = new activityAdded_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.activityAdded(args.origin, args.activity);
          return true;
        }
        if (msg.name.equals("activityRemoved")) {
          activityRemoved_args args = new activityRemoved_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.activityRemoved(args.origin, args.activityKey);
          return true;
        }
        if (msg.name.equals("activityDevicesModified")) {
          activityDevicesModified_args args = new activityDevicesModified_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.activityDevicesModified(args.origin, args.activityKey, args.devices);
          return true;
        }
        if (msg.name.equals("activityAccessLevelChanged")) {
          activityAccessLevelChanged_args args = new activityAccessLevelChanged_args();
          args.read(iprot);
          iprot.readMessageEnd();
          iface_.activityAccessLevelChanged(args.origin, args.activityKey, args.newAccessLevel, args.changeRequester);
          return true;
        }
        // An unknown name still has its argument struct in the stream; skipping it as a struct
        // consumes those bytes so the next message can be read.
        ProtocolUtil.skip(iprot, (byte) 12);
        iprot.readMessageEnd();
        // Error code 1 carries the offending name; a call named foo yields the text Invalid method
        // name: 'foo'.
        ApplicationException x = new ApplicationException(1, "Invalid method name: '"+msg.name+"'");
        // Message type 3 marks this as an exception reply, written with the same name and seqid as
        // the unknown call so the sender can match it up.
        oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        // Returns true because the incoming message was fully consumed and the streams can carry
        // further messages.
        return true;
      } catch (ProtocolException e) {
        // Ends the incoming message even though its fields may be only partly read, then replies
        // with error code 7 and the exception's own message text.
        iprot.readMessageEnd();
        ApplicationException x = new ApplicationException(7, e.getMessage());
        oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        // false tells the caller that decoding failed, unlike the unknown-name case, which returns
        // true.
        return false;
      }
    }
  }
  
  /**
   * Each Iface method becomes one outgoing message on oprot_; none of the call methods reads from
   * iprot_, which is only stored and exposed through getInputProtocol.
   */
  public static class Client implements Iface, ServiceClient {
    /**
     * getClient with one protocol uses it for both directions; the two-argument form keeps input
     * and output separate.
     */
    public static class Factory implements TServiceClientFactory<Client> {
      @Override
      public Client getClient(Protocol prot) {
        return new Client(prot, prot);
      }
      @Override
      public Client getClient(Protocol iprot, Protocol oprot) {
        return new Client(iprot, oprot);
      }
    }

    public Client(Protocol iprot, Protocol oprot)
    {
      iprot_ = iprot;
      oprot_ = oprot;
    }

    protected Protocol iprot_;
    protected Protocol oprot_;

    /**
     * Starts at 0 and is pre-incremented, so the first call carries seqid 1 and the second 2; it
     * is a plain int shared by every call on this Client with no locking, and it wraps to a
     * negative value after Integer.MAX_VALUE calls.
     */
    protected int seqid_;

    public Protocol getInputProtocol()
    {
      return this.iprot_;
    }

    public Protocol getOutputProtocol()
    {
      return this.oprot_;
    }
    @Override
    public void propertyChanged(Device origin, BasicActivityKey activityKey, Property property)
    {
      // Header, args and message end are written in that order, then flushed so the bytes leave at
      // once, since no reply read follows; message type 1 marks a call, the counterpart of type 3
      // in Processor's error replies.
      oprot_.writeMessageBegin(new MessageDesc("propertyChanged", (byte) 1, ++seqid_));
      // The holder is filled field by field rather than through its constructor; null arguments
      // are allowed and are simply left out of the message.
      propertyChanged_args args = new propertyChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.property = property;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      // Nothing is read back, so any exception reply Processor writes for this call is not read by
      // this Client.
      oprot_.getTransport().flush();
    }

    @Override
    public void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties)
    {
      // The list is iterated and written during this call, so changes made to it after the call
      // returns are not sent.
      oprot_.writeMessageBegin(new MessageDesc("propertiesChanged", (byte) 1, ++seqid_));
      propertiesChanged_args args = new propertiesChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.properties = properties;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property, DeviceCallback dataSource)
    {
      // The name string must equal the one Processor compares against; a different spelling
      // reaches the receiver as an unknown method.
      oprot_.writeMessageBegin(new MessageDesc("extendedPropertyChanged", (byte) 1, ++seqid_));
      extendedPropertyChanged_args args = new extendedPropertyChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.property = property;
      args.dataSource = dataSource;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties, DeviceCallback dataSource)
    {
      // Both the property list and the dataSource callback may be null, and each one missing is
      // left out on the wire.
      oprot_.writeMessageBegin(new MessageDesc("extendedPropertiesChanged", (byte) 1, ++seqid_));
      extendedPropertiesChanged_args args = new extendedPropertiesChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.properties = properties;
      args.dataSource = dataSource;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void activitiesFound(Device origin, List<WPActivity> activities)
    {
      // An empty activities list is still sent, as a list of size 0, whereas a null list omits id
      // 2 altogether.
      oprot_.writeMessageBegin(new MessageDesc("activitiesFound", (byte) 1, ++seqid_));
      activitiesFound_args args = new activitiesFound_args();
      args.origin = origin;
      args.activities = activities;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void activityAdded(Device origin, WPActivity activity)
    {
      // The whole activity struct is serialized here, not just a key, so its entire content is
      // written on every call.
      oprot_.writeMessageBegin(new MessageDesc("activityAdded", (byte) 1, ++seqid_));
      activityAdded_args args = new activityAdded_args();
      args.origin = origin;
      args.activity = activity;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void activityRemoved(Device origin, BasicActivityKey activityKey)
    {
      // Only the key is sent; the receiver gets no WPActivity for the removed activity.
      oprot_.writeMessageBegin(new MessageDesc("activityRemoved", (byte) 1, ++seqid_));
      activityRemoved_args args = new activityRemoved_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices)
    {
      // devices is written in iteration order, and the receiver builds its list in that same
      // order.
      oprot_.writeMessageBegin(new MessageDesc("activityDevicesModified", (byte) 1, ++seqid_));
      activityDevicesModified_args args = new activityDevicesModified_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.devices = devices;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    @Override
    public void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey, ActivityAccessLevel newAccessLevel, Device changeRequester)
    {
      // newAccessLevel travels as its integer value, and changeRequester and origin are encoded
      // separately even when both describe the same device.
      oprot_.writeMessageBegin(new MessageDesc("activityAccessLevelChanged", (byte) 1, ++seqid_));
      activityAccessLevelChanged_args args = new activityAccessLevelChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.newAccessLevel = newAccessLevel;
      args.changeRequester = changeRequester;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      // Every call method ends with this flush, so each notification leaves the client as soon as
      // it has been written.
      oprot_.getTransport().flush();
    }

  }
}

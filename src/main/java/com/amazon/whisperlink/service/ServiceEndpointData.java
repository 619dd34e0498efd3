/*
 * Holds one discovered service endpoint: a Device, a service Description and a list of channel id
 * strings. It converts the endpoint to and from the same tagged-field wire format used by the
 * discovery callbacks. A field counts as set exactly when it is non-null, and the isSet, unset,
 * IsSet setters, write, equals, hashCode and compareTo methods all follow that rule. read fills
 * fields by id, write emits only non-null fields, and validate is called after each read and
 * before each write.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.ListDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class ServiceEndpointData implements ThriftBase, Serializable {
   private static final FieldDesc DEVICE_FIELD_DESC = new FieldDesc("device", (byte)12, (short)1);
   private static final FieldDesc SERVICE_DESCRIPTION_FIELD_DESC = new FieldDesc("serviceDescription", (byte)12, (short)2);
   private static final FieldDesc CHANNEL_IDS_FIELD_DESC = new FieldDesc("channelIds", (byte)15, (short)3);
   public List<String> channelIds;
   public Device device;
   public Description serviceDescription;

   public ServiceEndpointData() {
   }

   public ServiceEndpointData(Device device, Description serviceDescription, List<String> channelIds) {
      this();
      this.device = device;
      this.serviceDescription = serviceDescription;
      this.channelIds = channelIds;
   }

   /**
    * The copy runs Device and Description through their own copy constructors and puts the channel
    * ids into a new ArrayList that shares the immutable String elements. Fields unset in other
    * stay null.
    */
   public ServiceEndpointData(ServiceEndpointData other) {
      if (other.isSetDevice()) {
         this.device = new Device(other.device);
      }

      if (other.isSetServiceDescription()) {
         this.serviceDescription = new Description(other.serviceDescription);
      }

      if (other.isSetChannelIds()) {
         List<String> __this__channelIds = new ArrayList();
         Iterator iterator = other.channelIds.iterator();

         while(iterator.hasNext()) {
            String other_element = (String)iterator.next();
            __this__channelIds.add(other_element);
         }

         this.channelIds = __this__channelIds;
      }

   }

   public List<String> getChannelIds() {
      return this.channelIds;
   }

   /**
    * Returns null rather than an empty iterator when the list is unset. getChannelIdsSize, by
    * contrast, reports 0 for both an unset and an empty list.
    */
   public Iterator<String> getChannelIdsIterator() {
      return this.channelIds == null ? null : this.channelIds.iterator();
   }

   public int getChannelIdsSize() {
      return this.channelIds == null ? 0 : this.channelIds.size();
   }

   public Device getDevice() {
      return this.device;
   }

   public Description getServiceDescription() {
      return this.serviceDescription;
   }

   public boolean isSetChannelIds() {
      return this.channelIds != null;
   }

   public boolean isSetDevice() {
      return this.device != null;
   }

   public boolean isSetServiceDescription() {
      return this.serviceDescription != null;
   }

   /**
    * read does not clear fields first, so reading into a reused instance keeps old values for
    * fields absent from the input. clear resets all three fields.
    */
   public void read(Protocol iprot) {
      iprot.readStructBegin();

      while(true) {
         FieldDesc field = iprot.readFieldBegin();
         // validate runs only once every field up to the end marker has been consumed.
         if (field.type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         ListDesc list;
         switch(field.id) {
         case 1:
            // Id 1 must be a nested struct (type 12). Any other type is skipped, and device keeps
            // its prior value.
            if (field.type != 12) {
               ProtocolUtil.skip(iprot, field.type);
            } else {
               this.device = new Device();
               this.device.read(iprot);
            }
            break;
         case 2:
            if (field.type != 12) {
               ProtocolUtil.skip(iprot, field.type);
            } else {
               this.serviceDescription = new Description();
               this.serviceDescription.read(iprot);
            }
            break;
         case 3:
            if (field.type != 15) {
               ProtocolUtil.skip(iprot, field.type);
            } else {
               list = iprot.readListBegin();
               // Strings are added in wire order, and duplicates are kept.
               this.channelIds = new ArrayList(list.size);

               for(int i = 0; i < list.size; ++i) {
                  String element = iprot.readString();
                  this.channelIds.add(element);
               }

               iprot.readListEnd();
            }
            break;
         default:
            ProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }

   public void setChannelIds(List<String> channelIds) {
      this.channelIds = channelIds;
   }

   /**
    * Passing true does nothing. Only false changes state, because presence is defined by a
    * non-null value.
    */
   public void setChannelIdsIsSet(boolean value) {
      if (!value) {
         this.channelIds = null;
      }

   }

   public void setDevice(Device device) {
      this.device = device;
   }

   public void setDeviceIsSet(boolean value) {
      if (!value) {
         this.device = null;
      }

   }

   public void setServiceDescription(Description serviceDescription) {
      this.serviceDescription = serviceDescription;
   }

   public void setServiceDescriptionIsSet(boolean value) {
      if (!value) {
         this.serviceDescription = null;
      }

   }

   public void unsetChannelIds() {
      this.channelIds = null;
   }

   public void unsetDevice() {
      this.device = null;
   }

   public void unsetServiceDescription() {
      this.serviceDescription = null;
   }

   /**
    * The empty body accepts any combination of null and non-null fields on both read and write.
    */
   public void validate() {
   }

   public void write(Protocol oprot) {
      this.validate();
      oprot.writeStructBegin(new StructDesc("ServiceEndpointData"));
      // Null fields are left out entirely, so an unset field is still unset after a write and read
      // round trip.
      if (this.device != null) {
         oprot.writeFieldBegin(DEVICE_FIELD_DESC);
         this.device.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.serviceDescription != null) {
         oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
         this.serviceDescription.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.channelIds != null) {
         oprot.writeFieldBegin(CHANNEL_IDS_FIELD_DESC);
         // Elements use type code 11, which read decodes with readString.
         oprot.writeListBegin(new ListDesc((byte)11, this.channelIds.size()));

         for(String channelId : this.channelIds) {
            oprot.writeString(channelId);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   public ServiceEndpointData deepCopy() {
      return new ServiceEndpointData(this);
   }

   /**
    * Objects of different classes are ordered by class name. Otherwise device, then
    * serviceDescription, then channelIds are compared, returning at the first difference. For each
    * field, presence is compared before value, so two instances that both lack a field tie on it
    * and move on to the next. A null argument throws NullPointerException at getClass.
    */
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         ServiceEndpointData other = (ServiceEndpointData)otherObject;
         int lastComparison = 0;
         lastComparison = CompareUtils.compare(this.isSetDevice(), other.isSetDevice());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetDevice()) {
               lastComparison = this.device.compareTo(other.device);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = CompareUtils.compare(this.isSetServiceDescription(), other.isSetServiceDescription());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetServiceDescription()) {
                  lastComparison = this.serviceDescription.compareTo(other.serviceDescription);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = CompareUtils.compare(this.isSetChannelIds(), other.isSetChannelIds());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetChannelIds()) {
                     lastComparison = CompareUtils.compare(this.channelIds, other.channelIds);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  return 0;
               }
            }
         }
      }
   }

   public boolean equals(Object that) {
      // A null argument or a non-ServiceEndpointData argument gives false; otherwise the typed
      // overload decides.
      return that == null ? false : (that instanceof ServiceEndpointData ? this.equals((ServiceEndpointData)that) : false);
   }

   public boolean equals(ServiceEndpointData that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_device = this.isSetDevice();
         boolean that_present_device = that.isSetDevice();
         // A field matches when both sides lack it, or when both have it and the values are equal.
         // The first mismatch returns false without checking later fields.
         if (!this_present_device && !that_present_device || this_present_device && that_present_device && this.device.equals(that.device)) {
            boolean this_present_serviceDescription = this.isSetServiceDescription();
            boolean that_present_serviceDescription = that.isSetServiceDescription();
            if (!this_present_serviceDescription && !that_present_serviceDescription || this_present_serviceDescription && that_present_serviceDescription && this.serviceDescription.equals(that.serviceDescription)) {
               boolean this_present_channelIds = this.isSetChannelIds();
               boolean that_present_channelIds = that.isSetChannelIds();
               return !this_present_channelIds && !that_present_channelIds || this_present_channelIds && that_present_channelIds && this.channelIds.equals(that.channelIds);
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   public int hashCode() {
      // Each presence flag is appended before its value, so the hash follows the same set/unset
      // rule as equals. For example, an instance with only channelIds set appends false, false,
      // true and then the list.
      HashCodeBuilder hcb = new HashCodeBuilder();
      boolean present_device = this.isSetDevice();
      hcb.append(present_device);
      if (present_device) {
         hcb.append(this.device);
      }

      boolean present_serviceDescription = this.isSetServiceDescription();
      hcb.append(present_serviceDescription);
      if (present_serviceDescription) {
         hcb.append(this.serviceDescription);
      }

      boolean present_channelIds = this.isSetChannelIds();
      hcb.append(present_channelIds);
      if (present_channelIds) {
         hcb.append(this.channelIds);
      }

      return hcb.toHashCode();
   }

   public String toString() {
      StringBuffer ret = new StringBuffer("ServiceEndpointData(");
      ret.append("device:");
      if (this.device == null) {
         ret.append("null");
      } else {
         ret.append(this.device);
      }

      ret.append(", ");
      ret.append("serviceDescription:");
      if (this.serviceDescription == null) {
         ret.append("null");
      } else {
         ret.append(this.serviceDescription);
      }

      ret.append(", ");
      ret.append("channelIds:");
      if (this.channelIds == null) {
         ret.append("null");
      } else {
         ret.append(this.channelIds);
      }

      ret.append(")");
      return ret.toString();
   }

   /**
    * Creates the list on first use, so adding to an instance with no channel ids leaves channelIds
    * set with one element.
    */
   public void addToChannelIds(String elem) {
      if (this.channelIds == null) {
         this.channelIds = new ArrayList();
      }

      this.channelIds.add(elem);
   }

   /**
    * Leaves the instance in the same all-unset state the no-argument constructor produces.
    */
   public void clear() {
      this.device = null;
      this.serviceDescription = null;
      this.channelIds = null;
   }
}

/*
 * Holds a short version number and a string-to-string map, and moves them through a field-tagged
 * Protocol stream. write emits field 1 with the version and field 2 with the map, and read loops
 * over incoming fields until it meets a type-0 field, filling ids it recognizes and skipping the
 * rest. The version's presence is kept in __isset_vector because a primitive short cannot be null,
 * while the map's presence is simply whether it is non-null. equals and hashCode use the version's
 * value alone, while compareTo consults its flag first.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.MapDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class Dictionary implements ThriftBase, Serializable {
   private static final int __VERSION_ISSET_ID = 0;
   /**
    * These descriptors must agree with the cases read switches on (id 1 with type 6, id 2 with
    * type 13), or a reader of this class would skip the field instead of storing it.
    */
   private static final FieldDesc VERSION_FIELD_DESC = new FieldDesc("version", (byte)6, (short)1);
   private static final FieldDesc ENTRIES_FIELD_DESC = new FieldDesc("entries", (byte)13, (short)2);
   public short version;
   public Map<String, String> entries;
   /**
    * Slot 0 records whether version was assigned or read, since 0 is also a legitimate version
    * value.
    */
   private boolean[] __isset_vector = new boolean[1];

   public Dictionary() {
   }

   /**
    * Flags version as set even when 0 is passed, so isSetVersion tells a deliberate 0 from a
    * never-assigned one; entries is kept by reference, not copied.
    */
   public Dictionary(short version, Map<String, String> entries) {
      this();
      this.version = version;
      this.setVersionIsSet(true);
      this.entries = entries;
   }

   /**
    * Copies the isset flags and version, then rebuilds entries in a new HashMap so later puts on
    * either object do not show in the other; a null source map leaves this entries null.
    */
   public Dictionary(Dictionary other) {
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      this.version = other.version;
      if (other.entries != null) {
         Map<String, String> copiedEntries = new HashMap<String, String>();

         for(Map.Entry<String, String> other_element : other.entries.entrySet()) {
            String other_element_key = other_element.getKey();
            String other_element_value = other_element.getValue();
            copiedEntries.put(other_element_key, other_element_value);
         }

         this.entries = copiedEntries;
      }

   }

   public Dictionary deepCopy() {
      return new Dictionary(this);
   }

   /**
    * Returns the object to its no-argument state: version flagged unset and zeroed, entries
    * dropped to null.
    */
   public void clear() {
      this.setVersionIsSet(false);
      this.version = 0;
      this.entries = null;
   }

   public short getVersion() {
      return this.version;
   }

   public void setVersion(short version) {
      this.version = version;
      this.setVersionIsSet(true);
   }

   public void unsetVersion() {
      this.__isset_vector[0] = false;
   }

   public boolean isSetVersion() {
      return this.__isset_vector[0];
   }

   public void setVersionIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public int getEntriesSize() {
      return this.entries == null ? 0 : this.entries.size();
   }

   /**
    * Creates the map lazily, so after the first call isSetEntries turns true; a repeated key
    * replaces the earlier value.
    */
   public void putToEntries(String key, String val) {
      if (this.entries == null) {
         this.entries = new HashMap<String, String>();
      }

      this.entries.put(key, val);
   }

   public Map<String, String> getEntries() {
      return this.entries;
   }

   public void setEntries(Map<String, String> entries) {
      this.entries = entries;
   }

   public void unsetEntries() {
      this.entries = null;
   }

   public boolean isSetEntries() {
      return this.entries != null;
   }

   /**
    * Only false has an effect; true cannot create a map, so putToEntries or setEntries is needed
    * to make entries present.
    */
   public void setEntriesIsSet(boolean value) {
      if (!value) {
         this.entries = null;
      }

   }

   /**
    * Fields may arrive in any order. A field is taken only when both its id and type match;
    * otherwise ProtocolUtil.skip consumes it so the stream stays aligned. Fields absent from the
    * stream keep whatever value this object already held.
    */
   public void read(Protocol iprot) {
      iprot.readStructBegin();

      while(true) {
         FieldDesc field = iprot.readFieldBegin();
         if (field.type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         switch(field.id) {
         case 1:
            if (field.type == 6) {
               this.version = iprot.readI16();
               this.setVersionIsSet(true);
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if (field.type == 13) {
               MapDesc mapDesc = iprot.readMapBegin();
               // Each map field starts a fresh HashMap, replacing earlier entries; a size of 0
               // yields an empty, non-null map, and duplicate keys keep the last value read.
               this.entries = new HashMap<String, String>();

               for(int i = 0; i < mapDesc.size; ++i) {
                  String key = null;
                  String val = null;
                  key = iprot.readString();
                  val = iprot.readString();
                  this.entries.put(key, val);
               }

               iprot.readMapEnd();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         default:
            ProtocolUtil.skip(iprot, field.type);
         }

         // Closes every field, including skipped ones, before the next readFieldBegin so field
         // framing stays balanced.
         iprot.readFieldEnd();
      }
   }

   public void write(Protocol oprot) {
      this.validate();
      oprot.writeStructBegin(new StructDesc("Dictionary"));
      // Version is written regardless of its isset flag, so after clear it goes out as 0.
      oprot.writeFieldBegin(VERSION_FIELD_DESC);
      oprot.writeI16(this.version);
      oprot.writeFieldEnd();
      // A null map is omitted rather than sent empty, so a reader leaves its own entries
      // unchanged.
      if (this.entries != null) {
         oprot.writeFieldBegin(ENTRIES_FIELD_DESC);
         oprot.writeMapBegin(new MapDesc((byte)11, (byte)11, this.entries.size()));

         for(Map.Entry<String, String> entry : this.entries.entrySet()) {
            oprot.writeString((String)entry.getKey());
            oprot.writeString((String)entry.getValue());
         }

         oprot.writeMapEnd();
         oprot.writeFieldEnd();
      }

      // This stop marker is what the read loop's type-0 check waits for; without it a reader would
      // keep consuming fields.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   public String toString() {
      StringBuffer sb = new StringBuffer("Dictionary(");
      sb.append("version:");
      sb.append(this.version);
      sb.append(", ");
      sb.append("entries:");
      if (this.entries == null) {
         sb.append("null");
      } else {
         sb.append(this.entries);
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() {
   }

   /**
    * Entries must be both null or both non-null and equal by Map.equals, so an empty map never
    * equals a null one.
    */
   public boolean equals(Dictionary that) {
      if (that == null) {
         return false;
      } else if (this.version != that.version) {
         return false;
      } else {
         boolean this_present_entries = this.entries != null;
         boolean that_present_entries = that.entries != null;
         if (this_present_entries || that_present_entries) {
            if (!this_present_entries || !that_present_entries) {
               return false;
            }

            if (!this.entries.equals(that.entries)) {
               return false;
            }
         }

         return true;
      }
   }

   public boolean equals(Object that) {
      return that != null && that instanceof Dictionary ? this.equals((Dictionary)that) : false;
   }

   /**
    * Feeds the builder the same values equals compares: a constant presence flag with the version,
    * then the entries presence flag and, if present, the map.
    */
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_version = true;
      builder.append(present_version);
      if (present_version) {
         builder.append(this.version);
      }

      boolean present_entries = this.entries != null;
      builder.append(present_entries);
      if (present_entries) {
         builder.append(this.entries);
      }

      return builder.toHashCode();
   }

   /**
    * Other classes are ordered by class name, and a null argument throws NullPointerException at
    * getClass. Two Dictionary objects compare, stopping at the first difference, by version flag,
    * by version when set, by whether entries exists, then by the maps.
    */
   public int compareTo(Object that) {
      if (!this.getClass().equals(that.getClass())) {
         return this.getClass().getName().compareTo(that.getClass().getName());
      } else {
         Dictionary typedThat = (Dictionary)that;
         int lastComparison = CompareUtils.compare(this.__isset_vector[0], typedThat.__isset_vector[0]);
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.__isset_vector[0]) {
               lastComparison = CompareUtils.compare(this.version, typedThat.version);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = CompareUtils.compare(this.entries != null, typedThat.entries != null);
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.entries != null) {
                  lastComparison = CompareUtils.compare(this.entries, typedThat.entries);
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

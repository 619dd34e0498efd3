/*
 * Holds one device record of nine fields and moves it to and from a field-tagged stream through a
 * Protocol reader and writer. read() walks tagged fields until a field of type 0 arrives, storing
 * each known id whose type code matches and skipping the rest; write() emits the present fields in
 * id order and then a stop marker. Object fields count as present when non-null. The two int
 * fields keep their presence in a shared two-slot flag array that the setters, read, write and the
 * comparison methods consult.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.MapDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

/**
 * Mutable record with public fields, so callers may assign fields directly. Assigning an int field
 * directly does not update its presence flag, while the setters do.
 */
@SuppressWarnings("serial")
public class Device implements ThriftBase, Serializable {
   public String friendlyName;
   public String uuid;
   /**
    * Presence is tracked in slot 0 of __isset_vector, not by value, because 0 is a legal value.
    */
   public int deviceType;
   public ExtendedInfo exInfo;
   public Map<String, Route> routes;
   public String accountHint;
   public String familyHint;
   public String cdsId;
   /**
    * Presence is tracked in slot 1 of __isset_vector, so a version of 0 can still be written when
    * its flag is set.
    */
   public int extProtocolVersion;

   private static final int __DEVICETYPE_ISSET_ID = 0;
   private static final int __EXTPROTOCOLVERSION_ISSET_ID = 1;
   /**
    * Slot 0 is for deviceType and slot 1 is for extProtocolVersion, matching the two constants
    * above. The rest of the class indexes the array with the literals 0 and 1, so the constants
    * and those literals must change together.
    */
   private boolean[] __isset_vector = new boolean[2];
   /**
    * Each descriptor pairs a field name with its type code and field id. The ids 1 to 9 must match
    * the case labels in read(), and the type codes must match the checks made there, or a written
    * record will not read back.
    */
   private static final FieldDesc FRIENDLY_NAME_FIELD_DESC = new FieldDesc("friendlyName", (byte)11, (short)1);
   private static final FieldDesc UUID_FIELD_DESC = new FieldDesc("uuid", (byte)11, (short)2);
   private static final FieldDesc DEVICE_TYPE_FIELD_DESC = new FieldDesc("deviceType", (byte)8, (short)3);
   private static final FieldDesc EX_INFO_FIELD_DESC = new FieldDesc("exInfo", (byte)12, (short)4);
   private static final FieldDesc ROUTES_FIELD_DESC = new FieldDesc("routes", (byte)13, (short)5);
   private static final FieldDesc ACCOUNT_HINT_FIELD_DESC = new FieldDesc("accountHint", (byte)11, (short)6);
   private static final FieldDesc FAMILY_HINT_FIELD_DESC = new FieldDesc("familyHint", (byte)11, (short)7);
   private static final FieldDesc CDS_ID_FIELD_DESC = new FieldDesc("cdsId", (byte)11, (short)8);
   private static final FieldDesc EXT_PROTOCOL_VERSION_FIELD_DESC = new FieldDesc("extProtocolVersion", (byte)8, (short)9);

   public Device() {
   }

   /**
    * Copy constructor that copies the presence flags first, so an unset int keeps its unset state
    * in the copy. Strings are shared by reference. exInfo and each route value are rebuilt through
    * their own copy constructors, so changing the copy's map does not touch the source map. Null
    * fields in the source stay null here.
    */
   public Device(Device other) {
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      if (other.friendlyName != null) {
         this.friendlyName = other.friendlyName;
      }

      if (other.uuid != null) {
         this.uuid = other.uuid;
      }

      this.deviceType = other.deviceType;
      if (other.exInfo != null) {
         this.exInfo = new ExtendedInfo(other.exInfo);
      }

      if (other.routes != null) {
         // The copy gets a fresh HashMap whatever map type the source used. Keys are reused and
         // each value goes through new Route(...).
         HashMap<String, Route> __this__routes = new HashMap<String, Route>();
         Iterator iterator = other.routes.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry<String, Route> other_element = (Entry)iterator.next();
            __this__routes.put(other_element.getKey(), new Route(other_element.getValue()));
         }

         this.routes = __this__routes;
      }

      if (other.accountHint != null) {
         this.accountHint = other.accountHint;
      }

      if (other.familyHint != null) {
         this.familyHint = other.familyHint;
      }

      if (other.cdsId != null) {
         this.cdsId = other.cdsId;
      }

      this.extProtocolVersion = other.extProtocolVersion;
   }

   /**
    * Sets the deviceType flag because an int has no null state. extProtocolVersion stays unset, so
    * write() leaves it out until setExtProtocolVersion is called.
    */
   public Device(String friendlyName, String uuid, int deviceType) {
      this();
      this.friendlyName = friendlyName;
      this.uuid = uuid;
      this.deviceType = deviceType;
      this.__isset_vector[0] = true;
   }

   /**
    * Returns the record to its freshly built state. The int fields get both their flag cleared and
    * their value zeroed, so a later read or setter starts from a known baseline.
    */
   public void clear() {
      this.friendlyName = null;
      this.uuid = null;
      this.setDeviceTypeIsSet(false);
      this.deviceType = 0;
      this.exInfo = null;
      this.routes = null;
      this.accountHint = null;
      this.familyHint = null;
      this.cdsId = null;
      this.setExtProtocolVersionIsSet(false);
      this.extProtocolVersion = 0;
   }

   /**
    * Orders devices field by field in id order. For each field, presence is compared first and the
    * value only when this side has it; the first nonzero result wins. A null argument throws
    * NullPointerException at getClass(). A non-Device argument is ordered by class name.
    */
   public int compareTo(Object other) {
      int lastComparison = 0;
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         Device typedOther = (Device)other;
         lastComparison = CompareUtils.compare(this.isSetFriendlyName(), typedOther.isSetFriendlyName());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetFriendlyName()) {
               lastComparison = CompareUtils.compare(this.friendlyName, typedOther.friendlyName);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = CompareUtils.compare(this.isSetUuid(), typedOther.isSetUuid());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetUuid()) {
                  lastComparison = CompareUtils.compare(this.uuid, typedOther.uuid);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               // deviceType presence comes from its flag, unlike the string fields, so two devices
               // with equal values still differ here if only one flag is set.
               lastComparison = CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]);
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.__isset_vector[0]) {
                     lastComparison = CompareUtils.compare(this.deviceType, typedOther.deviceType);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = CompareUtils.compare(this.isSetExInfo(), typedOther.isSetExInfo());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetExInfo()) {
                        // Both sides have exInfo at this point, because the presence comparison
                        // above returned 0 and this side's exInfo is non-null.
                        lastComparison = this.exInfo.compareTo(typedOther.exInfo);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = CompareUtils.compare(this.isSetRoutes(), typedOther.isSetRoutes());
                     if (lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if (this.isSetRoutes()) {
                           // The routes maps are handed whole to CompareUtils, so map ordering
                           // rules live there and not in this class.
                           lastComparison = CompareUtils.compare(this.routes, typedOther.routes);
                           if (lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = CompareUtils.compare(this.isSetAccountHint(), typedOther.isSetAccountHint());
                        if (lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if (this.isSetAccountHint()) {
                              lastComparison = CompareUtils.compare(this.accountHint, typedOther.accountHint);
                              if (lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = CompareUtils.compare(this.isSetFamilyHint(), typedOther.isSetFamilyHint());
                           if (lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if (this.isSetFamilyHint()) {
                                 lastComparison = CompareUtils.compare(this.familyHint, typedOther.familyHint);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = CompareUtils.compare(this.isSetCdsId(), typedOther.isSetCdsId());
                              if (lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if (this.isSetCdsId()) {
                                    lastComparison = CompareUtils.compare(this.cdsId, typedOther.cdsId);
                                    if (lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 lastComparison = CompareUtils.compare(this.__isset_vector[1], typedOther.__isset_vector[1]);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 } else {
                                    if (this.__isset_vector[1]) {
                                       lastComparison = CompareUtils.compare(this.extProtocolVersion, typedOther.extProtocolVersion);
                                       if (lastComparison != 0) {
                                          return lastComparison;
                                       }
                                    }

                                    // Reaching this line means every field matched in presence and
                                    // value, so lastComparison is 0.
                                    return lastComparison;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Same result as the copy constructor: nested exInfo and Route values are rebuilt, while
    * strings are shared.
    */
   public Device deepCopy() {
      return new Device(this);
   }

   /**
    * A field matches when both sides lack it, or both have it with equal values. For example, two
    * devices with a null friendlyName and the same other fields are equal. Any single mismatch
    * returns false immediately.
    */
   public boolean equals(Device other) {
      if (other == null) {
         return false;
      } else {
         boolean this_present_friendlyName = this.friendlyName != null;
         boolean other_present_friendlyName = other.friendlyName != null;
         if (!this_present_friendlyName && !other_present_friendlyName || this_present_friendlyName && other_present_friendlyName && this.friendlyName.equals(other.friendlyName)) {
            boolean this_present_uuid = this.uuid != null;
            boolean other_present_uuid = other.uuid != null;
            if ((this_present_uuid || other_present_uuid) && (!this_present_uuid || !other_present_uuid || !this.uuid.equals(other.uuid))) {
               return false;
            } else if (this.deviceType != other.deviceType) {
               return false;
            } else {
               boolean this_present_exInfo = this.exInfo != null;
               boolean other_present_exInfo = other.exInfo != null;
               if ((this_present_exInfo || other_present_exInfo) && (!this_present_exInfo || !other_present_exInfo || !this.exInfo.equals(other.exInfo))) {
                  return false;
               } else {
                  boolean this_present_routes = this.routes != null;
                  boolean other_present_routes = other.routes != null;
                  // Map equality delegates to Map.equals, so two maps with the same keys and equal
                  // Route values match whatever their insertion order.
                  if (!this_present_routes && !other_present_routes || this_present_routes && other_present_routes && this.routes.equals(other.routes)) {
                     boolean this_present_accountHint = this.accountHint != null;
                     boolean other_present_accountHint = other.accountHint != null;
                     if ((this_present_accountHint || other_present_accountHint) && (!this_present_accountHint || !other_present_accountHint || !this.accountHint.equals(other.accountHint))) {
                        return false;
                     } else {
                        boolean this_present_familyHint = this.familyHint != null;
                        boolean other_present_familyHint = other.familyHint != null;
                        if ((this_present_familyHint || other_present_familyHint) && (!this_present_familyHint || !other_present_familyHint || !this.familyHint.equals(other.familyHint))) {
                           return false;
                        } else {
                           boolean this_present_cdsId = this.cdsId != null;
                           boolean other_present_cdsId = other.cdsId != null;
                           if ((this_present_cdsId || other_present_cdsId) && (!this_present_cdsId || !other_present_cdsId || !this.cdsId.equals(other.cdsId))) {
                              return false;
                           } else {
                              boolean this_present_extProtocolVersion = this.__isset_vector[1];
                              boolean other_present_extProtocolVersion = other.__isset_vector[1];
                              // extProtocolVersion counts only when flagged. If both flags are
                              // clear, values such as 3 and 5 still compare equal. If only one
                              // flag is set, the result is false.
                              if ((this_present_extProtocolVersion || other_present_extProtocolVersion) && (!this_present_extProtocolVersion || !other_present_extProtocolVersion || this.extProtocolVersion != other.extProtocolVersion)) {
                                 return false;
                              } else {
                                 return true;
                              }
                           }
                        }
                     }
                  } else {
                     return false;
                  }
               }
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Routes any Device, including a subclass instance, to the typed overload. Everything else, and
    * null, gives false.
    */
   @Override
   public boolean equals(Object that) {
      if (that != null && that instanceof Device) {
         return this.equals((Device)that);
      } else {
         return false;
      }
   }

   public String getAccountHint() {
      return this.accountHint;
   }

   public String getCdsId() {
      return this.cdsId;
   }

   public int getDeviceType() {
      return this.deviceType;
   }

   public ExtendedInfo getExInfo() {
      return this.exInfo;
   }

   public int getExtProtocolVersion() {
      return this.extProtocolVersion;
   }

   public String getFamilyHint() {
      return this.familyHint;
   }

   public String getFriendlyName() {
      return this.friendlyName;
   }

   public Map<String, Route> getRoutes() {
      return this.routes;
   }

   /**
    * Returns 0 for a null map, so callers need not check isSetRoutes() first.
    */
   public int getRoutesSize() {
      return this.routes == null ? 0 : this.routes.size();
   }

   public String getUuid() {
      return this.uuid;
   }

   /**
    * Feeds a presence flag and then, if present, the value for each field, using the same presence
    * tests as equals. Because of the flag, a missing field and an empty value give different
    * inputs to the builder.
    */
   @Override
   public int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      boolean present_friendlyName = this.friendlyName != null;
      builder.append(present_friendlyName);
      if (present_friendlyName) {
         builder.append(this.friendlyName);
      }

      boolean present_uuid = this.uuid != null;
      builder.append(present_uuid);
      if (present_uuid) {
         builder.append(this.uuid);
      }

      // deviceType is always treated as present, in line with equals comparing it by value without
      // its flag.
      boolean present_deviceType = true;
      builder.append(present_deviceType);
      if (present_deviceType) {
         builder.append(this.deviceType);
      }

      boolean present_exInfo = this.exInfo != null;
      builder.append(present_exInfo);
      if (present_exInfo) {
         builder.append(this.exInfo);
      }

      boolean present_routes = this.routes != null;
      builder.append(present_routes);
      if (present_routes) {
         builder.append(this.routes);
      }

      boolean present_accountHint = this.accountHint != null;
      builder.append(present_accountHint);
      if (present_accountHint) {
         builder.append(this.accountHint);
      }

      boolean present_familyHint = this.familyHint != null;
      builder.append(present_familyHint);
      if (present_familyHint) {
         builder.append(this.familyHint);
      }

      boolean present_cdsId = this.cdsId != null;
      builder.append(present_cdsId);
      if (present_cdsId) {
         builder.append(this.cdsId);
      }

      // extProtocolVersion enters the hash only when flagged, in line with equals ignoring it when
      // both sides are unset.
      boolean present_extProtocolVersion = this.__isset_vector[1];
      builder.append(present_extProtocolVersion);
      if (present_extProtocolVersion) {
         builder.append(this.extProtocolVersion);
      }

      return builder.toHashCode();
   }

   public boolean isSetAccountHint() {
      return this.accountHint != null;
   }

   public boolean isSetCdsId() {
      return this.cdsId != null;
   }

   /**
    * Reads the flag, not the value. A deviceType of 0 set through setDeviceType() still reports
    * true.
    */
   public boolean isSetDeviceType() {
      return this.__isset_vector[0];
   }

   public boolean isSetExInfo() {
      return this.exInfo != null;
   }

   public boolean isSetExtProtocolVersion() {
      return this.__isset_vector[1];
   }

   public boolean isSetFamilyHint() {
      return this.familyHint != null;
   }

   public boolean isSetFriendlyName() {
      return this.friendlyName != null;
   }

   public boolean isSetRoutes() {
      return this.routes != null;
   }

   public boolean isSetUuid() {
      return this.uuid != null;
   }

   /**
    * Creates the map on first use, so putting a route into a device whose routes are null works. A
    * repeated key replaces the earlier Route.
    */
   public void putToRoutes(String key, Route val) {
      if (this.routes == null) {
         this.routes = new HashMap();
      }

      this.routes.put(key, val);
   }

   /**
    * Fills this object from the stream without clearing it first, so fields missing from the input
    * keep their current values. A repeated field id overwrites the earlier value. Nested exInfo
    * and Route values read themselves from the same Protocol.
    */
   public void read(Protocol iprot) {
      iprot.readStructBegin();

      while(true) {
         FieldDesc field = iprot.readFieldBegin();
         // A field of type 0 ends the struct; validate() then runs before returning.
         if (field.type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         // A field whose id is known but whose type code differs from the one write() uses is
         // skipped, not read. This leaves the stored value untouched and keeps the stream aligned
         // for the next field.
         switch(field.id) {
         case 1:
            if (field.type == 11) {
               this.friendlyName = iprot.readString();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if (field.type == 11) {
               this.uuid = iprot.readString();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if (field.type == 8) {
               this.deviceType = iprot.readI32();
               // The flag is set only after a successful readI32, so a skipped field of the wrong
               // type leaves deviceType unflagged.
               this.__isset_vector[0] = true;
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            if (field.type == 12) {
               this.exInfo = new ExtendedInfo();
               this.exInfo.read(iprot);
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 5:
            if (field.type == 13) {
               MapDesc mapDesc = iprot.readMapBegin();
               // The map is sized at twice the announced entry count to limit rehashing as entries
               // are added. A negative count makes the HashMap constructor throw
               // IllegalArgumentException.
               this.routes = new HashMap(2 * mapDesc.size);

               for(int i = 0; i < mapDesc.size; ++i) {
                  String key = iprot.readString();
                  Route value = new Route();
                  value.read(iprot);
                  // Each entry is a string key followed by a nested Route struct. A duplicate key
                  // in the stream keeps the later Route.
                  this.routes.put(key, value);
               }

               iprot.readMapEnd();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 6:
            if (field.type == 11) {
               this.accountHint = iprot.readString();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 7:
            if (field.type == 11) {
               this.familyHint = iprot.readString();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 8:
            if (field.type == 11) {
               this.cdsId = iprot.readString();
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 9:
            if (field.type == 8) {
               this.extProtocolVersion = iprot.readI32();
               this.__isset_vector[1] = true;
            } else {
               ProtocolUtil.skip(iprot, field.type);
            }
            break;
         // Unknown field ids are skipped, so a stream carrying extra fields still reads.
         default:
            ProtocolUtil.skip(iprot, field.type);
         }

         // readFieldEnd runs after every field, including skipped ones, to keep the reader in
         // step.
         iprot.readFieldEnd();
      }
   }

   public void setAccountHint(String accountHint) {
      this.accountHint = accountHint;
   }

   /**
    * Passing true does nothing, because presence of this field is just its non-null value. The
    * other object-field IsSet setters below behave the same way.
    */
   public void setAccountHintIsSet(boolean __value) {
      if (!__value) {
         this.accountHint = null;
      }

   }

   public void setCdsId(String cdsId) {
      this.cdsId = cdsId;
   }

   public void setCdsIdIsSet(boolean __value) {
      if (!__value) {
         this.cdsId = null;
      }

   }

   /**
    * Setting the value also sets its flag, so write() and compareTo treat it as present. Assigning
    * the public field directly would not.
    */
   public void setDeviceType(int deviceType) {
      this.deviceType = deviceType;
      this.__isset_vector[0] = true;
   }

   /**
    * Changes only the flag and leaves the stored int. Clearing it keeps compareTo and read
    * consistent with the field being absent.
    */
   public void setDeviceTypeIsSet(boolean __value) {
      this.__isset_vector[0] = __value;
   }

   public void setExInfo(ExtendedInfo exInfo) {
      this.exInfo = exInfo;
   }

   public void setExInfoIsSet(boolean __value) {
      if (!__value) {
         this.exInfo = null;
      }

   }

   public void setExtProtocolVersion(int extProtocolVersion) {
      this.extProtocolVersion = extProtocolVersion;
      this.__isset_vector[1] = true;
   }

   public void setExtProtocolVersionIsSet(boolean __value) {
      this.__isset_vector[1] = __value;
   }

   public void setFamilyHint(String familyHint) {
      this.familyHint = familyHint;
   }

   public void setFamilyHintIsSet(boolean __value) {
      if (!__value) {
         this.familyHint = null;
      }

   }

   public void setFriendlyName(String friendlyName) {
      this.friendlyName = friendlyName;
   }

   public void setFriendlyNameIsSet(boolean __value) {
      if (!__value) {
         this.friendlyName = null;
      }

   }

   /**
    * Stores the caller's map by reference, so later changes the caller makes to that map show up
    * in this device.
    */
   public void setRoutes(Map<String, Route> routes) {
      this.routes = routes;
   }

   public void setRoutesIsSet(boolean __value) {
      if (!__value) {
         this.routes = null;
      }

   }

   public void setUuid(String uuid) {
      this.uuid = uuid;
   }

   public void setUuidIsSet(boolean __value) {
      if (!__value) {
         this.uuid = null;
      }

   }

   /**
    * friendlyName, uuid and deviceType are always printed; the other fields appear only when
    * present. For example, new Device("Tv", "u1", 2) prints "Device(friendlyName:Tv, uuid:u1,
    * deviceType:2)".
    */
   @Override
   public String toString() {
      StringBuffer ret = new StringBuffer("Device(");
      ret.append("friendlyName:");
      if (this.friendlyName == null) {
         ret.append("null");
      } else {
         ret.append(this.friendlyName);
      }

      ret.append(", ");
      ret.append("uuid:");
      if (this.uuid == null) {
         ret.append("null");
      } else {
         ret.append(this.uuid);
      }

      ret.append(", ");
      ret.append("deviceType:");
      ret.append(this.deviceType);
      if (this.exInfo != null) {
         ret.append(", ");
         ret.append("exInfo:");
         if (this.exInfo == null) {
            ret.append("null");
         } else {
            ret.append(this.exInfo);
         }
      }

      if (this.routes != null) {
         ret.append(", ");
         ret.append("routes:");
         if (this.routes == null) {
            ret.append("null");
         } else {
            ret.append(this.routes);
         }
      }

      if (this.accountHint != null) {
         ret.append(", ");
         ret.append("accountHint:");
         if (this.accountHint == null) {
            ret.append("null");
         } else {
            ret.append(this.accountHint);
         }
      }

      if (this.familyHint != null) {
         ret.append(", ");
         ret.append("familyHint:");
         if (this.familyHint == null) {
            ret.append("null");
         } else {
            ret.append(this.familyHint);
         }
      }

      if (this.cdsId != null) {
         ret.append(", ");
         ret.append("cdsId:");
         if (this.cdsId == null) {
            ret.append("null");
         } else {
            ret.append(this.cdsId);
         }
      }

      // The version is printed only when flagged, so an unset value of 0 does not show.
      if (this.__isset_vector[1]) {
         ret.append(", ");
         ret.append("extProtocolVersion:");
         ret.append(this.extProtocolVersion);
      }

      ret.append(")");
      return ret.toString();
   }

   public void unsetAccountHint() {
      this.accountHint = null;
   }

   public void unsetCdsId() {
      this.cdsId = null;
   }

   public void unsetDeviceType() {
      this.__isset_vector[0] = false;
   }

   public void unsetExInfo() {
      this.exInfo = null;
   }

   public void unsetExtProtocolVersion() {
      this.__isset_vector[1] = false;
   }

   public void unsetFamilyHint() {
      this.familyHint = null;
   }

   public void unsetFriendlyName() {
      this.friendlyName = null;
   }

   public void unsetRoutes() {
      this.routes = null;
   }

   public void unsetUuid() {
      this.uuid = null;
   }

   public void validate() {
   }

   /**
    * Writes only present fields, in id order, so the output can be read back by read(). Null
    * strings, exInfo and routes are left out, and extProtocolVersion is left out when its flag is
    * clear.
    */
   public void write(Protocol oprot) {
      this.validate();
      oprot.writeStructBegin(new StructDesc("Device"));
      if (this.friendlyName != null) {
         oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
         oprot.writeString(this.friendlyName);
         oprot.writeFieldEnd();
      }

      if (this.uuid != null) {
         oprot.writeFieldBegin(UUID_FIELD_DESC);
         oprot.writeString(this.uuid);
         oprot.writeFieldEnd();
      }

      // deviceType is written whatever its flag says, so a reader always receives field 3.
      oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
      oprot.writeI32(this.deviceType);
      oprot.writeFieldEnd();
      if (this.exInfo != null && this.exInfo != null) {
         oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
         this.exInfo.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.routes != null && this.routes != null) {
         oprot.writeFieldBegin(ROUTES_FIELD_DESC);
         // The map header carries the key and value type codes and the entry count. The count must
         // equal the number of entries written below, so the map must not change during the write.
         oprot.writeMapBegin(new MapDesc((byte)11, (byte)12, this.routes.size()));
         Iterator iterator = this.routes.entrySet().iterator();

         // Entries follow HashMap iteration order, so the order on the wire is not fixed between
         // runs.
         while(iterator.hasNext()) {
            Entry<String, Route> entry = (Entry)iterator.next();
            oprot.writeString((String)entry.getKey());
            ((Route)entry.getValue()).write(oprot);
         }

         oprot.writeMapEnd();
         oprot.writeFieldEnd();
      }

      if (this.accountHint != null && this.accountHint != null) {
         oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
         oprot.writeString(this.accountHint);
         oprot.writeFieldEnd();
      }

      if (this.familyHint != null && this.familyHint != null) {
         oprot.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
         oprot.writeString(this.familyHint);
         oprot.writeFieldEnd();
      }

      if (this.cdsId != null && this.cdsId != null) {
         oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
         oprot.writeString(this.cdsId);
         oprot.writeFieldEnd();
      }

      if (this.__isset_vector[1]) {
         oprot.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD_DESC);
         oprot.writeI32(this.extProtocolVersion);
         oprot.writeFieldEnd();
      }

      // The stop marker is what lets read() on the other side end its loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}

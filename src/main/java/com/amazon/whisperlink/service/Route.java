/*
 * Holds the network addresses and ports through which a service can be reached, and converts them
 * to and from a field-tagged protocol stream. The four address strings count as present when
 * non-null. The two int ports need separate presence flags because an int cannot be null. Read,
 * write, equals, hashCode, compareTo and toString all apply the same presence tests, so an unset
 * port is ignored even if its int still holds a number. Callers fill fields through setters or the
 * public fields and then write; read fills an existing instance field by field.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.CompareUtils;
import unnamed.FieldDesc;
import unnamed.HashCodeBuilder;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.ThriftBase;

public class Route
  implements ThriftBase, Serializable
{
  /**
   * Each descriptor pairs a field name with a wire type code and a field id. Write tags fields
   * with these ids and read switches on the same ids: for example id 4 is uri, 5 is unsecurePort
   * and 6 is securePort.
   */
  private static final FieldDesc HARDWARE_ADDR_FIELD_DESC = new FieldDesc("hardwareAddr", (byte)11, (short)1);
  private static final FieldDesc IPV4_FIELD_DESC = new FieldDesc("ipv4", (byte)11, (short)2);
  private static final FieldDesc IPV6_FIELD_DESC = new FieldDesc("ipv6", (byte)11, (short)3);
  private static final FieldDesc SECURE_PORT_FIELD_DESC = new FieldDesc("securePort", (byte)8, (short)6);
  private static final FieldDesc UNSECURE_PORT_FIELD_DESC = new FieldDesc("unsecurePort", (byte)8, (short)5);
  private static final FieldDesc URI_FIELD_DESC = new FieldDesc("uri", (byte)11, (short)4);
  /**
   * Slot numbers in __isset_vector. The methods below index the array with the literals 0 and 1,
   * which must stay in step with these values.
   */
  private static final int __SECUREPORT_ISSET_ID = 1;
  private static final int __UNSECUREPORT_ISSET_ID = 0;
  public String hardwareAddr;
  public String ipv4;
  public String ipv6;
  public int securePort;
  public int unsecurePort;
  public String uri;
  // Tracks whether the primitive port fields have been assigned (0 = unsecurePort, 1 = securePort)
  private boolean[] __isset_vector = new boolean[2];
  
  public Route() {}
  
  /**
   * Copies all six fields and both presence flags from route, which must not be null. Strings are
   * shared rather than duplicated, which is harmless because String is immutable. Port ints are
   * copied even when unset, so a later setXIsSet(true) sees the same value here as in the source.
   */
  public Route(Route route)
  {
    System.arraycopy(route.__isset_vector, 0, this.__isset_vector, 0, route.__isset_vector.length);
    if (route.hardwareAddr != null) {
      this.hardwareAddr = route.hardwareAddr;
    }
    if (route.ipv4 != null) {
      this.ipv4 = route.ipv4;
    }
    if (route.ipv6 != null) {
      this.ipv6 = route.ipv6;
    }
    if (route.uri != null) {
      this.uri = route.uri;
    }
    this.unsecurePort = route.unsecurePort;
    this.securePort = route.securePort;
  }
  
  /**
   * Returns the instance to its freshly constructed state: no address present, both port flags off
   * and both port values zeroed.
   */
  public void clear()
  {
    this.hardwareAddr = null;
    this.ipv4 = null;
    this.ipv6 = null;
    this.uri = null;
    setUnsecurePortIsSet(false);
    this.unsecurePort = 0;
    setSecurePortIsSet(false);
    this.securePort = 0;
  }
  
  /**
   * Orders by class name when other is not a Route. Otherwise it compares field by field in the
   * order hardwareAddr, ipv4, ipv6, uri, unsecurePort, securePort. For each field, presence is
   * compared before value, and values are compared only when this side has the field, so two
   * routes that both lack a field tie on it. A null other throws NullPointerException from
   * other.getClass().
   */
  public int compareTo(Object other)
  {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }
    Route route = (Route)other;
    int result = CompareUtils.compare(this.hardwareAddr != null, route.hardwareAddr != null);
    if (result != 0) {
      return result;
    }
    if (this.hardwareAddr != null)
    {
      result = CompareUtils.compare(this.hardwareAddr, route.hardwareAddr);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.ipv4 != null, route.ipv4 != null);
    if (result != 0) {
      return result;
    }
    if (this.ipv4 != null)
    {
      result = CompareUtils.compare(this.ipv4, route.ipv4);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.ipv6 != null, route.ipv6 != null);
    if (result != 0) {
      return result;
    }
    if (this.ipv6 != null)
    {
      result = CompareUtils.compare(this.ipv6, route.ipv6);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.uri != null, route.uri != null);
    if (result != 0) {
      return result;
    }
    if (this.uri != null)
    {
      result = CompareUtils.compare(this.uri, route.uri);
      if (result != 0) {
        return result;
      }
    }
    // Port ints take part only when their flag is set. For example, two routes with the flag off
    // and unsecurePort 80 and 443 tie here and move on to securePort.
    result = CompareUtils.compare(this.__isset_vector[0], route.__isset_vector[0]);
    if (result != 0) {
      return result;
    }
    if (this.__isset_vector[0])
    {
      result = CompareUtils.compare(this.unsecurePort, route.unsecurePort);
      if (result != 0) {
        return result;
      }
    }
    result = CompareUtils.compare(this.__isset_vector[1], route.__isset_vector[1]);
    if (result != 0) {
      return result;
    }
    if (this.__isset_vector[1])
    {
      result = CompareUtils.compare(this.securePort, route.securePort);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
  
  /**
   * The result has its own flag array, filled by arraycopy in the copy constructor, so toggling a
   * port flag on the copy leaves this route unchanged.
   */
  public Route deepCopy()
  {
    return new Route(this);
  }
  
  /**
   * A field matches when both sides lack it, or both have it with equal values. The first mismatch
   * returns false. As in compareTo, port ints are ignored when their flag is off on both sides.
   */
  public boolean equals(Route route)
  {
    if (route == null) {
      return false;
    }
    boolean thisPresent = this.hardwareAddr != null;
    boolean thatPresent = route.hardwareAddr != null;
    if ((thisPresent || thatPresent) && !(thisPresent && thatPresent && this.hardwareAddr.equals(route.hardwareAddr))) {
      return false;
    }
    thisPresent = this.ipv4 != null;
    thatPresent = route.ipv4 != null;
    if ((thisPresent || thatPresent) && !(thisPresent && thatPresent && this.ipv4.equals(route.ipv4))) {
      return false;
    }
    thisPresent = this.ipv6 != null;
    thatPresent = route.ipv6 != null;
    if ((thisPresent || thatPresent) && !(thisPresent && thatPresent && this.ipv6.equals(route.ipv6))) {
      return false;
    }
    thisPresent = this.uri != null;
    thatPresent = route.uri != null;
    if ((thisPresent || thatPresent) && !(thisPresent && thatPresent && this.uri.equals(route.uri))) {
      return false;
    }
    thisPresent = this.__isset_vector[0];
    thatPresent = route.__isset_vector[0];
    if ((thisPresent || thatPresent) && !(thisPresent && thatPresent && this.unsecurePort == route.unsecurePort)) {
      return false;
    }
    thisPresent = this.__isset_vector[1];
    thatPresent = route.__isset_vector[1];
    if ((thisPresent || thatPresent) && !(thisPresent && thatPresent && this.securePort == route.securePort)) {
      return false;
    }
    return true;
  }
  
  /**
   * Any Route, including a subclass, goes to the typed overload; every other object and null give
   * false.
   */
  @Override
  public boolean equals(Object other)
  {
    if ((other == null) || (!(other instanceof Route))) {
      return false;
    }
    return equals((Route)other);
  }
  
  public String getHardwareAddr()
  {
    return this.hardwareAddr;
  }
  
  public String getIpv4()
  {
    return this.ipv4;
  }
  
  public String getIpv6()
  {
    return this.ipv6;
  }
  
  public int getSecurePort()
  {
    return this.securePort;
  }
  
  public int getUnsecurePort()
  {
    return this.unsecurePort;
  }
  
  public String getUri()
  {
    return this.uri;
  }
  
  /**
   * Feeds the builder a presence flag before each present value, in the same field order and with
   * the same presence rules as equals. Routes that equals treats as equal therefore hand the
   * builder identical input.
   */
  @Override
  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder();
    boolean present = this.hardwareAddr != null;
    builder.append(present);
    if (present) {
      builder.append(this.hardwareAddr);
    }
    present = this.ipv4 != null;
    builder.append(present);
    if (present) {
      builder.append(this.ipv4);
    }
    present = this.ipv6 != null;
    builder.append(present);
    if (present) {
      builder.append(this.ipv6);
    }
    present = this.uri != null;
    builder.append(present);
    if (present) {
      builder.append(this.uri);
    }
    present = this.__isset_vector[0];
    builder.append(present);
    if (present) {
      builder.append(this.unsecurePort);
    }
    present = this.__isset_vector[1];
    builder.append(present);
    if (present) {
      builder.append(this.securePort);
    }
    return builder.toHashCode();
  }
  
  public boolean isSetHardwareAddr()
  {
    return this.hardwareAddr != null;
  }
  
  public boolean isSetIpv4()
  {
    return this.ipv4 != null;
  }
  
  public boolean isSetIpv6()
  {
    return this.ipv6 != null;
  }
  
  /**
   * Port presence comes from the flag array, not the value, so a port of 0 can still be present.
   */
  public boolean isSetSecurePort()
  {
    return this.__isset_vector[1];
  }
  
  public boolean isSetUnsecurePort()
  {
    return this.__isset_vector[0];
  }
  
  public boolean isSetUri()
  {
    return this.uri != null;
  }
  
  /**
   * Fills this route from the stream until a field of type 0 arrives, the marker that write emits
   * last. A field with an unknown id, or with a type other than the one its id expects, is skipped
   * instead of failing the read. Fields absent from the stream keep whatever this instance already
   * held, so call clear first when reusing an instance.
   */
  public void read(Protocol protocol)
  {
    protocol.readStructBegin();
    for (;;)
    {
      FieldDesc field = protocol.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id)
      {
      default: 
        ProtocolUtil.skip(protocol, field.type);
        break;
      case 1: 
        if (field.type == 11) {
          this.hardwareAddr = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == 11) {
          this.ipv4 = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == 11) {
          this.ipv6 = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == 11) {
          this.uri = protocol.readString();
        } else {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 5: 
        if (field.type == 8)
        {
          this.unsecurePort = protocol.readI32();
          // Setting the flag is what makes the port count as present. Without it, a port that was
          // read would be dropped by the next write and ignored by equals.
          this.__isset_vector[0] = true;
        }
        else
        {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 6: 
        if (field.type == 8)
        {
          this.securePort = protocol.readI32();
          this.__isset_vector[1] = true;
        }
        else
        {
          ProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    // Runs only after the whole struct has been consumed, so it sees the final field values.
    validate();
  }
  
  public void setHardwareAddr(String hardwareAddr)
  {
    this.hardwareAddr = hardwareAddr;
  }
  
  /**
   * Passing true does nothing, because string presence is just non-null. Only a setter or read can
   * make the field present again; the other string IsSet methods behave the same way.
   */
  public void setHardwareAddrIsSet(boolean isSet)
  {
    if (!isSet) {
      this.hardwareAddr = null;
    }
  }
  
  public void setIpv4(String ipv4)
  {
    this.ipv4 = ipv4;
  }
  
  public void setIpv4IsSet(boolean isSet)
  {
    if (!isSet) {
      this.ipv4 = null;
    }
  }
  
  public void setIpv6(String ipv6)
  {
    this.ipv6 = ipv6;
  }
  
  public void setIpv6IsSet(boolean isSet)
  {
    if (!isSet) {
      this.ipv6 = null;
    }
  }
  
  /**
   * Setting a port always marks it present, even when the value is 0.
   */
  public void setSecurePort(int securePort)
  {
    this.securePort = securePort;
    this.__isset_vector[1] = true;
  }
  
  /**
   * Changes only the flag and leaves the stored int as it is. Turning the flag back on therefore
   * revives the old value; unsetSecurePort behaves the same way.
   */
  public void setSecurePortIsSet(boolean isSet)
  {
    this.__isset_vector[1] = isSet;
  }
  
  public void setUnsecurePort(int unsecurePort)
  {
    this.unsecurePort = unsecurePort;
    this.__isset_vector[0] = true;
  }
  
  public void setUnsecurePortIsSet(boolean isSet)
  {
    this.__isset_vector[0] = isSet;
  }
  
  public void setUri(String uri)
  {
    this.uri = uri;
  }
  
  public void setUriIsSet(boolean isSet)
  {
    if (!isSet) {
      this.uri = null;
    }
  }
  
  /**
   * Lists only present fields, separated by commas. For example, a route with ipv4 "a" and
   * securePort 443 prints Route(ipv4:a, securePort:443), and an empty route prints Route().
   */
  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("Route(");
    boolean first = true;
    if (this.hardwareAddr != null)
    {
      buffer.append("hardwareAddr:");
      if (this.hardwareAddr == null) {
        buffer.append("null");
      } else {
        buffer.append(this.hardwareAddr);
      }
      first = false;
    }
    if (this.ipv4 != null)
    {
      if (!first) {
        buffer.append(", ");
      }
      buffer.append("ipv4:");
      if (this.ipv4 == null) {
        buffer.append("null");
      } else {
        buffer.append(this.ipv4);
      }
      first = false;
    }
    if (this.ipv6 != null)
    {
      if (!first) {
        buffer.append(", ");
      }
      buffer.append("ipv6:");
      if (this.ipv6 == null) {
        buffer.append("null");
      } else {
        buffer.append(this.ipv6);
      }
      first = false;
    }
    if (this.uri != null)
    {
      if (!first) {
        buffer.append(", ");
      }
      buffer.append("uri:");
      if (this.uri == null) {
        buffer.append("null");
      } else {
        buffer.append(this.uri);
      }
      first = false;
    }
    // The first check still matters for the ports, because every string field before them may be
    // absent.
    if (this.__isset_vector[0])
    {
      if (!first) {
        buffer.append(", ");
      }
      buffer.append("unsecurePort:");
      buffer.append(this.unsecurePort);
      first = false;
    }
    if (this.__isset_vector[1])
    {
      if (!first) {
        buffer.append(", ");
      }
      buffer.append("securePort:");
      buffer.append(this.securePort);
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  public void unsetHardwareAddr()
  {
    this.hardwareAddr = null;
  }
  
  public void unsetIpv4()
  {
    this.ipv4 = null;
  }
  
  public void unsetIpv6()
  {
    this.ipv6 = null;
  }
  
  public void unsetSecurePort()
  {
    this.__isset_vector[1] = false;
  }
  
  public void unsetUnsecurePort()
  {
    this.__isset_vector[0] = false;
  }
  
  public void unsetUri()
  {
    this.uri = null;
  }
  
  /**
   * Enforces no required fields, so read and write accept a route with any subset of fields
   * present, including none.
   */
  public void validate() {}
  
  /**
   * Writes each present field with its descriptor in id order 1 through 6, then the stop marker
   * that read relies on to end its loop. A route with nothing present writes only the struct
   * framing and the stop marker.
   */
  public void write(Protocol protocol)
  {
    validate();
    protocol.writeStructBegin(new StructDesc("Route"));
    if ((this.hardwareAddr != null) && (this.hardwareAddr != null))
    {
      protocol.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
      protocol.writeString(this.hardwareAddr);
      protocol.writeFieldEnd();
    }
    if ((this.ipv4 != null) && (this.ipv4 != null))
    {
      protocol.writeFieldBegin(IPV4_FIELD_DESC);
      protocol.writeString(this.ipv4);
      protocol.writeFieldEnd();
    }
    if ((this.ipv6 != null) && (this.ipv6 != null))
    {
      protocol.writeFieldBegin(IPV6_FIELD_DESC);
      protocol.writeString(this.ipv6);
      protocol.writeFieldEnd();
    }
    if ((this.uri != null) && (this.uri != null))
    {
      protocol.writeFieldBegin(URI_FIELD_DESC);
      protocol.writeString(this.uri);
      protocol.writeFieldEnd();
    }
    if (this.__isset_vector[0])
    {
      protocol.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
      protocol.writeI32(this.unsecurePort);
      protocol.writeFieldEnd();
    }
    if (this.__isset_vector[1])
    {
      protocol.writeFieldBegin(SECURE_PORT_FIELD_DESC);
      protocol.writeI32(this.securePort);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}

/*
 * Defines both ends of a request/reply service for registering activities, changing their access
 * level and managing device subscriptions over a pluggable Protocol. A caller uses Client, which
 * implements Iface by packing the arguments into a per-method _args struct, writing it as one call
 * message, flushing, and then blocking until the reply is read into the matching _result struct.
 * On the serving side, Processor reads one message, picks a branch by method name, rebuilds the
 * _args struct, calls the Iface implementation it wraps, and writes either a reply or an exception
 * message. The _args and _result structs hold the field ids and type codes that both sides must
 * agree on. Client's sequence counter ties each reply to the request that came just before it.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApplicationException;
import unnamed.FieldDesc;
import unnamed.ListDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ProtocolException;

/**
 * Keeps no state. It groups the service interface, its client, its server-side dispatcher and the
 * message structs, so both ends of a connection compile against one set of method names, field ids
 * and type codes.
 */
public class ActivityRegistrar
{
  /**
   * Handles one call at a time. Every method writes the whole request and then waits on iprot_ for
   * the reply before returning, so a reply is matched to its request by order, backed up by the
   * seqid check.
   */
  public static class Client
    implements ActivityRegistrar.Iface, ServiceClient
  {
    /**
     * Replies are read from iprot_ and requests are written to oprot_. The single-protocol Factory
     * method passes one object as both.
     */
    protected Protocol iprot_;
    protected Protocol oprot_;
    /**
     * Starts at 0 and is pre-incremented before each request, so the first call carries seqid 1,
     * the second 2, and so on. The reply check compares against this same field. After
     * Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE, and matching still works because
     * Processor echoes back the value it received.
     */
    protected int seqid_;

    public Client(Protocol iprot, Protocol oprot)
    {
      this.iprot_ = iprot;
      this.oprot_ = oprot;
    }

    @Override
    public void activityDevicesModified(Device sourceDevice, BasicActivityKey activityKey, List<Device> devices)
    {
      // Type 1 marks a call message. The counter is bumped while the header is built, so it moves
      // on even if writing the request then fails, and the next call uses a fresh number.
      this.oprot_.writeMessageBegin(new MessageDesc("activityDevicesModified", (byte)1, ++this.seqid_));
      // The arguments go out as one struct. write leaves out any null argument, so on the server
      // the matching field stays null after read.
      new ActivityRegistrar.activityDevicesModified_args(sourceDevice, activityKey, devices).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      // The flush must come before the read. Otherwise a buffered transport could hold the request
      // back while readMessageBegin blocks, waiting for a reply to a request the server has not
      // received.
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      // Type 3 is the exception form that Processor writes for unknown methods and protocol
      // errors. The exception body and the message end are consumed before throwing, so the input
      // stream sits at the next message boundary.
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      // Example: on the third call seqid_ is 3, so a reply header carrying 2 fails here with code
      // 4. This check runs after the exception test, so an exception reply is thrown whatever its
      // seqid. On a mismatch the reply body has not yet been read when the exception leaves.
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "activityDevicesModified failed: out of sequence response");
      // The void result struct defines no fields, but reading it still consumes the body up to its
      // stop marker. This keeps the stream aligned for the next reply.
      new ActivityRegistrar.activityDevicesModified_result().read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    @Override
    public void cancelSubscriptions(DeviceCallback callback)
    {
      this.oprot_.writeMessageBegin(new MessageDesc("cancelSubscriptions", (byte)1, ++this.seqid_));
      new ActivityRegistrar.cancelSubscriptions_args(callback).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "cancelSubscriptions failed: out of sequence response");
      new ActivityRegistrar.cancelSubscriptions_result().read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    @Override
    public AccessLevelChangeCode changeActivityAccessLevel(Device origin, Device sourceDevice, BasicActivityKey key, ActivityAccessLevel newAccessLevel)
    {
      this.oprot_.writeMessageBegin(new MessageDesc("changeActivityAccessLevel", (byte)1, ++this.seqid_));
      new ActivityRegistrar.changeActivityAccessLevel_args(origin, sourceDevice, key, newAccessLevel).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "changeActivityAccessLevel failed: out of sequence response");
      // For methods that return a value, the result field decides the outcome. The reply carries
      // success only when the server handler returned non-null, because the result's write leaves
      // out a null field.
      ActivityRegistrar.changeActivityAccessLevel_result result = new ActivityRegistrar.changeActivityAccessLevel_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      // A reply with no success field is reported as code 5 rather than returned as null, so a
      // caller never receives null from this method. renewSubscriptions, searchActivities and
      // subscribeToChanges follow the same rule.
      if (result.success != null)
        return result.success;
      throw new ApplicationException(5, "changeActivityAccessLevel failed: unknown result");
    }

    @Override
    public void deregisterActivity(Device sourceDevice, BasicActivityKey key)
    {
      // A void call returns normally once a reply with the right seqid and no exception has been
      // read. Nothing in the reply is checked beyond that.
      this.oprot_.writeMessageBegin(new MessageDesc("deregisterActivity", (byte)1, ++this.seqid_));
      new ActivityRegistrar.deregisterActivity_args(sourceDevice, key).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "deregisterActivity failed: out of sequence response");
      new ActivityRegistrar.deregisterActivity_result().read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Returns the protocols given at construction. Nothing in this class reassigns them, so these
     * are the ones every call uses.
     */
    public Protocol getInputProtocol()
    {
      return this.iprot_;
    }

    public Protocol getOutputProtocol()
    {
      return this.oprot_;
    }

    @Override
    public void registerActivity(Device sourceDevice, WPActivity activity)
    {
      // Sends the device and the activity as fields 1 and 2 of registerActivity_args. The reply
      // has no return value, so success is signalled just by a normal reply arriving.
      this.oprot_.writeMessageBegin(new MessageDesc("registerActivity", (byte)1, ++this.seqid_));
      new ActivityRegistrar.registerActivity_args(sourceDevice, activity).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "registerActivity failed: out of sequence response");
      new ActivityRegistrar.registerActivity_result().read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    @Override
    public ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback)
    {
      // Shares its wire form with subscribeToChanges: one callback argument goes out, and one
      // ActivityRegistrarSubscription struct comes back in field 0.
      this.oprot_.writeMessageBegin(new MessageDesc("renewSubscriptions", (byte)1, ++this.seqid_));
      new ActivityRegistrar.renewSubscriptions_args(callback).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "renewSubscriptions failed: out of sequence response");
      ActivityRegistrar.renewSubscriptions_result result = new ActivityRegistrar.renewSubscriptions_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.success != null)
        return result.success;
      throw new ApplicationException(5, "renewSubscriptions failed: unknown result");
    }

    @Override
    public List<Device> searchActivities(DeviceCallback callback)
    {
      // An empty device list is a valid answer. The server writes a zero-length list, read builds
      // an empty ArrayList, and the non-null check below passes. Only a reply with the list field
      // absent fails.
      this.oprot_.writeMessageBegin(new MessageDesc("searchActivities", (byte)1, ++this.seqid_));
      new ActivityRegistrar.searchActivities_args(callback).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "searchActivities failed: out of sequence response");
      ActivityRegistrar.searchActivities_result result = new ActivityRegistrar.searchActivities_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.success != null)
        return result.success;
      throw new ApplicationException(5, "searchActivities failed: unknown result");
    }

    @Override
    public ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback)
    {
      this.oprot_.writeMessageBegin(new MessageDesc("subscribeToChanges", (byte)1, ++this.seqid_));
      new ActivityRegistrar.subscribeToChanges_args(callback).write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      MessageDesc msg = this.iprot_.readMessageBegin();
      if (msg.type == 3)
      {
        ApplicationException ex = ApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw ex;
      }
      if (msg.seqid != this.seqid_)
        throw new ApplicationException(4, "subscribeToChanges failed: out of sequence response");
      ActivityRegistrar.subscribeToChanges_result result = new ActivityRegistrar.subscribeToChanges_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
      if (result.success != null)
        return result.success;
      throw new ApplicationException(5, "subscribeToChanges failed: unknown result");
    }

    /**
     * Builds Clients over existing protocols. The one-argument form reads replies from, and writes
     * requests to, the same Protocol instance.
     */
    public static class Factory
      implements TServiceClientFactory<ActivityRegistrar.Client>
    {
      @Override
      public ActivityRegistrar.Client getClient(Protocol prot)
      {
        return new ActivityRegistrar.Client(prot, prot);
      }

      @Override
      public ActivityRegistrar.Client getClient(Protocol iprot, Protocol oprot)
      {
        return new ActivityRegistrar.Client(iprot, oprot);
      }
    }
  }

  /**
   * The operations the service offers. Client implements them as remote calls, and Processor
   * forwards incoming calls to an implementation of this interface, so the server side sees the
   * same signatures a caller uses. Void methods still produce a reply, so a remote caller returns
   * only after the implementation has returned.
   */
  public static abstract interface Iface
  {
    public abstract void activityDevicesModified(Device sourceDevice, BasicActivityKey activityKey, List<Device> devices);

    public abstract void cancelSubscriptions(DeviceCallback callback);

    public abstract AccessLevelChangeCode changeActivityAccessLevel(Device origin, Device sourceDevice, BasicActivityKey key, ActivityAccessLevel newAccessLevel);

    public abstract void deregisterActivity(Device sourceDevice, BasicActivityKey key);

    public abstract void registerActivity(Device sourceDevice, WPActivity activity);

    public abstract ActivityRegistrarSubscription renewSubscriptions(DeviceCallback callback);

    public abstract List<Device> searchActivities(DeviceCallback callback);

    public abstract ActivityRegistrarSubscription subscribeToChanges(DeviceCallback callback);
  }

  public static class Processor<I extends ActivityRegistrar.Iface>
    implements TProcessor
  {
    /**
     * The implementation that each decoded call is forwarded to. It is set once, in the
     * constructor.
     */
    private ActivityRegistrar.Iface iface_;

    public Processor(ActivityRegistrar.Iface iface)
    {
      this.iface_ = iface;
    }

    @Override
    public boolean process(Protocol iprot, Protocol oprot)
    {
      // Passing null makes the three-argument form read the header itself.
      return process(iprot, oprot, null);
    }

    /**
     * A caller that has already read the message header can pass it in so it is not read a second
     * time. When msg is null, the header is read here.
     */
    public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg)
    {
      MessageDesc header = msg;
      if (msg == null)
        header = iprot.readMessageBegin();
      // The request's seqid is captured before dispatch, so every reply written below, normal or
      // exception, echoes it back for the Client's sequence check. The header read sits outside
      // the try block. If that read fails there is no method name or seqid to answer with, so the
      // failure propagates to the caller instead of producing a reply.
      int seqid = header.seqid;
      try
      {
        // Dispatch is an exact, case-sensitive comparison on the method name. Each branch follows
        // the same order: read the arguments, close the request message, call the implementation,
        // then write and flush the reply. Because the whole request is read first, the handler
        // always runs on fully decoded arguments.
        if (header.name.equals("registerActivity"))
        {
          ActivityRegistrar.registerActivity_args args = new ActivityRegistrar.registerActivity_args();
          args.read(iprot);
          iprot.readMessageEnd();
          // The result struct is created before the call, even for void methods. Its empty body is
          // still written, and that reply is what releases a waiting Client.
          ActivityRegistrar.registerActivity_result result = new ActivityRegistrar.registerActivity_result();
          this.iface_.registerActivity(args.sourceDevice, args.activity);
          // Replies use message type 2 and the request's seqid, which is the value the client
          // compares against its own counter.
          oprot.writeMessageBegin(new MessageDesc("registerActivity", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("deregisterActivity"))
        {
          ActivityRegistrar.deregisterActivity_args args = new ActivityRegistrar.deregisterActivity_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.deregisterActivity_result result = new ActivityRegistrar.deregisterActivity_result();
          this.iface_.deregisterActivity(args.sourceDevice, args.key);
          oprot.writeMessageBegin(new MessageDesc("deregisterActivity", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("searchActivities"))
        {
          ActivityRegistrar.searchActivities_args args = new ActivityRegistrar.searchActivities_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.searchActivities_result result = new ActivityRegistrar.searchActivities_result();
          // The handler's return value goes straight into success. A null return makes the
          // result's write leave the field out, and the Client turns that into an unknown-result
          // exception.
          result.success = this.iface_.searchActivities(args.callback);
          oprot.writeMessageBegin(new MessageDesc("searchActivities", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("subscribeToChanges"))
        {
          ActivityRegistrar.subscribeToChanges_args args = new ActivityRegistrar.subscribeToChanges_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.subscribeToChanges_result result = new ActivityRegistrar.subscribeToChanges_result();
          result.success = this.iface_.subscribeToChanges(args.callback);
          oprot.writeMessageBegin(new MessageDesc("subscribeToChanges", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("renewSubscriptions"))
        {
          ActivityRegistrar.renewSubscriptions_args args = new ActivityRegistrar.renewSubscriptions_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.renewSubscriptions_result result = new ActivityRegistrar.renewSubscriptions_result();
          result.success = this.iface_.renewSubscriptions(args.callback);
          oprot.writeMessageBegin(new MessageDesc("renewSubscriptions", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("cancelSubscriptions"))
        {
          ActivityRegistrar.cancelSubscriptions_args args = new ActivityRegistrar.cancelSubscriptions_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.cancelSubscriptions_result result = new ActivityRegistrar.cancelSubscriptions_result();
          this.iface_.cancelSubscriptions(args.callback);
          oprot.writeMessageBegin(new MessageDesc("cancelSubscriptions", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("activityDevicesModified"))
        {
          ActivityRegistrar.activityDevicesModified_args args = new ActivityRegistrar.activityDevicesModified_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.activityDevicesModified_result result = new ActivityRegistrar.activityDevicesModified_result();
          this.iface_.activityDevicesModified(args.sourceDevice, args.activityKey, args.devices);
          oprot.writeMessageBegin(new MessageDesc("activityDevicesModified", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        if (header.name.equals("changeActivityAccessLevel"))
        {
          ActivityRegistrar.changeActivityAccessLevel_args args = new ActivityRegistrar.changeActivityAccessLevel_args();
          args.read(iprot);
          iprot.readMessageEnd();
          ActivityRegistrar.changeActivityAccessLevel_result result = new ActivityRegistrar.changeActivityAccessLevel_result();
          // The returned enum is sent as its integer value in field 0 of the result.
          result.success = this.iface_.changeActivityAccessLevel(args.origin, args.sourceDevice, args.key, args.newAccessLevel);
          oprot.writeMessageBegin(new MessageDesc("changeActivityAccessLevel", (byte)2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return true;
        }
        // Unknown names land here. The argument body is skipped as one struct, so the request is
        // consumed up to its message end, and then an exception reply with code 1 is sent.
        // Example: a request named ping with seqid 9 gets a type 3 reply named ping, with seqid 9
        // and the message Invalid method name: 'ping'. This path still returns true.
        ProtocolUtil.skip(iprot, (byte)12);
        iprot.readMessageEnd();
        ApplicationException ex = new ApplicationException(1, "Invalid method name: '" + header.name + "'");
        oprot.writeMessageBegin(new MessageDesc(header.name, (byte)3, header.seqid));
        ex.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return true;
      }
      catch (ProtocolException e)
      {
        // A ProtocolException thrown at any step inside the try ends up here. The request message
        // is closed, code 7 with the exception's text is sent under the original name and seqid,
        // and the method falls through to return false. Exceptions of other types are not caught
        // by this block and leave process without a reply being written.
        iprot.readMessageEnd();
        ApplicationException ex = new ApplicationException(7, e.getMessage());
        oprot.writeMessageBegin(new MessageDesc(header.name, (byte)3, seqid));
        ex.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      // Reached only through the catch block above. Every dispatch branch, and the unknown-name
      // path, returns true first.
      return false;
    }
  }

  /**
   * Carries the three arguments under field ids 1 to 3. read matches incoming fields by id alone,
   * so the ids, not the names, must stay the same on both ends.
   */
  public static final class activityDevicesModified_args
    implements Serializable
  {
    private static final FieldDesc SOURCE_DEVICE_FIELD_DESC;
    private static final FieldDesc ACTIVITY_KEY_FIELD_DESC;
    private static final FieldDesc DEVICES_FIELD_DESC;
    public Device sourceDevice;
    public BasicActivityKey activityKey;
    public List<Device> devices;

    /**
     * These type codes match what read checks for: 12 on the fields decoded as nested structs, and
     * 15 on the field decoded with readListBegin.
     */
    static
    {
      SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte)12, (short)1);
      ACTIVITY_KEY_FIELD_DESC = new FieldDesc("activityKey", (byte)12, (short)2);
      DEVICES_FIELD_DESC = new FieldDesc("devices", (byte)15, (short)3);
    }

    /**
     * Used by Processor, which fills the fields from the stream with read.
     */
    public activityDevicesModified_args()
    {
    }

    public activityDevicesModified_args(Device sourceDevice, BasicActivityKey activityKey, List<Device> devices)
    {
      this.sourceDevice = sourceDevice;
      this.activityKey = activityKey;
      this.devices = devices;
    }

    /**
     * Reads fields until it meets one with type 0, which is what writeFieldStop produces. Fields
     * may arrive in any order. An unknown id, or a known id with an unexpected type, is skipped
     * rather than rejected, so the field keeps its prior value (null on a fresh instance). If an
     * id repeats, the later value replaces the earlier one.
     */
    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            // A new Device is built for each occurrence and then filled from the stream, so no
            // instance is shared with an earlier read.
            this.sourceDevice = new Device();
            this.sourceDevice.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 12)
          {
            this.activityKey = new BasicActivityKey();
            this.activityKey.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == 15)
          {
            // The list header supplies the count that sizes the ArrayList and bounds the loop.
            // Example: a header of size 2 leads to two Device reads and a list of two. A size of 0
            // yields an empty, non-null list. The element type in the header is not compared with
            // the Device type.
            ListDesc list = iprot.readListBegin();
            this.devices = new ArrayList<>(list.size);
            for (int i = 0; i < list.size; i++)
            {
              Device device = new Device();
              device.read(iprot);
              this.devices.add(device);
            }
            iprot.readListEnd();
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    /**
     * Writes fields in id order and leaves out any that are null. So a null devices list reads
     * back as null, while an empty list is written with size 0 and reads back as an empty list.
     */
    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("activityDevicesModified_args"));
      if (this.sourceDevice != null)
      {
        oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
        this.sourceDevice.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activityKey != null)
      {
        oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
        this.activityKey.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.devices != null)
      {
        oprot.writeFieldBegin(DEVICES_FIELD_DESC);
        // The list header declares element type 12 and the current size. The loop then writes that
        // many elements, so the count and the elements written stay in step.
        oprot.writeListBegin(new ListDesc((byte)12, this.devices.size()));
        for (Device device : this.devices)
        {
          device.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      // The stop marker is what ends the reader's field loop. Without it, read would keep
      // consuming the following bytes as more fields.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for the void call, with no fields declared. read still drains whatever fields
   * arrive, so a peer that sends extra fields does not break parsing.
   */
  public static final class activityDevicesModified_result
    implements Serializable
  {
    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        short s = field.id;
        ProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    /**
     * Writes an empty struct: the header, the stop marker and the end.
     */
    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("activityDevicesModified_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * A single argument, the callback, as field 1. The renew, search and subscribe argument structs
   * use the same shape.
   */
  public static final class cancelSubscriptions_args
    implements Serializable
  {
    private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)1);
    public DeviceCallback callback;

    public cancelSubscriptions_args()
    {
    }

    public cancelSubscriptions_args(DeviceCallback callback)
    {
      this.callback = callback;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.callback = new DeviceCallback();
            this.callback.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("cancelSubscriptions_args"));
      if (this.callback != null)
      {
        oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
        this.callback.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty reply body, handled exactly like activityDevicesModified_result.
   */
  public static final class cancelSubscriptions_result
    implements Serializable
  {
    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        short s = field.id;
        ProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("cancelSubscriptions_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Four arguments with ids 1 to 4. The first three are nested structs; the fourth is an enum
   * carried as a 32-bit integer.
   */
  public static final class changeActivityAccessLevel_args
    implements Serializable
  {
    private static final FieldDesc ORIGIN_FIELD_DESC;
    private static final FieldDesc SOURCE_DEVICE_FIELD_DESC;
    private static final FieldDesc KEY_FIELD_DESC;
    private static final FieldDesc NEW_ACCESS_LEVEL_FIELD_DESC;
    public Device origin;
    public Device sourceDevice;
    public BasicActivityKey key;
    public ActivityAccessLevel newAccessLevel;

    static
    {
      ORIGIN_FIELD_DESC = new FieldDesc("origin", (byte)12, (short)1);
      SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte)12, (short)2);
      KEY_FIELD_DESC = new FieldDesc("key", (byte)12, (short)3);
      // Type code 8 goes with the writeI32 and readI32 calls used for the enum.
      NEW_ACCESS_LEVEL_FIELD_DESC = new FieldDesc("newAccessLevel", (byte)8, (short)4);
    }

    public changeActivityAccessLevel_args()
    {
    }

    public changeActivityAccessLevel_args(Device origin, Device sourceDevice, BasicActivityKey key, ActivityAccessLevel newAccessLevel)
    {
      this.origin = origin;
      this.sourceDevice = sourceDevice;
      this.key = key;
      this.newAccessLevel = newAccessLevel;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.origin = new Device();
            this.origin.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 12)
          {
            this.sourceDevice = new Device();
            this.sourceDevice.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == 12)
          {
            this.key = new BasicActivityKey();
            this.key.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          // The integer is turned back into the enum with findByValue. What that returns for a
          // number with no matching constant is decided by ActivityAccessLevel, not here.
          if (field.type == 8)
            this.newAccessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
          else
            ProtocolUtil.skip(iprot, field.type);
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("changeActivityAccessLevel_args"));
      if (this.origin != null)
      {
        oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
        this.origin.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.sourceDevice != null)
      {
        oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
        this.sourceDevice.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.key != null)
      {
        oprot.writeFieldBegin(KEY_FIELD_DESC);
        this.key.write(oprot);
        oprot.writeFieldEnd();
      }
      // A null access level leaves out field 4 entirely, so the server's args keep newAccessLevel
      // as null.
      if (this.newAccessLevel != null)
      {
        oprot.writeFieldBegin(NEW_ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.newAccessLevel.getValue());
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Reply body for the access-level change. The return value uses field id 0, the id every result
   * struct here gives its success field, while argument ids start at 1.
   */
  public static final class changeActivityAccessLevel_result
    implements Serializable
  {
    private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)8, (short)0);
    public AccessLevelChangeCode success;

    public changeActivityAccessLevel_result()
    {
    }

    public changeActivityAccessLevel_result(AccessLevelChangeCode success)
    {
      this.success = success;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 0:
          if (field.type == 8)
            this.success = AccessLevelChangeCode.findByValue(iprot.readI32());
          else
            ProtocolUtil.skip(iprot, field.type);
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    /**
     * success is written only when it is set. The Client treats its absence as an unknown result.
     */
    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("changeActivityAccessLevel_result"));
      if (this.success != null)
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeI32(this.success.getValue());
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Two nested-struct arguments, sourceDevice as 1 and key as 2. They are read and written the
   * same way as the first two fields of activityDevicesModified_args.
   */
  public static final class deregisterActivity_args
    implements Serializable
  {
    private static final FieldDesc SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte)12, (short)1);
    private static final FieldDesc KEY_FIELD_DESC = new FieldDesc("key", (byte)12, (short)2);
    public Device sourceDevice;
    public BasicActivityKey key;

    public deregisterActivity_args()
    {
    }

    public deregisterActivity_args(Device sourceDevice, BasicActivityKey key)
    {
      this.sourceDevice = sourceDevice;
      this.key = key;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.sourceDevice = new Device();
            this.sourceDevice.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 12)
          {
            this.key = new BasicActivityKey();
            this.key.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("deregisterActivity_args"));
      if (this.sourceDevice != null)
      {
        oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
        this.sourceDevice.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.key != null)
      {
        oprot.writeFieldBegin(KEY_FIELD_DESC);
        this.key.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty reply body for the void call. Reading drains any fields present.
   */
  public static final class deregisterActivity_result
    implements Serializable
  {
    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        short s = field.id;
        ProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("deregisterActivity_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * The device and the activity as ids 1 and 2, both nested structs.
   */
  public static final class registerActivity_args
    implements Serializable
  {
    private static final FieldDesc SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte)12, (short)1);
    private static final FieldDesc ACTIVITY_FIELD_DESC = new FieldDesc("activity", (byte)12, (short)2);
    public Device sourceDevice;
    public WPActivity activity;

    public registerActivity_args()
    {
    }

    public registerActivity_args(Device sourceDevice, WPActivity activity)
    {
      this.sourceDevice = sourceDevice;
      this.activity = activity;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.sourceDevice = new Device();
            this.sourceDevice.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 12)
          {
            // A fresh WPActivity is created and filled from the stream for each occurrence of
            // field 2.
            this.activity = new WPActivity();
            this.activity.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("registerActivity_args"));
      if (this.sourceDevice != null)
      {
        oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
        this.sourceDevice.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.activity != null)
      {
        oprot.writeFieldBegin(ACTIVITY_FIELD_DESC);
        this.activity.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty reply body. Reading drains any fields present.
   */
  public static final class registerActivity_result
    implements Serializable
  {
    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        short s = field.id;
        ProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("registerActivity_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Same single-callback layout as cancelSubscriptions_args, under its own struct name.
   */
  public static final class renewSubscriptions_args
    implements Serializable
  {
    private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)1);
    public DeviceCallback callback;

    public renewSubscriptions_args()
    {
    }

    public renewSubscriptions_args(DeviceCallback callback)
    {
      this.callback = callback;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.callback = new DeviceCallback();
            this.callback.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("renewSubscriptions_args"));
      if (this.callback != null)
      {
        oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
        this.callback.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Carries the returned subscription as a nested struct in field 0. subscribeToChanges_result has
   * the same layout.
   */
  public static final class renewSubscriptions_result
    implements Serializable
  {
    private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);
    public ActivityRegistrarSubscription success;

    public renewSubscriptions_result()
    {
    }

    public renewSubscriptions_result(ActivityRegistrarSubscription success)
    {
      this.success = success;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 0:
          if (field.type == 12)
          {
            // A subscription object is created only when field 0 arrives with the struct type.
            // Otherwise success stays null and the Client reports an unknown result.
            this.success = new ActivityRegistrarSubscription();
            this.success.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("renewSubscriptions_result"));
      if (this.success != null)
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Callback-only argument struct like the others; the callback is the only input sent for the
   * search.
   */
  public static final class searchActivities_args
    implements Serializable
  {
    private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)1);
    public DeviceCallback callback;

    public searchActivities_args()
    {
    }

    public searchActivities_args(DeviceCallback callback)
    {
      this.callback = callback;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.callback = new DeviceCallback();
            this.callback.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("searchActivities_args"));
      if (this.callback != null)
      {
        oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
        this.callback.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Carries the found devices as a list in field 0, declared with field type 15 and written with
   * element type 12.
   */
  public static final class searchActivities_result
    implements Serializable
  {
    private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);
    public List<Device> success;

    public searchActivities_result()
    {
    }

    public searchActivities_result(List<Device> success)
    {
      this.success = success;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 0:
          if (field.type == 15)
          {
            // Example: a header of size 3 allocates an ArrayList of capacity 3 and reads three
            // Devices into it. A size of 0 gives an empty list, which the Client returns as is.
            ListDesc list = iprot.readListBegin();
            this.success = new ArrayList<>(list.size);
            for (int i = 0; i < list.size; i++)
            {
              Device device = new Device();
              device.read(iprot);
              this.success.add(device);
            }
            iprot.readListEnd();
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    /**
     * A null list leaves out field 0, and the Client then throws. An empty list is written with
     * size 0 and reaches the caller as an empty list.
     */
    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("searchActivities_result"));
      if (this.success != null)
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeListBegin(new ListDesc((byte)12, this.success.size()));
        for (Device device : this.success)
        {
          device.write(oprot);
        }
        oprot.writeListEnd();
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Callback-only argument struct. It differs from the renew and cancel ones only by struct name.
   */
  public static final class subscribeToChanges_args
    implements Serializable
  {
    private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)1);
    public DeviceCallback callback;

    public subscribeToChanges_args()
    {
    }

    public subscribeToChanges_args(DeviceCallback callback)
    {
      this.callback = callback;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 1:
          if (field.type == 12)
          {
            this.callback = new DeviceCallback();
            this.callback.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("subscribeToChanges_args"));
      if (this.callback != null)
      {
        oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
        this.callback.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Same layout as renewSubscriptions_result. The Client rejects a reply in which field 0 is
   * missing or arrived with the wrong type, since read then leaves success null.
   */
  public static final class subscribeToChanges_result
    implements Serializable
  {
    private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);
    public ActivityRegistrarSubscription success;

    public subscribeToChanges_result()
    {
    }

    public subscribeToChanges_result(ActivityRegistrarSubscription success)
    {
      this.success = success;
    }

    public void read(Protocol iprot)
    {
      iprot.readStructBegin();
      while (true)
      {
        FieldDesc field = iprot.readFieldBegin();
        if (field.type == 0)
          break;
        switch (field.id)
        {
        case 0:
          if (field.type == 12)
          {
            this.success = new ActivityRegistrarSubscription();
            this.success.read(iprot);
          }
          else
          {
            ProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          ProtocolUtil.skip(iprot, field.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }

    public void write(Protocol oprot)
    {
      oprot.writeStructBegin(new StructDesc("subscribeToChanges_result"));
      if (this.success != null)
      {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
}

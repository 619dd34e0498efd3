/*
 * Implements both ends of a request/reply remote-call protocol for a device-management service. It
 * has an interface of eleven operations, a Client that encodes each call onto an output Protocol
 * and decodes the matching reply, a Processor that decodes incoming calls, runs them on a local
 * Iface and encodes the reply, and one argument struct and one result struct per operation. A call
 * travels Client method, then *_args.write, flush, the peer's Processor.process, *_args.read, the
 * Iface method, *_result.write, and finally *_result.read back in the Client. Every message header
 * carries the method name, a message type and a sequence id, and the Processor echoes the caller's
 * id so replies can be matched. Struct fields travel as id and type-code pairs ended by a stop
 * marker, and every reader skips fields whose id or type it does not expect.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.FieldDesc;
import unnamed.ListDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.MessageDesc;
import unnamed.ApplicationException;

/**
 * Holds no state of its own. It groups the interface, the two protocol ends and the per-operation
 * structs, so the method-name strings used here are the ones both ends must agree on.
 */
public class DeviceManager {

   /**
    * Implemented by Client, which forwards each call to a peer, and by the local handler a
    * Processor wraps. The same signatures therefore describe both the remote contract and the
    * local service.
    */
   public interface Iface {
      public Device getFullDeviceInfo();

      public void registerUserListener(DeviceCallback listener, boolean returnUserInfo);

      public void deregisterUserListener(DeviceCallback listener);

      public DeviceServices getDeviceServices();

      public UserInfo getCurrentUserInfo(boolean returnUserinfo);

      public Description getLocalService(String sid);

      public DeviceServices exchangeDeviceServices(DeviceServices availableServices, String explorerId);

      /**
       * The found and lost notifications share one signature and, through their args structs, the
       * same field ids and types on the wire.
       */
      public void remoteServicesFound(Device remoteDevice, List<Description> descriptions, String explorerId);

      public void remoteServicesLost(Device remoteDevice, List<Description> descriptions, String explorerId);

      public DeviceCallback getDataExporterFor(String dataProvider);

      public DeviceServices getDeviceServicesBySid(String sid);
   }

   /**
    * Every call is synchronous: it writes the request, flushes, then blocks reading the reply from
    * iprot_. seqid_ is one counter shared by all methods, and each method expects the very next
    * message on iprot_ to be its own reply. Calls on one Client must therefore run one at a time,
    * or replies would be read by the wrong method and fail the sequence check.
    */
   public static class Client implements Iface, ServiceClient {
      /**
       * Builds clients. The one-protocol form passes the same Protocol as both input and output,
       * which suits a single two-way transport.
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

      /**
       * Keeps the protocols as given, with nothing copied or checked. Requests go to oprot and
       * replies are read from iprot, which may be the same object.
       */
      public Client(Protocol iprot, Protocol oprot) {
         iprot_ = iprot;
         oprot_ = oprot;
      }

      /**
       * Every call writes its request to oprot_ and then reads its reply from iprot_, so these two
       * must stay connected to the same peer for the life of the client.
       */
      protected Protocol iprot_;
      protected Protocol oprot_;

      /**
       * Holds the last sequence id sent; it starts at 0, so the first call uses 1. It is
       * pre-incremented per call and wraps from Integer.MAX_VALUE to Integer.MIN_VALUE, which
       * still matches, because the peer echoes whatever value it received.
       */
      protected int seqid_;

      public Protocol getInputProtocol() {
         return this.iprot_;
      }

      public Protocol getOutputProtocol() {
         return this.oprot_;
      }

      /**
       * Shows the flow every Client method follows: write a call header of type 1 with the next
       * sequence id, write the args struct, close and flush, then read the reply header. A type 3
       * header carries an ApplicationException from the peer, which is read and rethrown. A
       * mismatched id raises code 4, and otherwise the result struct is decoded. The result omits
       * success when the handler returned null, so that case surfaces as a code 5 exception, never
       * as a null return.
       */
      @Override
      public Device getFullDeviceInfo() {
         // The id is incremented before use so the value written here is the same one the reply
         // check below compares against.
         oprot_.writeMessageBegin(new MessageDesc("getFullDeviceInfo", (byte) 1, ++seqid_));
         getFullDeviceInfo_args args = new getFullDeviceInfo_args();
         args.write(oprot_);
         oprot_.writeMessageEnd();
         // The flush must come before the read. Without it the request could stay buffered and the
         // blocking read below would wait for a reply to a call never sent.
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         // The exception body is read and the message closed before throwing, so the whole reply
         // is consumed from iprot_ and the next call starts reading at a fresh message.
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         // Compares against the id just sent. For example, after two earlier calls seqid_ is 3, so
         // a reply carrying 2 is rejected with code 4 before its result body is read.
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "getFullDeviceInfo failed: out of sequence response");
         }
         getFullDeviceInfo_result result = new getFullDeviceInfo_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         // success is non-null only if the reply held field 0 with the expected type; the result
         // struct's read leaves it null otherwise.
         if (null != result.success) {
            return result.success;
         }
         // Also reached when the peer sent field 0 with an unexpected type code, since the
         // result's read skips it and leaves success null.
         throw new ApplicationException(5, "getFullDeviceInfo failed: unknown result");
      }

      /**
       * This is a void operation, but it still waits for a reply, so returning means the peer's
       * handler has finished. returnUserInfo travels even when false, because its args struct
       * writes the boolean unconditionally; a null listener is sent by leaving field 1 out.
       */
      @Override
      public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) {
         oprot_.writeMessageBegin(new MessageDesc("registerUserListener", (byte) 1, ++seqid_));
         registerUserListener_args args = new registerUserListener_args(listener, returnUserInfo);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "registerUserListener failed: out of sequence response");
         }
         registerUserListener_result result = new registerUserListener_result();
         // The empty result struct is still decoded so the whole reply message is consumed before
         // the next call reads from iprot_.
         result.read(iprot_);
         iprot_.readMessageEnd();
         return;
      }

      /**
       * Same flow as registerUserListener. A null listener is sent by omitting field 1, so the
       * peer's handler receives null.
       */
      @Override
      public void deregisterUserListener(DeviceCallback listener) {
         oprot_.writeMessageBegin(new MessageDesc("deregisterUserListener", (byte) 1, ++seqid_));
         deregisterUserListener_args args = new deregisterUserListener_args(listener);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "deregisterUserListener failed: out of sequence response");
         }
         deregisterUserListener_result result = new deregisterUserListener_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         return;
      }

      /**
       * Takes no arguments, so its args struct writes only a stop marker. A null DeviceServices
       * from the peer's handler surfaces here as the code 5 unknown-result exception.
       */
      @Override
      public DeviceServices getDeviceServices() {
         oprot_.writeMessageBegin(new MessageDesc("getDeviceServices", (byte) 1, ++seqid_));
         getDeviceServices_args args = new getDeviceServices_args();
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "getDeviceServices failed: out of sequence response");
         }
         getDeviceServices_result result = new getDeviceServices_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         if (null != result.success) {
            return result.success;
         }
         throw new ApplicationException(5, "getDeviceServices failed: unknown result");
      }

      /**
       * The flag is always sent, even when false, because getCurrentUserInfo_args writes it
       * unconditionally. A null UserInfo from the peer raises code 5.
       */
      @Override
      public UserInfo getCurrentUserInfo(boolean returnUserinfo) {
         oprot_.writeMessageBegin(new MessageDesc("getCurrentUserInfo", (byte) 1, ++seqid_));
         getCurrentUserInfo_args args = new getCurrentUserInfo_args(returnUserinfo);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "getCurrentUserInfo failed: out of sequence response");
         }
         getCurrentUserInfo_result result = new getCurrentUserInfo_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         if (null != result.success) {
            return result.success;
         }
         throw new ApplicationException(5, "getCurrentUserInfo failed: unknown result");
      }

      /**
       * A null sid is sent by omitting field 1, so the peer's handler receives null. If that
       * handler returns null, this call throws code 5 instead of returning null.
       */
      @Override
      public Description getLocalService(String sid) {
         oprot_.writeMessageBegin(new MessageDesc("getLocalService", (byte) 1, ++seqid_));
         getLocalService_args args = new getLocalService_args(sid);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "getLocalService failed: out of sequence response");
         }
         getLocalService_result result = new getLocalService_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         if (null != result.success) {
            return result.success;
         }
         throw new ApplicationException(5, "getLocalService failed: unknown result");
      }

      /**
       * Sends the local DeviceServices and an explorer id, and returns the peer's DeviceServices
       * from the same round trip. Either argument may be null, in which case only its field is
       * left out of the request.
       */
      @Override
      public DeviceServices exchangeDeviceServices(DeviceServices availableServices, String explorerId) {
         oprot_.writeMessageBegin(new MessageDesc("exchangeDeviceServices", (byte) 1, ++seqid_));
         exchangeDeviceServices_args args = new exchangeDeviceServices_args(availableServices, explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "exchangeDeviceServices failed: out of sequence response");
         }
         exchangeDeviceServices_result result = new exchangeDeviceServices_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         if (null != result.success) {
            return result.success;
         }
         throw new ApplicationException(5, "exchangeDeviceServices failed: unknown result");
      }

      /**
       * Notifies the peer of descriptions for remoteDevice. The list is written element by
       * element, so every element must be non-null. An empty list reaches the peer as an empty
       * list, while a null list is omitted and arrives as null.
       */
      @Override
      public void remoteServicesFound(Device remoteDevice, List<Description> descriptions, String explorerId) {
         oprot_.writeMessageBegin(new MessageDesc("remoteServicesFound", (byte) 1, ++seqid_));
         remoteServicesFound_args args = new remoteServicesFound_args(remoteDevice, descriptions, explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "remoteServicesFound failed: out of sequence response");
         }
         remoteServicesFound_result result = new remoteServicesFound_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         return;
      }

      /**
       * Uses the same argument layout as remoteServicesFound; only the method name in the header
       * differs, and that name is what selects the handler on the peer.
       */
      @Override
      public void remoteServicesLost(Device remoteDevice, List<Description> descriptions, String explorerId) {
         oprot_.writeMessageBegin(new MessageDesc("remoteServicesLost", (byte) 1, ++seqid_));
         remoteServicesLost_args args = new remoteServicesLost_args(remoteDevice, descriptions, explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "remoteServicesLost failed: out of sequence response");
         }
         remoteServicesLost_result result = new remoteServicesLost_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         return;
      }

      /**
       * Returns a DeviceCallback decoded from the reply. A null from the peer's handler raises
       * code 5, and a null dataProvider is sent as an absent field.
       */
      @Override
      public DeviceCallback getDataExporterFor(String dataProvider) {
         oprot_.writeMessageBegin(new MessageDesc("getDataExporterFor", (byte) 1, ++seqid_));
         getDataExporterFor_args args = new getDataExporterFor_args(dataProvider);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "getDataExporterFor failed: out of sequence response");
         }
         getDataExporterFor_result result = new getDataExporterFor_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         if (null != result.success) {
            return result.success;
         }
         throw new ApplicationException(5, "getDataExporterFor failed: unknown result");
      }

      /**
       * Same round trip as getLocalService, but the reply body is a DeviceServices. A null result
       * on the peer raises code 5 here.
       */
      @Override
      public DeviceServices getDeviceServicesBySid(String sid) {
         oprot_.writeMessageBegin(new MessageDesc("getDeviceServicesBySid", (byte) 1, ++seqid_));
         getDeviceServicesBySid_args args = new getDeviceServicesBySid_args(sid);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         MessageDesc msg = iprot_.readMessageBegin();
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         if (msg.seqid != seqid_) {
            throw new ApplicationException(4, "getDeviceServicesBySid failed: out of sequence response");
         }
         getDeviceServicesBySid_result result = new getDeviceServicesBySid_result();
         result.read(iprot_);
         iprot_.readMessageEnd();
         if (null != result.success) {
            return result.success;
         }
         throw new ApplicationException(5, "getDeviceServicesBySid failed: unknown result");
      }

   }

   /**
    * Handles the server side. Each process invocation decodes one incoming call, dispatches on the
    * method name to iface_, and writes a reply of type 2 carrying the caller's sequence id. The
    * Client matches its reply on that echoed id, so every branch must reuse seqid, never a new
    * value.
    */
   public static class Processor<I extends Iface> implements TProcessor {
      public Processor(Iface iface) {

         iface_ = iface;
      }

      @Override
      public boolean process(Protocol iprot, Protocol oprot) {
         // Passes null so the three-argument form reads the message header itself.
         return process(iprot, oprot, null);
      }

      /**
       * Lets a caller that has already read the header pass it in, so it is not read twice; with
       * null the header is read here. It returns true after any reply that consumed the request
       * normally, including the unknown-method case, and false after a protocol error.
       */
      public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
         if (null == msg) {
            msg = iprot.readMessageBegin();
         }
         // Captured before the try so the catch block can still address its error reply to the
         // right method name and sequence id.
         String name = msg.name;
         int seqid = msg.seqid;
         try {
            // Each branch follows one order: read args, close the input message, call the handler,
            // then write, close and flush the reply. The input is fully consumed before the
            // handler runs, so the handler's work never interleaves with reading the request.
            if (name.equals("getFullDeviceInfo")) {
               getFullDeviceInfo_args args = new getFullDeviceInfo_args();
               args.read(iprot);
               iprot.readMessageEnd();
               getFullDeviceInfo_result result = new getFullDeviceInfo_result();
               // The handler's return value goes into success; if it is null, the reply omits
               // field 0 and the Client raises its unknown-result error.
               result.success = iface_.getFullDeviceInfo();
               oprot.writeMessageBegin(new MessageDesc("getFullDeviceInfo", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();
            } else if (name.equals("registerUserListener")) {
               registerUserListener_args args = new registerUserListener_args();
               args.read(iprot);
               iprot.readMessageEnd();
               registerUserListener_result result = new registerUserListener_result();
               // Void handlers still get a reply with an empty result struct, and that reply is
               // what unblocks the Client waiting on this sequence id.
               iface_.registerUserListener(args.listener, args.returnUserInfo);
               oprot.writeMessageBegin(new MessageDesc("registerUserListener", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("deregisterUserListener")) {
               deregisterUserListener_args args = new deregisterUserListener_args();
               args.read(iprot);
               iprot.readMessageEnd();
               deregisterUserListener_result result = new deregisterUserListener_result();
               iface_.deregisterUserListener(args.listener);
               oprot.writeMessageBegin(new MessageDesc("deregisterUserListener", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("getCurrentUserInfo")) {
               getCurrentUserInfo_args args = new getCurrentUserInfo_args();
               args.read(iprot);
               iprot.readMessageEnd();
               getCurrentUserInfo_result result = new getCurrentUserInfo_result();
               result.success = iface_.getCurrentUserInfo(args.returnUserinfo);
               oprot.writeMessageBegin(new MessageDesc("getCurrentUserInfo", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();
            } else if (name.equals("getLocalService")) {
               getLocalService_args args = new getLocalService_args();
               args.read(iprot);
               iprot.readMessageEnd();
               getLocalService_result result = new getLocalService_result();
               result.success = iface_.getLocalService(args.sid);
               oprot.writeMessageBegin(new MessageDesc("getLocalService", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();
            } else if (name.equals("getDeviceServices")) {
               getDeviceServices_args args = new getDeviceServices_args();
               args.read(iprot);
               iprot.readMessageEnd();
               getDeviceServices_result result = new getDeviceServices_result();
               result.success = iface_.getDeviceServices();
               oprot.writeMessageBegin(new MessageDesc("getDeviceServices", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("exchangeDeviceServices")) {
               exchangeDeviceServices_args args = new exchangeDeviceServices_args();
               args.read(iprot);
               iprot.readMessageEnd();
               exchangeDeviceServices_result result = new exchangeDeviceServices_result();
               // The args field deviceServices carries what the Client passed as
               // availableServices; the names differ, but the field id is 1 on both sides.
               result.success = iface_.exchangeDeviceServices(args.deviceServices, args.explorerId);
               oprot.writeMessageBegin(new MessageDesc("exchangeDeviceServices", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("getDeviceServicesBySid")) {
               getDeviceServicesBySid_args args = new getDeviceServicesBySid_args();
               args.read(iprot);
               iprot.readMessageEnd();
               getDeviceServicesBySid_result result = new getDeviceServicesBySid_result();
               result.success = iface_.getDeviceServicesBySid(args.sid);
               oprot.writeMessageBegin(new MessageDesc("getDeviceServicesBySid", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("remoteServicesFound")) {
               remoteServicesFound_args args = new remoteServicesFound_args();
               args.read(iprot);
               iprot.readMessageEnd();
               remoteServicesFound_result result = new remoteServicesFound_result();
               // serviceDescriptions is null if field 2 was absent or had another type, and empty
               // if the peer sent zero elements. Both are passed to the handler as they are.
               iface_.remoteServicesFound(args.remoteDevice, args.serviceDescriptions, args.explorerId);
               oprot.writeMessageBegin(new MessageDesc("remoteServicesFound", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("remoteServicesLost")) {
               remoteServicesLost_args args = new remoteServicesLost_args();
               args.read(iprot);
               iprot.readMessageEnd();
               remoteServicesLost_result result = new remoteServicesLost_result();
               // Uses the same decoding as the found branch, so the handler sees the same null or
               // empty cases for the list.
               iface_.remoteServicesLost(args.remoteDevice, args.serviceDescriptions, args.explorerId);
               oprot.writeMessageBegin(new MessageDesc("remoteServicesLost", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else if (name.equals("getDataExporterFor")) {
               getDataExporterFor_args args = new getDataExporterFor_args();
               args.read(iprot);
               iprot.readMessageEnd();
               getDataExporterFor_result result = new getDataExporterFor_result();
               result.success = iface_.getDataExporterFor(args.dataProvider);
               oprot.writeMessageBegin(new MessageDesc("getDataExporterFor", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();

            } else {
               // For an unknown method, the args are skipped with the type code 12 that the
               // structs here use for nested structs, so the stream stays aligned. An exception
               // reply of type 3 and code 1 then names the method; for example, a call named ping
               // gets "Invalid method name: 'ping'". This path still returns true.
               ProtocolUtil.skip(iprot, (byte) 12);
               iprot.readMessageEnd();
               ApplicationException x = new ApplicationException(1, "Invalid method name: '" + name + "'");
               oprot.writeMessageBegin(new MessageDesc(name, (byte) 3, seqid));
               x.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();
            }
            // Reached after any branch above, including the unknown-method reply.
            return true;

         } catch (ProtocolException e) {
            // On a ProtocolException the input message is closed and an exception reply with code
            // 7 and the error text is sent under the original name and sequence id. The Client's
            // sequence check therefore passes and it rethrows the exception; false reports the
            // failure to the caller of process.
            iprot.readMessageEnd();
            ApplicationException x = new ApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new MessageDesc(name, (byte) 3, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
         }
      }

      /**
       * The handler that every decoded call is forwarded to; it is shared by all process
       * invocations on this Processor.
       */
      private Iface iface_;
   }

   /**
    * An empty argument struct. write sends only a stop marker, and read skips any fields a peer
    * sends until it sees the stop.
    */
   public static final class getFullDeviceInfo_args implements Serializable {

      public getFullDeviceInfo_args() {
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         // This is the field loop used by every struct here. Each field header gives an id and a
         // type code, and type 0 marks the end of the struct. Unrecognised ids are skipped whole
         // with ProtocolUtil.skip, so a peer that sends extra fields is still understood.
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            // The stop marker has no readFieldEnd, which is why the loop breaks before the call at
            // the bottom.
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               default:
                  // With no known fields, every id lands here and is skipped by its type code,
                  // leaving the stream at the next field header.
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         // Only the stop marker follows the struct header, so the peer's read loop ends at once.
         StructDesc struct = new StructDesc("getFullDeviceInfo_args");
         oprot.writeStructBegin(struct);
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Holds the reply body, with the return value in field id 0. A null success is not written, and
    * the Client treats its absence as an unknown result.
    */
   public static final class getFullDeviceInfo_result implements Serializable {
      public Device success;

      public getFullDeviceInfo_result() {
      }

      public getFullDeviceInfo_result(Device success) {
         this.success = success;
      }

      /**
       * Gives the name, type code and id written ahead of the value. Type 12 and id 0 must match
       * the case 0, type 12 test in read, or the receiver would skip the value.
       */
      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  // A field with the right id but a different type code is skipped rather than
                  // misread, leaving success null.
                  if (f.type == 12) {
                     success = new Device();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getFullDeviceInfo_result");
         oprot.writeStructBegin(struct);
         // Omitting a null success, instead of writing a placeholder, is what lets the Client
         // detect a missing result.
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Arguments of registerUserListener, with listener as field 1 and returnUserInfo as field 2.
    */
   public static final class registerUserListener_args implements Serializable {

      public DeviceCallback listener;

      public boolean returnUserInfo;

      /**
       * Records whether returnUserInfo was given, since a primitive boolean cannot be null. Slot
       * __RETURNUSERINFO_ISSET_ID becomes true in the two-argument constructor or when read
       * decodes field 2, and it stays false after the no-argument constructor.
       */
      private boolean __isset_vector[] = new boolean[1];

      public registerUserListener_args() {
      }

      public registerUserListener_args(DeviceCallback listener, boolean returnUserInfo) {
         this.listener = listener;
         this.returnUserInfo = returnUserInfo;
         __isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
      }

      /**
       * The id here must match case 1 in read, and RETURN_USER_INFO_FIELD_DESC must match case 2;
       * the two ends pair values by id, not by order.
       */
      private static final FieldDesc LISTENER_FIELD_DESC = new FieldDesc("listener", (byte) 12, (short) 1);

      private static final FieldDesc RETURN_USER_INFO_FIELD_DESC = new FieldDesc("returnUserInfo", (byte) 2, (short) 2);

      private static final int __RETURNUSERINFO_ISSET_ID = 0;

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 12) {
                     // A new DeviceCallback is built and filled from the stream each time, so a
                     // repeated field 1 replaces the earlier one.
                     listener = new DeviceCallback();
                     listener.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               case 2:
                  // If field 2 is missing or has another type, returnUserInfo keeps its default of
                  // false and its isset slot stays false.
                  if (f.type == 2) {
                     returnUserInfo = iprot.readBool();
                     __isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("registerUserListener_args");
         oprot.writeStructBegin(struct);
         // listener is left off the wire when null, while returnUserInfo is written every time, so
         // the receiver always sees a boolean.
         if (null != this.listener) {
            oprot.writeFieldBegin(LISTENER_FIELD_DESC);
            listener.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldBegin(RETURN_USER_INFO_FIELD_DESC);
         oprot.writeBool(returnUserInfo);
         oprot.writeFieldEnd();
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * The empty reply body of a void operation. It still goes on the wire so the Client has a reply
    * to wait for and match by sequence id.
    */
   public static final class registerUserListener_result implements Serializable {

      public registerUserListener_result() {
      }

      /**
       * Any fields a peer adds to this reply are skipped, so the Client accepts them without
       * error.
       */
      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("registerUserListener_result");
         oprot.writeStructBegin(struct);
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Carries only the listener, as field 1, using the same id and type code as in
    * registerUserListener_args.
    */
   public static final class deregisterUserListener_args implements Serializable {

      public DeviceCallback listener;

      public deregisterUserListener_args() {
      }

      public deregisterUserListener_args(DeviceCallback listener) {
         this.listener = listener;
      }

      private static final FieldDesc LISTENER_FIELD_DESC = new FieldDesc("listener", (byte) 12, (short) 1);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 12) {
                     listener = new DeviceCallback();
                     listener.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("deregisterUserListener_args");
         oprot.writeStructBegin(struct);
         // A null listener produces a struct with only the stop marker, which the reader turns
         // back into null.
         if (null != this.listener) {
            oprot.writeFieldBegin(LISTENER_FIELD_DESC);
            listener.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Another empty void-reply body; its only role is to complete the reply message for
    * deregisterUserListener.
    */
   public static final class deregisterUserListener_result implements Serializable {

      public deregisterUserListener_result() {
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("deregisterUserListener_result");
         oprot.writeStructBegin(struct);
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Carries no arguments; both read and write deal only with the stop marker.
    */
   public static final class getDeviceServices_args implements Serializable {

      public getDeviceServices_args() {
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getDeviceServices_args");
         oprot.writeStructBegin(struct);
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * The reply body for getDeviceServices and, with the same layout, for the other
    * DeviceServices-returning operations, each in its own struct.
    */
   public static final class getDeviceServices_result implements Serializable {
      public DeviceServices success;

      public getDeviceServices_result() {
      }

      public getDeviceServices_result(DeviceServices success) {
         this.success = success;
      }

      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  if (f.type == 12) {
                     // A fresh DeviceServices is decoded in place from the stream; a duplicate
                     // field 0 replaces the first.
                     success = new DeviceServices();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getDeviceServices_result");
         oprot.writeStructBegin(struct);
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * The flag is named returnUserinfo here and uses id 1, unlike registerUserListener_args where
    * the flag is field 2. Each struct's read and write agree on their own id.
    */
   public static final class getCurrentUserInfo_args implements Serializable {

      public boolean returnUserinfo;

      private boolean __isset_vector[] = new boolean[1];

      public getCurrentUserInfo_args() {
      }

      /**
       * Marks the flag as given; the no-argument constructor used by the Processor leaves it
       * unmarked until read sees field 1.
       */
      public getCurrentUserInfo_args(boolean returnUserinfo) {
         this.returnUserinfo = returnUserinfo;
         __isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
      }

      private static final FieldDesc RETURN_USERINFO_FIELD_DESC = new FieldDesc("returnUserinfo", (byte) 2, (short) 1);

      private static final int __RETURNUSERINFO_ISSET_ID = 0;

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 2) {
                     returnUserinfo = iprot.readBool();
                     __isset_vector[__RETURNUSERINFO_ISSET_ID] = true;
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getCurrentUserInfo_args");
         oprot.writeStructBegin(struct);
         oprot.writeFieldBegin(RETURN_USERINFO_FIELD_DESC);
         oprot.writeBool(returnUserinfo);
         oprot.writeFieldEnd();
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Holds UserInfo in field 0, written only when non-null.
    */
   public static final class getCurrentUserInfo_result implements Serializable {
      public UserInfo success;

      public getCurrentUserInfo_result() {
      }

      public getCurrentUserInfo_result(UserInfo success) {
         this.success = success;
      }

      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  if (f.type == 12) {
                     success = new UserInfo();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getCurrentUserInfo_result");
         oprot.writeStructBegin(struct);
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * sid travels as a string in field 1 and is omitted when null, so null on the sending side
    * arrives as null.
    */
   public static final class getLocalService_args implements Serializable {

      public String sid;

      public getLocalService_args() {
      }

      public getLocalService_args(String sid) {
         this.sid = sid;
      }

      private static final FieldDesc SID_FIELD_DESC = new FieldDesc("sid", (byte) 11, (short) 1);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  // A field 1 with a type other than 11 is skipped and sid stays null.
                  if (f.type == 11) {
                     sid = iprot.readString();
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getLocalService_args");
         oprot.writeStructBegin(struct);
         if (null != this.sid) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(sid);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * The Description reply body; its absence, from a null handler result or a retyped field,
    * becomes a code 5 error in the Client.
    */
   public static final class getLocalService_result implements Serializable {
      public Description success;

      public getLocalService_result() {
      }

      public getLocalService_result(Description success) {
         this.success = success;
      }

      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  if (f.type == 12) {
                     success = new Description();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getLocalService_result");
         oprot.writeStructBegin(struct);
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Two independent optional fields: deviceServices as 1 and explorerId as 2. Each is written
    * only when non-null, so the receiver can get either one alone.
    */
   public static final class exchangeDeviceServices_args implements Serializable {

      public DeviceServices deviceServices;

      public String explorerId;

      public exchangeDeviceServices_args() {
      }

      public exchangeDeviceServices_args(DeviceServices deviceServices, String explorerId) {
         this.deviceServices = deviceServices;
         this.explorerId = explorerId;
      }

      private static final FieldDesc DEVICE_SERVICES_FIELD_DESC = new FieldDesc("deviceServices", (byte) 12, (short) 1);

      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte) 11, (short) 2);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 12) {
                     // A new DeviceServices is decoded directly from the stream in place of any
                     // earlier value.
                     deviceServices = new DeviceServices();
                     deviceServices.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               case 2:
                  if (f.type == 11) {
                     explorerId = iprot.readString();
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("exchangeDeviceServices_args");
         oprot.writeStructBegin(struct);
         if (null != this.deviceServices) {
            oprot.writeFieldBegin(DEVICE_SERVICES_FIELD_DESC);
            deviceServices.write(oprot);
            oprot.writeFieldEnd();
         }
         // The id 2 must match case 2 in read; a mismatch would make the receiver skip the
         // explorer id and see null.
         if (null != this.explorerId) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(explorerId);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Holds the DeviceServices the peer returns from the exchange, in field 0.
    */
   public static final class exchangeDeviceServices_result implements Serializable {
      public DeviceServices success;

      public exchangeDeviceServices_result() {
      }

      public exchangeDeviceServices_result(DeviceServices success) {
         this.success = success;
      }

      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  if (f.type == 12) {
                     success = new DeviceServices();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("exchangeDeviceServices_result");
         oprot.writeStructBegin(struct);
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Three fields: the device as 1, the list of descriptions as 2 and the explorer id as 3. Any of
    * them may be absent, and then it reads back as null.
    */
   public static final class remoteServicesFound_args implements Serializable {

      public Device remoteDevice;

      public List<Description> serviceDescriptions;

      public String explorerId;

      public remoteServicesFound_args() {
      }

      public remoteServicesFound_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
         this.remoteDevice = remoteDevice;
         this.serviceDescriptions = serviceDescriptions;
         this.explorerId = explorerId;
      }

      /**
       * The list field uses type code 15 in its field header, and its own list header then gives
       * the element type code and the element count.
       */
      private static final FieldDesc REMOTE_DEVICE_FIELD_DESC = new FieldDesc("remoteDevice", (byte) 12, (short) 1);

      private static final FieldDesc SERVICE_DESCRIPTIONS_FIELD_DESC = new FieldDesc("serviceDescriptions", (byte) 15, (short) 2);

      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte) 11, (short) 3);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 12) {
                     remoteDevice = new Device();
                     remoteDevice.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               case 2:
                  if (f.type == 15) {
                     {
                        ListDesc list = iprot.readListBegin();
                        // Reads exactly list.size Description structs; for example, a header count
                        // of 3 consumes three structs before readListEnd. A count of 0 yields an
                        // empty, non-null list, and a repeated field 2 replaces the earlier list.
                        this.serviceDescriptions = new ArrayList<Description>();
                        for (int i = 0; i < list.size; ++i) {
                           Description description;
                           description = new Description();
                           description.read(iprot);
                           this.serviceDescriptions.add(description);
                        }
                        iprot.readListEnd();
                     }
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               case 3:
                  if (f.type == 11) {
                     explorerId = iprot.readString();
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("remoteServicesFound_args");
         oprot.writeStructBegin(struct);
         if (null != this.remoteDevice) {
            oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
            remoteDevice.write(oprot);
            oprot.writeFieldEnd();
         }
         // A null list leaves field 2 out entirely, which is how null and empty stay distinct on
         // the receiving side.
         if (null != this.serviceDescriptions) {
            oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
            {
               // The count written comes from size() and must equal the number of elements written
               // next, because the reader reads exactly that many. A null element would throw when
               // write is called on it.
               oprot.writeListBegin(new ListDesc((byte) 12, this.serviceDescriptions.size()));
               for (Description description : this.serviceDescriptions) {
                  description.write(oprot);
               }
               oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
         }
         if (null != this.explorerId) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(explorerId);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * An empty reply body for the void remoteServicesFound call.
    */
   public static final class remoteServicesFound_result implements Serializable {

      public remoteServicesFound_result() {
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("remoteServicesFound_result");
         oprot.writeStructBegin(struct);
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Same layout and field ids as remoteServicesFound_args, so the same null and empty rules apply
    * to each field.
    */
   public static final class remoteServicesLost_args implements Serializable {

      public Device remoteDevice;

      public List<Description> serviceDescriptions;

      public String explorerId;

      public remoteServicesLost_args() {
      }

      public remoteServicesLost_args(Device remoteDevice, List<Description> serviceDescriptions, String explorerId) {
         this.remoteDevice = remoteDevice;
         this.serviceDescriptions = serviceDescriptions;
         this.explorerId = explorerId;
      }

      private static final FieldDesc REMOTE_DEVICE_FIELD_DESC = new FieldDesc("remoteDevice", (byte) 12, (short) 1);

      private static final FieldDesc SERVICE_DESCRIPTIONS_FIELD_DESC = new FieldDesc("serviceDescriptions", (byte) 15, (short) 2);

      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte) 11, (short) 3);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 12) {
                     remoteDevice = new Device();
                     remoteDevice.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               case 2:
                  if (f.type == 15) {
                     {
                        // Reads list.size elements into a new list; a count of 0 gives an empty
                        // list rather than null.
                        ListDesc list = iprot.readListBegin();
                        this.serviceDescriptions = new ArrayList<Description>();
                        for (int i = 0; i < list.size; ++i) {
                           Description description;
                           description = new Description();
                           description.read(iprot);
                           this.serviceDescriptions.add(description);
                        }
                        iprot.readListEnd();
                     }
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               case 3:
                  if (f.type == 11) {
                     explorerId = iprot.readString();
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("remoteServicesLost_args");
         oprot.writeStructBegin(struct);
         if (null != this.remoteDevice) {
            oprot.writeFieldBegin(REMOTE_DEVICE_FIELD_DESC);
            remoteDevice.write(oprot);
            oprot.writeFieldEnd();
         }
         if (null != this.serviceDescriptions) {
            oprot.writeFieldBegin(SERVICE_DESCRIPTIONS_FIELD_DESC);
            {
               // The element type code 12 in this header is the one the peer's list reader expects
               // before reading each Description struct.
               oprot.writeListBegin(new ListDesc((byte) 12, this.serviceDescriptions.size()));
               for (Description description : this.serviceDescriptions) {
                  description.write(oprot);
               }
               oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
         }
         if (null != this.explorerId) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(explorerId);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * An empty reply body for the void remoteServicesLost call.
    */
   public static final class remoteServicesLost_result implements Serializable {

      public remoteServicesLost_result() {
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("remoteServicesLost_result");
         oprot.writeStructBegin(struct);
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Carries dataProvider as string field 1, omitted when null.
    */
   public static final class getDataExporterFor_args implements Serializable {

      public String dataProvider;

      public getDataExporterFor_args() {
      }

      public getDataExporterFor_args(String dataProvider) {
         this.dataProvider = dataProvider;
      }

      private static final FieldDesc DATA_PROVIDER_FIELD_DESC = new FieldDesc("dataProvider", (byte) 11, (short) 1);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 11) {
                     dataProvider = iprot.readString();
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getDataExporterFor_args");
         oprot.writeStructBegin(struct);
         if (null != this.dataProvider) {
            oprot.writeFieldBegin(DATA_PROVIDER_FIELD_DESC);
            oprot.writeString(dataProvider);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Holds the returned DeviceCallback in field 0; it is decoded in place, so a retyped field
    * leaves it null and the Client throws code 5.
    */
   public static final class getDataExporterFor_result implements Serializable {
      public DeviceCallback success;

      public getDataExporterFor_result() {
      }

      public getDataExporterFor_result(DeviceCallback success) {
         this.success = success;
      }

      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  if (f.type == 12) {
                     success = new DeviceCallback();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getDataExporterFor_result");
         oprot.writeStructBegin(struct);
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Carries sid as string field 1 for getDeviceServicesBySid, in the same layout as
    * getLocalService_args.
    */
   public static final class getDeviceServicesBySid_args implements Serializable {

      public String sid;

      public getDeviceServicesBySid_args() {
      }

      public getDeviceServicesBySid_args(String sid) {
         this.sid = sid;
      }

      private static final FieldDesc SID_FIELD_DESC = new FieldDesc("sid", (byte) 11, (short) 1);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 1:
                  if (f.type == 11) {
                     sid = iprot.readString();
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getDeviceServicesBySid_args");
         oprot.writeStructBegin(struct);
         if (null != this.sid) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(sid);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

   /**
    * Holds the DeviceServices reply in field 0, written only when non-null, in the same layout as
    * the other DeviceServices results.
    */
   public static final class getDeviceServicesBySid_result implements Serializable {
      public DeviceServices success;

      public getDeviceServicesBySid_result() {
      }

      public getDeviceServicesBySid_result(DeviceServices success) {
         this.success = success;
      }

      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);

      public void read(Protocol iprot) {
         iprot.readStructBegin();
         while (true) {
            FieldDesc f = iprot.readFieldBegin();
            if (f.type == 0) {
               break;
            }
            switch (f.id) {
               case 0:
                  if (f.type == 12) {
                     success = new DeviceServices();
                     success.read(iprot);
                  } else {
                     ProtocolUtil.skip(iprot, f.type);
                  }
                  break;
               default:
                  ProtocolUtil.skip(iprot, f.type);
                  break;
            }
            iprot.readFieldEnd();
         }
         iprot.readStructEnd();
      }

      public void write(Protocol oprot) {
         StructDesc struct = new StructDesc("getDeviceServicesBySid_result");
         oprot.writeStructBegin(struct);
         if (null != this.success) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            success.write(oprot);
            oprot.writeFieldEnd();
         }
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }

   }

}

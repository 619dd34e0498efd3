/*
 * Defines a three-operation remote interface over Protocol messages, together with both ends of
 * it. Client writes a call message named after the operation with its arguments packed into the
 * matching *_args struct, and only refresh then waits for a reply and unpacks a refresh_result.
 * Processor reads the message name, decodes the same *_args struct, invokes the Iface it wraps,
 * and writes a reply only for refresh, an unknown name or a ProtocolException. Both sides rely on
 * one field layout: filter as field 1, callback as field 2, success as field 0.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.FieldDesc;
import unnamed.MapDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ApplicationException;

public class EndpointDiscovery {
   /**
    * Operations the Processor dispatches to and Client implements by sending messages; only
    * refresh returns a value across the wire.
    */
   public interface Iface {
      void addServiceFilter(Map<String, String> filter, DeviceCallback callback);

      void removeServiceFilter(Map<String, String> filter, DeviceCallback callback);

      boolean refresh(Map<String, String> filter, DeviceCallback callback);
   }

   /**
    * Carries refresh's filter and callback as fields 1 and 2; either may be null, in which case
    * write leaves it out and a fresh reader keeps that field null.
    */
   public static final class refresh_args implements Serializable {
      private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)13, (short)1);
      private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)2);
      public Map<String, String> filter;
      public DeviceCallback callback;

      public refresh_args() {
      }

      public refresh_args(Map<String, String> filter, DeviceCallback callback) {
         this();
         this.filter = filter;
         this.callback = callback;
      }

      /**
       * Accepts id 1 only as type 13, reading a map of string pairs, and id 2 only as type 12,
       * which it decodes by delegating to a new DeviceCallback's own read; anything else is
       * skipped until a type-0 field ends the struct.
       */
      public void read(Protocol iprot) {
         iprot.readStructBegin();

         while(true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
               iprot.readStructEnd();
               return;
            }

            switch(field.id) {
            case 1:
               if (field.type == 13) {
                  MapDesc mapDesc = iprot.readMapBegin();
                  this.filter = new HashMap<String, String>();

                  // Runs mapDesc.size times; repeated keys keep the last value, and a size of 0
                  // leaves an empty, non-null filter.
                  for(int i = 0; i < mapDesc.size; ++i) {
                     String key = null;
                     String val = null;
                     key = iprot.readString();
                     val = iprot.readString();
                     this.filter.put(key, val);
                  }

                  iprot.readMapEnd();
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 12) {
                  this.callback = new DeviceCallback();
                  this.callback.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               ProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
         }
      }

      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("refresh_args"));
         if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            oprot.writeMapBegin(new MapDesc((byte)11, (byte)11, this.filter.size()));

            for(Map.Entry<String, String> entry : this.filter.entrySet()) {
               oprot.writeString((String)entry.getKey());
               oprot.writeString((String)entry.getValue());
            }

            oprot.writeMapEnd();
            oprot.writeFieldEnd();
         }

         if (this.callback != null) {
            oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
            this.callback.write(oprot);
            oprot.writeFieldEnd();
         }

         // The stop marker terminates the reader's loop; nested callback fields end with the
         // callback's own write.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Holds refresh's boolean return as field 0; since false is also the default, slot 0 of
    * __isset_vector records whether a value was actually produced, and Client.refresh throws when
    * it stays false.
    */
   public static final class refresh_result implements Serializable {
      private static final int __SUCCESS_ISSET_ID = 0;
      private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)2, (short)0);
      public boolean success;
      private boolean[] __isset_vector = new boolean[1];

      public refresh_result() {
      }

      public refresh_result(boolean success) {
         this();
         this.success = success;
         this.__isset_vector[0] = true;
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();

         while(true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
               iprot.readStructEnd();
               return;
            }

            switch(field.id) {
            // Success travels under id 0, separate from the argument ids, and is accepted only
            // with type 2, which is read with readBool.
            case 0:
               if (field.type == 2) {
                  this.success = iprot.readBool();
                  this.__isset_vector[0] = true;
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               ProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
         }
      }

      /**
       * Writes success only when flagged, so an unflagged result goes out as an empty struct,
       * which the client reports as an unknown result.
       */
      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("refresh_result"));
         if (this.__isset_vector[0]) {
            oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
            oprot.writeBool(this.success);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Same layout and reading rules as refresh_args under its own struct name; Processor decodes it
    * for the addServiceFilter message.
    */
   public static final class addServiceFilter_args implements Serializable {
      private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)13, (short)1);
      private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)2);
      public Map<String, String> filter;
      public DeviceCallback callback;

      public addServiceFilter_args() {
      }

      public addServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
         this();
         this.filter = filter;
         this.callback = callback;
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();

         while(true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
               iprot.readStructEnd();
               return;
            }

            switch(field.id) {
            case 1:
               if (field.type == 13) {
                  MapDesc mapDesc = iprot.readMapBegin();
                  this.filter = new HashMap<String, String>();

                  for(int i = 0; i < mapDesc.size; ++i) {
                     String key = null;
                     String val = null;
                     key = iprot.readString();
                     val = iprot.readString();
                     this.filter.put(key, val);
                  }

                  iprot.readMapEnd();
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 12) {
                  this.callback = new DeviceCallback();
                  this.callback.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               ProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
         }
      }

      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("addServiceFilter_args"));
         if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            oprot.writeMapBegin(new MapDesc((byte)11, (byte)11, this.filter.size()));

            for(Map.Entry<String, String> entry : this.filter.entrySet()) {
               oprot.writeString((String)entry.getKey());
               oprot.writeString((String)entry.getValue());
            }

            oprot.writeMapEnd();
            oprot.writeFieldEnd();
         }

         if (this.callback != null) {
            oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
            this.callback.write(oprot);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Same layout and reading rules as refresh_args under its own struct name; Processor decodes it
    * for the removeServiceFilter message.
    */
   public static final class removeServiceFilter_args implements Serializable {
      private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)13, (short)1);
      private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte)12, (short)2);
      public Map<String, String> filter;
      public DeviceCallback callback;

      public removeServiceFilter_args() {
      }

      public removeServiceFilter_args(Map<String, String> filter, DeviceCallback callback) {
         this();
         this.filter = filter;
         this.callback = callback;
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();

         while(true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
               iprot.readStructEnd();
               return;
            }

            switch(field.id) {
            case 1:
               if (field.type == 13) {
                  MapDesc mapDesc = iprot.readMapBegin();
                  this.filter = new HashMap<String, String>();

                  for(int i = 0; i < mapDesc.size; ++i) {
                     String key = null;
                     String val = null;
                     key = iprot.readString();
                     val = iprot.readString();
                     this.filter.put(key, val);
                  }

                  iprot.readMapEnd();
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 12) {
                  this.callback = new DeviceCallback();
                  this.callback.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               ProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
         }
      }

      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("removeServiceFilter_args"));
         if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            oprot.writeMapBegin(new MapDesc((byte)11, (byte)11, this.filter.size()));

            for(Map.Entry<String, String> entry : this.filter.entrySet()) {
               oprot.writeString((String)entry.getKey());
               oprot.writeString((String)entry.getValue());
            }

            oprot.writeMapEnd();
            oprot.writeFieldEnd();
         }

         if (this.callback != null) {
            oprot.writeFieldBegin(CALLBACK_FIELD_DESC);
            this.callback.write(oprot);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Decodes one incoming message per process call and dispatches by message name to the wrapped
    * Iface.
    */
   public static class Processor<I extends Iface> implements TProcessor {
      private Iface iface_;

      public Processor(Iface iface) {
         this.iface_ = iface;
      }

      /**
       * Lets the three-argument form read the header; a caller that already read it passes it
       * there instead, so it is not read twice.
       */
      public boolean process(Protocol iprot, Protocol oprot) {
         return this.process(iprot, oprot, (MessageDesc)null);
      }

      public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
         if (msg == null) {
            msg = iprot.readMessageBegin();
         }

         // Captured once so every reply echoes the caller's sequence id, which Client.refresh
         // checks against its own counter.
         int seqid = msg.seqid;

         try {
            // The filter operations are one-way: after the args are read and the call made,
            // nothing is written to oprot, so the caller receives no reply.
            if (msg.name.equals("addServiceFilter")) {
               addServiceFilter_args args = new addServiceFilter_args();
               args.read(iprot);
               iprot.readMessageEnd();
               this.iface_.addServiceFilter(args.filter, args.callback);
               return true;
            }

            if (msg.name.equals("removeServiceFilter")) {
               removeServiceFilter_args args = new removeServiceFilter_args();
               args.read(iprot);
               iprot.readMessageEnd();
               this.iface_.removeServiceFilter(args.filter, args.callback);
               return true;
            }

            if (msg.name.equals("refresh")) {
               refresh_args args = new refresh_args();
               args.read(iprot);
               iprot.readMessageEnd();
               // The flag is set before writing so the client accepts success even when it is
               // false; the reply is message type 2 with the request's seqid.
               refresh_result result = new refresh_result();
               result.success = this.iface_.refresh(args.filter, args.callback);
               result.__isset_vector[0] = true;
               oprot.writeMessageBegin(new MessageDesc("refresh", (byte)2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               // Flushing sends the reply now, since the client sits in readMessageBegin waiting
               // for it.
               oprot.getTransport().flush();
               return true;
            }

            // For an unknown name the argument body is skipped as a type-12 struct, so the input
            // is consumed up to readMessageEnd before the error reply.
            ProtocolUtil.skip(iprot, (byte)12);
            iprot.readMessageEnd();
            // Code 1 with the method name goes back in a type-3 message, which Client.refresh
            // reads and rethrows; process still returns true on this path.
            ApplicationException x = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
            oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
         } catch (ProtocolException e) {
            // A ProtocolException while decoding ends the message and replies with code 7 and the
            // exception text; this is the only path that returns false.
            iprot.readMessageEnd();
            ApplicationException x = new ApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
         }

         return true;
      }
   }

   /**
    * Works over an input and an output Protocol, which Factory's one-argument getClient makes the
    * same object. seqid_ is a plain field bumped on every call, and refresh matches its reply
    * against the current value, so calls on one instance must not interleave.
    */
   public static class Client implements Iface, ServiceClient {
      protected Protocol iprot_;
      protected Protocol oprot_;
      protected int seqid_;

      public Client(Protocol iprot, Protocol oprot) {
         this.iprot_ = iprot;
         this.oprot_ = oprot;
      }

      public static class Factory implements TServiceClientFactory<Client> {
         public Client getClient(Protocol iprot) {
            return new Client(iprot, iprot);
         }

         public Client getClient(Protocol iprot, Protocol oprot) {
            return new Client(iprot, oprot);
         }
      }

      public Protocol getInputProtocol() {
         return this.iprot_;
      }

      public Protocol getOutputProtocol() {
         return this.oprot_;
      }

      public void addServiceFilter(Map<String, String> filter, DeviceCallback callback) {
         // Bumps the counter even though this one-way call reads no reply; past Integer.MAX_VALUE
         // the int wraps to negative, which still matches while the server echoes it back.
         int seqid = this.seqid_ + 1;
         this.seqid_ = seqid;
         this.oprot_.writeMessageBegin(new MessageDesc("addServiceFilter", (byte)1, seqid));
         addServiceFilter_args args = new addServiceFilter_args(filter, callback);
         args.write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
      }

      public void removeServiceFilter(Map<String, String> filter, DeviceCallback callback) {
         int seqid = this.seqid_ + 1;
         this.seqid_ = seqid;
         this.oprot_.writeMessageBegin(new MessageDesc("removeServiceFilter", (byte)1, seqid));
         removeServiceFilter_args args = new removeServiceFilter_args(filter, callback);
         args.write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
      }

      /**
       * Sends the call and flushes, then blocks reading the reply from iprot_.
       */
      public boolean refresh(Map<String, String> filter, DeviceCallback callback) {
         int seqid = this.seqid_ + 1;
         this.seqid_ = seqid;
         this.oprot_.writeMessageBegin(new MessageDesc("refresh", (byte)1, seqid));
         refresh_args args = new refresh_args(filter, callback);
         args.write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
         MessageDesc msg = this.iprot_.readMessageBegin();
         // A type-3 reply carries an ApplicationException, which is read, the message closed, and
         // then thrown to the caller.
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(this.iprot_);
            this.iprot_.readMessageEnd();
            throw x;
         } else if (msg.seqid != this.seqid_) {
            throw new ApplicationException(4, "refresh failed: out of sequence response");
         } else {
            refresh_result result = new refresh_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            // success counts only if field 0 was present in the reply; a reply without it, such as
            // from an unflagged result, raises code 5 instead of returning false.
            if (result.__isset_vector[0]) {
               return result.success;
            } else {
               throw new ApplicationException(5, "refresh failed: unknown result");
            }
         }
      }
   }
}

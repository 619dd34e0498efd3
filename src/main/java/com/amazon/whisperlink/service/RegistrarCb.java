/*
 * Carries four registrar callbacks (service added, service removed, search complete and discovery
 * complete) over a protocol connection, in both directions. On the sending side, Client wraps each
 * call's parameters in the matching *_args struct, writes it inside a call message tagged with a
 * fresh sequence id, and flushes the transport. On the receiving side, Processor reads the message
 * name, decodes the same *_args struct and invokes the wrapped Iface implementation. Only
 * discoveryComplete waits for an answer: Processor writes back an empty discoveryComplete_result,
 * and Client blocks reading it and checks its sequence id, while the other three calls send
 * nothing back.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import unnamed.ApplicationException;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.MessageDesc;

public class RegistrarCb {
   /**
    * Callback contract implemented both by Client, which sends the calls, and by the object a
    * Processor dispatches to, which receives them.
    */
   public interface Iface {
      void serviceAdded(Device device, Description descriprion, String explorerId);

      void serviceRemoved(Device device, Description descriprion, String explorerId);

      void searchComplete(String explorerId);

      /**
       * The only method whose caller waits for a reply; through Client it returns after the
       * receiver's empty result arrives, or throws if the receiver replied with an exception.
       */
      void discoveryComplete(String explorerId);
   }

   /**
    * Wire form of the single searchComplete parameter, stored as field id 1 with string type code
    * 11.
    */
   public static final class searchComplete_args implements Serializable {
      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte)11, (short)1);
      /**
       * Null means the field is not sent: write omits it, and read leaves it null if the field is
       * absent or has the wrong type.
       */
      public String explorerId;

      public searchComplete_args() {
      }

      public searchComplete_args(String explorerId) {
         this.explorerId = explorerId;
      }

      /**
       * Reads fields until the stop marker (type 0), so fields may arrive in any order and unknown
       * ids are skipped rather than failing; a stream holding id 5 and then id 1 skips field 5 and
       * sets explorerId from field 1.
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
               // A field with id 1 but a non-string type is discarded, so explorerId keeps its
               // earlier value, which is null on a fresh instance.
               if (field.type == 11) {
                  this.explorerId = iprot.readString();
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               ProtocolUtil.skip(iprot, field.type);
            }

            // Runs after both decoded and skipped fields, so each readFieldBegin is balanced
            // before the next field is read.
            iprot.readFieldEnd();
         }
      }

      /**
       * Emits the struct header, the optional explorerId field and then a stop marker; the stop
       * marker is what ends the loop in read, so it is written even when no field is.
       */
      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("searchComplete_args"));
         if (this.explorerId != null) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(this.explorerId);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Same field layout and the same read and write rules as searchComplete_args, under the struct
    * name discoveryComplete_args.
    */
   public static final class discoveryComplete_args implements Serializable {
      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte)11, (short)1);
      public String explorerId;

      public discoveryComplete_args() {
      }

      public discoveryComplete_args(String explorerId) {
         this.explorerId = explorerId;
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
               if (field.type == 11) {
                  this.explorerId = iprot.readString();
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
         oprot.writeStructBegin(new StructDesc("discoveryComplete_args"));
         if (this.explorerId != null) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(this.explorerId);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Empty reply body for discoveryComplete; it has no fields, so it only tells the caller that
    * the callback finished.
    */
   public static final class discoveryComplete_result implements Serializable {
      /**
       * Every incoming field is skipped, so read just consumes input up to the stop marker.
       */
      public void read(Protocol iprot) {
         iprot.readStructBegin();

         while(true) {
            FieldDesc field = iprot.readFieldBegin();
            if (field.type == 0) {
               iprot.readStructEnd();
               return;
            }

            // The result carries no fields; everything is skipped.
            switch(field.id) {
            default:
               ProtocolUtil.skip(iprot, field.type);
               iprot.readFieldEnd();
            }
         }
      }

      /**
       * Writes only the header and the stop marker, which is all that read on the other side
       * expects.
       */
      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("discoveryComplete_result"));
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Three fields: device and descriprion as nested structs (type code 12, ids 1 and 2) and
    * explorerId as a string (id 3).
    */
   public static final class serviceAdded_args implements Serializable {
      private static final FieldDesc DEVICE_FIELD_DESC = new FieldDesc("device", (byte)12, (short)1);
      private static final FieldDesc DESCRIPRION_FIELD_DESC = new FieldDesc("descriprion", (byte)12, (short)2);
      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte)11, (short)3);
      public Device device;
      public Description descriprion;
      public String explorerId;

      public serviceAdded_args() {
      }

      public serviceAdded_args(Device device, Description descriprion, String explorerId) {
         this.device = device;
         this.descriprion = descriprion;
         this.explorerId = explorerId;
      }

      /**
       * A nested struct is decoded by creating a fresh Device or Description and letting it read
       * its own fields from the same protocol, so this loop resumes right after the nested
       * struct's end.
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
               if (field.type == 12) {
                  this.device = new Device();
                  this.device.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 12) {
                  this.descriprion = new Description();
                  this.descriprion.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if (field.type == 11) {
                  this.explorerId = iprot.readString();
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
       * Writes fields in id order 1, 2, 3, each only when non-null; a nested struct writes its own
       * body between writeFieldBegin and writeFieldEnd.
       */
      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("serviceAdded_args"));
         if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
         }

         if (this.descriprion != null) {
            oprot.writeFieldBegin(DESCRIPRION_FIELD_DESC);
            this.descriprion.write(oprot);
            oprot.writeFieldEnd();
         }

         if (this.explorerId != null) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(this.explorerId);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Field for field the same as serviceAdded_args, and only the struct name written differs, so
    * the message name alone decides which of the two the receiver decodes.
    */
   public static final class serviceRemoved_args implements Serializable {
      private static final FieldDesc DEVICE_FIELD_DESC = new FieldDesc("device", (byte)12, (short)1);
      private static final FieldDesc DESCRIPRION_FIELD_DESC = new FieldDesc("descriprion", (byte)12, (short)2);
      private static final FieldDesc EXPLORER_ID_FIELD_DESC = new FieldDesc("explorerId", (byte)11, (short)3);
      public Device device;
      public Description descriprion;
      public String explorerId;

      public serviceRemoved_args() {
      }

      public serviceRemoved_args(Device device, Description descriprion, String explorerId) {
         this.device = device;
         this.descriprion = descriprion;
         this.explorerId = explorerId;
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
               if (field.type == 12) {
                  this.device = new Device();
                  this.device.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 12) {
                  this.descriprion = new Description();
                  this.descriprion.read(iprot);
               } else {
                  ProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if (field.type == 11) {
                  this.explorerId = iprot.readString();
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
         oprot.writeStructBegin(new StructDesc("serviceRemoved_args"));
         if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
         }

         if (this.descriprion != null) {
            oprot.writeFieldBegin(DESCRIPRION_FIELD_DESC);
            this.descriprion.write(oprot);
            oprot.writeFieldEnd();
         }

         if (this.explorerId != null) {
            oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
            oprot.writeString(this.explorerId);
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Receiving-side dispatcher that decodes one incoming message and routes it to the Iface given
    * at construction.
    */
   public static class Processor<I extends Iface> implements TProcessor {
      private Iface iface_;

      public Processor(Iface iface) {
         this.iface_ = iface;
      }

      /**
       * Passes no header, so the three-argument overload reads the message header itself.
       */
      public boolean process(Protocol iprot, Protocol oprot) {
         return this.process(iprot, oprot, null);
      }

      /**
       * Returns true when a message was handled, including one with an unknown method name, and
       * false only when decoding threw a ProtocolException.
       */
      public boolean process(Protocol iprot, Protocol oprot, MessageDesc msgBegin) {
         MessageDesc msg = msgBegin;
         // A caller that has already read the message header passes it in so that it is not read
         // twice; otherwise it is read here.
         if (msgBegin == null) {
            msg = iprot.readMessageBegin();
         }

         int seqid = msg.seqid;

         try {
            if (msg.name.equals("serviceAdded")) {
               serviceAdded_args args = new serviceAdded_args();
               args.read(iprot);
               // The message end is consumed before the callback runs, so the input is already
               // positioned at the next message; no reply is written for this call.
               iprot.readMessageEnd();
               // Fields absent from the incoming message reach the callback as null arguments.
               this.iface_.serviceAdded(args.device, args.descriprion, args.explorerId);
               return true;
            } else if (msg.name.equals("serviceRemoved")) {
               serviceRemoved_args args = new serviceRemoved_args();
               args.read(iprot);
               iprot.readMessageEnd();
               this.iface_.serviceRemoved(args.device, args.descriprion, args.explorerId);
               return true;
            } else if (msg.name.equals("searchComplete")) {
               searchComplete_args args = new searchComplete_args();
               args.read(iprot);
               iprot.readMessageEnd();
               this.iface_.searchComplete(args.explorerId);
               return true;
            } else if (msg.name.equals("discoveryComplete")) {
               discoveryComplete_args args = new discoveryComplete_args();
               args.read(iprot);
               iprot.readMessageEnd();
               discoveryComplete_result result = new discoveryComplete_result();
               // If this callback throws anything other than ProtocolException, the exception
               // leaves process before any reply is written.
               this.iface_.discoveryComplete(args.explorerId);
               // The reply uses message type 2 and echoes the caller's seqid, which
               // Client.discoveryComplete compares with its own counter.
               oprot.writeMessageBegin(new MessageDesc("discoveryComplete", (byte)2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               // Flushing sends the reply now instead of leaving it buffered in the transport.
               oprot.getTransport().flush();
               return true;
            } else {
               // Unknown method: skip its arguments and reply with an exception.
               ProtocolUtil.skip(iprot, (byte)12);
               iprot.readMessageEnd();
               // Code 1 is paired with the invalid-name text, and the reply goes out as message
               // type 3, which Client reads as an exception reply; a message named "ping" yields
               // "Invalid method name: 'ping'".
               ApplicationException x = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
               oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, msg.seqid));
               x.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();
               return true;
            }
         } catch (ProtocolException e) {
            // The exception reply reuses the original seqid and carries code 7 with the parser's
            // message; process then reports failure by returning false.
            iprot.readMessageEnd();
            ApplicationException x = new ApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
         }
      }
   }

   /**
    * Sending side: each Iface method becomes an outgoing call message on oprot_, and only
    * discoveryComplete reads from iprot_.
    */
   public static class Client implements Iface, ServiceClient {
      protected Protocol iprot_;
      protected Protocol oprot_;
      /**
       * Per-client counter starting at 0; each call pre-increments it, so the first message
       * carries seqid 1, and being an int it wraps after Integer.MAX_VALUE calls.
       */
      protected int seqid_;

      public Client(Protocol iprot, Protocol oprot) {
         this.iprot_ = iprot;
         this.oprot_ = oprot;
      }

      public Protocol getInputProtocol() {
         return this.iprot_;
      }

      public Protocol getOutputProtocol() {
         return this.oprot_;
      }

      /**
       * One-way: returns once the message is flushed, with no confirmation that the receiver
       * handled it.
       */
      public void serviceAdded(Device device, Description descriprion, String explorerId) {
         this.oprot_.writeMessageBegin(new MessageDesc("serviceAdded", (byte)1, ++this.seqid_));
         (new serviceAdded_args(device, descriprion, explorerId)).write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
      }

      public void serviceRemoved(Device device, Description descriprion, String explorerId) {
         this.oprot_.writeMessageBegin(new MessageDesc("serviceRemoved", (byte)1, ++this.seqid_));
         (new serviceRemoved_args(device, descriprion, explorerId)).write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
      }

      public void searchComplete(String explorerId) {
         this.oprot_.writeMessageBegin(new MessageDesc("searchComplete", (byte)1, ++this.seqid_));
         (new searchComplete_args(explorerId)).write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
      }

      /**
       * Blocking round trip; the reply must be read before the next call on this client, because
       * it is matched only against the latest seqid_.
       */
      public void discoveryComplete(String explorerId) {
         this.oprot_.writeMessageBegin(new MessageDesc("discoveryComplete", (byte)1, ++this.seqid_));
         (new discoveryComplete_args(explorerId)).write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
         MessageDesc msg = this.iprot_.readMessageBegin();
         // An exception reply is checked before the sequence id, so a receiver error surfaces as
         // its own ApplicationException even when the seqid does not match.
         if (msg.type == 3) {
            ApplicationException x = ApplicationException.read(this.iprot_);
            this.iprot_.readMessageEnd();
            throw x;
         } else if (msg.seqid != this.seqid_) {
            throw new ApplicationException(4, "discoveryComplete failed: out of sequence response");
         } else {
            // Normal reply: the empty result is read only to consume the body and the message end.
            discoveryComplete_result result = new discoveryComplete_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
         }
      }

      /**
       * Builds clients; the one-argument form uses the same protocol both for writing calls and
       * for reading replies.
       */
      public static class Factory implements TServiceClientFactory<Client> {
         public Client getClient(Protocol prot) {
            return new Client(prot, prot);
         }

         public Client getClient(Protocol iprot, Protocol oprot) {
            return new Client(iprot, oprot);
         }
      }
   }
}

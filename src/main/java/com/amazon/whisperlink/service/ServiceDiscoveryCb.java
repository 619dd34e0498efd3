/*
 * Defines a service-discovery callback interface with two notifications, servicesUpdate and
 * refreshComplete, plus the wire code for both directions. On the sending side, Client wraps each
 * call's arguments in the matching _args holder, writes them as one message tagged with a fresh
 * sequence number, and flushes without reading any reply. On the receiving side, Processor reads
 * the message header, picks the _args holder by method name, decodes it, and passes the fields to
 * an Iface implementation. Both sides must agree on the field ids and type codes in the FieldDesc
 * constants, because read matches fields by id and skips any field whose type code differs.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ApplicationException;
import unnamed.FieldDesc;
import unnamed.ListDesc;
import unnamed.MapDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;

public class ServiceDiscoveryCb {
   /**
    * Argument holder for refreshComplete. A null filter is left out on write, and it stays null
    * after read when the field is absent.
    */
   public static final class refreshComplete_args implements Serializable {
      private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)13, (short)1);
      public Map<String, String> filter;

      public refreshComplete_args() {
      }

      public refreshComplete_args(Map<String, String> filter) {
         this.filter = filter;
      }

      public void read(Protocol iprot) {
         iprot.readStructBegin();

         while(true) {
            FieldDesc field = iprot.readFieldBegin();
            // Type code 0 marks the end of the struct's fields, and this is the only way out of
            // the loop. Fields may arrive in any order.
            if (field.type == 0) {
               iprot.readStructEnd();
               return;
            }

            switch(field.id) {
            case 1:
               // A field with id 1 but a type code other than 13, the code decoded as a map here,
               // is skipped instead of failing, and filter keeps its prior value.
               if (field.type != 13) {
                  ProtocolUtil.skip(iprot, field.type);
               } else {
                  MapDesc map = iprot.readMapBegin();
                  // Capacity is twice the announced entry count. For example, 6 entries request
                  // capacity 12, which is above the 6 × 4/3 = 8 needed under the default load
                  // factor of 0.75.
                  this.filter = new HashMap(map.size * 2);

                  for(int i = 0; i < map.size; ++i) {
                     String key = iprot.readString();
                     String value = iprot.readString();
                     // A repeated key on the wire overwrites the earlier value, so the map can end
                     // up with fewer entries than map.size.
                     this.filter.put(key, value);
                  }

                  iprot.readMapEnd();
               }
               break;
            default:
               // Unknown field ids are skipped, so messages that carry extra fields still decode.
               ProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
         }
      }

      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("refreshComplete_args"));
         // A null filter writes no field at all, and the reader sees it as absent, not as an empty
         // map.
         if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            // Key and value both use type code 11, which read decodes with readString. The count
            // written here must equal the number of pairs that follow, because the reader loops
            // exactly that many times.
            oprot.writeMapBegin(new MapDesc((byte)11, (byte)11, this.filter.size()));
            Iterator iterator = this.filter.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               oprot.writeString((String)entry.getKey());
               oprot.writeString((String)entry.getValue());
            }

            oprot.writeMapEnd();
            oprot.writeFieldEnd();
         }

         // The stop marker is the type-0 field the read loop waits for. Without it, a reader would
         // keep parsing into whatever follows.
         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Argument holder for servicesUpdate. Field 1 is the same filter map as in refreshComplete, and
    * field 2 is a list of endpoint records, each encoded as a nested struct.
    */
   public static final class servicesUpdate_args implements Serializable {
      private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)13, (short)1);
      private static final FieldDesc SERVICE_ENDPOINT_LIST_FIELD_DESC = new FieldDesc("serviceEndpointList", (byte)15, (short)2);
      public Map<String, String> filter;
      public List<ServiceEndpointData> serviceEndpointList;

      public servicesUpdate_args() {
      }

      public servicesUpdate_args(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) {
         this.filter = filter;
         this.serviceEndpointList = serviceEndpointList;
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
               if (field.type != 13) {
                  ProtocolUtil.skip(iprot, field.type);
               } else {
                  MapDesc map = iprot.readMapBegin();
                  this.filter = new HashMap(map.size * 2);

                  for(int i = 0; i < map.size; ++i) {
                     String key = iprot.readString();
                     String value = iprot.readString();
                     this.filter.put(key, value);
                  }

                  iprot.readMapEnd();
               }
               break;
            case 2:
               if (field.type != 15) {
                  ProtocolUtil.skip(iprot, field.type);
               } else {
                  ListDesc list = iprot.readListBegin();
                  // Each element decodes itself from the same stream. The position after the loop
                  // is correct only if every ServiceEndpointData.read consumes exactly its own
                  // struct.
                  this.serviceEndpointList = new ArrayList(list.size);

                  for(int i = 0; i < list.size; ++i) {
                     ServiceEndpointData element = new ServiceEndpointData();
                     element.read(iprot);
                     this.serviceEndpointList.add(element);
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

      public void write(Protocol oprot) {
         oprot.writeStructBegin(new StructDesc("servicesUpdate_args"));
         if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            oprot.writeMapBegin(new MapDesc((byte)11, (byte)11, this.filter.size()));
            Iterator iterator = this.filter.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               oprot.writeString((String)entry.getKey());
               oprot.writeString((String)entry.getValue());
            }

            oprot.writeMapEnd();
            oprot.writeFieldEnd();
         }

         if (this.serviceEndpointList != null) {
            oprot.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD_DESC);
            // Element type code 12 matches the nested struct that ServiceEndpointData.write
            // produces, and the count must match the elements written below.
            oprot.writeListBegin(new ListDesc((byte)12, this.serviceEndpointList.size()));
            Iterator iterator = this.serviceEndpointList.iterator();

            while(iterator.hasNext()) {
               ServiceEndpointData element = (ServiceEndpointData)iterator.next();
               element.write(oprot);
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
         }

         oprot.writeFieldStop();
         oprot.writeStructEnd();
      }
   }

   /**
    * Callback contract. Processor dispatches decoded calls to an implementation of it, and Client
    * implements it to send those calls.
    */
   public interface Iface {
      void refreshComplete(Map<String, String> filter);

      void servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList);
   }

   /**
    * Sends each Iface call as a message on oprot_. Nothing in this class reads from iprot_, which
    * is kept only for getInputProtocol.
    */
   public static class Client implements Iface, ServiceClient {
      protected Protocol iprot_;
      protected Protocol oprot_;
      /**
       * Last sequence number used, shared by both send methods and not guarded by any lock. It is
       * incremented before each send, so the first message carries 1.
       */
      protected int seqid_;

      public static class Factory implements TServiceClientFactory<Client> {
         public ServiceDiscoveryCb.Client getClient(Protocol prot) {
            // The single-protocol form uses the same Protocol for both input and output.
            return new ServiceDiscoveryCb.Client(prot, prot);
         }

         public ServiceDiscoveryCb.Client getClient(Protocol iprot, Protocol oprot) {
            return new ServiceDiscoveryCb.Client(iprot, oprot);
         }
      }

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

      public void servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) {
         Protocol prot = this.oprot_;
         int seqid = this.seqid_ + 1;
         this.seqid_ = seqid;
         // Processor.process matches on the method name written here to choose the argument
         // holder.
         prot.writeMessageBegin(new MessageDesc("servicesUpdate", (byte)1, seqid));
         ServiceDiscoveryCb.servicesUpdate_args __args = new ServiceDiscoveryCb.servicesUpdate_args(filter, serviceEndpointList);
         __args.write(this.oprot_);
         this.oprot_.writeMessageEnd();
         // Flushing ends the call, and no reply is awaited, so a normal return means only that the
         // message was handed to the transport.
         this.oprot_.getTransport().flush();
      }

      public void refreshComplete(Map<String, String> filter) {
         Protocol prot = this.oprot_;
         int seqid = this.seqid_ + 1;
         this.seqid_ = seqid;
         // Same framing as servicesUpdate, with its own new sequence number and only the filter
         // argument.
         prot.writeMessageBegin(new MessageDesc("refreshComplete", (byte)1, seqid));
         ServiceDiscoveryCb.refreshComplete_args __args = new ServiceDiscoveryCb.refreshComplete_args(filter);
         __args.write(this.oprot_);
         this.oprot_.writeMessageEnd();
         this.oprot_.getTransport().flush();
      }
   }

   /**
    * Server-side dispatcher that holds the Iface receiving the decoded calls.
    */
   public static class Processor<I extends ServiceDiscoveryCb.Iface> implements TProcessor {
      private ServiceDiscoveryCb.Iface iface_;

      public Processor(ServiceDiscoveryCb.Iface iface) {
         this.iface_ = iface;
      }

      public boolean process(Protocol iprot, Protocol oprot) {
         return this.process(iprot, oprot, (MessageDesc)null);
      }

      /**
       * A caller that has already read the header can pass it in as message; when message is null,
       * the header is read here. Every branch consumes the message body and its end marker before
       * acting, which leaves the stream at the next message.
       */
      public boolean process(Protocol iprot, Protocol oprot, MessageDesc message) {
         if (message == null) {
            message = iprot.readMessageBegin();
         }

         int seqid = message.seqid;

         try {
            if (message.name.equals("servicesUpdate")) {
               ServiceDiscoveryCb.servicesUpdate_args __args = new ServiceDiscoveryCb.servicesUpdate_args();
               __args.read(iprot);
               iprot.readMessageEnd();
               // The callback runs only after the whole message has been consumed. Only
               // ProtocolException is caught below, so any other exception from the callback
               // reaches the caller of process.
               this.iface_.servicesUpdate(__args.filter, __args.serviceEndpointList);
               return true;
            } else if (message.name.equals("refreshComplete")) {
               ServiceDiscoveryCb.refreshComplete_args __args = new ServiceDiscoveryCb.refreshComplete_args();
               __args.read(iprot);
               iprot.readMessageEnd();
               this.iface_.refreshComplete(__args.filter);
               return true;
            } else {
               // For an unknown name, the body is skipped as a struct (type code 12) so the stream
               // stays aligned. An ApplicationException with code 1 is then written back under the
               // same name and sequence number, with message type 3.
               ProtocolUtil.skip(iprot, (byte)12);
               iprot.readMessageEnd();
               ApplicationException appExcept = new ApplicationException(1, "Invalid method name: '" + message.name + "'");
               oprot.writeMessageBegin(new MessageDesc(message.name, (byte)3, message.seqid));
               appExcept.write(oprot);
               oprot.writeMessageEnd();
               oprot.getTransport().flush();
               return true;
            }
         } catch (ProtocolException protocolException) {
            iprot.readMessageEnd();
            ApplicationException appExcept = new ApplicationException(7, protocolException.getMessage());
            oprot.writeMessageBegin(new MessageDesc(message.name, (byte)3, seqid));
            appExcept.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
         }
      }
   }
}

/*
 * Carries two remote queries, getDeviceServicesInfo and getWPENInfo, over a pair of Protocol
 * objects. On the calling side Client writes a call message holding the matching _args struct,
 * flushes, then blocks reading the reply and decodes the matching _result struct. On the serving
 * side Processor reads the call, dispatches by method name to an Iface implementation, and writes
 * the _result back under the caller's sequence id. The args and result classes are the wire form
 * both sides share, so a field id or type code changed on one side must change on the other. Each
 * Client call is a full write-then-read round trip, and the reply is matched to its request only
 * through seqid_.
 */
package com.amazon.whisperlink.service.state;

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

public class StateProvider {

    /**
     * Implemented both by the Client stub and by the local service object that a Processor wraps,
     * so code written against Iface can use either.
     */
    public interface Iface {

        /**
         * The boolean travels as field 1 of getDeviceServicesInfo_args, which names it
         * includeInaccessible.
         */
        public List<DeviceServiceAccessibilityInfo> getDeviceServicesInfo(boolean z);

        /**
         * The boolean travels as field 1 of getWPENInfo_args, which names it
         * includeInvalidSubscribers.
         */
        public List<WPENInfo> getWPENInfo(boolean z);
    }

    public static class Client implements Iface, ServiceClient {
        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Starts at 0 and is bumped before each request, so the first call goes out with seqid 1;
         * the reply must echo the same value or the call fails.
         */
        protected int seqid_;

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

        @Override
        public List<WPENInfo> getWPENInfo(boolean includeInvalidSubscribers) {
            // Bump before writing so that the request and the later seqid check use the same
            // value; after two earlier calls seqid_ is 2 and this request goes out as 3.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new MessageDesc("getWPENInfo", (byte) 1, i));
            new getWPENInfo_args(includeInvalidSubscribers).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The request must be flushed before reading, or it may stay in the transport's buffer
            // while this thread blocks waiting for the reply.
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            // An exception-type reply carries a serialized ApplicationException instead of a
            // result; it is read and the message is closed before it is rethrown.
            if (msg.type == (byte) 3) {
                ApplicationException e = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getWPENInfo failed: out of sequence response");
            } else {
                getWPENInfo_result result = new getWPENInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // success is null when the reply had no field 0, or had one of the wrong type,
                // which read skips; that case raises an unknown-result error, while an empty list
                // is returned normally.
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "getWPENInfo failed: unknown result");
            }
        }

        @Override
        public List<DeviceServiceAccessibilityInfo> getDeviceServicesInfo(boolean includeInaccessible) {
            // Same round trip and error handling as getWPENInfo, using the getDeviceServicesInfo
            // args and result structs.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            this.oprot_.writeMessageBegin(new MessageDesc("getDeviceServicesInfo", (byte) 1, i));
            new getDeviceServicesInfo_args(includeInaccessible).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException e = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw e;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getDeviceServicesInfo failed: out of sequence response");
            } else {
                getDeviceServicesInfo_result result = new getDeviceServicesInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "getDeviceServicesInfo failed: unknown result");
            }
        }
    }

    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            // Reads the message header itself by passing null to the three-argument form.
            return process(iprot, oprot, null);
        }

        /**
         * Lets a caller that has already consumed the header from iprot hand it in; when msg is
         * null the header is read here.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so that the reply, or the error reply in the catch, echoes the caller's id,
            // which Client compares with its own seqid_.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("getWPENInfo")) {
                    getWPENInfo_args args = new getWPENInfo_args();
                    args.read(iprot);
                    // The call message is fully consumed before the handler runs and the reply is
                    // written.
                    iprot.readMessageEnd();
                    getWPENInfo_result result = new getWPENInfo_result();
                    // Whatever list the handler returns goes into success; a null is written as a
                    // result with no field 0, which Client reports as an unknown result.
                    result.success = this.iface_.getWPENInfo(args.includeInvalidSubscribers);
                    oprot.writeMessageBegin(new MessageDesc("getWPENInfo", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getDeviceServicesInfo")) {
                    getDeviceServicesInfo_args args2 = new getDeviceServicesInfo_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    getDeviceServicesInfo_result result2 = new getDeviceServicesInfo_result();
                    result2.success = this.iface_.getDeviceServicesInfo(args2.includeInaccessible);
                    oprot.writeMessageBegin(new MessageDesc("getDeviceServicesInfo", (byte) 2, seqid));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // For an unknown name, skip the argument struct so that iprot reaches the
                    // message end, then answer with an exception-type message under the same name
                    // and seqid; this still returns true, like a handled call.
                    ProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    ApplicationException x = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
            } catch (ProtocolException e) {
                iprot.readMessageEnd();
                ApplicationException x2 = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    public static final class getDeviceServicesInfo_args implements Serializable {
        private static final int __INCLUDEINACCESSIBLE_ISSET_ID = 0;
        private static final FieldDesc INCLUDE_INACCESSIBLE_FIELD_DESC = new FieldDesc("includeInaccessible", (byte) 2, (short) 1);
        /**
         * Records whether includeInaccessible was supplied, since a false value alone can't be
         * told from an absent one; the value constructor and read both set it.
         */
        private boolean[] __isset_vector = new boolean[1];
        public boolean includeInaccessible;

        public getDeviceServicesInfo_args() {
        }

        public getDeviceServicesInfo_args(boolean includeInaccessible) {
            this.includeInaccessible = includeInaccessible;
            this.__isset_vector[0] = true;
        }

        /**
         * Loops until a field of type 0 arrives. Field 1 is taken only when its type matches the
         * one in INCLUDE_INACCESSIBLE_FIELD_DESC, and mismatched or unknown fields are skipped. If
         * field 1 never arrives, includeInaccessible keeps its current value.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc f = iprot.readFieldBegin();
                if (f.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (f.id) {
                    case (short) 1:
                        if (f.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, f.type);
                            break;
                        }
                        this.includeInaccessible = iprot.readBool();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        ProtocolUtil.skip(iprot, f.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getDeviceServicesInfo_args"));
            // Field 1 is written whether or not it was set, so a receiver sees false for an args
            // object built with the no-arg constructor.
            oprot.writeFieldBegin(INCLUDE_INACCESSIBLE_FIELD_DESC);
            oprot.writeBool(this.includeInaccessible);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    public static final class getDeviceServicesInfo_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 15, (short) 0);
        public List<DeviceServiceAccessibilityInfo> success;

        public getDeviceServicesInfo_result() {
        }

        public getDeviceServicesInfo_result(List<DeviceServiceAccessibilityInfo> success) {
            this.success = success;
        }

        /**
         * Field 0 holds the list; each element is decoded in order by
         * DeviceServiceAccessibilityInfo.read, and the loop runs exactly the count given in the
         * list header.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc f = iprot.readFieldBegin();
                if (f.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (f.id) {
                    case (short) 0:
                        if (f.type != (byte) 15) {
                            ProtocolUtil.skip(iprot, f.type);
                            break;
                        }
                        ListDesc listDesc = iprot.readListBegin();
                        // Presized from the header count; a count of 0 still yields a non-null
                        // empty list, which Client returns rather than treating as unknown.
                        this.success = new ArrayList<>(listDesc.size);
                        for (int i = 0; i < listDesc.size; i++) {
                            DeviceServiceAccessibilityInfo element = new DeviceServiceAccessibilityInfo();
                            element.read(iprot);
                            this.success.add(element);
                        }
                        iprot.readListEnd();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, f.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getDeviceServicesInfo_result"));
            // A null success omits field 0 entirely, and the reader then leaves success null.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The list header declares the element type code used for nested structs, the same
                // code WPENInfo uses for its device field, plus the exact count the reader loops
                // over.
                oprot.writeListBegin(new ListDesc((byte) 12, this.success.size()));
                for (DeviceServiceAccessibilityInfo item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as getDeviceServicesInfo_args: one boolean at field 1, with its presence tracked
     * in __isset_vector.
     */
    public static final class getWPENInfo_args implements Serializable {
        private static final int __INCLUDEINVALIDSUBSCRIBERS_ISSET_ID = 0;
        private static final FieldDesc INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC = new FieldDesc("includeInvalidSubscribers", (byte) 2, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public boolean includeInvalidSubscribers;

        public getWPENInfo_args() {
        }

        public getWPENInfo_args(boolean includeInvalidSubscribers) {
            this.includeInvalidSubscribers = includeInvalidSubscribers;
            this.__isset_vector[0] = true;
        }

        /**
         * Accepts field 1 only with the type declared in INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC
         * and skips anything else until the type-0 field ends the struct.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc f = iprot.readFieldBegin();
                if (f.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (f.id) {
                    case (short) 1:
                        if (f.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, f.type);
                            break;
                        }
                        this.includeInvalidSubscribers = iprot.readBool();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        ProtocolUtil.skip(iprot, f.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getWPENInfo_args"));
            oprot.writeFieldBegin(INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC);
            oprot.writeBool(this.includeInvalidSubscribers);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Mirrors getDeviceServicesInfo_result with WPENInfo elements: write leaves out a null list,
     * and read rebuilds the list from the header count.
     */
    public static final class getWPENInfo_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 15, (short) 0);
        public List<WPENInfo> success;

        public getWPENInfo_result() {
        }

        public getWPENInfo_result(List<WPENInfo> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc f = iprot.readFieldBegin();
                if (f.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (f.id) {
                    case (short) 0:
                        if (f.type != (byte) 15) {
                            ProtocolUtil.skip(iprot, f.type);
                            break;
                        }
                        ListDesc listDesc = iprot.readListBegin();
                        // A header count of 0 gives an empty, non-null success.
                        this.success = new ArrayList<>(listDesc.size);
                        for (int i = 0; i < listDesc.size; i++) {
                            WPENInfo element = new WPENInfo();
                            element.read(iprot);
                            this.success.add(element);
                        }
                        iprot.readListEnd();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, f.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getWPENInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte) 12, this.success.size()));
                for (WPENInfo item : this.success) {
                    item.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

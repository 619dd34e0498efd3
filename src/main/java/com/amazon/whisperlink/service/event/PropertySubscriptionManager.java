/*
 * Defines a three-call remote service for property subscriptions (subscribe, renew, cancel) and
 * both ends of its wire exchange over Protocol. Client turns each call into a request message: it
 * bumps seqid_, writes the method name and an *_args struct, flushes, then blocks reading the
 * reply and unpacks an *_result struct. Processor is the server end: it reads the request header,
 * dispatches on the method name to an Iface implementation, and writes a reply carrying the
 * request's seqid. Each side reads the *_args and *_result bodies the other writes, so their field
 * ids and type codes must stay in step.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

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

public class PropertySubscriptionManager {

    /**
     * Contract shared by Client, which forwards each call over the wire, and by the server-side
     * implementation that Processor invokes; the String parameters carry a subscription id.
     */
    public interface Iface {
        ResultCode cancelSubscription(String str);

        SubscriptionReply renewSubscription(String str);

        SubscriptionReply subscribeListener(Description description, DeviceCallback deviceCallback, List<PropertySubscriptionInfo> list);
    }

    /**
     * seqid_ starts at 0 and is incremented before each request. Each method writes its request
     * and reads the matching reply before returning, so the two protocols carry one exchange at a
     * time for a given client.
     */
    public static class Client implements Iface, ServiceClient {
        protected Protocol iprot_;
        protected Protocol oprot_;
        protected int seqid_;

        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(Protocol prot) {
                // The single protocol is used for both requests and replies.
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
        public SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("subscribeListener", (byte) 1, i));
            subscribeListener_args args = new subscribeListener_args(publisher, subscriber, propertiesInfo);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            // Type 3 is the exception reply that Processor writes: the server's
            // ApplicationException is read off the stream, the message is finished, and the
            // exception is thrown to the caller.
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "subscribeListener failed: out of sequence response");
            } else {
                subscribeListener_result result = new subscribeListener_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A reply without the success field becomes an "unknown result" error rather than
                // a null return. result.write on the server produces such a reply when the handler
                // returned null.
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "subscribeListener failed: unknown result");
            }
        }

        @Override
        public SubscriptionReply renewSubscription(String subscriptionId) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("renewSubscription", (byte) 1, i));
            renewSubscription_args args = new renewSubscription_args(subscriptionId);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "renewSubscription failed: out of sequence response");
            } else {
                renewSubscription_result result = new renewSubscription_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "renewSubscription failed: unknown result");
            }
        }

        @Override
        public ResultCode cancelSubscription(String subscriptionId) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("cancelSubscription", (byte) 1, i));
            cancelSubscription_args args = new cancelSubscription_args(subscriptionId);
            args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "cancelSubscription failed: out of sequence response");
            } else {
                cancelSubscription_result result = new cancelSubscription_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "cancelSubscription failed: unknown result");
            }
        }
    }

    /**
     * Server end: adapts the Iface held in iface_ to TProcessor by decoding one request per
     * process call and encoding its reply.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            // Passes null so that the overload below reads the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * Handles one message. When msg is non-null, its header is taken as already read from
         * iprot; otherwise the header is read here. Each reply reuses the request's seqid so that
         * the Client's sequence check passes. Returns true after any reply written in the try
         * block, including the unknown-method error, and false after a ProtocolException.
         * Exceptions of other types thrown by the Iface propagate, and no reply is written for
         * them.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            MessageDesc msgBegin = msg;
            if (msg == null) {
                msgBegin = iprot.readMessageBegin();
            }
            int seqid = msgBegin.seqid;
            try {
                SubscriptionReply subscribeListener;
                if (msgBegin.name.equals("subscribeListener")) {
                    subscribeListener_args args = new subscribeListener_args();
                    // The argument struct and the message end are consumed before the Iface call.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    subscribeListener_result result = new subscribeListener_result();
                    subscribeListener = this.iface_.subscribeListener(args.publisher, args.subscriber, args.propertiesInfo);
                    result.success = subscribeListener;
                    // Type 2 marks a normal reply; a null return from the handler is sent as a
                    // result with no success field.
                    oprot.writeMessageBegin(new MessageDesc("subscribeListener", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msgBegin.name.equals("renewSubscription")) {
                    renewSubscription_args args2 = new renewSubscription_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    renewSubscription_result result2 = new renewSubscription_result();
                    // The subscribeListener variable is reused here to hold the renew result,
                    // because both calls return SubscriptionReply.
                    subscribeListener = this.iface_.renewSubscription(args2.subscriptionId);
                    result2.success = subscribeListener;
                    oprot.writeMessageBegin(new MessageDesc("renewSubscription", (byte) 2, seqid));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msgBegin.name.equals("cancelSubscription")) {
                    cancelSubscription_args args3 = new cancelSubscription_args();
                    args3.read(iprot);
                    iprot.readMessageEnd();
                    cancelSubscription_result result3 = new cancelSubscription_result();
                    ResultCode cancelSubscription = this.iface_.cancelSubscription(args3.subscriptionId);
                    result3.success = cancelSubscription;
                    oprot.writeMessageBegin(new MessageDesc("cancelSubscription", (byte) 2, seqid));
                    result3.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // The unknown call's argument body is skipped as a struct (type 12, the code
                    // used for struct fields throughout this file) so that the message can be
                    // ended. The "Invalid method name" exception reply is then written under the
                    // caller's method name and seqid.
                    ProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    ApplicationException x = new ApplicationException(1, "Invalid method name: '" + msgBegin.name + "'");
                    oprot.writeMessageBegin(new MessageDesc(msgBegin.name, (byte) 3, msgBegin.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
            } catch (ProtocolException e) {
                iprot.readMessageEnd();
                ApplicationException x2 = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msgBegin.name, (byte) 3, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Request body for cancelSubscription: a single string field, id 1.
     */
    public static final class cancelSubscription_args implements Serializable {
        private static final FieldDesc SUBSCRIPTION_ID_FIELD_DESC = new FieldDesc("subscriptionId", (byte) 11, (short) 1);
        public String subscriptionId;

        public cancelSubscription_args() {
        }

        public cancelSubscription_args(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        /**
         * Same read pattern as the other bodies: headers are read in a loop until type 0. Field 1
         * is assigned only when its type is 11, the code read with readString, and anything else
         * is skipped.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        this.subscriptionId = iprot.readString();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null subscriptionId is left out, so the server's args.subscriptionId stays null.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("cancelSubscription_args"));
            if (this.subscriptionId != null) {
                oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
                oprot.writeString(this.subscriptionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for cancelSubscription; success is field id 0, sent as a 32-bit integer (type 8)
     * holding the ResultCode value.
     */
    public static final class cancelSubscription_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 8, (short) 0);
        public ResultCode success;

        public cancelSubscription_result() {
        }

        public cancelSubscription_result(ResultCode success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (schemeField.id) {
                    case (short) 0:
                        if (schemeField.type != (byte) 8) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        // The integer is mapped back through findByValue, while write sends
                        // getValue, so both ends must agree on the enum's numeric values.
                        this.success = ResultCode.findByValue(iprot.readI32());
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("cancelSubscription_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request body for renewSubscription, laid out like cancelSubscription_args but under its own
     * struct name.
     */
    public static final class renewSubscription_args implements Serializable {
        private static final FieldDesc SUBSCRIPTION_ID_FIELD_DESC = new FieldDesc("subscriptionId", (byte) 11, (short) 1);
        public String subscriptionId;

        public renewSubscription_args() {
        }

        public renewSubscription_args(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        this.subscriptionId = iprot.readString();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("renewSubscription_args"));
            if (this.subscriptionId != null) {
                oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
                oprot.writeString(this.subscriptionId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for renewSubscription: success is a nested SubscriptionReply struct in field 0,
     * and when it is absent the client raises "unknown result".
     */
    public static final class renewSubscription_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);
        public SubscriptionReply success;

        public renewSubscription_result() {
        }

        public renewSubscription_result(SubscriptionReply success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (schemeField.id) {
                    case (short) 0:
                        if (schemeField.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        // A new SubscriptionReply is created on each read, so no earlier reply
                        // object is reused.
                        this.success = new SubscriptionReply();
                        this.success.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("renewSubscription_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request body for subscribeListener: publisher (id 1) and subscriber (id 2) are nested
     * structs, and propertiesInfo (id 3) is a list of PropertySubscriptionInfo structs. write
     * emits the fields in id order even though the descriptor constants are declared in a
     * different order.
     */
    public static final class subscribeListener_args implements Serializable {
        private static final FieldDesc PROPERTIES_INFO_FIELD_DESC = new FieldDesc("propertiesInfo", (byte) 15, (short) 3);
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 1);
        private static final FieldDesc SUBSCRIBER_FIELD_DESC = new FieldDesc("subscriber", (byte) 12, (short) 2);
        public List<PropertySubscriptionInfo> propertiesInfo;
        public Description publisher;
        public DeviceCallback subscriber;

        public subscribeListener_args() {
        }

        public subscribeListener_args(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo) {
            this.publisher = publisher;
            this.subscriber = subscriber;
            this.propertiesInfo = propertiesInfo;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                ListDesc listDesc;
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        this.publisher = new Description();
                        this.publisher.read(iprot);
                        break;
                    case (short) 2:
                        if (schemeField.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        this.subscriber = new DeviceCallback();
                        this.subscriber.read(iprot);
                        break;
                    case (short) 3:
                        if (schemeField.type != (byte) 15) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        // The list header's count sizes the ArrayList and bounds the loop, and
                        // each element is read as a full PropertySubscriptionInfo struct. Example:
                        // a header with size 2 yields a list of two entries, and size 0 yields an
                        // empty, non-null list.
                        listDesc = iprot.readListBegin();
                        this.propertiesInfo = new ArrayList<>(listDesc.size);
                        for (int i = 0; i < listDesc.size; i++) {
                            PropertySubscriptionInfo info = new PropertySubscriptionInfo();
                            info.read(iprot);
                            this.propertiesInfo.add(info);
                        }
                        iprot.readListEnd();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("subscribeListener_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.subscriber != null) {
                oprot.writeFieldBegin(SUBSCRIBER_FIELD_DESC);
                this.subscriber.write(oprot);
                oprot.writeFieldEnd();
            }
            // The list is written as a header carrying the struct element code 12 and the list
            // size, followed by each element's own struct, so every element must be non-null.
            if (this.propertiesInfo != null) {
                oprot.writeFieldBegin(PROPERTIES_INFO_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte) 12, this.propertiesInfo.size()));
                for (PropertySubscriptionInfo info : this.propertiesInfo) {
                    info.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for subscribeListener, laid out like renewSubscription_result: a
     * SubscriptionReply in field 0 that is omitted when null.
     */
    public static final class subscribeListener_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);
        public SubscriptionReply success;

        public subscribeListener_result() {
        }

        public subscribeListener_result(SubscriptionReply success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (schemeField.id) {
                    case (short) 0:
                        if (schemeField.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        this.success = new SubscriptionReply();
                        this.success.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("subscribeListener_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Carries four property-registration calls between a caller and a remote broker over a pair of
 * Protocol streams, and holds both ends of each call. Client writes a call message made of the
 * method name, type 1 and a fresh sequence id, then serializes the matching _args struct and
 * flushes. It then blocks until it reads the reply and unpacks the matching _result struct into a
 * ResultCode. Processor does the reverse: it reads the call header, dispatches on the method name
 * to an Iface implementation, and writes a type 2 reply that echoes the caller's sequence id. The
 * _args and _result classes fix the field ids and type codes that both sides must agree on, so
 * changing one side alone breaks decoding.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApplicationException;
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

/**
 * Holds no state of its own. It only groups the interface, the two endpoints and the per-method
 * wire structs that they share.
 */
public class PropertyBroker {

    /**
     * Contract shared by Client, which sends each call over the wire, and by the object that
     * Processor hands decoded calls to. Each method returns a ResultCode, which travels back in
     * field 0 of the matching _result struct.
     */
    public interface Iface {
        ResultCode deregisterAllProperties(Description publisher, Device sourceDevice);

        ResultCode publisherPropertiesChanged(Description publisher, List<Property> changedProperties, Device sourceDevice);

        ResultCode registerExtendedProperties(Description publisher, List<Property> properties, Device sourceDevice);

        ResultCode registerProperties(Description publisher, List<Property> properties, Device sourceDevice);

    }

    /**
     * Each call is strict request-then-reply: it writes on oprot_, flushes, and reads the answer
     * on iprot_ before it returns. All four methods share seqid_, and each compares the reply with
     * its current value, so calls on one Client must not overlap across threads.
     */
    public static class Client implements Iface, ServiceClient {
        public static class Factory implements TServiceClientFactory<Client> {
            @Override // unnamed.ClientFactory
            public Client getClient(Protocol prot) {
                // A single protocol serves both directions, so the same stream object sends the
                // call and reads the reply.
                return new Client(prot, prot);
            }

            @Override // unnamed.ClientFactory
            public Client getClient(Protocol iprot, Protocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Sequence id of the last call sent. It starts at 0, so the first call carries 1. Being an
         * int, it wraps to Integer.MIN_VALUE after Integer.MAX_VALUE calls.
         */
        protected int seqid_;

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Client(Protocol iprot, Protocol oprot) {
            this.seqid_ = 0;
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        @Override // com.amazon.whisperlink.service.event.PropertyBroker.Iface
        public ResultCode registerProperties(Description publisher, List<Property> properties, Device sourceDevice) {
            Protocol protocol = this.oprot_;
            // The id is bumped before writing so that the outgoing header and the later reply
            // check use the same value. For example, with seqid_ at 4 the call goes out with 5,
            // and only a reply carrying 5 is accepted.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("registerProperties", (byte) 1, i));
            new registerProperties_args(publisher, properties, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The flush must come before the read; otherwise the request could sit in a buffer
            // while readMessageBegin waits for a reply to a call that was never sent.
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            // Type 3 marks a reply that holds an ApplicationException instead of a result. The
            // exception is decoded, the message end is consumed, and then the exception is thrown
            // to the caller.
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                registerProperties_result result = new registerProperties_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // success stays null when the reply has no field 0 of type 8. This includes the
                // case where the server-side handler returned null and Processor therefore left
                // the field out.
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "registerProperties failed: unknown result");
            } else {
                // A mismatched sequence id is rejected before any of the reply body is read.
                throw new ApplicationException(4, "registerProperties failed: out of sequence response");
            }
        }

        @Override // com.amazon.whisperlink.service.event.PropertyBroker.Iface
        public ResultCode registerExtendedProperties(Description publisher, List<Property> properties, Device sourceDevice) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("registerExtendedProperties", (byte) 1, i));
            new registerExtendedProperties_args(publisher, properties, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                registerExtendedProperties_result result = new registerExtendedProperties_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "registerExtendedProperties failed: unknown result");
            } else {
                throw new ApplicationException(4, "registerExtendedProperties failed: out of sequence response");
            }
        }

        @Override // com.amazon.whisperlink.service.event.PropertyBroker.Iface
        public ResultCode deregisterAllProperties(Description publisher, Device sourceDevice) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("deregisterAllProperties", (byte) 1, i));
            new deregisterAllProperties_args(publisher, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                deregisterAllProperties_result result = new deregisterAllProperties_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "deregisterAllProperties failed: unknown result");
            } else {
                throw new ApplicationException(4, "deregisterAllProperties failed: out of sequence response");
            }
        }

        @Override // com.amazon.whisperlink.service.event.PropertyBroker.Iface
        public ResultCode publisherPropertiesChanged(Description publisher, List<Property> changedProperties, Device sourceDevice) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("publisherPropertiesChanged", (byte) 1, i));
            new publisherPropertiesChanged_args(publisher, changedProperties, sourceDevice).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                publisherPropertiesChanged_result result = new publisherPropertiesChanged_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new ApplicationException(5, "publisherPropertiesChanged failed: unknown result");
            } else {
                throw new ApplicationException(4, "publisherPropertiesChanged failed: out of sequence response");
            }
        }
    }

    /**
     * Server side of the exchange. Each process call handles exactly one message from iprot and
     * writes exactly one reply to oprot, and iface_ does the actual work.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override // unnamed.ServiceProcessor
        public boolean process(Protocol iprot, Protocol oprot) {
            // Passing null makes the three-argument form read the message header from iprot
            // itself.
            return process(iprot, oprot, null);
        }

        /**
         * Accepts a header the caller has already read, for example to inspect the name first;
         * when msg is null, the header is read here. Exceptions thrown by iface_ that are not
         * ProtocolException are not caught here and leave the method without a reply being
         * written.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // The caller's sequence id is echoed in every reply, including error replies, so that
            // the Client's seqid check accepts them.
            int i = msg.seqid;
            MessageDesc msgout;
            try {
                // Dispatch uses exact, case-sensitive method names. Each branch reads the whole
                // args struct and the message end before calling iface_, so the input is fully
                // consumed before the handler runs.
                if (msg.name.equals("registerProperties")) {
                    registerProperties_args args = new registerProperties_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    registerProperties_result result = new registerProperties_result();
                    // Whatever the handler returns is sent back. A null ResultCode makes
                    // result.write omit field 0, and Client turns that into an "unknown result"
                    // ApplicationException.
                    result.success = this.iface_.registerProperties(args.publisher, args.properties, args.sourceDevice);
                    // Type 2 is the normal reply. The Client's type 3 check routes anything other
                    // than 3 into result decoding.
                    msgout = new MessageDesc("registerProperties", (byte) 2, i);
                    oprot.writeMessageBegin(msgout);
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    // Returning true marks the message as handled, even when the handler's result
                    // code reports a failure.
                    return true;
                } else if (msg.name.equals("registerExtendedProperties")) {
                    registerExtendedProperties_args args2 = new registerExtendedProperties_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    registerExtendedProperties_result result2 = new registerExtendedProperties_result();
                    // The extended call reaches its own iface_ method even though the arguments
                    // have the same shape as registerProperties.
                    result2.success = this.iface_.registerExtendedProperties(args2.publisher, args2.properties, args2.sourceDevice);
                    msgout = new MessageDesc("registerExtendedProperties", (byte) 2, i);
                    oprot.writeMessageBegin(msgout);
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("deregisterAllProperties")) {
                    deregisterAllProperties_args args3 = new deregisterAllProperties_args();
                    args3.read(iprot);
                    iprot.readMessageEnd();
                    deregisterAllProperties_result result3 = new deregisterAllProperties_result();
                    // Only two arguments are decoded here; there is no property list for this
                    // call.
                    result3.success = this.iface_.deregisterAllProperties(args3.publisher, args3.sourceDevice);
                    msgout = new MessageDesc("deregisterAllProperties", (byte) 2, i);
                    oprot.writeMessageBegin(msgout);
                    result3.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("publisherPropertiesChanged")) {
                    publisherPropertiesChanged_args args4 = new publisherPropertiesChanged_args();
                    args4.read(iprot);
                    iprot.readMessageEnd();
                    publisherPropertiesChanged_result result4 = new publisherPropertiesChanged_result();
                    result4.success = this.iface_.publisherPropertiesChanged(args4.publisher, args4.changedProperties, args4.sourceDevice);
                    msgout = new MessageDesc("publisherPropertiesChanged", (byte) 2, i);
                    oprot.writeMessageBegin(msgout);
                    result4.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // For an unknown name, the arguments are skipped as one struct (type 12, the
                    // same code used for nested Description and Device fields) so that the rest of
                    // the message is consumed. An error reply of type 3 then names the method, and
                    // the method still returns true.
                    ProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    ApplicationException x = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
            } catch (ProtocolException x2) {
                iprot.readMessageEnd();
                ApplicationException appx = new ApplicationException(7, x2.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, i));
                appx.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Reply body for registerProperties. It has a single optional field 0 that holds the
     * ResultCode as a 32-bit int of type 8.
     */
    public static final class registerProperties_result implements Serializable {
        /**
         * Id 0 and type 8 must match the case label and type check in read, and the decoder at the
         * other end.
         */
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 8, (short) 0);
        public ResultCode success;

        public registerProperties_result() {
        }

        public registerProperties_result(ResultCode success) {
            this.success = success;
        }

        /**
         * Reads fields until one of type 0 ends the struct. Field 0 is taken only when its type is
         * 8; any other type or id is skipped, so success stays null if no matching field arrives.
         * A repeated field 0 overwrites the earlier value.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 0:
                        if (field.type != 8) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // findByValue turns the int back into the ResultCode whose getValue
                            // produced it on the writing side.
                            this.success = ResultCode.findByValue(iprot.readI32());
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Omits field 0 when success is null and writes only the stop marker, so the reader gets a
         * struct with no result.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("registerProperties_result"));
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
     * Request body for registerProperties. Field ids 1, 2 and 3 must stay in step with the case
     * labels in read and with the peer that decodes them.
     */
    public static final class registerProperties_args implements Serializable {
        /**
         * Type 15 is the code that read checks before it treats field 2 as a list of Property
         * structs.
         */
        private static final FieldDesc PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte) 15, (short) 2);
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 1);
        private static final FieldDesc SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte) 12, (short) 3);
        public List<Property> properties;
        public Description publisher;
        public Device sourceDevice;

        public registerProperties_args() {
        }

        public registerProperties_args(Description publisher, List<Property> properties, Device sourceDevice) {
            this.publisher = publisher;
            this.properties = properties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Fields may arrive in any order because each one is matched by id. A field with an
         * unexpected type is skipped, and the member keeps its earlier value, which is null on a
         * freshly built object. Unknown ids are skipped, so extra fields from a peer are ignored.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.type != 15) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // A new ArrayList is made even when the size is 0, so an empty list on
                            // the wire becomes an empty list rather than null. Exactly
                            // listDesc.size Property structs are read, in order.
                            ListDesc listDesc = iprot.readListBegin();
                            this.properties = new ArrayList();
                            for (int i = 0; i < listDesc.size; i++) {
                                Property property = new Property();
                                property.read(iprot);
                                this.properties.add(property);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    case 3:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.sourceDevice = new Device();
                            this.sourceDevice.read(iprot);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Null members are left out entirely, so the peer reads them as null. Fields are written
         * in id order 1, 2, 3, although read does not depend on that order.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("registerProperties_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.properties != null) {
                oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
                // The list header records element type 12 and the current size. The loop must then
                // write exactly that many elements, so the list must not change size while it is
                // being written.
                oprot.writeListBegin(new ListDesc((byte) 12, this.properties.size()));
                for (Property property : this.properties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as registerProperties_result, written under its own struct name for the extended
     * call.
     */
    public static final class registerExtendedProperties_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 8, (short) 0);
        public ResultCode success;

        public registerExtendedProperties_result() {
        }

        public registerExtendedProperties_result(ResultCode success) {
            this.success = success;
        }

        /**
         * Takes only field 0 with type 8; any other field is skipped, and success stays null if
         * none arrives.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 0:
                        if (field.type != 8) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = ResultCode.findByValue(iprot.readI32());
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null success is left out, which the Client reports as an "unknown result" exception.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("registerExtendedProperties_result"));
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
     * Same field ids and types as registerProperties_args (publisher 1, properties 2, sourceDevice
     * 3), so the two calls differ only in the method name carried by the message.
     */
    public static final class registerExtendedProperties_args implements Serializable {
        private static final FieldDesc PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte) 15, (short) 2);
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 1);
        private static final FieldDesc SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte) 12, (short) 3);
        public List<Property> properties;
        public Description publisher;
        public Device sourceDevice;

        public registerExtendedProperties_args() {
        }

        public registerExtendedProperties_args(Description publisher, List<Property> properties, Device sourceDevice) {
            this.publisher = publisher;
            this.properties = properties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Matches fields by id, skips wrong types and unknown ids, and stops at the first type 0
         * field.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.type != 15) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // A repeated field 2 replaces the whole list with the newer one rather
                            // than appending to it.
                            ListDesc listDesc = iprot.readListBegin();
                            this.properties = new ArrayList();
                            for (int i = 0; i < listDesc.size; i++) {
                                Property property = new Property();
                                property.read(iprot);
                                this.properties.add(property);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    case 3:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.sourceDevice = new Device();
                            this.sourceDevice.read(iprot);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Null members are omitted. An empty list is still written, with size 0, and is read back
         * as an empty list.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("registerExtendedProperties_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.properties != null) {
                oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte) 12, this.properties.size()));
                for (Property property : this.properties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for deregisterAllProperties, with the ResultCode in field 0 as type 8, just like
     * the other result structs.
     */
    public static final class deregisterAllProperties_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 8, (short) 0);
        public ResultCode success;

        public deregisterAllProperties_result() {
        }

        public deregisterAllProperties_result(ResultCode success) {
            this.success = success;
        }

        /**
         * A missing or wrongly typed field 0 leaves success null.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 0:
                        if (field.type != 8) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = ResultCode.findByValue(iprot.readI32());
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes field 0 only when success is set, and then the stop marker.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("deregisterAllProperties_result"));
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
     * Only two fields: publisher is id 1 and sourceDevice is id 2, unlike the other args structs,
     * where sourceDevice is id 3. A peer must decode this struct using these ids.
     */
    public static final class deregisterAllProperties_args implements Serializable {
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 1);
        /**
         * Id 2 here matches case 2 in read; it must not be changed to 3 without changing both
         * sides.
         */
        private static final FieldDesc SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte) 12, (short) 2);
        public Description publisher;
        public Device sourceDevice;

        public deregisterAllProperties_args() {
        }

        public deregisterAllProperties_args(Description publisher, Device sourceDevice) {
            this.publisher = publisher;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Builds a new Description or Device only when the field type is 12. Any other field is
         * skipped, so either member can end up null.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.sourceDevice = new Device();
                            this.sourceDevice.read(iprot);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Each member is written only when it is non-null, so a call with no sourceDevice sends
         * only field 1.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("deregisterAllProperties_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply body for publisherPropertiesChanged, with the ResultCode in field 0 as type 8.
     */
    public static final class publisherPropertiesChanged_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 8, (short) 0);
        public ResultCode success;

        public publisherPropertiesChanged_result() {
        }

        public publisherPropertiesChanged_result(ResultCode success) {
            this.success = success;
        }

        /**
         * Same decoding rules as the other result structs: the first type 0 field ends the loop,
         * and only field 0 of type 8 fills success.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 0:
                        if (field.type != 8) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = ResultCode.findByValue(iprot.readI32());
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * success is written as its int value; when it is null, the reply carries no result.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("publisherPropertiesChanged_result"));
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
     * Same layout as registerProperties_args, except that the list member is named
     * changedProperties. It still uses id 2 and type 15, so the name has no effect on how the
     * fields are matched.
     */
    public static final class publisherPropertiesChanged_args implements Serializable {
        private static final FieldDesc CHANGED_PROPERTIES_FIELD_DESC = new FieldDesc("changedProperties", (byte) 15, (short) 2);
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 1);
        private static final FieldDesc SOURCE_DEVICE_FIELD_DESC = new FieldDesc("sourceDevice", (byte) 12, (short) 3);
        public List<Property> changedProperties;
        public Description publisher;
        public Device sourceDevice;

        public publisherPropertiesChanged_args() {
        }

        public publisherPropertiesChanged_args(Description publisher, List<Property> changedProperties, Device sourceDevice) {
            this.publisher = publisher;
            this.changedProperties = changedProperties;
            this.sourceDevice = sourceDevice;
        }

        /**
         * Fields are matched by id in any order. A field of the wrong type is skipped, leaving
         * that member as it was.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.publisher = new Description();
                            this.publisher.read(iprot);
                            break;
                        }
                    case 2:
                        if (field.type != 15) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // An empty list arrives as an empty ArrayList, which lets the handler
                            // tell "no changes sent" apart from a missing field, which stays null.
                            ListDesc listDesc = iprot.readListBegin();
                            this.changedProperties = new ArrayList();
                            for (int i = 0; i < listDesc.size; i++) {
                                Property property = new Property();
                                property.read(iprot);
                                this.changedProperties.add(property);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    case 3:
                        if (field.type != 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.sourceDevice = new Device();
                            this.sourceDevice.read(iprot);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes publisher, changedProperties and sourceDevice in id order, skipping any that are
         * null.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("publisherPropertiesChanged_args"));
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The size in the header is taken once, before the loop, so it must equal the
                // number of elements the loop writes.
                oprot.writeListBegin(new ListDesc((byte) 12, this.changedProperties.size()));
                for (Property property : this.changedProperties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.sourceDevice != null) {
                oprot.writeFieldBegin(SOURCE_DEVICE_FIELD_DESC);
                this.sourceDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

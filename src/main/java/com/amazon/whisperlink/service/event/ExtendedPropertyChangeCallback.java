/*
 * Defines a remote callback with two calls that report changed properties, one for a single
 * property and one for a list, on top of a base property-change callback. The Client sends each
 * call as a message made of a header naming the call, an args struct holding the four arguments,
 * and a flush, and it returns without reading any reply. On the receiving side the Processor reads
 * the header, decodes the matching args struct and hands its fields to an Iface implementation.
 * Any other call name goes to the base processor. The two args classes fix the wire layout both
 * sides share, with fields numbered 1 to 4.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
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
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;

public class ExtendedPropertyChangeCallback {

    /**
     * Sends calls over the output protocol; both protocols go to the parent, which holds the
     * oprot_ and seqid_ fields used below.
     */
    public static class Client extends PropertyChangeCallback.Client implements Iface,
            ServiceClient {
        public Client(Protocol iprot, Protocol oprot) {
            super(iprot, oprot);
        }

        @Override
        public void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) {
            // Pre-increments the inherited sequence counter so each message gets a fresh number;
            // kind 1 is used for both outgoing calls, while the Processor's error replies use 3.
            this.oprot_.writeMessageBegin(new MessageDesc("extendedPropertyUpdated", (byte) 1, ++this.seqid_));
            new extendedPropertyUpdated_args(publishingDevice, publisher, changedProperty, dataSource).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The flush sends the message at once, and the method then returns without reading a
            // reply.
            this.oprot_.getTransport().flush();
        }

        @Override
        public void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) {
            // Same steps as the single-property call; only the name and the args struct differ,
            // and the name must match the string the Processor tests for.
            this.oprot_.writeMessageBegin(new MessageDesc("extendedPropertiesUpdated", (byte) 1, ++this.seqid_));
            new extendedPropertiesUpdated_args(publishingDevice, publisher, changedProperties, dataSource).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        /**
         * Builds clients; the one-protocol form uses the same protocol for both input and output.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            @Override
            public Client getClient(Protocol prot) {
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(Protocol iprot, Protocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    /**
     * Implemented by the receiver; the Processor calls these with the decoded argument fields, and
     * any of them can be null when the sender left that field out.
     */
    public interface Iface extends PropertyChangeCallback.Iface {
        void extendedPropertyUpdated(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource);

        void extendedPropertiesUpdated(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource);
    }

    public static class Processor<I extends Iface> extends PropertyChangeCallback.Processor implements TProcessor {
        /**
         * Kept as Iface so the two extended calls can be made directly; the same object also goes
         * to the parent constructor, which serves the other call names.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            super(iface);
            this.iface_ = iface;
        }

        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            // Passing null makes the three-argument form read the message header itself.
            return process(iprot, oprot, null);
        }

        @Override
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            boolean success = true;
            MessageDesc message = msg;
            // A non-null msg means the header has already been read, so reading it again here
            // would consume the start of the args instead.
            if (message == null) {
                message = iprot.readMessageBegin();
            }
            int seqid = message.seqid;
            try {
                if (message.name.equals("extendedPropertyUpdated")) {
                    extendedPropertyUpdated_args args = new extendedPropertyUpdated_args();
                    args.read(iprot);
                    // The whole message is consumed before the implementation runs.
                    iprot.readMessageEnd();
                    this.iface_.extendedPropertyUpdated(args.publishingDevice, args.publisher, args.changedProperty, args.dataSource);
                } else if (message.name.equals("extendedPropertiesUpdated")) {
                    extendedPropertiesUpdated_args args = new extendedPropertiesUpdated_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    this.iface_.extendedPropertiesUpdated(args.publishingDevice, args.publisher, args.changedProperties, args.dataSource);
                } else {
                    // Unknown names go to the parent together with the header already read, so it
                    // is not read a second time, and the parent's result becomes this method's
                    // result.
                    success = super.process(iprot, oprot, message);
                }
            } catch (ProtocolException e) {
                iprot.readMessageEnd();
                ApplicationException ex = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(message.name, (byte) 3, seqid));
                ex.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                success = false;
            }
            return success;
        }
    }

    /**
     * Holds the four arguments of the single-property call and converts them to and from the wire
     * struct; the ids 1 to 4 and type 12 in these descriptors must agree with the cases in read.
     */
    public static final class extendedPropertyUpdated_args implements Serializable {
        private static final FieldDesc PUBLISHING_DEVICE_FIELD_DESC = new FieldDesc("publishingDevice", (byte) 12, (short) 1);
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 2);
        private static final FieldDesc CHANGED_PROPERTY_FIELD_DESC = new FieldDesc("changedProperty", (byte) 12, (short) 3);
        private static final FieldDesc DATA_SOURCE_FIELD_DESC = new FieldDesc("dataSource", (byte) 12, (short) 4);
        public Property changedProperty;
        public DeviceCallback dataSource;
        public Description publisher;
        public Device publishingDevice;

        public extendedPropertyUpdated_args() {
        }

        public extendedPropertyUpdated_args(Device publishingDevice, Description publisher, Property changedProperty, DeviceCallback dataSource) {
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperty = changedProperty;
            this.dataSource = dataSource;
        }

        /**
         * Reads fields until one of type 0 ends the struct. A known id with the expected type 12
         * replaces the field with a freshly read object. A wrong type or an unknown id is skipped,
         * so extra or altered fields from a sender do not stop decoding. Fields that never arrive
         * stay null, and a repeated id keeps the last value.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.publishingDevice = new Device();
                        this.publishingDevice.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.publisher = new Description();
                        this.publisher.read(iprot);
                        break;
                    case (short) 3:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.changedProperty = new Property();
                        this.changedProperty.read(iprot);
                        break;
                    case (short) 4:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.dataSource = new DeviceCallback();
                        this.dataSource.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Every field, whether read or skipped, is closed before the next header is read.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes only non-null fields, so a null argument arrives as a missing field that read
         * leaves null; the closing field stop is what ends the reader's loop.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("extendedPropertyUpdated_args"));
            if (this.publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.changedProperty != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTY_FIELD_DESC);
                this.changedProperty.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same layout as the single-property args, except that field 3 is a list, type 15, of Property
     * structs.
     */
    public static final class extendedPropertiesUpdated_args implements Serializable {
        private static final FieldDesc PUBLISHING_DEVICE_FIELD_DESC = new FieldDesc("publishingDevice", (byte) 12, (short) 1);
        private static final FieldDesc PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte) 12, (short) 2);
        private static final FieldDesc CHANGED_PROPERTIES_FIELD_DESC = new FieldDesc("changedProperties", (byte) 15, (short) 3);
        private static final FieldDesc DATA_SOURCE_FIELD_DESC = new FieldDesc("dataSource", (byte) 12, (short) 4);
        public List<Property> changedProperties;
        public DeviceCallback dataSource;
        public Description publisher;
        public Device publishingDevice;

        public extendedPropertiesUpdated_args() {
        }

        public extendedPropertiesUpdated_args(Device publishingDevice, Description publisher, List<Property> changedProperties, DeviceCallback dataSource) {
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperties = changedProperties;
            this.dataSource = dataSource;
        }

        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    break;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.publishingDevice = new Device();
                        this.publishingDevice.read(iprot);
                        break;
                    case (short) 2:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.publisher = new Description();
                        this.publisher.read(iprot);
                        break;
                    case (short) 3:
                        if (field.type != (byte) 15) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The list header's element count both sizes the ArrayList and bounds the
                        // loop; a count of 0 yields an empty list, while a missing field leaves
                        // the list null.
                        ListDesc listDesc = iprot.readListBegin();
                        this.changedProperties = new ArrayList<>(listDesc.size);
                        for (int i = 0; i < listDesc.size; i++) {
                            Property property = new Property();
                            property.read(iprot);
                            this.changedProperties.add(property);
                        }
                        iprot.readListEnd();
                        break;
                    case (short) 4:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.dataSource = new DeviceCallback();
                        this.dataSource.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("extendedPropertiesUpdated_args"));
            if (this.publishingDevice != null) {
                oprot.writeFieldBegin(PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.publisher != null) {
                oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
                this.publisher.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.changedProperties != null) {
                oprot.writeFieldBegin(CHANGED_PROPERTIES_FIELD_DESC);
                // The header records element type 12 and the list's size, which read uses to know
                // how many Property structs follow.
                oprot.writeListBegin(new ListDesc((byte) 12, this.changedProperties.size()));
                for (Property property : this.changedProperties) {
                    property.write(oprot);
                }
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

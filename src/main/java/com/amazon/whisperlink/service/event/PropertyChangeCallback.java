/*
 * Defines three notifications about properties of a publishing device and their wire form. Client
 * turns each call into a message carrying an args struct and flushes it without waiting for a
 * reply; Processor reads such a message on the receiving side, rebuilds the same args struct and
 * hands its fields to an Iface implementation. The three args classes are the contract between
 * both sides: each writes its non-null fields by id and reads them back by id and type tag,
 * skipping anything it does not recognize. Device, Description and Property values are nested in
 * them as structs.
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
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ServiceClient;

public class PropertyChangeCallback
{
    /**
     * Implemented by the receiver for Processor to dispatch to, and by Client on the sending side;
     * no method returns a value, matching Client's send-only calls.
     */
    public interface Iface
    {
        void onPropertiesChanged(final Device publishingDevice, final Description publisher, final List<Property> properties);

        void onPropertyChanged(final Device publishingDevice, final Description publisher, final Property changedProperty);

        void publisherDeregistered(final Device publishingDevice, final Description publisher);
    }

    public static class Client implements Iface, ServiceClient
    {
        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Incremented before each send, so the first call on a Client carries sequence id 1, the
         * next 2, and so on.
         */
        protected int seqid_;

        public Client(final Protocol iprot, final Protocol oprot) {
            super();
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
         * Writes the method name with message type 1 and the next sequence id, then the args
         * struct, then ends and flushes; nothing is read back, so a failure on the receiving side
         * never reaches the caller. The list goes out as given.
         */
        public void onPropertiesChanged(final Device publishingDevice, final Description publisher, final List<Property> properties) {
            this.oprot_.writeMessageBegin(new MessageDesc("onPropertiesChanged", (byte)1, ++this.seqid_));
            final onPropertiesChanged_args onPropertiesChanged_args = new onPropertiesChanged_args(publishingDevice, publisher, properties);
            onPropertiesChanged_args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // The flush is what pushes the finished message through the transport; without it the
            // notification could stay buffered.
            this.oprot_.getTransport().flush();
        }

        public void onPropertyChanged(final Device publishingDevice, final Description publisher, final Property changedProperty) {
            this.oprot_.writeMessageBegin(new MessageDesc("onPropertyChanged", (byte)1, ++this.seqid_));
            final onPropertyChanged_args onPropertyChanged_args = new onPropertyChanged_args(publishingDevice, publisher, changedProperty);
            onPropertyChanged_args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        public void publisherDeregistered(final Device publishingDevice, final Description publisher) {
            this.oprot_.writeMessageBegin(new MessageDesc("publisherDeregistered", (byte)1, ++this.seqid_));
            final publisherDeregistered_args publisherDeregistered_args = new publisherDeregistered_args(publishingDevice, publisher);
            publisherDeregistered_args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        public static class Factory implements TServiceClientFactory<Client>
        {
            @Override
            public Client getClient(final Protocol prot) {
                // A single protocol serves as both input and output.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(final Protocol iprot, final Protocol oprot) {
                return new Client(iprot, oprot);
            }
        }
    }

    /**
     * Holds the Iface that receives decoded calls; one Processor handles any number of messages,
     * one per process call.
     */
    public static class Processor<I extends Iface> implements TProcessor
    {
        private Iface iface_;

        public Processor(final Iface iface) {
            super();
            this.iface_ = iface;
        }

        public boolean process(final Protocol iprot, final Protocol oprot) {
            return this.process(iprot, oprot, null);
        }

        /**
         * Dispatches on the message name. A known name reads its args, ends the message and calls
         * the matching Iface method, writing nothing back; an unknown name gets an exception
         * reply; a ProtocolException while decoding gets an exception reply and a false result.
         * Other exceptions, including any thrown by the Iface method, are not caught here.
         */
        public boolean process(final Protocol iprot, final Protocol oprot, MessageDesc msg) {
            // A caller that has already read the message header passes it in so it is not read
            // twice; otherwise the header is read here.
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            final int seqid = msg.seqid;
            // Each recognized call breaks out of this labeled block to the true return; only the
            // unknown-name path runs through the end of the try.
            handled: {
                try {
                    // The args are fully read and the message ended before the Iface method runs,
                    // so the handler sees complete values and the input is already positioned at
                    // the next message.
                    if (msg.name.equals("onPropertyChanged")) {
                        final onPropertyChanged_args onPropertyChanged_args = new onPropertyChanged_args();
                        onPropertyChanged_args.read(iprot);
                        iprot.readMessageEnd();
                        this.iface_.onPropertyChanged(onPropertyChanged_args.publishingDevice, onPropertyChanged_args.publisher, onPropertyChanged_args.changedProperty);
                        break handled;
                    }
                    if (msg.name.equals("onPropertiesChanged")) {
                        final onPropertiesChanged_args onPropertiesChanged_args = new onPropertiesChanged_args();
                        onPropertiesChanged_args.read(iprot);
                        iprot.readMessageEnd();
                        this.iface_.onPropertiesChanged(onPropertiesChanged_args.publishingDevice, onPropertiesChanged_args.publisher, onPropertiesChanged_args.properties);
                        break handled;
                    }
                    if (msg.name.equals("publisherDeregistered")) {
                        final publisherDeregistered_args publisherDeregistered_args = new publisherDeregistered_args();
                        publisherDeregistered_args.read(iprot);
                        iprot.readMessageEnd();
                        this.iface_.publisherDeregistered(publisherDeregistered_args.publishingDevice, publisherDeregistered_args.publisher);
                        break handled;
                    }
                    // The body of an unrecognized call is skipped as one struct (tag 12) so the
                    // stream stays aligned; the reply echoes the received name and sequence id
                    // with message type 3 and application error code 1.
                    ProtocolUtil.skip(iprot, (byte)12);
                    iprot.readMessageEnd();
                    final ApplicationException ex = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, msg.seqid));
                    ex.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                catch (ProtocolException ex2) {
                    // Ends the half-read message before replying, then reports the protocol
                    // error's text under application error code 7 with the received sequence id;
                    // false tells the caller this message failed.
                    iprot.readMessageEnd();
                    final ApplicationException ex3 = new ApplicationException(7, ex2.getMessage());
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, seqid));
                    ex3.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
            }
            // Reached for recognized calls and for unknown names, since the latter were answered
            // with an error reply rather than failing the call to process.
            return true;
        }
    }

    /**
     * Arguments of onPropertiesChanged: id 1 device, id 2 publisher, id 3 list of Property; the
     * constructor fills them on the sending side, read on the receiving side.
     */
    public static final class onPropertiesChanged_args implements Serializable
    {
        private static final FieldDesc PUBLISHING_DEVICE_FIELD_DESC;
        private static final FieldDesc PUBLISHER_FIELD_DESC;
        private static final FieldDesc PROPERTIES_FIELD_DESC;
        public Device publishingDevice;
        public Description publisher;
        public List<Property> properties;

        public onPropertiesChanged_args() {
            super();
        }

        public onPropertiesChanged_args(final Device publishingDevice, final Description publisher, final List<Property> properties) {
            super();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.properties = properties;
        }

        /**
         * Null fields are omitted, so the receiver leaves them null; the list header carries
         * element tag 12 and the element count, then each Property writes itself as a struct.
         */
        public void write(final Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("onPropertiesChanged_args"));
            if (this.publishingDevice != null) {
                protocol.writeFieldBegin(onPropertiesChanged_args.PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.publisher != null) {
                protocol.writeFieldBegin(onPropertiesChanged_args.PUBLISHER_FIELD_DESC);
                this.publisher.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.properties != null) {
                protocol.writeFieldBegin(onPropertiesChanged_args.PROPERTIES_FIELD_DESC);
                protocol.writeListBegin(new ListDesc((byte)12, this.properties.size()));
                for (final Property property : this.properties) {
                    property.write(protocol);
                }
                protocol.writeListEnd();
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Reads until a field of type 0; absent fields stay null, and a field whose id is unknown
         * or whose tag differs from the one write uses is skipped.
         */
        public void read(final Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                final FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1: {
                        if (readFieldBegin.type == 12) {
                            (this.publishingDevice = new Device()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    case 2: {
                        if (readFieldBegin.type == 12) {
                            (this.publisher = new Description()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    case 3: {
                        if (readFieldBegin.type == 15) {
                            final ListDesc listBegin = protocol.readListBegin();
                            // A new list is made even for size 0, so an empty list sent arrives
                            // empty rather than null, while a null list, omitted by write, arrives
                            // as null.
                            this.properties = new ArrayList<Property>();
                            // The count comes from the list header and the element tag is not
                            // checked; each element is read as a Property.
                            for (int i = 0; i < listBegin.size; ++i) {
                                final Property property = new Property();
                                property.read(protocol);
                                this.properties.add(property);
                            }
                            protocol.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
        }

        static {
            // The ids and tags here must agree with the cases in read; changing one side alone
            // makes the field be skipped on arrival.
            PUBLISHING_DEVICE_FIELD_DESC = new FieldDesc("publishingDevice", (byte)12, (short)1);
            PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte)12, (short)2);
            PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte)15, (short)3);
        }
    }

    /**
     * Arguments of onPropertyChanged; ids 1 and 2 match onPropertiesChanged_args, but id 3 carries
     * a single Property struct instead of a list.
     */
    public static final class onPropertyChanged_args implements Serializable
    {
        private static final FieldDesc PUBLISHING_DEVICE_FIELD_DESC;
        private static final FieldDesc PUBLISHER_FIELD_DESC;
        private static final FieldDesc CHANGED_PROPERTY_FIELD_DESC;
        public Device publishingDevice;
        public Description publisher;
        public Property changedProperty;

        public onPropertyChanged_args() {
            super();
        }

        public onPropertyChanged_args(final Device publishingDevice, final Description publisher, final Property changedProperty) {
            super();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
            this.changedProperty = changedProperty;
        }

        public void write(final Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("onPropertyChanged_args"));
            if (this.publishingDevice != null) {
                protocol.writeFieldBegin(onPropertyChanged_args.PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.publisher != null) {
                protocol.writeFieldBegin(onPropertyChanged_args.PUBLISHER_FIELD_DESC);
                this.publisher.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.changedProperty != null) {
                protocol.writeFieldBegin(onPropertyChanged_args.CHANGED_PROPERTY_FIELD_DESC);
                this.changedProperty.write(protocol);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        /**
         * Same loop as the other args readers: stop at type 0, read ids 1 to 3 only when tagged
         * 12, skip everything else.
         */
        public void read(final Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                final FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1: {
                        if (readFieldBegin.type == 12) {
                            (this.publishingDevice = new Device()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    case 2: {
                        if (readFieldBegin.type == 12) {
                            (this.publisher = new Description()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    case 3: {
                        // A changedProperty sent under another tag is skipped and stays null, so
                        // the handler can receive a null property.
                        if (readFieldBegin.type == 12) {
                            (this.changedProperty = new Property()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
        }

        static {
            PUBLISHING_DEVICE_FIELD_DESC = new FieldDesc("publishingDevice", (byte)12, (short)1);
            PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte)12, (short)2);
            CHANGED_PROPERTY_FIELD_DESC = new FieldDesc("changedProperty", (byte)12, (short)3);
        }
    }

    /**
     * Arguments of publisherDeregistered, holding only the device and publisher; any field with an
     * id other than 1 or 2 is skipped on read.
     */
    public static final class publisherDeregistered_args implements Serializable
    {
        private static final FieldDesc PUBLISHING_DEVICE_FIELD_DESC;
        private static final FieldDesc PUBLISHER_FIELD_DESC;
        public Device publishingDevice;
        public Description publisher;

        public publisherDeregistered_args() {
            super();
        }

        public publisherDeregistered_args(final Device publishingDevice, final Description publisher) {
            super();
            this.publishingDevice = publishingDevice;
            this.publisher = publisher;
        }

        public void write(final Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("publisherDeregistered_args"));
            if (this.publishingDevice != null) {
                protocol.writeFieldBegin(publisherDeregistered_args.PUBLISHING_DEVICE_FIELD_DESC);
                this.publishingDevice.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.publisher != null) {
                protocol.writeFieldBegin(publisherDeregistered_args.PUBLISHER_FIELD_DESC);
                this.publisher.write(protocol);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }

        public void read(final Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                final FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1: {
                        if (readFieldBegin.type == 12) {
                            (this.publishingDevice = new Device()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    case 2: {
                        if (readFieldBegin.type == 12) {
                            (this.publisher = new Description()).read(protocol);
                            break;
                        }
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                    default: {
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                    }
                }
                protocol.readFieldEnd();
            }
        }

        static {
            // Same ids and struct tag as in the other args classes, so device and publisher are
            // encoded alike in all three messages.
            PUBLISHING_DEVICE_FIELD_DESC = new FieldDesc("publishingDevice", (byte)12, (short)1);
            PUBLISHER_FIELD_DESC = new FieldDesc("publisher", (byte)12, (short)2);
        }
    }
}

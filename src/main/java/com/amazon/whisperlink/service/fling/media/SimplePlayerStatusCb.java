/*
 * Carries player status change callbacks: Client encodes a call and sends it, and Processor
 * decodes it on the receiving side and hands it to an Iface implementation. onStatusChanged_args
 * moves the call's three arguments between them, writing deviceUuid and status only when non-null
 * and position always. Client writes and flushes without reading anything back. Processor writes
 * nothing on success, only an error message for an unknown method name or a protocol failure.
 */
package com.amazon.whisperlink.service.fling.media;

import java.io.Serializable;

import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ApplicationException;

public class SimplePlayerStatusCb {

    public static class Client implements Iface, ServiceClient {
        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Sequence number of the last call sent. It starts at 0 and is bumped before each call, so
         * the first call carries 1; as an int it wraps to negative after Integer.MAX_VALUE calls.
         */
        protected int seqid_;

        public Client(Protocol inputProtocol, Protocol outputProtocol) {
            this.iprot_ = inputProtocol;
            this.oprot_ = outputProtocol;
        }

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Writes the message header, the argument struct and the message end on the output
         * protocol, then flushes the transport so the call goes out at once. No reply is awaited,
         * and the input protocol is not used here.
         */
        public void onStatusChanged(String deviceUuid, SimplePlayerStatus simplePlayerStatus, long position) {
            Protocol protocol = this.oprot_;
            int seqid = this.seqid_ + 1;
            this.seqid_ = seqid;
            MessageDesc messageDesc = new MessageDesc("onStatusChanged", (byte) 1, seqid);
            protocol.writeMessageBegin(messageDesc);
            new onStatusChanged_args(deviceUuid, simplePlayerStatus, position).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
        }

        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(Protocol protocol) {
                // With one protocol, the same instance serves as both input and output.
                return new Client(protocol, protocol);
            }

            @Override
            public Client getClient(Protocol inputProtocol, Protocol outputProtocol) {
                return new Client(inputProtocol, outputProtocol);
            }
        }
    }

    public static final class onStatusChanged_args implements Serializable {
        private static final FieldDesc DEVICE_UUID_FIELD_DESC = new FieldDesc("deviceUuid", (byte) 11, (short) 1);
        private static final FieldDesc POSITION_FIELD_DESC;
        private static final FieldDesc STATUS_FIELD_DESC = new FieldDesc("status", (byte) 12, (short) 2);
        private static final int __POSITION_ISSET_ID = 0;
        /**
         * Single presence flag, for position; deviceUuid and status use null for absence.
         */
        private boolean[] __isset_vector = new boolean[1];
        public String deviceUuid;
        public long position;
        public SimplePlayerStatus status;

        static {
            // Type codes match what read accepts: 11 for readString, 12 for a nested struct and 10
            // for readI64.
            POSITION_FIELD_DESC = new FieldDesc("position", (byte) 10, (short) 3);
        }

        public onStatusChanged_args() {
        }

        public onStatusChanged_args(String deviceUuid, SimplePlayerStatus simplePlayerStatus, long position) {
            this();
            this.deviceUuid = deviceUuid;
            this.status = simplePlayerStatus;
            this.position = position;
            // This constructor marks position present; the no-argument one leaves the flag false.
            this.__isset_vector[0] = true;
        }

        /**
         * Same skip-on-mismatch loop as SimplePlayerStatus.read, but it ends without a validate
         * call. The nested status is read in full by its own read, which consumes through that
         * struct's end before the outer readFieldEnd.
         */
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == (byte) 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1:
                        if (readFieldBegin.type != (byte) 11) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.deviceUuid = protocol.readString();
                            break;
                        }
                    case 2:
                        if (readFieldBegin.type != (byte) 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            // A fresh instance is made for each status field, so earlier values
                            // are not merged into it.
                            this.status = new SimplePlayerStatus();
                            this.status.read(protocol);
                            break;
                        }
                    case 3:
                        if (readFieldBegin.type != (byte) 10) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.position = protocol.readI64();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                }
                protocol.readFieldEnd();
            }
        }

        public void write(Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("onStatusChanged_args"));
            if (this.deviceUuid != null) {
                protocol.writeFieldBegin(DEVICE_UUID_FIELD_DESC);
                protocol.writeString(this.deviceUuid);
                protocol.writeFieldEnd();
            }
            if (this.status != null) {
                protocol.writeFieldBegin(STATUS_FIELD_DESC);
                this.status.write(protocol);
                protocol.writeFieldEnd();
            }
            // position is written whether or not its flag is set, so an unset position goes out as
            // its current value, 0 on a new instance.
            protocol.writeFieldBegin(POSITION_FIELD_DESC);
            protocol.writeI64(this.position);
            protocol.writeFieldEnd();
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    public interface Iface {
        void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position);
    }

    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Reads one message and dispatches by name. For onStatusChanged it reads the arguments,
         * finishes the message and calls the handler, returning true with nothing written back.
         * Any other name gets an error reply carrying the request's name and seqid.
         */
        public boolean process(Protocol inProtocol, Protocol outProtocol) {
            MessageDesc readMessageBegin = inProtocol.readMessageBegin();
            int seqid = readMessageBegin.seqid;
            boolean result;
            ApplicationException appException;
            try {
                if (readMessageBegin.name.equals("onStatusChanged")) {
                    onStatusChanged_args onstatuschanged_args = new onStatusChanged_args();
                    onstatuschanged_args.read(inProtocol);
                    inProtocol.readMessageEnd();
                    // Arguments that never arrived reach the handler as null, or 0 for position.
                    this.iface_.onStatusChanged(onstatuschanged_args.deviceUuid, onstatuschanged_args.status, onstatuschanged_args.position);
                    return true;
                }
                // Skipping the argument struct with type 12, the same code used for the nested
                // status, consumes the unknown call's body so the next readMessageBegin starts at
                // a message boundary.
                ProtocolUtil.skip(inProtocol, (byte) 12);
                inProtocol.readMessageEnd();
                appException = new ApplicationException(1, "Invalid method name: '" + readMessageBegin.name + "'");
                outProtocol.writeMessageBegin(new MessageDesc(readMessageBegin.name, (byte) 3, readMessageBegin.seqid));
                appException.write(outProtocol);
                outProtocol.writeMessageEnd();
                outProtocol.getTransport().flush();
                result = true;
                return result;
            } catch (ProtocolException e) {
                inProtocol.readMessageEnd();
                appException = new ApplicationException(7, e.getMessage());
                outProtocol.writeMessageBegin(new MessageDesc(readMessageBegin.name, (byte) 3, seqid));
                appException.write(outProtocol);
                outProtocol.writeMessageEnd();
                outProtocol.getTransport().flush();
                result = false;
                return result;
            }
        }
    }

}

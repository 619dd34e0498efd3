/*
 * Defines a remote-call contract for starting and cancelling a data transfer, with a client stub
 * that encodes calls and a processor that decodes them and runs them on a local implementation.
 * Client writes a call message tagged with an incremented sequence number, flushes it, then blocks
 * reading one reply from its input protocol. Processor reads the message header, picks the method
 * by name, decodes the argument struct, calls Iface and writes a reply that echoes the caller's
 * sequence number. The nested _args and _result structs are the wire payloads both sides share,
 * each encoding fields by numeric id and type code and ending with a stop field. Calls on one
 * Client are expected to run one at a time, since it keeps a single counter and reads exactly one
 * reply per call.
 */
package com.amazon.whisperlink.service.data;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import unnamed.ApplicationException;
import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ServiceClient;

public class DataExporter {

    /**
     * The operations shared by the Client stub and the Processor; Processor forwards each decoded
     * call to an implementation of this interface.
     */
    public interface Iface {
        /**
         * Returns the Session the remote side produced; a null return on the serving side reaches
         * the client as an ApplicationException with code 5.
         */
        Session initiateTransfer(Description dataSource, String dataKey, DeviceCallback requester);

        void cancelTransfer(int session);
    }

    /**
     * Each call is synchronous: it writes the request, flushes, and does not return until the
     * matching reply has been read from iprot_.
     */
    public static class Client implements Iface, ServiceClient {

        public Client(Protocol iprot, Protocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        protected Protocol iprot_;
        protected Protocol oprot_;

        /**
         * Incremented before each request, so the first call sends 1; a reply must echo the same
         * value or the call fails with code 4.
         */
        protected int seqid_;

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public Session initiateTransfer(Description dataSource, String dataKey,
                                        DeviceCallback requester) {
            // message type 1 = call
            oprot_.writeMessageBegin(new MessageDesc("initiateTransfer", (byte) 1, ++seqid_));
            initiateTransfer_args args = new initiateTransfer_args();
            args.dataSource = dataSource;
            args.dataKey = dataKey;
            args.requester = requester;
            // Fields left null are not written, so the serving side sees them as null after
            // decoding.
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // The flush pushes the request out before the blocking read below; without it the
            // reply read could wait on a request still sitting in a buffer.
            oprot_.getTransport().flush();

            // The exception type is checked before the sequence number, so a remote error is
            // thrown even when its sequence number differs.
            MessageDesc msg = iprot_.readMessageBegin();
            // message type 3 = exception
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid_) {
                // 4 = bad sequence id
                throw new ApplicationException(4,
                        "initiateTransfer failed: out of sequence response");
            }
            // Reached only for a normal reply; the result struct holds the returned Session in
            // field 0.
            initiateTransfer_result result = new initiateTransfer_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success stays null when the reply has no field 0, which the Processor produces when
            // the implementation returned null, since initiateTransfer_result.write omits a null
            // success.
            if (result.success != null) {
                return result.success;
            }
            // 5 = missing result
            throw new ApplicationException(5,
                    "initiateTransfer failed: unknown result");
        }

        @Override
        public void cancelTransfer(int session) {
            oprot_.writeMessageBegin(new MessageDesc("cancelTransfer", (byte) 1, ++seqid_));
            // The int constructor marks sessionId as set.
            cancelTransfer_args args = new cancelTransfer_args(session);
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
                throw new ApplicationException(4,
                        "cancelTransfer failed: out of sequence response");
            }
            // The result struct has no fields; reading it only consumes the empty struct and its
            // stop marker, so the stream is positioned at the next message.
            cancelTransfer_result result = new cancelTransfer_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * The one-argument form uses the same Protocol object for both reading and writing.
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
    }

    /**
     * Serves incoming calls by dispatching on the method name in the message header; one process
     * call handles exactly one message.
     */
    public static class Processor<I extends Iface> implements TProcessor {

        public Processor(I iface) {
            iface_ = iface;
        }

        private I iface_;

        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            // Passing null makes the three-argument overload read the header itself.
            return this.process(iprot, oprot, null);
        }

        /**
         * msg lets a caller that has already read the header, for example to route by name, hand
         * it in; the header is then not read a second time.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so the reply carries the caller's sequence number and passes the client's
            // check.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("initiateTransfer")) {
                    initiateTransfer_args args = new initiateTransfer_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    initiateTransfer_result result = new initiateTransfer_result();
                    // Only ProtocolException is caught below, so any other exception thrown by the
                    // implementation propagates out of process and no reply is written.
                    result.success = iface_.initiateTransfer(args.dataSource, args.dataKey, args.requester);
                    // message type 2 = reply
                    oprot.writeMessageBegin(new MessageDesc("initiateTransfer", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("cancelTransfer")) {
                    cancelTransfer_args args = new cancelTransfer_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    cancelTransfer_result result = new cancelTransfer_result();
                    // sessionId is 0 if the request carried no field 1, because
                    // cancelTransfer_args.read leaves the int at its default.
                    iface_.cancelTransfer(args.sessionId);
                    oprot.writeMessageBegin(new MessageDesc("cancelTransfer", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // skip the unknown call's struct arguments
                    ProtocolUtil.skip(iprot, (byte) 12);
                    // The arguments are consumed before replying so the input stream is positioned
                    // at the next message.
                    iprot.readMessageEnd();
                    // 1 = unknown method
                    ApplicationException x = new ApplicationException(1,
                            "Invalid method name: '" + msg.name + "'");
                    // An exception message with the request's name and sequence number; the client
                    // reads it and throws it.
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    // Returns true because the unknown call was fully consumed and answered, so
                    // the connection can keep being used.
                    return true;
                }
            } catch (ProtocolException e) {
                // unrecoverable error
                iprot.readMessageEnd();
                // 7 = protocol error
                ApplicationException x = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // Returns false so the caller can tell the input stream failed to decode, unlike
                // the unknown-method case above.
                return false;
            }
        }
    }

    /**
     * Request payload for initiateTransfer: dataSource as field 1 (type 12, a struct), dataKey as
     * field 2 (type 11, read as a string), requester as field 3 (type 12).
     */
    public static final class initiateTransfer_args implements Serializable {

        public Description dataSource;
        private static final FieldDesc DATA_SOURCE_FIELD_DESC = new FieldDesc("dataSource",
                (byte) 12, (short) 1);
        public String dataKey;
        private static final FieldDesc DATA_KEY_FIELD_DESC = new FieldDesc("dataKey",
                (byte) 11, (short) 2);
        public DeviceCallback requester;
        private static final FieldDesc REQUESTER_FIELD_DESC = new FieldDesc("requester",
                (byte) 12, (short) 3);

        public initiateTransfer_args() {
        }

        public initiateTransfer_args(Description dataSource, String dataKey, DeviceCallback requester) {
            this.dataSource = dataSource;
            this.dataKey = dataKey;
            this.requester = requester;
        }

        /**
         * Loops over fields until the stop marker (type 0); fields may arrive in any order, and an
         * unknown id or a known id with an unexpected type is skipped, so such fields stay null.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                // field type 0 = stop
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.dataSource = new Description();
                            this.dataSource.read(iprot);
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == 11) {
                            this.dataKey = iprot.readString();
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == 12) {
                            this.requester = new DeviceCallback();
                            this.requester.read(iprot);
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes each non-null field with its id and type, then the stop marker; a null field is
         * omitted and decodes as null on the other side.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("initiateTransfer_args");
            oprot.writeStructBegin(struct);
            if (this.dataSource != null) {
                oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
                this.dataSource.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.dataKey != null) {
                oprot.writeFieldBegin(DATA_KEY_FIELD_DESC);
                oprot.writeString(this.dataKey);
                oprot.writeFieldEnd();
            }
            if (this.requester != null) {
                oprot.writeFieldBegin(REQUESTER_FIELD_DESC);
                this.requester.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply payload for initiateTransfer; the returned Session is field 0 with type 12.
     */
    public static final class initiateTransfer_result implements Serializable {

        public Session success;
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success",
                (byte) 12, (short) 0);

        public initiateTransfer_result() {
        }

        public initiateTransfer_result(Session success) {
            this.success = success;
        }

        /**
         * Same loop as the args reader: only field 0 of type 12 fills success, everything else is
         * skipped.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            this.success = new Session();
                            this.success.read(iprot);
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null success writes a struct holding only the stop marker, which the client reports as
         * code 5.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("initiateTransfer_result");
            oprot.writeStructBegin(struct);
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
     * Request payload for cancelTransfer: sessionId as field 1 with type 8, read and written as a
     * 32-bit int.
     */
    public static final class cancelTransfer_args implements Serializable {

        private static final int __SESSIONID_ISSET_ID = 0;
        /**
         * Tracks whether sessionId was assigned, since a primitive int cannot be null and 0 would
         * otherwise look like a real value.
         */
        private boolean[] __isset_vector = new boolean[1];
        public int sessionId;
        private static final FieldDesc SESSION_ID_FIELD_DESC = new FieldDesc("sessionId",
                (byte) 8, (short) 1);

        public cancelTransfer_args() {
        }

        public cancelTransfer_args(int sessionId) {
            this.sessionId = sessionId;
            __isset_vector[__SESSIONID_ISSET_ID] = true;
        }

        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 8) {
                            this.sessionId = iprot.readI32();
                            __isset_vector[__SESSIONID_ISSET_ID] = true;
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * sessionId is always written, so a default-constructed instance sends 0.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("cancelTransfer_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
            oprot.writeI32(this.sessionId);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply payload for the void cancelTransfer: a struct with no fields.
     */
    public static final class cancelTransfer_result implements Serializable {

        public cancelTransfer_result() {
        }

        /**
         * Any field that does arrive is skipped; the loop only advances the stream to the end of
         * the struct.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("cancelTransfer_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}

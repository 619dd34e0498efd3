/*
 * Defines a single-method remote-call contract for delivering one data fragment with its session
 * and start position, with a client stub and a processor. Client writes a receiveData call under
 * an incremented sequence number, flushes it and blocks until the empty reply arrives, so each
 * fragment call returns only after the serving side has run its handler and answered. Processor
 * reads the header, decodes receiveData_args, calls Iface.receiveData and writes an empty reply
 * carrying the request's sequence number. The receiveData_args and receiveData_result structs are
 * the wire payloads both sides share.
 */
package com.amazon.whisperlink.service.data;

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

public class DataRequester {

    /**
     * The operation shared by the Client stub and the Processor; Processor forwards each decoded
     * call to an implementation of this interface.
     */
    public interface Iface {
        void receiveData(Session session, long startByte, byte[] dataFragment);
    }

    /**
     * Each call blocks until the reply or an exception message for it has been read from iprot_.
     */
    public static class Client implements Iface, ServiceClient {

        public Client(Protocol iprot, Protocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        protected Protocol iprot_;
        protected Protocol oprot_;

        /**
         * Incremented before each request; a reply whose sequence number differs fails the call
         * with code 4.
         */
        protected int seqid_;

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public void receiveData(Session session, long startByte, byte[] dataFragment) {
            // message type 1 = call
            oprot_.writeMessageBegin(new MessageDesc("receiveData", (byte) 1, ++seqid_));
            // The constructor marks startByte as set; a null session or dataFragment is left out
            // of the encoded struct.
            receiveData_args args = new receiveData_args(session, startByte, dataFragment);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            // The reply carries no data, but reading it means the call returns only after the
            // serving side has processed the fragment.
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
                        "receiveData failed: out of sequence response");
            }
            // Consuming the empty result struct leaves the input stream positioned at the next
            // message.
            receiveData_result result = new receiveData_result();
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
     * Serves incoming calls by dispatching on the header's method name; one process call handles
     * exactly one message.
     */
    public static class Processor<I extends Iface> implements TProcessor {

        public Processor(I iface) {
            iface_ = iface;
        }

        private I iface_;

        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            return this.process(iprot, oprot, null);
        }

        /**
         * A header already read by the caller can be passed as msg; when it is null the header is
         * read here.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("receiveData")) {
                    receiveData_args args = new receiveData_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    receiveData_result result = new receiveData_result();
                    // Absent fields arrive as a null session or dataFragment and a startByte of 0.
                    // Exceptions other than ProtocolException thrown by the implementation
                    // propagate and no reply is written.
                    iface_.receiveData(args.session, args.startByte, args.dataFragment);
                    // message type 2 = reply
                    oprot.writeMessageBegin(new MessageDesc("receiveData", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // skip the unknown call's struct arguments
                    ProtocolUtil.skip(iprot, (byte) 12);
                    // The unknown call's arguments are consumed before replying so the stream
                    // stays aligned, and true is returned because the call was answered.
                    iprot.readMessageEnd();
                    // 1 = unknown method
                    ApplicationException x = new ApplicationException(1,
                            "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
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
                // Returns false after reporting code 7 so the caller can tell the input failed to
                // decode.
                return false;
            }
        }
    }

    /**
     * Request payload for receiveData: session as field 1 (type 12), startByte as field 2 (type
     * 10, a 64-bit long) and dataFragment as field 3 (type 11, read as binary).
     */
    public static final class receiveData_args implements Serializable {

        public Session session;
        private static final FieldDesc SESSION_FIELD_DESC = new FieldDesc("session",
                (byte) 12, (short) 1);
        private static final int __STARTBYTE_ISSET_ID = 0;
        /**
         * Records whether startByte was assigned, since a primitive long cannot be null; the other
         * two fields use null for absent.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long startByte;
        private static final FieldDesc START_BYTE_FIELD_DESC = new FieldDesc("startByte",
                (byte) 10, (short) 2);
        public byte[] dataFragment;
        private static final FieldDesc DATA_FRAGMENT_FIELD_DESC = new FieldDesc("dataFragment",
                (byte) 11, (short) 3);

        public receiveData_args() {
        }

        public receiveData_args(Session session, long startByte, byte[] dataFragment) {
            this.session = session;
            this.startByte = startByte;
            __isset_vector[__STARTBYTE_ISSET_ID] = true;
            this.dataFragment = dataFragment;
        }

        /**
         * Reads fields until the stop marker in any order; unknown ids and mismatched types are
         * skipped, leaving those fields at null or 0.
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
                            this.session = new Session();
                            this.session.read(iprot);
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == 10) {
                            this.startByte = iprot.readI64();
                            __isset_vector[__STARTBYTE_ISSET_ID] = true;
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 3:
                        if (field.type == 11) {
                            this.dataFragment = iprot.readBinary();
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
         * startByte is always written, so an unset value goes out as 0; session and dataFragment
         * are written only when non-null.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("receiveData_args");
            oprot.writeStructBegin(struct);
            if (this.session != null) {
                oprot.writeFieldBegin(SESSION_FIELD_DESC);
                this.session.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(START_BYTE_FIELD_DESC);
            oprot.writeI64(this.startByte);
            oprot.writeFieldEnd();
            if (this.dataFragment != null) {
                oprot.writeFieldBegin(DATA_FRAGMENT_FIELD_DESC);
                oprot.writeBinary(this.dataFragment);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply payload for the void receiveData call: a struct with no fields.
     */
    public static final class receiveData_result implements Serializable {

        public receiveData_result() {
        }

        /**
         * Any field that does arrive is skipped; the loop only consumes the struct up to its stop
         * marker.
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
            StructDesc struct = new StructDesc("receiveData_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}

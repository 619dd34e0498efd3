/*
 * Carries seven remote file operations (open, send_chunk, recv_chunk, close, rm, mkdir, rmdir) as
 * request/reply messages over a pair of Protocol objects. On the calling side, Client wraps each
 * call's arguments in its *_args struct and writes it as a type 1 message under a freshly
 * incremented sequence id. It flushes the transport, then blocks until it reads the matching reply
 * and decodes it through the *_result struct. On the serving side, Processor reads the message
 * name, decodes the same *_args struct and calls an Iface handler. It writes the handler's outcome
 * back as a type 2 message with the request's sequence id. The nested struct classes are the only
 * wire format both sides share: each write emits its fields and a stop marker, and each read loops
 * over fields until that marker.
 */
package com.amazon.whisperlink.filetransfer;

import java.io.Serializable;

import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.TProcessor;
import unnamed.ServiceClient;
import unnamed.TServiceClientFactory;
import unnamed.StructDesc;
import unnamed.ApplicationException;

/**
 * Holds no state of its own; it only groups the client, the server dispatcher, the handler
 * contract and the wire structs, so that those classes can reach each other's private members.
 */
public class FileTransfer {
    /**
     * Each method does a full write-flush-read round trip on the shared protocols and checks the
     * reply against seqid_. Calls on one instance therefore have to run one at a time: an
     * overlapping call would change seqid_ between another call's send and its check.
     */
    public static class Client
    implements Iface, ServiceClient
    {
        /**
         * iprot_ only reads replies and oprot_ only writes requests; the Factory can pass the same
         * object for both, so both directions then share one transport.
         */
        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Starts at 0 and is pre-incremented before each send, so the first call uses id 1. Past
         * Integer.MAX_VALUE it wraps to a negative value by plain int arithmetic, and the reply
         * check still compares equal values.
         */
        protected int seqid_;

        public Client(Protocol iprot_, Protocol oprot_)
        {
            this.iprot_ = iprot_;
            this.oprot_ = oprot_;
        }

        /**
         * The reply carries no value, so a normal return only means the server sent a
         * non-exception reply with this call's sequence id.
         */
        public void close(int sessionid)
        {
            // The counter is bumped as the header is built, so the sequence check below compares
            // against this call's id and not the previous one.
            oprot_.writeMessageBegin(new MessageDesc("close", (byte)1, ++seqid_));
            new close_args(sessionid).write(oprot_);
            oprot_.writeMessageEnd();
            // Without the flush the request could stay buffered while readMessageBegin below
            // blocks waiting for a reply that the server never gets asked for.
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            // Message type 3 carries a ApplicationException in place of a result. It is checked
            // before the sequence id, so a server exception is rethrown even if its seqid does not
            // match.
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "close failed: out of sequence response");
            }
            // The empty result is still read so that the reply body and message end are consumed;
            // skipping this would leave the input mid-message for the next call.
            close_result result = new close_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        public Protocol getInputProtocol()
        {
            return iprot_;
        }

        public Protocol getOutputProtocol()
        {
            return oprot_;
        }

        /**
         * Follows the same pattern as close: the path goes out in mkdir_args, and the call returns
         * normally only on a non-exception reply whose sequence id matches.
         */
        public void mkdir(String path)
        {
            oprot_.writeMessageBegin(new MessageDesc("mkdir", (byte)1, ++seqid_));
            new mkdir_args(path).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "mkdir failed: out of sequence response");
            }
            mkdir_result result = new mkdir_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * Returns the int the server's open handler produced. The mode travels as its getValue
         * number, and the call throws rather than returning a default when the reply holds no
         * value.
         */
        public int open(String path, OpenMode mode)
        {
            oprot_.writeMessageBegin(new MessageDesc("open", (byte)1, ++seqid_));
            new open_args(path, mode).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "open failed: out of sequence response");
            }
            open_result result = new open_result();
            result.read(iprot_);
            iprot_.readMessageEnd();

            // The flag is needed because success is a primitive that defaults to 0. A reply
            // without field 0 would otherwise look like a real 0 result. open_result's private
            // flag array is reachable here because both classes are nested in FileTransfer.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            // Reached when the reply decoded cleanly but held no success field, for example when
            // field 0 came with a type other than 8 and was skipped.
            throw new ApplicationException(5, "open failed: unknown result");
        }

        /**
         * Never returns null: a missing string in the reply becomes an exception instead.
         */
        public String recv_chunk(int sessionid)
        {
            oprot_.writeMessageBegin(new MessageDesc("recv_chunk", (byte)1, ++seqid_));
            new recv_chunk_args(sessionid).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "recv_chunk failed: out of sequence response");
            }
            recv_chunk_result result = new recv_chunk_result();
            result.read(iprot_);
            iprot_.readMessageEnd();

            // For a String the null test stands in for a set flag. recv_chunk_result.write omits
            // the field when it is null, so a server handler that returns null makes this client
            // throw "unknown result" instead of returning null.
            if (result.success != null) {
                return result.success;
            }
            throw new ApplicationException(5, "recv_chunk failed: unknown result");
        }

        /**
         * Returns the server handler's boolean. As with open, an absent value is reported as an
         * exception and not as false.
         */
        public boolean rm(String path)
        {
            oprot_.writeMessageBegin(new MessageDesc("rm", (byte)1, ++seqid_));
            new rm_args(path).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "rm failed: out of sequence response");
            }
            rm_result result = new rm_result();
            result.read(iprot_);
            iprot_.readMessageEnd();

            // Without this flag a reply missing field 0 would return false, which a caller could
            // not tell apart from a real false.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            throw new ApplicationException(5, "rm failed: unknown result");
        }

        /**
         * Same round trip as mkdir; nothing comes back except success or an exception.
         */
        public void rmdir(String path)
        {
            oprot_.writeMessageBegin(new MessageDesc("rmdir", (byte)1, ++seqid_));
            new rmdir_args(path).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "rmdir failed: out of sequence response");
            }
            rmdir_result result = new rmdir_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * A null data is allowed here. send_chunk_args.write then omits field 2, so the server
         * handler receives null for data while sessionid is still sent.
         */
        public void send_chunk(int sessionid, String data)
        {
            oprot_.writeMessageBegin(new MessageDesc("send_chunk", (byte)1, ++seqid_));
            new send_chunk_args(sessionid, data).write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException _tex = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw _tex;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "send_chunk failed: out of sequence response");
            }
            send_chunk_result result = new send_chunk_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * Lets generic code build clients without knowing this class; each call returns a new
         * Client with its own sequence counter starting at 0.
         */
        public static class Factory
        implements TServiceClientFactory<FileTransfer.Client>
        {
            public FileTransfer.Client getClient(Protocol iprot_, Protocol oprot_)
            {
                return new FileTransfer.Client(iprot_, oprot_);
            }

            /**
             * Uses one protocol for both directions, so requests and replies share the same
             * transport and its buffering.
             */
            public FileTransfer.Client getClient(Protocol prot)
            {
                return new FileTransfer.Client(prot, prot);
            }
        }
    }
    /**
     * Client implements this contract on the calling side, and Processor needs a server-side
     * implementation of it; each method matches one message name handled in Processor.process.
     */
    public static abstract interface Iface
    {
        public abstract void close(int sessionid);

        public abstract void mkdir(String path);

        public abstract int open(String path, OpenMode mode);

        public abstract String recv_chunk(int sessionid);

        public abstract boolean rm(String path);

        public abstract void rmdir(String path);

        public abstract void send_chunk(int sessionid, String data);
    }
    /**
     * Decodes one incoming call per process invocation, runs it on the handler and writes the
     * reply with the same sequence id, so that Client's sequence check accepts it.
     */
    public static class Processor<I extends FileTransfer.Iface>
    implements TProcessor
    {
        /**
         * The handler that performs each operation; Processor only decodes, dispatches and encodes
         * around it.
         */
        private FileTransfer.Iface iface_;

        public Processor(FileTransfer.Iface iface_)
        {
            this.iface_ = iface_;
        }

        /**
         * Leaves it to the three-argument overload to read the message header itself.
         */
        public boolean process(Protocol iprot, Protocol oprot)
        {
            return process(iprot, oprot, null);
        }

        /**
         * A caller that already read the header can pass it in as msg; when msg is null the header
         * is read here. Either way, its seqid is echoed in the reply so the client can match it.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg)
        {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            int seqid = msg.seqid;
            try
            {
                // Dispatch is a chain of exact, case-sensitive name comparisons. Since every name
                // is distinct, the order of the tests only affects speed, not which branch runs.
                if (msg.name.equals("open")) {
                    open_args args = new open_args();
                    args.read(iprot);
                    // The whole request, including its message end, is consumed before the handler
                    // runs, so a decoding failure never reaches the handler.
                    iprot.readMessageEnd();
                    open_result result = new open_result();
                    result.success = this.iface_.open(args.path, args.mode);
                    // The flag has to be set by hand because success was assigned directly.
                    // Without it open_result.write would drop the field and the client would throw
                    // "unknown result" even for a valid 0.
                    result.__isset_vector[0] = true;
                    // Type 2 marks a normal reply; the client only checks for type 3 and the
                    // sequence id, so the echoed seqid is what ties this reply to its request.
                    oprot.writeMessageBegin(new MessageDesc("open", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("send_chunk")) {
                    send_chunk_args args = new send_chunk_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    send_chunk_result result = new send_chunk_result();
                    // The handler returns nothing, so an empty send_chunk_result is written just
                    // to tell the client the call finished.
                    this.iface_.send_chunk(args.sessionid, args.data);
                    oprot.writeMessageBegin(new MessageDesc("send_chunk", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("recv_chunk")) {
                    recv_chunk_args args = new recv_chunk_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    recv_chunk_result result = new recv_chunk_result();
                    // A null from the handler leaves success null, and the field is then omitted
                    // on the wire; the client turns that into an "unknown result" exception.
                    result.success = this.iface_.recv_chunk(args.sessionid);
                    oprot.writeMessageBegin(new MessageDesc("recv_chunk", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("close")) {
                    close_args args = new close_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    close_result result = new close_result();
                    // Same shape as send_chunk: the handler's completion alone is signalled by an
                    // empty result.
                    this.iface_.close(args.sessionid);
                    oprot.writeMessageBegin(new MessageDesc("close", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("rm")) {
                    rm_args args = new rm_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    rm_result result = new rm_result();
                    result.success = this.iface_.rm(args.path);
                    // Setting the flag makes a false return get written; without it the client
                    // would see no field and throw instead of returning false.
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new MessageDesc("rm", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("mkdir")) {
                    mkdir_args args = new mkdir_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    mkdir_result result = new mkdir_result();
                    // The decoded path may be null if the client omitted field 1; the handler
                    // receives it as is.
                    this.iface_.mkdir(args.path);
                    oprot.writeMessageBegin(new MessageDesc("mkdir", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("rmdir")) {
                    rmdir_args args = new rmdir_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    rmdir_result result = new rmdir_result();
                    this.iface_.rmdir(args.path);
                    oprot.writeMessageBegin(new MessageDesc("rmdir", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }

                // No branch matched, so the unread request body is passed over with
                // ProtocolUtil.skip and the message end is consumed; the input then stays aligned
                // for the next message.
                ProtocolUtil.skip(iprot, (byte)12);
                iprot.readMessageEnd();
                ApplicationException x = new ApplicationException(1, 
                "Invalid method name: '" + msg.name + "'");
                // Replies with type 3 and code 1 so the client rethrows it as a ApplicationException,
                // instead of the connection being dropped.
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, msg.seqid));

                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } catch (ProtocolException e) {
                // Catches only ProtocolException, raised while decoding or encoding; other
                // exceptions thrown by the handler leave process without a reply being written
                // here. The error reply carries code 7, the exception's message and the request's
                // seqid.
                iprot.readMessageEnd();
                ApplicationException x = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, seqid));

                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            // Only reached after a ProtocolException; every successful branch, including the
            // unknown-method reply, returns true.
            return false;
        }
    }
    /**
     * Wire struct for close's single argument; recv_chunk_args has the same layout under a
     * different struct name.
     */
    public static final class close_args
    implements Serializable
    {
        /**
         * Field id 1 with type 8, the type that read pairs with readI32.
         */
        private static final FieldDesc SESSIONID_FIELD_DESC = new FieldDesc("sessionid", (byte)8, (short)1);
        private static final int __SESSIONID_ISSET_ID = 0;
        /**
         * Set by the constructor and by read, but write does not consult it: sessionid is always
         * written, as 0 if it was never assigned.
         */
        private boolean[] __isset_vector = new boolean[1];
        public int sessionid;

        public close_args()
        {
        }

        public close_args(int sessionid)
        {
            this.sessionid = sessionid;
            this.__isset_vector[0] = true;
        }

        /**
         * Reads fields until one of type 0 arrives. Field 1 is taken only if it has type 8; any
         * other id, or field 1 with another type, is skipped with ProtocolUtil.skip. A missing
         * field leaves sessionid at 0 and its flag false.
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 8) {
                        this.sessionid = iprot.readI32();
                        this.__isset_vector[0] = true;
                    }
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("close_args"));

            // Written unconditionally, so the receiver always gets field 1 even from a
            // default-constructed instance.
            oprot.writeFieldBegin(SESSIONID_FIELD_DESC);
            oprot.writeI32(this.sessionid);
            oprot.writeFieldEnd();

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Carries no fields: read skips everything up to the stop marker, and write emits only that
     * marker.
     */
    public static final class close_result
    implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("close_result"));

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Wire struct for mkdir; rm_args and rmdir_args share its single-string layout.
     */
    public static final class mkdir_args
    implements Serializable
    {
        private static final FieldDesc PATH_FIELD_DESC = new FieldDesc("path", (byte)11, (short)1);
        public String path;

        public mkdir_args()
        {
        }

        public mkdir_args(String path)
        {
            this.path = path;
        }

        /**
         * Only field 1 of type 11 fills path; other fields are skipped, and a missing one leaves
         * path null.
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 11)
                        this.path = iprot.readString();
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("mkdir_args"));

            // A null path is simply left out, so the receiving side decodes it back as null rather
            // than an empty string.
            if (this.path != null) {
                oprot.writeFieldBegin(PATH_FIELD_DESC);
                oprot.writeString(this.path);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty like close_result; it only frames an acknowledgement.
     */
    public static final class mkdir_result
    implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("mkdir_result"));

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Holds the path as field 1 and the mode as field 2; either can be absent, since write drops
     * null fields.
     */
    public static final class open_args
    implements Serializable
    {
        private static final FieldDesc PATH_FIELD_DESC = new FieldDesc("path", (byte)11, (short)1);
        private static final FieldDesc MODE_FIELD_DESC = new FieldDesc("mode", (byte)8, (short)2);
        public String path;
        public OpenMode mode;

        public open_args()
        {
        }

        public open_args(String path, OpenMode mode)
        {
            this.path = path;

            this.mode = mode;
        }

        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 11)
                        this.path = iprot.readString();
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2: 
                    if (field.type == 8) {
                        // The number on the wire is mapped back to an OpenMode through
                        // findByValue, the inverse of the getValue call in write.
                        this.mode = OpenMode.findByValue(iprot.readI32());
                    } else {
                        ProtocolUtil.skip(iprot, field.type);
                    }break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("open_args"));

            if (this.path != null) {
                oprot.writeFieldBegin(PATH_FIELD_DESC);
                oprot.writeString(this.path);
                oprot.writeFieldEnd();
            }

            if (this.mode != null) {
                oprot.writeFieldBegin(MODE_FIELD_DESC);
                // The mode travels as the int from getValue, not by name, so both sides must map
                // the same numbers to the same OpenMode constants.
                oprot.writeI32(this.mode.getValue());
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Reply struct for open; its value sits in field 0 and is guarded by a set flag because an int
     * has no null.
     */
    public static final class open_result
    implements Serializable
    {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)8, (short)0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public int success;

        public open_result()
        {
        }

        public open_result(int success)
        {
            this.success = success;
            this.__isset_vector[0] = true;
        }

        /**
         * The flag becomes true only when field 0 arrives with type 8. Any other form leaves it
         * false, which Client.open reports as "unknown result".
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 0: 
                    if (field.type == 8) {
                        this.success = iprot.readI32();
                        this.__isset_vector[0] = true;
                    }
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("open_result"));

            // Omits the value when the flag is false; a plain assignment to success without
            // setting the flag therefore sends nothing.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Same layout as close_args: an always-written sessionid in field 1, type 8.
     */
    public static final class recv_chunk_args
    implements Serializable
    {
        private static final FieldDesc SESSIONID_FIELD_DESC = new FieldDesc("sessionid", (byte)8, (short)1);
        private static final int __SESSIONID_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public int sessionid;

        public recv_chunk_args()
        {
        }

        public recv_chunk_args(int sessionid)
        {
            this.sessionid = sessionid;
            this.__isset_vector[0] = true;
        }

        /**
         * Field 1 with type 8 sets sessionid and its flag; anything else is skipped.
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 8) {
                        this.sessionid = iprot.readI32();
                        this.__isset_vector[0] = true;
                    }
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("recv_chunk_args"));

            oprot.writeFieldBegin(SESSIONID_FIELD_DESC);
            oprot.writeI32(this.sessionid);
            oprot.writeFieldEnd();

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Reply for recv_chunk. Its string value is optional, with null standing for "not set", so no
     * flag array is needed.
     */
    public static final class recv_chunk_result
    implements Serializable
    {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)11, (short)0);
        public String success;

        public recv_chunk_result()
        {
        }

        public recv_chunk_result(String success)
        {
            this.success = success;
        }

        /**
         * Only field 0 of type 11 fills success; a missing or mistyped field leaves it null.
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 0: 
                    if (field.type == 11)
                        this.success = iprot.readString();
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("recv_chunk_result"));

            // Null is not sent at all; the client reads the absence as a missing result and
            // throws.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Same single path field as mkdir_args; null is omitted on write and left null on read.
     */
    public static final class rm_args
    implements Serializable
    {
        private static final FieldDesc PATH_FIELD_DESC = new FieldDesc("path", (byte)11, (short)1);
        public String path;

        public rm_args()
        {
        }

        public rm_args(String path)
        {
            this.path = path;
        }

        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 11)
                        this.path = iprot.readString();
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("rm_args"));

            if (this.path != null) {
                oprot.writeFieldBegin(PATH_FIELD_DESC);
                oprot.writeString(this.path);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Reply for rm. The boolean sits in field 0 with a set flag so that a false result can be told
     * apart from no result.
     */
    public static final class rm_result
    implements Serializable
    {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)2, (short)0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;

        public rm_result()
        {
        }

        public rm_result(boolean success)
        {
            this.success = success;
            this.__isset_vector[0] = true;
        }

        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 0: 
                    // Type 2 pairs with readBool; any other type for field 0 is skipped and leaves
                    // the flag false.
                    if (field.type == 2) {
                        this.success = iprot.readBool();
                        this.__isset_vector[0] = true;
                    }
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("rm_result"));

            // Sends the boolean only when the flag is set, whichever value it holds.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Same single path field as mkdir_args and rm_args.
     */
    public static final class rmdir_args
    implements Serializable
    {
        private static final FieldDesc PATH_FIELD_DESC = new FieldDesc("path", (byte)11, (short)1);
        public String path;

        public rmdir_args()
        {
        }

        public rmdir_args(String path)
        {
            this.path = path;
        }

        /**
         * Field 1 of type 11 fills path; everything else is skipped, so a missing path stays null.
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 11)
                        this.path = iprot.readString();
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("rmdir_args"));

            if (this.path != null) {
                oprot.writeFieldBegin(PATH_FIELD_DESC);
                oprot.writeString(this.path);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for rmdir, identical in shape to mkdir_result.
     */
    public static final class rmdir_result
    implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("rmdir_result"));

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Carries a session id and a string chunk. The id is always sent, and the chunk only when it
     * is not null.
     */
    public static final class send_chunk_args
    implements Serializable
    {
        private static final FieldDesc SESSIONID_FIELD_DESC = new FieldDesc("sessionid", (byte)8, (short)1);
        /**
         * Field id 2 with type 11, read back with readString.
         */
        private static final FieldDesc DATA_FIELD_DESC = new FieldDesc("data", (byte)11, (short)2);
        private static final int __SESSIONID_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];
        public int sessionid;
        public String data;

        public send_chunk_args()
        {
        }

        public send_chunk_args(int sessionid, String data)
        {
            this.sessionid = sessionid;
            this.__isset_vector[0] = true;

            this.data = data;
        }

        /**
         * The two fields may arrive in either order, since each is matched by id inside the loop;
         * an absent data field stays null.
         */
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                case 1: 
                    if (field.type == 8) {
                        this.sessionid = iprot.readI32();
                        this.__isset_vector[0] = true;
                    }
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }break;
                case 2: 
                    if (field.type == 11)
                        this.data = iprot.readString();
                    else {
                        ProtocolUtil.skip(iprot, field.type);
                    }break;
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("send_chunk_args"));

            // Always written regardless of the flag, so a receiver never lacks sessionid, though
            // it may be 0.
            oprot.writeFieldBegin(SESSIONID_FIELD_DESC);
            oprot.writeI32(this.sessionid);
            oprot.writeFieldEnd();

            // A null chunk is left out entirely, so the server sees null, not an empty string.
            if (this.data != null) {
                oprot.writeFieldBegin(DATA_FIELD_DESC);
                oprot.writeString(this.data);
                oprot.writeFieldEnd();
            }

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
    /**
     * Empty reply for send_chunk; its only job is to let the client know the call ended without an
     * exception.
     */
    public static final class send_chunk_result
    implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;
                switch (field.id)
                {
                default: 
                    ProtocolUtil.skip(iprot, field.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            oprot.writeStructBegin(new StructDesc("send_chunk_result"));

            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Defines a remote media-control service as a set of void operations, with a server-side Processor
 * and a client-side Client that speak the same message format over Protocol objects. A Client call
 * writes a call message (name, type 1, a fresh sequence id) and an argument struct, flushes it,
 * then reads the next message on its input protocol as the reply and checks its type and sequence
 * id. The Processor reads a call, matches the name, decodes the argument struct, invokes the local
 * Iface, and writes an empty result struct under the same name and sequence id. Every result
 * struct is empty and most argument structs are too; only seekTo carries a 64-bit msec and
 * processMessage an int type plus a string-to-string map.
 */
package com.amazon.whisperlink.mediaservice;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApplicationException;
import unnamed.TServiceClientFactory;
import unnamed.FieldDesc;
import unnamed.MapDesc;
import unnamed.MessageDesc;
import unnamed.TProcessor;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;

/**
 * Holds no state of its own; every member is a static nested type, so the Client, Processor and
 * struct classes can be used independently.
 */
public class MediaService {
    /**
     * Contract shared by both sides: Processor forwards decoded calls to an implementation of it,
     * and Client implements it by sending those calls to a peer. None of the operations returns a
     * value, so a caller learns only that the call completed or that an exception was thrown.
     */
    public static interface Iface {
        public void play();

        public void pause();

        public void stop();

        public void nextMedia();

        public void previousMedia();

        /**
         * On the wire msec travels as field 1 of seekTo_args, a 64-bit integer, so the full long
         * range is carried unchanged.
         */
        public void seekTo(long msec);

        /**
         * type travels as 32-bit field 1 and metadata as map field 2; a null map is left out of
         * the request, and the receiving side then hands null to its implementation rather than an
         * empty map.
         */
        public void processMessage(int type, Map<String, String> metadata);

    }

    /**
     * Serves exactly one request per process call against a single Iface; it keeps no per-request
     * state between calls, only the implementation reference.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Receives every decoded call; it is set once in the constructor and never replaced.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        /**
         * Passing null makes the three-argument overload read the message header from iprot
         * itself.
         */
        public boolean process(Protocol iprot, Protocol oprot) {
            return process(iprot, oprot, null);
        }

        // Message types: 1 = call, 2 = reply, 3 = exception.
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msg) {
            // A caller that has already consumed the header passes it in, so it is not read a
            // second time; only when msg is null is the header read here, and a failure in that
            // read is outside the try below and propagates to the caller without any reply.
            MessageDesc msg_ = msg;
            if (msg == null) {
                msg_ = iprot.readMessageBegin();
            }
            // Kept so every reply, including error replies, echoes the caller's sequence id, which
            // Client compares against its own counter.
            int seqid_ = msg_.seqid;
            try {
                // Names are compared exactly and case-sensitively, and the first matching branch
                // writes its reply and returns.
                if (msg_.name.equals("play")) {
                    play_args args = new play_args();
                    // The arguments and the message end are consumed before the implementation
                    // runs, so the input is positioned past this request whatever the
                    // implementation does.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    play_result result = new play_result();
                    // An exception from the implementation other than ProtocolException leaves
                    // process without any reply being written.
                    iface_.play();
                    // Reply type 2 carries the same name and sequence id as the call, which is
                    // exactly what Client checks.
                    oprot.writeMessageBegin(new MessageDesc("play", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    // Flushing here makes the reply leave the transport's buffer before process
                    // reports success.
                    oprot.getTransport().flush();
                    return true;
                }

                // Each remaining branch repeats the play sequence with its own structs; the reply
                // name is a literal, so renaming an operation means changing both the comparison
                // and the reply header.
                if (msg_.name.equals("pause")) {
                    pause_args args = new pause_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    pause_result result = new pause_result();
                    iface_.pause();
                    oprot.writeMessageBegin(new MessageDesc("pause", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }

                if (msg_.name.equals("stop")) {
                    stop_args args = new stop_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    stop_result result = new stop_result();
                    iface_.stop();
                    oprot.writeMessageBegin(new MessageDesc("stop", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }


                if (msg_.name.equals("nextMedia")) {
                    nextMedia_args args = new nextMedia_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    nextMedia_result result = new nextMedia_result();
                    iface_.nextMedia();
                    oprot.writeMessageBegin(new MessageDesc("nextMedia", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }

                if (msg_.name.equals("previousMedia")) {
                    previousMedia_args args = new previousMedia_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    previousMedia_result result = new previousMedia_result();
                    iface_.previousMedia();
                    oprot.writeMessageBegin(new MessageDesc("previousMedia", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }

                if (msg_.name.equals("seekTo")) {
                    seekTo_args args = new seekTo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    seekTo_result result = new seekTo_result();
                    // The isset flag is not consulted, so a request without field 1 reaches the
                    // implementation as seekTo(0).
                    iface_.seekTo(args.msec);
                    oprot.writeMessageBegin(new MessageDesc("seekTo", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }

                if (msg_.name.equals("processMessage")) {
                    processMessage_args args = new processMessage_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    processMessage_result result = new processMessage_result();
                    // If fields were absent, type arrives as 0 and metadata as null, since read
                    // only assigns what it finds.
                    iface_.processMessage(args.type, args.metadata);
                    oprot.writeMessageBegin(new MessageDesc("processMessage", (byte) 2, seqid_));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }

                // Unknown method: skip the argument struct (type 12) and reply with error 1.
                ProtocolUtil.skip(iprot, (byte) 12);
                iprot.readMessageEnd();
                // Error code 1 marks an unknown method; for example a call named "Play" matches
                // none of the branches above and gets this reply.
                ApplicationException x = new ApplicationException(1, "Invalid method name: \'"+msg_.name+"\'");
                oprot.writeMessageBegin(new MessageDesc(msg_.name, (byte) 3, msg_.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // Returns true because the unknown call was fully consumed and answered, so the
                // stream is still usable.
                return true;

            } catch(ProtocolException e) {
                // Reached when decoding arguments or writing a reply fails; it answers with error
                // code 7 carrying the exception's message and returns false so the caller can tell
                // the exchange failed.
                iprot.readMessageEnd();
                ApplicationException x = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg_.name, (byte) 3, seqid_));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }

        }

    }

    /**
     * Implements each Iface operation as a synchronous remote call over a pair of protocols; each
     * call reads the next message on iprot_ as its reply, so replies are expected in the order the
     * calls were made.
     */
    public static class Client implements Iface, ServiceClient {
        public static class Factory implements TServiceClientFactory<Client> {
            public Client getClient(Protocol prot) {
                // One protocol serves both directions, as with a single two-way connection.
                return new Client(prot, prot);
            }
            public Client getClient(Protocol iprot, Protocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * The protocols are stored as given and used for the life of the client; nothing here
         * opens or closes their transports.
         */
        public Client(Protocol iprot, Protocol oprot)
        {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        public Protocol getInputProtocol() { return this.iprot_; }
        public Protocol getOutputProtocol() { return this.oprot_; }

        protected Protocol iprot_;
        protected Protocol oprot_;

        /**
         * Starts at 0 and is pre-incremented per call, so the first request carries 1; after
         * Integer.MAX_VALUE it wraps to a negative value, which still matches because the server
         * only echoes it.
         */
        protected int seqid_;

        // Sends a call (type 1); a reply of type 3 carries an exception, error 4 is a bad sequence id.
        public void play()
        {
            // Incrementing before the write leaves seqid_ holding the id this reply must carry.
            oprot_.writeMessageBegin(new MessageDesc("play", (byte) 1, ++this.seqid_));
            play_args args = new play_args();
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing before the read sends any buffered request bytes before the reply is
            // awaited.
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            // The exception check comes before the sequence check, so a server error is thrown
            // even when its sequence id differs; its message end is read first so the input stays
            // aligned.
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            // Example: if seqid_ is 5 and the reply carries 4, error 4 is thrown and that reply's
            // body is left unread on iprot_.
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "play failed: out of sequence response");
            }
            // The result struct has no fields; reading it only consumes the reply body so the next
            // call starts on a fresh message.
            play_result result = new play_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * Follows the same write, flush, read and check order as play; only the name and struct
         * types differ, so a change to that order must be repeated in every operation.
         */
        public void pause()
        {
            oprot_.writeMessageBegin(new MessageDesc("pause", (byte) 1, ++this.seqid_));
            pause_args args = new pause_args();
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "pause failed: out of sequence response");
            }
            pause_result result = new pause_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * Same exchange as play under the name stop, with an empty argument and result struct.
         */
        public void stop()
        {
            oprot_.writeMessageBegin(new MessageDesc("stop", (byte) 1, ++this.seqid_));
            stop_args args = new stop_args();
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "stop failed: out of sequence response");
            }
            stop_result result = new stop_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * Same exchange as play under the name nextMedia; nothing is sent besides the empty
         * struct.
         */
        public void nextMedia()
        {
            oprot_.writeMessageBegin(new MessageDesc("nextMedia", (byte) 1, ++this.seqid_));
            nextMedia_args args = new nextMedia_args();
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "nextMedia failed: out of sequence response");
            }
            nextMedia_result result = new nextMedia_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        /**
         * Same exchange as play under the name previousMedia; nothing is sent besides the empty
         * struct.
         */
        public void previousMedia()
        {
            oprot_.writeMessageBegin(new MessageDesc("previousMedia", (byte) 1, ++this.seqid_));
            previousMedia_args args = new previousMedia_args();
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "previousMedia failed: out of sequence response");
            }
            previousMedia_result result = new previousMedia_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        public void seekTo(long msec)
        {
            oprot_.writeMessageBegin(new MessageDesc("seekTo", (byte) 1, ++this.seqid_));
            // The constructor marks msec as set, and write sends it as field 1 in every case,
            // including 0 or negative values.
            seekTo_args args = new seekTo_args(msec);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "seekTo failed: out of sequence response");
            }
            seekTo_result result = new seekTo_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

        public void processMessage(int type, Map<String, String> metadata)
        {
            oprot_.writeMessageBegin(new MessageDesc("processMessage", (byte) 1, ++this.seqid_));
            // A null metadata map omits field 2 entirely, while an empty map is sent with size 0,
            // and the server keeps that distinction.
            processMessage_args args = new processMessage_args(type, metadata);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }
            if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "processMessage failed: out of sequence response");
            }
            processMessage_result result = new processMessage_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            return;
        }

    }

    /**
     * Empty argument struct; write emits only the stop marker, and read consumes any fields the
     * peer sends without rejecting them.
     */
    public static final class play_args implements Serializable
    {
        // Reads fields until the stop marker (type 0), skipping all of them.
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("play_args");
            oprot.writeStructBegin(struct);
            // The stop marker is what ends the reader's field loop; without it the peer would read
            // past the struct.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for play; both sides write and read it only to keep the message framing
     * intact.
     */
    public static final class play_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("play_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty argument struct for pause with the same skip-everything read as play_args.
     */
    public static final class pause_args implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("pause_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for pause; read discards any field it meets.
     */
    public static final class pause_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("pause_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty argument struct for stop; its write is just the struct header and the stop marker.
     */
    public static final class stop_args implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("stop_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for stop, decoded only to consume the reply body.
     */
    public static final class stop_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("stop_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty argument struct for nextMedia; unknown incoming fields are skipped by their declared
     * type.
     */
    public static final class nextMedia_args implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("nextMedia_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for nextMedia, read only so the stream ends up past the reply.
     */
    public static final class nextMedia_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("nextMedia_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty argument struct for previousMedia, laid out like the other empty structs.
     */
    public static final class previousMedia_args implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("previousMedia_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for previousMedia; nothing in it reaches the caller.
     */
    public static final class previousMedia_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("previousMedia_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Carries the single seek position; the Processor reads msec directly after decoding.
     */
    public static final class seekTo_args implements Serializable
    {
        /**
         * Defaults to 0 on a no-argument instance and keeps that value if the request has no
         * usable field 1.
         */
        public long msec;

        private static final int __MSEC_ISSET_ID = 0;
        /**
         * Flag 0 is set by the one-argument constructor and by read when field 1 arrives as a
         * 64-bit integer; write sends msec whether or not it is set.
         */
        private boolean[] __isset_vector = new boolean[1];

        // Field type 10 is a 64-bit integer.
        private static final FieldDesc MSEC_FIELD_DESC = new FieldDesc("msec", (byte) 10, (short)1);

        public seekTo_args() {
        }

        public seekTo_args(
                long msec)
        {
            this();
            this.msec = msec;
            __isset_vector[__MSEC_ISSET_ID] = true;
        }

        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    case 1:
                        // A field 1 of any other type is skipped rather than read, leaving msec
                        // and its flag unchanged.
                        if (field.type == 10) {
                            this.msec = iprot.readI64();
                            __isset_vector[__MSEC_ISSET_ID] = true;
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

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("seekTo_args");
            oprot.writeStructBegin(struct);
            // Field 1 is written unconditionally, so a default-constructed instance sends msec as
            // 0.
            oprot.writeFieldBegin(MSEC_FIELD_DESC);
            oprot.writeI64(this.msec);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for seekTo; the acknowledgement carries no data.
     */
    public static final class seekTo_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("seekTo_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Carries a message type and an optional string map for processMessage.
     */
    public static final class processMessage_args implements Serializable
    {
        public int type;
        /**
         * May be null; null means the map was not supplied, as distinct from an empty map.
         */
        public Map<String,String> metadata;

        private static final int __TYPE_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        // Field types: 8 = 32-bit integer, 13 = map, 11 = string.
        private static final FieldDesc TYPE_FIELD_DESC = new FieldDesc("type", (byte) 8, (short)1);
        private static final FieldDesc METADATA_FIELD_DESC = new FieldDesc("metadata", (byte) 13, (short)2);

        public processMessage_args() {
        }

        public processMessage_args(
                int type,
                Map<String,String> metadata)
        {
            this();
            this.type = type;
            // Only type has a set flag; metadata has none, and its null state alone records
            // whether it was given.
            __isset_vector[__TYPE_ISSET_ID] = true;
            this.metadata = metadata;
        }

        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    case 1:
                        // A field 1 with another type is skipped, leaving type at its previous
                        // value.
                        if (field.type == 8) {
                            this.type = iprot.readI32();
                            __isset_vector[__TYPE_ISSET_ID] = true;
                        } else { 
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        // A field 2 with any type other than a map is skipped and metadata stays
                        // as it was.
                        if (field.type == 13) {
                            MapDesc mapHeader = iprot.readMapBegin();
                            // A fresh map is created each time field 2 is read, so a size of 0
                            // yields an empty map rather than null.
                            this.metadata = new HashMap<String,String>();
                            // Exactly mapHeader.size key/value pairs are read, each as two
                            // strings; the key and value types in the header are not checked.
                            for (int i = 0; i < mapHeader.size; ++i)
                            {
                                String key;
                                String value;
                                key = iprot.readString();
                                value = iprot.readString();
                                // Duplicate keys keep the last value: pairs ("k","a") then
                                // ("k","b") leave "k" mapped to "b".
                                this.metadata.put(key, value);
                            }
                            iprot.readMapEnd();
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

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("processMessage_args");
            oprot.writeStructBegin(struct);
            // type is always written as field 1, so an unset instance sends 0.
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(this.type);
            oprot.writeFieldEnd();
            // Leaving the field out for null, while writing size 0 for an empty map, is what lets
            // read rebuild null and empty distinctly.
            if (this.metadata != null) {
                oprot.writeFieldBegin(METADATA_FIELD_DESC);
                // The header declares both key and value type 11 (string) and the entry count,
                // which the reader uses as its loop bound.
                oprot.writeMapBegin(new MapDesc((byte) 11, (byte) 11, this.metadata.size()));
                // Entries go out in the supplied map's iteration order; the reader builds a
                // HashMap, so that order is not kept on the other side.
                for (Map.Entry<String, String> entry : this.metadata.entrySet())
                {
                    oprot.writeString(entry.getKey());
                    oprot.writeString(entry.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Empty reply struct for processMessage; the reply signals only completion.
     */
    public static final class processMessage_result implements Serializable
    {
        public void read(Protocol iprot)
        {
            iprot.readStructBegin();
            while (true)
            {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id)
                {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(Protocol oprot)
        {
            StructDesc struct = new StructDesc("processMessage_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}

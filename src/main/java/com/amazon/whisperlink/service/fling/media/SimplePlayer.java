/*
 * Carries remote control of a media player over a pair of Protocol streams. Client turns each
 * Iface call into one outgoing message, then blocks for the matching reply. Processor reads such a
 * message, calls a local Iface implementation and writes the reply. Each message is named after
 * the method and carries a sequence id that the client increments and later checks. Arguments
 * travel in a method_args struct and outcomes in a method_result struct. Each of these structs
 * reads fields in a loop until a stop field, skipping any id or type it does not expect, so either
 * side tolerates extra or mistyped fields.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import unnamed.ApplicationException;
import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolException;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.MessageDesc;

/**
 * Only a container for the nested interface, client, processor and per-method wire structs; it
 * declares no fields or methods of its own, so nothing here holds state between calls.
 */
public class SimplePlayer {

    /**
     * Contract implemented by Client, which forwards every call over the wire, and by the object a
     * Processor wraps. A SimplePlayerException from a method travels back inside that method's
     * result struct and is rethrown to the caller. The two callback methods declare no checked
     * exception, and their result structs carry no error field.
     */
    public interface Iface {
        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException;

        public double getVolume() throws SimplePlayerException;

        public void setVolume(double volume) throws SimplePlayerException;

        public boolean isMute() throws SimplePlayerException;

        public void setMute(boolean mute) throws SimplePlayerException;

        /**
         * The five values become field ids 1 to 5 of setMediaSource_args in parameter order. A
         * null string is left out of the message and arrives as null on the server. Both booleans
         * are always sent.
         */
        public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) throws SimplePlayerException;

        public long getDuration() throws SimplePlayerException;

        public long getPosition() throws SimplePlayerException;

        public SimplePlayerStatus getStatus() throws SimplePlayerException;

        public boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException;

        public void pause() throws SimplePlayerException;

        public void play() throws SimplePlayerException;

        /**
         * seekMode travels as the int from its getValue and is left out when null;
         * positionMilliseconds is always sent as a 64-bit value, so a missing value arrives as 0.
         */
        public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds) throws SimplePlayerException;

        /**
         * freqMs is always sent as a 64-bit field, so the server never sees it absent; a value of
         * 0 reaches the implementation unchanged.
         */
        public void setPositionUpdateInterval(long freqMs) throws SimplePlayerException;

        public void stop() throws SimplePlayerException;

        public void sendCommand(String command) throws SimplePlayerException;

        public void setPlayerStyle(String styleJson) throws SimplePlayerException;

        /**
         * The callback is sent as a nested struct. The reply carries no fields, so the caller
         * learns only that the server finished the call, not whether it accepted the callback.
         */
        public void addStatusCallback(DeviceCallback cb);

        public void removeStatusCallback(DeviceCallback cb);
    }

    /**
     * Blocking client. Each method pre-increments seqid_, writes a type 1 message with its args
     * struct on oprot_, flushes, and then reads exactly one reply from iprot_ before returning.
     * Every call shares both protocols and the seqid_ counter, so calls on one Client must not
     * overlap; otherwise one call could read another's reply and fail the sequence check.
     */
    public static class Client implements Iface, ServiceClient {
        /**
         * iprot and oprot may be the same Protocol; Factory.getClient(Protocol) passes one object
         * for both directions.
         */
        public Client(Protocol iprot, Protocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Starts at 0 and is pre-incremented per call, so the first request carries 1 and the
         * second 2. Int arithmetic wraps from Integer.MAX_VALUE to Integer.MIN_VALUE; the reply
         * check still holds because it compares against this same field.
         */
        protected int seqid_;

        /**
         * Exposes the stream replies are read from, for callers that handle the client through the
         * ServiceClient interface.
         */
        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        /**
         * Exposes the stream requests are written to; it is the same object as the input side when
         * the single-protocol factory built this client.
         */
        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException {
            // Type 1 is the message kind every method in Client sends. The counter is bumped
            // inside the descriptor, so the value compared with the reply's seqid below is the one
            // that went out with this request.
            this.oprot_.writeMessageBegin(new MessageDesc("getMediaInfo", (byte) 1, ++this.seqid_));
            // getMediaInfo_args has no fields, so this writes an empty struct consisting of just
            // the stop marker.
            new getMediaInfo_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Without the flush the request could stay buffered in the transport while
            // readMessageBegin waits for a reply that the server never receives.
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            // Type 3 is the kind the Processor writes when it answers with an ApplicationException
            // instead of a result struct. The body is decoded and the message end consumed before
            // the throw, so the stream is positioned for the next call.
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getMediaInfo failed: out of sequence response");
            } else {
                getMediaInfo_result result = new getMediaInfo_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // An object result uses null for absent. If the server's getMediaInfo returns null
                // and throws nothing, result.write sends neither field, both stay null here, and
                // the caller gets the code 5 "unknown result" exception rather than a null.
                if (result.success != null) {
                    return result.success;
                }
                // A SimplePlayerException decoded from field 1 is rethrown to the caller as the
                // declared failure of this method.
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "getMediaInfo failed: unknown result");
            }
        }

        @Override
        public double getVolume() throws SimplePlayerException {
            // Sends an empty getVolume_args, exactly as getMediaInfo does; only the reply handling
            // differs, because the result here is a primitive double.
            this.oprot_.writeMessageBegin(new MessageDesc("getVolume", (byte) 1, ++this.seqid_));
            new getVolume_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getVolume failed: out of sequence response");
            } else {
                getVolume_result result = new getVolume_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A double cannot be null, so the flag set by getVolume_result.read decides. A
                // reply of volume 0.0 still returns 0.0, because the flag, not the value, is
                // tested; a reply without field 0 falls through to ue and then to code 5.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "getVolume failed: unknown result");
            }
        }

        @Override
        public void setVolume(double volume) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("setVolume", (byte) 1, ++this.seqid_));
            // The args constructor marks volume as set. The value is written whatever it is, for
            // example 0.5 or a negative number, because no range is checked on either side.
            new setVolume_args(volume).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "setVolume failed: out of sequence response");
            } else {
                // setVolume_result has only the ue field, so there is no success value to look
                // for.
                setVolume_result result = new setVolume_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // For void methods an empty result struct means success; only a decoded ue is
                // thrown, and there is no "unknown result" case.
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public boolean isMute() throws SimplePlayerException {
            // Same request framing as getVolume, with an empty isMute_args struct.
            this.oprot_.writeMessageBegin(new MessageDesc("isMute", (byte) 1, ++this.seqid_));
            new isMute_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "isMute failed: out of sequence response");
            } else {
                isMute_result result = new isMute_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A boolean reply of false is a real answer, so the isset flag is tested rather
                // than the value; only a reply lacking field 0 reaches the ue check.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "isMute failed: unknown result");
            }
        }

        @Override
        public void setMute(boolean mute) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("setMute", (byte) 1, ++this.seqid_));
            // mute is always written as field 1, including false.
            new setMute_args(mute).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "setMute failed: out of sequence response");
            } else {
                // Like setVolume, success is signalled only by the absence of a decoded ue.
                setMute_result result = new setMute_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("setMediaSource", (byte) 1, ++this.seqid_));
            // Null strings among source, metadataJson and info are left out of the message by
            // setMediaSource_args.write, so the server sees them as null; both booleans are always
            // present.
            new setMediaSource_args(source, metadataJson, autoPlay, playInBg, info).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "setMediaSource failed: out of sequence response");
            } else {
                setMediaSource_result result = new setMediaSource_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // Any SimplePlayerException the server's setMediaSource raised comes back here and
                // is rethrown; otherwise the call returns with no value.
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public long getDuration() throws SimplePlayerException {
            // Request framing matches the other no-argument getters; only the result type differs.
            this.oprot_.writeMessageBegin(new MessageDesc("getDuration", (byte) 1, ++this.seqid_));
            new getDuration_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getDuration failed: out of sequence response");
            } else {
                getDuration_result result = new getDuration_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A duration of 0 or a negative long is returned as sent, because only the isset
                // flag from getDuration_result.read is checked.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "getDuration failed: unknown result");
            }
        }

        @Override
        public long getPosition() throws SimplePlayerException {
            // Same framing as getDuration; the two calls differ only by message name and result
            // class.
            this.oprot_.writeMessageBegin(new MessageDesc("getPosition", (byte) 1, ++this.seqid_));
            new getPosition_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getPosition failed: out of sequence response");
            } else {
                getPosition_result result = new getPosition_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The position comes back as a 64-bit value read under field 0. As with
                // getDuration, a reply lacking that field goes on to the ue check and then to code
                // 5.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "getPosition failed: unknown result");
            }
        }

        @Override
        public SimplePlayerStatus getStatus() throws SimplePlayerException {
            // Sends an empty getStatus_args struct.
            this.oprot_.writeMessageBegin(new MessageDesc("getStatus", (byte) 1, ++this.seqid_));
            new getStatus_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "getStatus failed: out of sequence response");
            } else {
                getStatus_result result = new getStatus_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // An object result like getMediaInfo: a null status from the server arrives as a
                // reply with no fields and ends in the code 5 exception.
                if (result.success != null) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "getStatus failed: unknown result");
            }
        }

        @Override
        public boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException {
            // A null mimeType is omitted from the args struct, and the server's args.mimeType
            // stays null.
            this.oprot_.writeMessageBegin(new MessageDesc("isMimeTypeSupported", (byte) 1, ++this.seqid_));
            new isMimeTypeSupported_args(mimeType).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "isMimeTypeSupported failed: out of sequence response");
            } else {
                isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The answer is a boolean kept in a primitive field, so the isset flag separates
                // "false" from "not sent".
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new ApplicationException(5, "isMimeTypeSupported failed: unknown result");
            }
        }

        @Override
        public void pause() throws SimplePlayerException {
            // The void control calls from here down share one shape: an args struct, a reply
            // check, then a rethrow of ue if one was sent.
            this.oprot_.writeMessageBegin(new MessageDesc("pause", (byte) 1, ++this.seqid_));
            new pause_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "pause failed: out of sequence response");
            } else {
                pause_result result = new pause_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void play() throws SimplePlayerException {
            // play carries no arguments, so the request body is the stop marker alone.
            this.oprot_.writeMessageBegin(new MessageDesc("play", (byte) 1, ++this.seqid_));
            new play_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "play failed: out of sequence response");
            } else {
                play_result result = new play_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("seek", (byte) 1, ++this.seqid_));
            // seek_args writes positionMilliseconds unconditionally, while seekMode is written
            // only when it is not null.
            new seek_args(seekMode, positionMilliseconds).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "seek failed: out of sequence response");
            } else {
                // A normal reply to seek carries at most a ue field.
                seek_result result = new seek_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void setPositionUpdateInterval(long freqMs) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("setPositionUpdateInterval", (byte) 1, ++this.seqid_));
            // freqMs is always written as a 64-bit field.
            new setPositionUpdateInterval_args(freqMs).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "setPositionUpdateInterval failed: out of sequence response");
            } else {
                // Empty result struct means the interval change was accepted by the server
                // implementation.
                setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void stop() throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("stop", (byte) 1, ++this.seqid_));
            // stop takes no arguments, so the args struct is empty, exactly like play and pause.
            new stop_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                // A mismatched seqid raises code 4 just as for every other call on this client.
                throw new ApplicationException(4, "stop failed: out of sequence response");
            } else {
                stop_result result = new stop_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void sendCommand(String command) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("sendCommand", (byte) 1, ++this.seqid_));
            // A null command is omitted, so the server receives args.command as null.
            new sendCommand_args(command).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "sendCommand failed: out of sequence response");
            } else {
                // The reply can only carry ue, which is rethrown if present.
                sendCommand_result result = new sendCommand_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void setPlayerStyle(String styleJson) throws SimplePlayerException {
            this.oprot_.writeMessageBegin(new MessageDesc("setPlayerStyle", (byte) 1, ++this.seqid_));
            // A null styleJson is omitted in the same way as a null command.
            new setPlayerStyle_args(styleJson).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "setPlayerStyle failed: out of sequence response");
            } else {
                // Same void-result handling as sendCommand.
                setPlayerStyle_result result = new setPlayerStyle_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        @Override
        public void addStatusCallback(DeviceCallback cb) {
            // The method declares no SimplePlayerException, but the framing and the type 3 and
            // seqid checks are the same as for the other calls.
            this.oprot_.writeMessageBegin(new MessageDesc("addStatusCallback", (byte) 1, ++this.seqid_));
            // A null cb is omitted from the args struct, and the server then sees args.cb as null.
            new addStatusCallback_args(cb).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "addStatusCallback failed: out of sequence response");
            } else {
                // addStatusCallback_result has no fields, so reading it only consumes the struct
                // and message end to keep the stream aligned for the next call.
                addStatusCallback_result result = new addStatusCallback_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override
        public void removeStatusCallback(DeviceCallback cb) {
            this.oprot_.writeMessageBegin(new MessageDesc("removeStatusCallback", (byte) 1, ++this.seqid_));
            // Sends the callback as field 1, a nested struct, in the same way as
            // addStatusCallback.
            new removeStatusCallback_args(cb).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                ApplicationException x = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new ApplicationException(4, "removeStatusCallback failed: out of sequence response");
            } else {
                // An empty reply is the only normal outcome, so nothing is checked after reading
                // it.
                removeStatusCallback_result result = new removeStatusCallback_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Builds clients for code that obtains them through TServiceClientFactory.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(Protocol prot) {
                // One protocol serves both directions, so requests and replies share a single
                // stream.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(Protocol iprot, Protocol oprot) {
                // Separate protocols for reading replies and writing requests.
                return new Client(iprot, oprot);
            }
        }
    }

    /**
     * Server side: each process call consumes exactly one request from iprot, calls the wrapped
     * Iface, and writes one reply on oprot with the same seqid. It returns true after a normal
     * reply or an unknown-method reply. It returns false after an internal error in the
     * implementation or after a ProtocolException while reading or writing.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The implementation every request is dispatched to; it is set once by the constructor and
         * never replaced.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * The caller is expected to call this repeatedly, once per incoming message.
         */
        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            // This read is outside the try, so a ProtocolException here leaves process directly;
            // the fallback after the catch uses msg, which exists only if this read succeeded.
            MessageDesc msg = iprot.readMessageBegin();
            // The request's seqid is echoed in every reply, so the client's sequence check passes.
            int seqid = msg.seqid;
            // Holds the ProtocolException caught below, for the code 7 reply.
            Exception e;
            try {
                // Dispatch compares the name exactly, so case matters. Each name appears in one
                // branch only, so the branch order, which differs from Iface, does not change
                // behavior.
                if (msg.name.equals("getMediaInfo")) {
                    getMediaInfo_args args = new getMediaInfo_args();
                    // Args are read and the message end consumed before the implementation runs,
                    // so the whole request is off the stream even if the call fails.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getMediaInfo_result result = new getMediaInfo_result();
                    try {
                        // A null return is stored as is. getMediaInfo_result.write then sends no
                        // field, and the client reports "unknown result".
                        result.success = this.iface_.getMediaInfo();
                    } catch (SimplePlayerException ue) {
                        // A SimplePlayerException is a declared outcome; it is placed in the
                        // result and sent in a normal type 2 reply, not as an error message.
                        result.ue = ue;
                    } catch (Throwable th) {
                        // Any other Throwable produces code 6 in a type 3 message instead of a
                        // result struct, and process returns false. The client then rethrows this
                        // as an ApplicationException.
                        ApplicationException x = new ApplicationException(6, "Internal error processing getMediaInfo");
                        oprot.writeMessageBegin(new MessageDesc("getMediaInfo", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    // Type 2 is the normal reply kind; the client reads the result struct only for
                    // replies that are neither type 3 nor out of sequence.
                    oprot.writeMessageBegin(new MessageDesc("getMediaInfo", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getVolume")) {
                    getVolume_args args = new getVolume_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getVolume_result result = new getVolume_result();
                    try {
                        // For primitive results the flag must be set alongside the value, because
                        // write sends success only when the flag is true.
                        result.success = this.iface_.getVolume();
                        // Set only after getVolume returned normally; if it threw, the flag stays
                        // false and write sends ue instead.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing getVolume");
                        oprot.writeMessageBegin(new MessageDesc("getVolume", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("getVolume", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setVolume")) {
                    setVolume_args args = new setVolume_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setVolume_result result = new setVolume_result();
                    try {
                        // The volume is passed through unchecked; if the request lacked field 1,
                        // args.volume is the default 0.0.
                        this.iface_.setVolume(args.volume);
                    } catch (SimplePlayerException ue) {
                        // Captured so setVolume_result.write sends it as field 1 and the client
                        // rethrows it.
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing setVolume");
                        oprot.writeMessageBegin(new MessageDesc("setVolume", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("setVolume", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("isMute")) {
                    isMute_args args = new isMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMute_result result = new isMute_result();
                    try {
                        // A false result is sent as a real value because the flag below marks it
                        // present.
                        result.success = this.iface_.isMute();
                        // Without this flag a successful false would reach the client as a reply
                        // with no success field.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing isMute");
                        oprot.writeMessageBegin(new MessageDesc("isMute", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("isMute", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setMute")) {
                    setMute_args args = new setMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMute_result result = new setMute_result();
                    try {
                        // A request missing field 1 passes the default false here.
                        this.iface_.setMute(args.mute);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing setMute");
                        oprot.writeMessageBegin(new MessageDesc("setMute", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("setMute", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getPosition")) {
                    getPosition_args args = new getPosition_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getPosition_result result = new getPosition_result();
                    try {
                        // Stored as a 64-bit value; the flag below makes even a position of 0
                        // count as sent.
                        result.success = this.iface_.getPosition();
                        // Cleared by default, so an exception from getPosition leaves the flag
                        // false.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing getPosition");
                        oprot.writeMessageBegin(new MessageDesc("getPosition", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("getPosition", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getDuration")) {
                    getDuration_args args = new getDuration_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getDuration_result result = new getDuration_result();
                    try {
                        // Durations follow the same path as positions: value first, then the flag.
                        result.success = this.iface_.getDuration();
                        // Keeps a duration of 0 distinguishable from an absent result on the
                        // client.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing getDuration");
                        oprot.writeMessageBegin(new MessageDesc("getDuration", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("getDuration", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getStatus")) {
                    getStatus_args args = new getStatus_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getStatus_result result = new getStatus_result();
                    try {
                        // A null status, like a null media info, yields a reply with neither
                        // field.
                        result.success = this.iface_.getStatus();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing getStatus");
                        oprot.writeMessageBegin(new MessageDesc("getStatus", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("getStatus", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("isMimeTypeSupported")) {
                    isMimeTypeSupported_args args = new isMimeTypeSupported_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                    try {
                        // args.mimeType may be null when the client sent none.
                        result.success = this.iface_.isMimeTypeSupported(args.mimeType);
                        // Marks the boolean answer present, so a false answer is sent as one.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing isMimeTypeSupported");
                        oprot.writeMessageBegin(new MessageDesc("isMimeTypeSupported", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("isMimeTypeSupported", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("pause")) {
                    pause_args args = new pause_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    pause_result result = new pause_result();
                    try {
                        // No result value for pause; the result struct stays empty unless the call
                        // throws a SimplePlayerException.
                        this.iface_.pause();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing pause");
                        oprot.writeMessageBegin(new MessageDesc("pause", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("pause", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("play")) {
                    play_args args = new play_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    play_result result = new play_result();
                    try {
                        // Same handling as pause: a normal return gives an empty result struct.
                        this.iface_.play();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing play");
                        oprot.writeMessageBegin(new MessageDesc("play", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("play", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("stop")) {
                    stop_args args = new stop_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    stop_result result = new stop_result();
                    try {
                        // A normal return from stop sends an empty result; the client treats that
                        // as success.
                        this.iface_.stop();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing stop");
                        oprot.writeMessageBegin(new MessageDesc("stop", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("stop", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("seek")) {
                    seek_args args = new seek_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    seek_result result = new seek_result();
                    try {
                        // args.seekMode holds whatever findByValue returned for the received int,
                        // or null if field 1 was absent; a missing position arrives as 0.
                        this.iface_.seek(args.seekMode, args.positionMilliseconds);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing seek");
                        oprot.writeMessageBegin(new MessageDesc("seek", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("seek", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setMediaSource")) {
                    setMediaSource_args args = new setMediaSource_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMediaSource_result result = new setMediaSource_result();
                    try {
                        // Any of the three strings may be null when the client left it out; the
                        // booleans default to false when absent.
                        this.iface_.setMediaSource(args.source, args.metadataJson, args.autoPlay, args.playInBg, args.info);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing setMediaSource");
                        oprot.writeMessageBegin(new MessageDesc("setMediaSource", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("setMediaSource", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setPlayerStyle")) {
                    setPlayerStyle_args args = new setPlayerStyle_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPlayerStyle_result result = new setPlayerStyle_result();
                    try {
                        // args.styleJson is null when the client omitted it.
                        this.iface_.setPlayerStyle(args.styleJson);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing setPlayerStyle");
                        oprot.writeMessageBegin(new MessageDesc("setPlayerStyle", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("setPlayerStyle", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("addStatusCallback")) {
                    addStatusCallback_args args = new addStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    addStatusCallback_result result = new addStatusCallback_result();
                    // Called without the inner try used in the other branches, so nothing the
                    // implementation throws here is turned into a code 6 reply; only a
                    // ProtocolException is handled, by the outer catch.
                    this.iface_.addStatusCallback(args.cb);
                    // The reply is the empty addStatusCallback_result, which tells the client only
                    // that the call completed.
                    oprot.writeMessageBegin(new MessageDesc("addStatusCallback", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("removeStatusCallback")) {
                    removeStatusCallback_args args = new removeStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeStatusCallback_result result = new removeStatusCallback_result();
                    // Handled exactly like addStatusCallback: direct call, then an empty type 2
                    // reply.
                    this.iface_.removeStatusCallback(args.cb);
                    oprot.writeMessageBegin(new MessageDesc("removeStatusCallback", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setPositionUpdateInterval")) {
                    setPositionUpdateInterval_args args = new setPositionUpdateInterval_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                    try {
                        // args.freqMs is 0 when the client's message lacked field 1.
                        this.iface_.setPositionUpdateInterval(args.freqMs);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing setPositionUpdateInterval");
                        oprot.writeMessageBegin(new MessageDesc("setPositionUpdateInterval", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("setPositionUpdateInterval", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("sendCommand")) {
                    sendCommand_args args = new sendCommand_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    sendCommand_result result = new sendCommand_result();
                    try {
                        // args.command may be null; the implementation receives it as is.
                        this.iface_.sendCommand(args.command);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing sendCommand");
                        oprot.writeMessageBegin(new MessageDesc("sendCommand", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("sendCommand", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    // Type 12 is the code this file uses for struct fields, so this consumes the
                    // unread args struct whole. The input then stays aligned, and the next message
                    // can still be read.
                    ProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    // Code 1 replies to a name no branch matched; the client surfaces it as an
                    // ApplicationException with this text.
                    ApplicationException x = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    // Returns true because the request was consumed cleanly and answered, so the
                    // caller can keep serving the connection.
                    return true;
                }
            } catch (ProtocolException pe) {
                e = pe;
            }
            // Ends the request message before answering. The read position may still be mid-struct
            // after a failed read.
            iprot.readMessageEnd();
            // Code 7 carries the ProtocolException's own message text to the client.
            ApplicationException x = new ApplicationException(7, e.getMessage());
            // Uses the request's name and seqid, so the client's sequence check accepts it and it
            // raises the exception there.
            oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // Returns false after a protocol failure, unlike the unknown-method case.
            return false;
        }
    }

    /**
     * Args for getMediaInfo, which has no parameters. read skips any field it finds, so a peer
     * sending extra fields is tolerated.
     */
    public static final class getMediaInfo_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            // Field loop shared by every struct here: read a header, stop on type 0, otherwise
            // handle or skip by id, then end the field.
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                // Type 0 marks the stop field that every write in this file emits last.
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        // With no known ids, every field, whatever its type, is skipped by its
                        // declared type.
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes only the struct frame and the stop marker.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getMediaInfo_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getMediaInfo: field 0 is the success struct and field 1 the
     * SimplePlayerException, both with type code 12. At most one of them is written.
     */
    public static final class getMediaInfo_result implements Serializable {
        /**
         * Success uses id 0, while every argument field in this file starts at 1.
         */
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerMediaInfo success;
        public SimplePlayerException ue;

        public getMediaInfo_result() {
        }

        /**
         * Both fields can be set here, but write would then send only success.
         */
        public getMediaInfo_result(SimplePlayerMediaInfo success, SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A field 0 with a type other than 12 is skipped, leaving success null;
                        // the client then checks ue and may report "unknown result".
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A fresh object is created per field and reads its own contents from the
                        // stream.
                        this.success = new SimplePlayerMediaInfo();
                        this.success.read(iprot);
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The exception type is read like any other struct, then rethrown on the
                        // client side.
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getMediaInfo_result"));
            // success takes precedence: when it is non-null, ue is not written even if set.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            // The stop marker is always written, so an empty result still ends cleanly for the
            // reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * No fields, same as getMediaInfo_args; only the struct name written differs.
     */
    public static final class getVolume_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getVolume_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getVolume. success has type 4, the code read with readDouble, and an isset
     * flag replaces the null check that object results use.
     */
    public static final class getVolume_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 4, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        /**
         * Index 0 records whether success was received or assigned; a fresh result starts false.
         */
        private boolean[] __isset_vector = new boolean[1];
        public double success;
        public SimplePlayerException ue;

        public getVolume_result() {
        }

        /**
         * Marks success as set even when ue is also given, so write sends success and drops ue.
         */
        public getVolume_result(double success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A field 0 of the wrong type is skipped without setting the flag, so the
                        // client treats the reply as having no value.
                        if (field.type != (byte) 4) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readDouble();
                        // Set right after the value is read, so a volume of 0.0 is still reported
                        // as received.
                        this.__isset_vector[0] = true;
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getVolume_result"));
            // Sends success when the flag is set; otherwise it sends ue if present, and otherwise
            // neither field.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeDouble(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for setVolume: one double field, id 1, type 4.
     */
    public static final class setVolume_args implements Serializable {
        private static final int __VOLUME_ISSET_ID = 0;
        private static final FieldDesc VOLUME_FIELD_DESC = new FieldDesc("volume", (byte) 4, (short) 1);
        /**
         * Tracks whether volume was received; write does not consult it.
         */
        private boolean[] __isset_vector = new boolean[1];
        public double volume;

        public setVolume_args() {
        }

        /**
         * The only constructor that marks volume as set; the no-arg form is the one the Processor
         * fills through read.
         */
        public setVolume_args(double volume) {
            this.volume = volume;
            this.__isset_vector[0] = true;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // If field 1 arrives with another type it is skipped, volume stays 0.0,
                        // and the flag stays false.
                        if (field.type != (byte) 4) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.volume = iprot.readDouble();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setVolume_args"));
            // Written unconditionally, so an args object built without a value sends 0.0.
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for setVolume: only field 1, a SimplePlayerException, with type code 12.
     */
    public static final class setVolume_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setVolume_result() {
        }

        public setVolume_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A field 1 of any other type is skipped, so the client sees success.
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setVolume_result"));
            // An empty struct is written when no exception occurred; the client reads that as
            // success.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * isMute takes no arguments; this struct writes only the stop marker.
     */
    public static final class isMute_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("isMute_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for isMute. success has type 2, the code read with readBool, and its presence is
     * tracked by the isset flag.
     */
    public static final class isMute_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 2, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;
        public SimplePlayerException ue;

        public isMute_result() {
        }

        /**
         * Like getVolume_result, this marks success as set even when ue is non-null.
         */
        public isMute_result(boolean success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A non-boolean field 0 is skipped and the flag stays false.
                        if (field.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readBool();
                        // Marks even a false answer as present.
                        this.__isset_vector[0] = true;
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("isMute_result"));
            // The flag decides whether a false value is sent or nothing is.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for setMute: one boolean, field id 1, type 2.
     */
    public static final class setMute_args implements Serializable {
        private static final int __MUTE_ISSET_ID = 0;
        private static final FieldDesc MUTE_FIELD_DESC = new FieldDesc("mute", (byte) 2, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public boolean mute;

        public setMute_args() {
        }

        /**
         * Marks mute as set; the no-arg constructor leaves it false and unflagged.
         */
        public setMute_args(boolean mute) {
            this.mute = mute;
            this.__isset_vector[0] = true;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A wrong-typed field 1 is skipped, leaving mute false.
                        if (field.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.mute = iprot.readBool();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setMute_args"));
            // Always written, so an unset args object sends false.
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for setMute, carrying only an optional SimplePlayerException as field 1.
     */
    public static final class setMute_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setMute_result() {
        }

        public setMute_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setMute_result"));
            // Without an exception, only the stop marker is written.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for setMediaSource. Ids 1, 2 and 5 are strings (type 11, read with readString), and ids
     * 3 and 4 are booleans (type 2). The field descriptors are declared alphabetically, but write
     * emits them in id order from 1 to 5.
     */
    public static final class setMediaSource_args implements Serializable {
        private static final int __AUTOPLAY_ISSET_ID = 0;
        private static final int __PLAYINBG_ISSET_ID = 1;
        private static final FieldDesc AUTO_PLAY_FIELD_DESC = new FieldDesc("autoPlay", (byte) 2, (short) 3);
        private static final FieldDesc INFO_FIELD_DESC = new FieldDesc("info", (byte) 11, (short) 5);
        private static final FieldDesc METADATA_JSON_FIELD_DESC = new FieldDesc("metadataJson", (byte) 11, (short) 2);
        private static final FieldDesc PLAY_IN_BG_FIELD_DESC = new FieldDesc("playInBg", (byte) 2, (short) 4);
        private static final FieldDesc SOURCE_FIELD_DESC = new FieldDesc("source", (byte) 11, (short) 1);
        /**
         * Index 0 tracks autoPlay and index 1 tracks playInBg; the three strings use null instead
         * of flags.
         */
        private boolean[] __isset_vector = new boolean[2];
        public boolean autoPlay;
        public String info;
        public String metadataJson;
        public boolean playInBg;
        public String source;

        public setMediaSource_args() {
        }

        /**
         * Sets both boolean flags regardless of the values passed, so false counts as provided.
         */
        public setMediaSource_args(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) {
            this.source = source;
            this.metadataJson = metadataJson;
            this.autoPlay = autoPlay;
            this.__isset_vector[0] = true;
            this.playInBg = playInBg;
            this.__isset_vector[1] = true;
            this.info = info;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // Each string case skips a wrong-typed field, leaving that string null.
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // An absent source stays null and is passed as null to the implementation.
                        this.source = iprot.readString();
                        break;
                    case (short) 2:
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.metadataJson = iprot.readString();
                        break;
                    case (short) 3:
                        // A wrong-typed autoPlay leaves it false with flag 0 unset.
                        if (field.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.autoPlay = iprot.readBool();
                        this.__isset_vector[0] = true;
                        break;
                    case (short) 4:
                        if (field.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Flag index 1 is the one tied to playInBg.
                        this.playInBg = iprot.readBool();
                        this.__isset_vector[1] = true;
                        break;
                    case (short) 5:
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Field 5 is read the same way as fields 1 and 2.
                        this.info = iprot.readString();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setMediaSource_args"));
            // Null strings are left out, so a receiver reads them back as null.
            if (this.source != null) {
                oprot.writeFieldBegin(SOURCE_FIELD_DESC);
                oprot.writeString(this.source);
                oprot.writeFieldEnd();
            }
            if (this.metadataJson != null) {
                oprot.writeFieldBegin(METADATA_JSON_FIELD_DESC);
                oprot.writeString(this.metadataJson);
                oprot.writeFieldEnd();
            }
            // Both booleans are written whether or not their flags are set; an args object built
            // without values sends false for each.
            oprot.writeFieldBegin(AUTO_PLAY_FIELD_DESC);
            oprot.writeBool(this.autoPlay);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(PLAY_IN_BG_FIELD_DESC);
            oprot.writeBool(this.playInBg);
            oprot.writeFieldEnd();
            if (this.info != null) {
                oprot.writeFieldBegin(INFO_FIELD_DESC);
                oprot.writeString(this.info);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for setMediaSource, carrying only an optional exception as field 1.
     */
    public static final class setMediaSource_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setMediaSource_result() {
        }

        public setMediaSource_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setMediaSource_result"));
            // Writes ue only when the call failed; an empty struct means success.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * getDuration sends no arguments.
     */
    public static final class getDuration_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getDuration_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for getDuration. success has type 10, the code read with readI64, and is tracked by
     * the isset flag.
     */
    public static final class getDuration_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 10, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public long success;
        public SimplePlayerException ue;

        public getDuration_result() {
        }

        /**
         * Marks success as set, so write sends it even if ue is also supplied.
         */
        public getDuration_result(long success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A wrong-typed field 0 is skipped and leaves the flag false, which the
                        // client reports as "unknown result" unless ue arrives.
                        if (field.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readI64();
                        // Lets a duration of 0 count as a delivered value.
                        this.__isset_vector[0] = true;
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getDuration_result"));
            // Sends success when flagged, otherwise ue when present, otherwise only the stop
            // marker.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * getPosition takes no arguments; the struct name is the only difference from the other empty
     * args.
     */
    public static final class getPosition_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getPosition_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for getPosition: 64-bit success at id 0 tracked by a flag, and an optional exception
     * at id 1.
     */
    public static final class getPosition_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 10, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public long success;
        public SimplePlayerException ue;

        public getPosition_result() {
        }

        public getPosition_result(long success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // Skips field 0 unless it has type 10, leaving the position unflagged.
                        if (field.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readI64();
                        // A position of 0 is still marked as received.
                        this.__isset_vector[0] = true;
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getPosition_result"));
            // The flagged value wins over ue, as in the other primitive results.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * getStatus takes no arguments.
     */
    public static final class getStatus_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getStatus_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for getStatus: both fields are structs (type 12), and null means absent.
     */
    public static final class getStatus_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerStatus success;
        public SimplePlayerException ue;

        public getStatus_result() {
        }

        public getStatus_result(SimplePlayerStatus success, SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // A non-struct field 0 is skipped, leaving success null.
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new status object reads its own fields from the stream.
                        this.success = new SimplePlayerStatus();
                        this.success.read(iprot);
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getStatus_result"));
            // Only one field is written, with success preferred over ue.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for isMimeTypeSupported: one string, field id 1, type 11.
     */
    public static final class isMimeTypeSupported_args implements Serializable {
        private static final FieldDesc MIME_TYPE_FIELD_DESC = new FieldDesc("mimeType", (byte) 11, (short) 1);
        public String mimeType;

        public isMimeTypeSupported_args() {
        }

        public isMimeTypeSupported_args(String mimeType) {
            this.mimeType = mimeType;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A non-string field 1 is skipped, so mimeType stays null.
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.mimeType = iprot.readString();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("isMimeTypeSupported_args"));
            // A null mimeType leaves the struct empty apart from the stop marker.
            if (this.mimeType != null) {
                oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
                oprot.writeString(this.mimeType);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for isMimeTypeSupported: boolean success at id 0 tracked by the isset flag, and an
     * optional exception at id 1.
     */
    public static final class isMimeTypeSupported_result implements Serializable {
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 2, (short) 0);
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;
        public SimplePlayerException ue;

        public isMimeTypeSupported_result() {
        }

        public isMimeTypeSupported_result(boolean success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        // Skips a non-boolean field 0 and leaves the flag false.
                        if (field.type != (byte) 2) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.success = iprot.readBool();
                        // Lets a false answer be distinguished from none.
                        this.__isset_vector[0] = true;
                        break;
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("isMimeTypeSupported_result"));
            // Sends the boolean only when flagged; an answer of false is still sent.
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * pause takes no arguments.
     */
    public static final class pause_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("pause_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for pause: only an optional exception at id 1.
     */
    public static final class pause_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public pause_result() {
        }

        public pause_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("pause_result"));
            // No exception means an empty struct, read by the client as success.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * play takes no arguments.
     */
    public static final class play_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("play_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for play with the same single-field layout as pause_result.
     */
    public static final class play_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public play_result() {
        }

        public play_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("play_result"));
            // Written only when play threw a SimplePlayerException on the server.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for seek. seekMode is id 1, type 8, read with readI32 and converted through
     * findByValue. positionMilliseconds is id 2, type 10, read with readI64.
     */
    public static final class seek_args implements Serializable {
        private static final int __POSITIONMILLISECONDS_ISSET_ID = 0;
        private static final FieldDesc POSITION_MILLISECONDS_FIELD_DESC = new FieldDesc("positionMilliseconds", (byte) 10, (short) 2);
        private static final FieldDesc SEEK_MODE_FIELD_DESC = new FieldDesc("seekMode", (byte) 8, (short) 1);
        /**
         * Tracks only positionMilliseconds; seekMode uses null for absent.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long positionMilliseconds;
        public SimplePlayerSeekMode seekMode;

        public seek_args() {
        }

        /**
         * Marks the position as set even when seekMode is null.
         */
        public seek_args(SimplePlayerSeekMode seekMode, long positionMilliseconds) {
            this.seekMode = seekMode;
            this.positionMilliseconds = positionMilliseconds;
            this.__isset_vector[0] = true;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A field 1 of another type is skipped, leaving seekMode null.
                        if (field.type != (byte) 8) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // The enum is rebuilt from the raw int through findByValue; whatever that
                        // returns for an int it does not recognize is passed on unchanged to the
                        // implementation.
                        this.seekMode = SimplePlayerSeekMode.findByValue(iprot.readI32());
                        break;
                    case (short) 2:
                        // A non-64-bit field 2 is skipped and the position stays 0.
                        if (field.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.positionMilliseconds = iprot.readI64();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("seek_args"));
            // seekMode is omitted when null, so the receiver reads it back as null.
            if (this.seekMode != null) {
                oprot.writeFieldBegin(SEEK_MODE_FIELD_DESC);
                oprot.writeI32(this.seekMode.getValue());
                oprot.writeFieldEnd();
            }
            // The position is always written, for example 0 when never assigned.
            oprot.writeFieldBegin(POSITION_MILLISECONDS_FIELD_DESC);
            oprot.writeI64(this.positionMilliseconds);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for seek, carrying only an optional exception.
     */
    public static final class seek_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public seek_result() {
        }

        public seek_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("seek_result"));
            // An empty struct signals that seek returned normally.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for setPositionUpdateInterval: one 64-bit field, id 1, type 10.
     */
    public static final class setPositionUpdateInterval_args implements Serializable {
        private static final int __FREQMS_ISSET_ID = 0;
        private static final FieldDesc FREQ_MS_FIELD_DESC = new FieldDesc("freqMs", (byte) 10, (short) 1);
        private boolean[] __isset_vector = new boolean[1];
        public long freqMs;

        public setPositionUpdateInterval_args() {
        }

        /**
         * Marks freqMs as set; write sends it whether or not the flag is set.
         */
        public setPositionUpdateInterval_args(long freqMs) {
            this.freqMs = freqMs;
            this.__isset_vector[0] = true;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // Skips a wrong-typed field 1, leaving freqMs at 0.
                        if (field.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.freqMs = iprot.readI64();
                        this.__isset_vector[0] = true;
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setPositionUpdateInterval_args"));
            // Always written, so an unset instance sends 0.
            oprot.writeFieldBegin(FREQ_MS_FIELD_DESC);
            oprot.writeI64(this.freqMs);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for setPositionUpdateInterval, carrying only an optional exception at id 1.
     */
    public static final class setPositionUpdateInterval_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setPositionUpdateInterval_result() {
        }

        public setPositionUpdateInterval_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setPositionUpdateInterval_result"));
            // Written only when the call failed.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * stop takes no arguments.
     */
    public static final class stop_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("stop_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for stop, with only the optional exception field.
     */
    public static final class stop_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public stop_result() {
        }

        public stop_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("stop_result"));
            // An empty struct tells the client that stop completed.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for sendCommand: one string, id 1, type 11. A null command is omitted and read back as
     * null.
     */
    public static final class sendCommand_args implements Serializable {
        private static final FieldDesc COMMAND_FIELD_DESC = new FieldDesc("command", (byte) 11, (short) 1);
        public String command;

        public sendCommand_args() {
        }

        public sendCommand_args(String command) {
            this.command = command;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // Skips a non-string field 1.
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.command = iprot.readString();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("sendCommand_args"));
            // Omitting a null command keeps writeString from being called with null.
            if (this.command != null) {
                oprot.writeFieldBegin(COMMAND_FIELD_DESC);
                oprot.writeString(this.command);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for sendCommand, with only the optional exception at id 1.
     */
    public static final class sendCommand_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public sendCommand_result() {
        }

        public sendCommand_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("sendCommand_result"));
            // Present only when the server's sendCommand threw.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for setPlayerStyle: one string, id 1, type 11, omitted when null.
     */
    public static final class setPlayerStyle_args implements Serializable {
        private static final FieldDesc STYLE_JSON_FIELD_DESC = new FieldDesc("styleJson", (byte) 11, (short) 1);
        public String styleJson;

        public setPlayerStyle_args() {
        }

        public setPlayerStyle_args(String styleJson) {
            this.styleJson = styleJson;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A wrong-typed field 1 is skipped, leaving styleJson null.
                        if (field.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.styleJson = iprot.readString();
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setPlayerStyle_args"));
            // A null styleJson yields a struct with only the stop marker.
            if (this.styleJson != null) {
                oprot.writeFieldBegin(STYLE_JSON_FIELD_DESC);
                oprot.writeString(this.styleJson);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for setPlayerStyle, carrying only an optional exception.
     */
    public static final class setPlayerStyle_result implements Serializable {
        private static final FieldDesc UE_FIELD_DESC = new FieldDesc("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setPlayerStyle_result() {
        }

        public setPlayerStyle_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.ue = new SimplePlayerException();
                        this.ue.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("setPlayerStyle_result"));
            // Written only when setPlayerStyle failed on the server.
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for addStatusCallback: the callback as a nested struct, id 1, type 12.
     */
    public static final class addStatusCallback_args implements Serializable {
        private static final FieldDesc CB_FIELD_DESC = new FieldDesc("cb", (byte) 12, (short) 1);
        public DeviceCallback cb;

        public addStatusCallback_args() {
        }

        public addStatusCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A non-struct field 1 is skipped, so cb stays null and the implementation
                        // receives null.
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // A new DeviceCallback is created for each request and decodes its own
                        // contents.
                        this.cb = new DeviceCallback();
                        this.cb.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("addStatusCallback_args"));
            // A null cb is omitted rather than written.
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply for addStatusCallback with no fields. read skips anything present, and write sends
     * only the stop marker.
     */
    public static final class addStatusCallback_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("addStatusCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Args for removeStatusCallback, laid out exactly as addStatusCallback_args: cb at id 1 as a
     * struct.
     */
    public static final class removeStatusCallback_args implements Serializable {
        private static final FieldDesc CB_FIELD_DESC = new FieldDesc("cb", (byte) 12, (short) 1);
        public DeviceCallback cb;

        public removeStatusCallback_args() {
        }

        public removeStatusCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        // A wrong-typed field 1 is skipped and cb stays null.
                        if (field.type != (byte) 12) {
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        // Decoded into a new object; the server receives a separate DeviceCallback
                        // instance built from the message.
                        this.cb = new DeviceCallback();
                        this.cb.read(iprot);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("removeStatusCallback_args"));
            // Omits the field when cb is null, as the add variant does.
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for removeStatusCallback; the client reads it only to keep the stream aligned.
     */
    public static final class removeStatusCallback_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    default:
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes just the struct frame and the stop marker, the whole reply body for
         * removeStatusCallback.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("removeStatusCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

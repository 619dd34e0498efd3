/*
 * Defines a remote interface for reading current activities, managing change subscriptions and
 * changing an activity's access level. It provides a client stub, a server-side dispatcher, and
 * one serializable struct for each call's arguments and results. Client methods number each call
 * with an incrementing sequence id, write a call message holding the matching _args struct, and
 * flush; all but getCurrentActivities then read a reply whose id must match. Processor reads a
 * call header, branches on the method name, rebuilds the _args struct, invokes the Iface
 * implementation, and writes the matching _result struct under the caller's sequence id. Every
 * struct encodes tagged fields ended by a stop marker, leaving out null fields when writing and
 * skipping unrecognized ones when reading.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.ProtocolException;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ApplicationException;

/**
 * Container only: it holds no state, and each nested type below is used on its own by the client
 * or server side.
 */
public class ActivityProvider {
    /**
     * Contract that the Client stub implements by sending messages and that a server-side object
     * implements so Processor can call it. Argument and return types must match the _args and
     * _result structs below, because those structs define what crosses the wire.
     */
    public interface Iface {
        /**
         * Unlike the other four methods this returns nothing, and neither the stub nor Processor
         * exchanges a reply for it, so the caller gets no confirmation that it was handled.
         */
        void getCurrentActivities(DeviceCallback deviceCallback);

        ActivityProviderSubscription subscribeToChanges(DeviceCallback deviceCallback);

        ActivityProviderSubscription renewSubscription(String str);

        void cancelSubscription(String str);

        AccessLevelChangeCode changeActivityAccessLevel(Device device, BasicActivityKey basicActivityKey, ActivityAccessLevel activityAccessLevel);
    }

    /**
     * Stub that turns each Iface call into one outgoing message and, except for
     * getCurrentActivities, blocks reading the reply from the input protocol. Calls on one
     * instance must not overlap: the reply check compares against seqid_, which the next call
     * would already have advanced.
     */
    public static class Client implements Iface, ServiceClient {
        /**
         * Protocol replies are read from; it may be the same object as oprot_ when the client was
         * built through the single-argument factory method.
         */
        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Starts at zero and is advanced before each send, so the first call carries id 1. It is
         * also the value every reply's id is checked against.
         */
        protected int seqid_;

        /**
         * Lets generic code build stubs from protocols without naming this service's Client type.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            @Override // unnamed.ClientFactory
            public Client getClient(Protocol protocol, Protocol protocol2) {
                return new Client(protocol, protocol2);
            }

            @Override // unnamed.ClientFactory
            public Client getClient(Protocol protocol) {
                // With one protocol, requests and replies share the same object, so reading and
                // writing happen on a single connection.
                return new Client(protocol, protocol);
            }
        }

        /**
         * Only stores the protocols; nothing is written or read until a service method is called.
         */
        public Client(Protocol protocol, Protocol protocol2) {
            this.iprot_ = protocol;
            this.oprot_ = protocol2;
        }

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override // com.amazon.whisperlink.service.activity.ActivityProvider.Iface
        public void getCurrentActivities(DeviceCallback deviceCallback) {
            Protocol protocol = this.oprot_;
            // The incremented id is stored before writing, so a reply to a later call can be
            // matched against it. Example: with seqid_ at 4, this call goes out as 5.
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("getCurrentActivities", (byte) 1, i));
            new getCurrentActivities_args(deviceCallback).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing forces the buffered message onto the transport; without it the server might
            // never see the call.
            this.oprot_.getTransport().flush();
        }

        @Override // com.amazon.whisperlink.service.activity.ActivityProvider.Iface
        public ActivityProviderSubscription subscribeToChanges(DeviceCallback deviceCallback) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("subscribeToChanges", (byte) 1, i));
            subscribeToChanges_args subscribetochanges_args = new subscribeToChanges_args(deviceCallback);
            subscribetochanges_args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            // Blocks until a reply header arrives. The header says whether the body is a result
            // struct or a server-side exception.
            MessageDesc readMessageBegin = this.iprot_.readMessageBegin();
            // A header of type 3 carries an exception body, as in Processor's error branches. It
            // is decoded, the message is closed so the stream stays aligned, and the exception is
            // thrown to the caller.
            if (readMessageBegin.type == 3) {
                ApplicationException read = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw read;
            } else if (readMessageBegin.seqid != this.seqid_) {
                throw new ApplicationException(4, "subscribeToChanges failed: out of sequence response");
            } else {
                subscribeToChanges_result subscribetochanges_result = new subscribeToChanges_result();
                subscribetochanges_result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A null success means the reply held no field 0. That happens when the server
                // implementation returned null, because the result writer leaves null fields out.
                // It is reported as an unknown-result exception rather than returning null.
                if (subscribetochanges_result.success != null) {
                    return subscribetochanges_result.success;
                }
                throw new ApplicationException(5, "subscribeToChanges failed: unknown result");
            }
        }

        @Override // com.amazon.whisperlink.service.activity.ActivityProvider.Iface
        public ActivityProviderSubscription renewSubscription(String str) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("renewSubscription", (byte) 1, i));
            renewSubscription_args renewsubscription_args = new renewSubscription_args(str);
            renewsubscription_args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc readMessageBegin = this.iprot_.readMessageBegin();
            if (readMessageBegin.type == 3) {
                ApplicationException read = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw read;
            } else if (readMessageBegin.seqid != this.seqid_) {
                throw new ApplicationException(4, "renewSubscription failed: out of sequence response");
            } else {
                renewSubscription_result renewsubscription_result = new renewSubscription_result();
                renewsubscription_result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (renewsubscription_result.success != null) {
                    return renewsubscription_result.success;
                }
                throw new ApplicationException(5, "renewSubscription failed: unknown result");
            }
        }

        @Override // com.amazon.whisperlink.service.activity.ActivityProvider.Iface
        public void cancelSubscription(String str) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("cancelSubscription", (byte) 1, i));
            cancelSubscription_args cancelsubscription_args = new cancelSubscription_args(str);
            cancelsubscription_args.write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc readMessageBegin = this.iprot_.readMessageBegin();
            if (readMessageBegin.type == 3) {
                ApplicationException read = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw read;
            } else if (readMessageBegin.seqid != this.seqid_) {
                throw new ApplicationException(4, "cancelSubscription failed: out of sequence response");
            } else {
                // The result struct has no fields; reading it only moves past the reply body up to
                // its stop marker.
                new cancelSubscription_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        @Override // com.amazon.whisperlink.service.activity.ActivityProvider.Iface
        public AccessLevelChangeCode changeActivityAccessLevel(Device device, BasicActivityKey basicActivityKey, ActivityAccessLevel activityAccessLevel) {
            Protocol protocol = this.oprot_;
            int i = this.seqid_ + 1;
            this.seqid_ = i;
            protocol.writeMessageBegin(new MessageDesc("changeActivityAccessLevel", (byte) 1, i));
            new changeActivityAccessLevel_args(device, basicActivityKey, activityAccessLevel).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc readMessageBegin = this.iprot_.readMessageBegin();
            if (readMessageBegin.type == 3) {
                ApplicationException read = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw read;
            } else if (readMessageBegin.seqid != this.seqid_) {
                throw new ApplicationException(4, "changeActivityAccessLevel failed: out of sequence response");
            } else {
                changeActivityAccessLevel_result changeactivityaccesslevel_result = new changeActivityAccessLevel_result();
                changeactivityaccesslevel_result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (changeactivityaccesslevel_result.success != null) {
                    return changeactivityaccesslevel_result.success;
                }
                throw new ApplicationException(5, "changeActivityAccessLevel failed: unknown result");
            }
        }
    }

    /**
     * Server-side dispatcher that reads one incoming call per process invocation, runs it on the
     * wrapped Iface, and writes the reply. Only ProtocolException is caught, so any other
     * exception thrown by the implementation leaves process without a reply being written.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Receives every dispatched call; the processor keeps no other state, so concurrent use
         * depends on the implementation and the protocols passed in.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override // unnamed.ServiceProcessor
        public boolean process(Protocol protocol, Protocol protocol2) {
            // Entry point for callers that have not read the message header; the null makes the
            // three-argument overload read it.
            return process(protocol, protocol2, null);
        }

        /**
         * The third argument lets a caller that already read the header, for example to route
         * between services, pass it in so it is not read twice. With null, the header is read from
         * the input protocol here.
         */
        public boolean process(Protocol protocol, Protocol protocol2, MessageDesc messageDesc) {
            MessageDesc readMessageBegin = messageDesc == null ? protocol.readMessageBegin() : messageDesc;
            // Kept so every reply, including error replies, goes out under the caller's id and
            // passes the client's sequence check.
            int i = readMessageBegin.seqid;
            try {
                // Dispatch is an exact, case-sensitive match on the method name from the header.
                if (readMessageBegin.name.equals("getCurrentActivities")) {
                    getCurrentActivities_args getcurrentactivities_args = new getCurrentActivities_args();
                    getcurrentactivities_args.read(protocol);
                    protocol.readMessageEnd();
                    // No reply is written for this method, matching the client, which never waits
                    // for one.
                    this.iface_.getCurrentActivities(getcurrentactivities_args.callback);
                    return true;
                } else if (readMessageBegin.name.equals("subscribeToChanges")) {
                    subscribeToChanges_args subscribetochanges_args = new subscribeToChanges_args();
                    subscribetochanges_args.read(protocol);
                    protocol.readMessageEnd();
                    subscribeToChanges_result subscribetochanges_result = new subscribeToChanges_result();
                    // The implementation's return value is stored as is. If it is null, the
                    // written result is empty and the client raises an unknown-result exception.
                    subscribetochanges_result.success = this.iface_.subscribeToChanges(subscribetochanges_args.subscriber);
                    // Type 2 marks a normal reply; the echoed id is what the client compares with
                    // its own seqid_.
                    protocol2.writeMessageBegin(new MessageDesc("subscribeToChanges", (byte) 2, i));
                    subscribetochanges_result.write(protocol2);
                    protocol2.writeMessageEnd();
                    protocol2.getTransport().flush();
                    return true;
                } else if (readMessageBegin.name.equals("renewSubscription")) {
                    renewSubscription_args renewsubscription_args = new renewSubscription_args();
                    renewsubscription_args.read(protocol);
                    protocol.readMessageEnd();
                    renewSubscription_result renewsubscription_result = new renewSubscription_result();
                    renewsubscription_result.success = this.iface_.renewSubscription(renewsubscription_args.subscriptionId);
                    protocol2.writeMessageBegin(new MessageDesc("renewSubscription", (byte) 2, i));
                    renewsubscription_result.write(protocol2);
                    protocol2.writeMessageEnd();
                    protocol2.getTransport().flush();
                    return true;
                } else if (readMessageBegin.name.equals("cancelSubscription")) {
                    cancelSubscription_args cancelsubscription_args = new cancelSubscription_args();
                    cancelsubscription_args.read(protocol);
                    protocol.readMessageEnd();
                    cancelSubscription_result cancelsubscription_result = new cancelSubscription_result();
                    // An empty result is still written so the waiting client receives a reply and
                    // can return.
                    this.iface_.cancelSubscription(cancelsubscription_args.subscriptionId);
                    protocol2.writeMessageBegin(new MessageDesc("cancelSubscription", (byte) 2, i));
                    cancelsubscription_result.write(protocol2);
                    protocol2.writeMessageEnd();
                    protocol2.getTransport().flush();
                    return true;
                } else if (readMessageBegin.name.equals("changeActivityAccessLevel")) {
                    changeActivityAccessLevel_args changeactivityaccesslevel_args = new changeActivityAccessLevel_args();
                    changeactivityaccesslevel_args.read(protocol);
                    protocol.readMessageEnd();
                    changeActivityAccessLevel_result changeactivityaccesslevel_result = new changeActivityAccessLevel_result();
                    // Fields missing from the incoming message stay null and are passed to the
                    // implementation that way.
                    changeactivityaccesslevel_result.success = this.iface_.changeActivityAccessLevel(changeactivityaccesslevel_args.requester, changeactivityaccesslevel_args.key, changeactivityaccesslevel_args.newAccessLevel);
                    protocol2.writeMessageBegin(new MessageDesc("changeActivityAccessLevel", (byte) 2, i));
                    changeactivityaccesslevel_result.write(protocol2);
                    protocol2.writeMessageEnd();
                    protocol2.getTransport().flush();
                    return true;
                } else {
                    // The unread argument struct is skipped whole, so the input stream is left at
                    // the message end before the error reply is written.
                    ProtocolUtil.skip(protocol, (byte) 12);
                    protocol.readMessageEnd();
                    // The error goes back as a type 3 message, which the client decodes and
                    // throws. Returning true tells the caller the stream is still usable for the
                    // next message.
                    ApplicationException appException = new ApplicationException(1, "Invalid method name: '" + readMessageBegin.name + "'");
                    protocol2.writeMessageBegin(new MessageDesc(readMessageBegin.name, (byte) 3, readMessageBegin.seqid));
                    appException.write(protocol2);
                    protocol2.writeMessageEnd();
                    protocol2.getTransport().flush();
                    return true;
                }
            } catch (ProtocolException e) {
                // Closes the input message even though decoding failed partway, then reports the
                // failure's text to the client as an exception reply.
                protocol.readMessageEnd();
                ApplicationException appException2 = new ApplicationException(7, e.getMessage());
                protocol2.writeMessageBegin(new MessageDesc(readMessageBegin.name, (byte) 3, i));
                appException2.write(protocol2);
                protocol2.writeMessageEnd();
                protocol2.getTransport().flush();
                // False is returned only on this path, so a caller can stop processing on this
                // connection after a decoding failure.
                return false;
            }
        }
    }

    /**
     * Wire form of getCurrentActivities' single argument. The callback is field 1 and is encoded
     * as a nested struct.
     */
    public static final class getCurrentActivities_args implements Serializable {
        /**
         * Name, type code and field id written before the callback. Field id 1 must match the case
         * in read, or the receiver will skip the value.
         */
        private static final FieldDesc CALLBACK_FIELD_DESC = new FieldDesc("callback", (byte) 12, (short) 1);
        public DeviceCallback callback;

        public getCurrentActivities_args() {
        }

        public getCurrentActivities_args(DeviceCallback deviceCallback) {
            this.callback = deviceCallback;
        }

        /**
         * Reads fields in any order until the stop marker, keeping only those it recognizes. A
         * message without field 1 leaves callback null.
         */
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                // Type 0 is the stop marker that write emits after the last field, so the loop
                // ends here and the struct closes.
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1:
                        // A field with the expected id but a different type is skipped instead of
                        // being misread, which keeps the stream aligned.
                        if (readFieldBegin.type != 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.callback = new DeviceCallback();
                            this.callback.read(protocol);
                            break;
                        }
                    // Unrecognized field ids are skipped, so messages from a sender with extra
                    // fields still decode.
                    default:
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                }
                // Each field, whether used or skipped, must be closed before the next field header
                // is read.
                protocol.readFieldEnd();
            }
        }

        /**
         * Writes the struct header, the callback if present, then the stop marker that the
         * reader's loop waits for.
         */
        public void write(Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("getCurrentActivities_args"));
            if (this.callback != null) {
                protocol.writeFieldBegin(CALLBACK_FIELD_DESC);
                this.callback.write(protocol);
                protocol.writeFieldEnd();
            }
            // The stop marker is always written, even when no field is present, so the reader can
            // find the end.
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Same layout as getCurrentActivities_args: one nested callback struct as field 1. Processor
     * passes it on as the new subscriber.
     */
    public static final class subscribeToChanges_args implements Serializable {
        private static final FieldDesc SUBSCRIBER_FIELD_DESC = new FieldDesc("subscriber", (byte) 12, (short) 1);
        public DeviceCallback subscriber;

        public subscribeToChanges_args() {
        }

        public subscribeToChanges_args(DeviceCallback deviceCallback) {
            this.subscriber = deviceCallback;
        }

        /**
         * Same loop as the other readers: unknown ids and wrong types are skipped, and a missing
         * field stays null.
         */
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1:
                        if (readFieldBegin.type != 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.subscriber = new DeviceCallback();
                            this.subscriber.read(protocol);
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
            protocol.writeStructBegin(new StructDesc("subscribeToChanges_args"));
            if (this.subscriber != null) {
                protocol.writeFieldBegin(SUBSCRIBER_FIELD_DESC);
                this.subscriber.write(protocol);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Reply for subscribeToChanges. The return value is field 0, and its absence is what the
     * client treats as an unknown result.
     */
    public static final class subscribeToChanges_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);
        public ActivityProviderSubscription success;

        public subscribeToChanges_result() {
        }

        public subscribeToChanges_result(ActivityProviderSubscription activityProviderSubscription) {
            this.success = activityProviderSubscription;
        }

        /**
         * Fills success only when field 0 arrives with the struct type; anything else is skipped
         * and success stays null.
         */
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 0:
                        if (readFieldBegin.type != 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.success = new ActivityProviderSubscription();
                            this.success.read(protocol);
                            break;
                        }
                    default:
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                }
                protocol.readFieldEnd();
            }
        }

        /**
         * A null success writes a struct with only the stop marker, which the client turns into an
         * unknown-result exception.
         */
        public void write(Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("subscribeToChanges_result"));
            if (this.success != null) {
                protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(protocol);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Carries the subscription id as field 1, encoded as a string rather than a nested struct.
     */
    public static final class renewSubscription_args implements Serializable {
        private static final FieldDesc SUBSCRIPTION_ID_FIELD_DESC = new FieldDesc("subscriptionId", (byte) 11, (short) 1);
        public String subscriptionId;

        public renewSubscription_args() {
        }

        public renewSubscription_args(String str) {
            this.subscriptionId = str;
        }

        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1:
                        // Type 11 is what write uses for the id, read here through readString. A
                        // field 1 of any other type is skipped and leaves subscriptionId null.
                        if (readFieldBegin.type != 11) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.subscriptionId = protocol.readString();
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
            protocol.writeStructBegin(new StructDesc("renewSubscription_args"));
            // A null id is left out entirely, so the server receives the struct with no field and
            // its handler gets null.
            if (this.subscriptionId != null) {
                protocol.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
                protocol.writeString(this.subscriptionId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Reply for renewSubscription, laid out exactly like subscribeToChanges_result with the
     * subscription in field 0.
     */
    public static final class renewSubscription_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 12, (short) 0);
        public ActivityProviderSubscription success;

        public renewSubscription_result() {
        }

        public renewSubscription_result(ActivityProviderSubscription activityProviderSubscription) {
            this.success = activityProviderSubscription;
        }

        /**
         * Decodes only field 0 as a subscription struct; every other field is skipped.
         */
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 0:
                        if (readFieldBegin.type != 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.success = new ActivityProviderSubscription();
                            this.success.read(protocol);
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
            protocol.writeStructBegin(new StructDesc("renewSubscription_result"));
            if (this.success != null) {
                protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(protocol);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Same layout as renewSubscription_args: one string subscription id in field 1.
     */
    public static final class cancelSubscription_args implements Serializable {
        private static final FieldDesc SUBSCRIPTION_ID_FIELD_DESC = new FieldDesc("subscriptionId", (byte) 11, (short) 1);
        public String subscriptionId;

        public cancelSubscription_args() {
        }

        public cancelSubscription_args(String str) {
            this.subscriptionId = str;
        }

        /**
         * Reads the id with readString when field 1 has the string type; anything else is skipped.
         */
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 1:
                        if (readFieldBegin.type != 11) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.subscriptionId = protocol.readString();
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
            protocol.writeStructBegin(new StructDesc("cancelSubscription_args"));
            if (this.subscriptionId != null) {
                protocol.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
                protocol.writeString(this.subscriptionId);
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Reply for cancelSubscription. It has no fields and serves only to signal completion to the
     * waiting client.
     */
    public static final class cancelSubscription_result implements Serializable {
        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                } else {
                    // Every field is skipped, because none is expected; this only advances past
                    // whatever the sender wrote, up to the stop marker.
                    ProtocolUtil.skip(protocol, readFieldBegin.type);
                    protocol.readFieldEnd();
                }
            }
        }

        /**
         * Writes just the header and the stop marker, giving the client an empty body to read.
         */
        public void write(Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("cancelSubscription_result"));
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Wire form of the three changeActivityAccessLevel arguments: requester as field 1, activity
     * key as field 2, and new level as field 3.
     */
    public static final class changeActivityAccessLevel_args implements Serializable {
        /**
         * Constants are declared out of id order, but write emits fields 1, 2, 3 in sequence, and
         * read accepts them in any order anyway.
         */
        private static final FieldDesc KEY_FIELD_DESC = new FieldDesc("key", (byte) 12, (short) 2);
        private static final FieldDesc NEW_ACCESS_LEVEL_FIELD_DESC = new FieldDesc("newAccessLevel", (byte) 8, (short) 3);
        private static final FieldDesc REQUESTER_FIELD_DESC = new FieldDesc("requester", (byte) 12, (short) 1);
        public BasicActivityKey key;
        public ActivityAccessLevel newAccessLevel;
        public Device requester;

        public changeActivityAccessLevel_args() {
        }

        public changeActivityAccessLevel_args(Device device, BasicActivityKey basicActivityKey, ActivityAccessLevel activityAccessLevel) {
            this.requester = device;
            this.key = basicActivityKey;
            this.newAccessLevel = activityAccessLevel;
        }

        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    // Each case checks its own expected type, so a mistyped field is skipped on
                    // its own while the other fields still decode.
                    case 1:
                        if (readFieldBegin.type != 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.requester = new Device();
                            this.requester.read(protocol);
                            break;
                        }
                    case 2:
                        if (readFieldBegin.type != 12) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            this.key = new BasicActivityKey();
                            this.key.read(protocol);
                            break;
                        }
                    case 3:
                        if (readFieldBegin.type != 8) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            // The level travels as a 32-bit integer and is turned back into the
                            // enum by findByValue. What that lookup yields for an unlisted number
                            // decides what the implementation receives.
                            this.newAccessLevel = ActivityAccessLevel.findByValue(protocol.readI32());
                            break;
                        }
                    default:
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                }
                protocol.readFieldEnd();
            }
        }

        /**
         * Writes only non-null arguments in id order; the enum is sent as its numeric value from
         * getValue.
         */
        public void write(Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("changeActivityAccessLevel_args"));
            if (this.requester != null) {
                protocol.writeFieldBegin(REQUESTER_FIELD_DESC);
                this.requester.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.key != null) {
                protocol.writeFieldBegin(KEY_FIELD_DESC);
                this.key.write(protocol);
                protocol.writeFieldEnd();
            }
            if (this.newAccessLevel != null) {
                protocol.writeFieldBegin(NEW_ACCESS_LEVEL_FIELD_DESC);
                protocol.writeI32(this.newAccessLevel.getValue());
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }

    /**
     * Reply for changeActivityAccessLevel, holding the outcome code as a 32-bit integer in field
     * 0.
     */
    public static final class changeActivityAccessLevel_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 8, (short) 0);
        public AccessLevelChangeCode success;

        public changeActivityAccessLevel_result() {
        }

        public changeActivityAccessLevel_result(AccessLevelChangeCode accessLevelChangeCode) {
            this.success = accessLevelChangeCode;
        }

        public void read(Protocol protocol) {
            protocol.readStructBegin();
            while (true) {
                FieldDesc readFieldBegin = protocol.readFieldBegin();
                if (readFieldBegin.type == 0) {
                    protocol.readStructEnd();
                    return;
                }
                switch (readFieldBegin.id) {
                    case 0:
                        if (readFieldBegin.type != 8) {
                            ProtocolUtil.skip(protocol, readFieldBegin.type);
                            break;
                        } else {
                            // The integer is converted by the enum's findByValue. If that produces
                            // null, the client reports an unknown result even though a field
                            // arrived.
                            this.success = AccessLevelChangeCode.findByValue(protocol.readI32());
                            break;
                        }
                    default:
                        ProtocolUtil.skip(protocol, readFieldBegin.type);
                        break;
                }
                protocol.readFieldEnd();
            }
        }

        /**
         * A null code writes no field 0, so the client sees the same unknown-result outcome as
         * when the implementation returns null.
         */
        public void write(Protocol protocol) {
            protocol.writeStructBegin(new StructDesc("changeActivityAccessLevel_result"));
            if (this.success != null) {
                protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
                protocol.writeI32(this.success.getValue());
                protocol.writeFieldEnd();
            }
            protocol.writeFieldStop();
            protocol.writeStructEnd();
        }
    }
}

/*
 * Defines the Registrar remote interface and the code that carries its calls over a pair of
 * Protocol objects. Client turns each Iface call into one request: a header with the method name
 * and a rising sequence number, then an _args struct. It flushes the request, reads the reply
 * header, and decodes either an error or an _result struct. Processor does the mirror image on the
 * receiving side: it reads a header, picks the branch whose name matches, decodes the _args
 * struct, calls the wrapped Iface and writes back an _result struct under the same sequence
 * number. The _args and _result classes encode their fields by numeric id and skip ids they do not
 * know.
 */
package com.amazon.whisperlink.service;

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
 * Outer holder with no state of its own. The method-name strings that Client writes and Processor
 * matches form the wire contract. Renaming an Iface method without changing both sets of strings
 * makes Processor answer with the code 1 invalid-method error instead of running the call.
 */
public class Registrar {
    /**
     * Contract shared by both ends: Client implements it by sending messages, and Processor
     * forwards decoded requests to an instance of it. Each method here has a matching nested _args
     * and _result class and a name string used on the wire. Adding a method means adding both
     * classes, a Client method and a Processor branch; otherwise the other side answers with the
     * invalid-method error.
     */
    public interface Iface {
        void addRegistrarListener(DeviceCallback listener);

        void cancelSearch(List<String> explorerIds);

        void clearDiscoveredCache();

        void deregisterCallback(DeviceCallback cb);

        void deregisterDataExporter(Description dataExporter);

        void deregisterService(Description description);

        List<DeviceServices> getAllServices();

        String getAppId(String sid);

        List<String> getAvailableExplorers();

        ConnectionInfo getConnectionInfo(String uuid);

        Device getDevice(String uuid);

        List<Description> getFilteredServices(DescriptionFilter filter);

        List<Device> getKnownDevices(DescriptionFilter filter);

        List<Description> getLocalRegisteredServices();

        List<Description> getServicesByDevice(Device device);

        /**
         * The int and short parameters travel as a 32-bit and a 16-bit integer (writeI32 and
         * writeI16 in registerCallback_args), so their full ranges survive the trip. The two
         * strings are sent only when non-null, and a null arrives as null on the receiving side.
         */
        DeviceCallback registerCallback(String cbIdPrefix, String internalTransport, int accessLevel, short version);

        void registerDataExporter(Description dataExporter, List<String> supportedServices);

        Description registerService(Description description, List<String> internalTransportsSupported);

        void removeRegistrarListener(DeviceCallback listener);

        /**
         * Both arguments are optional on the wire: search_args leaves out whichever one is null,
         * and the receiving Iface implementation then gets null for it, not an empty value.
         */
        void search(Description sd, List<String> explorerIds);

        /**
         * Unlike sd and explorerIds, the boolean accountOnly is written on every call. A receiver
         * therefore sees false, never an absent value, when the caller passes false.
         */
        void searchAll(Description sd, List<String> explorerIds, boolean accountOnly);

        /**
         * Both primitives are written on every call. Only explorerIds can be missing, and then the
         * implementation behind Processor receives null instead of an empty list.
         */
        void setDiscoverable(boolean isDiscoverable, int timeout, List<String> explorerIds);

        /**
         * The device list is sent element by element in iteration order. A null list leaves field
         * 1 out entirely, while an empty list is sent with size 0 and arrives as an empty
         * ArrayList.
         */
        void verifyConnectivity(List<Device> devices);

        /**
         * The single string parameter is optional on the wire. A null id produces an argument
         * struct with no fields, and the implementation behind Processor then receives null.
         */
        void whisperlinkConsumerInit(String id);
    }

    /**
     * Synchronous caller: each method writes one request on oprot_ and then reads one reply from
     * iprot_ before returning. Both protocols and seqid_ are plain shared fields with no locking,
     * so calls on one Client must not overlap. Interleaved writes or reads from two threads would
     * mix messages and trip the out-of-sequence check.
     */
    public static class Client implements Iface, ServiceClient {
        /**
         * Protocol that replies are read from. It is the same object as oprot_ when the Client is
         * built through the one-argument Factory.getClient.
         */
        protected Protocol iprot_;

        /**
         * Protocol that requests are written to. Each method flushes this protocol's transport
         * after writing, so the request leaves before the reply is read from iprot_.
         */
        protected Protocol oprot_;

        /**
         * Sequence counter that starts at 0 and is pre-incremented per call, so the first request
         * carries 1, the second 2, and so on. Each reply must echo the current value. On overflow,
         * Java int arithmetic wraps 2147483647 to -2147483648, and the equality check still passes
         * because the request and the check use the same wrapped value.
         */
        protected int seqid_;

        /**
         * Stores the two protocols as given, without checking them. No reading or writing happens
         * until the first call, and seqid_ starts at its default 0.
         */
        public Client(Protocol iprot, Protocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        /**
         * Returns the protocol passed to the constructor as iprot. Together with getOutputProtocol
         * it exposes the pair through the ServiceClient interface this class implements.
         */
        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Representative round trip, repeated by the other Client methods with their own names and
         * structs. It writes the header, the args struct and the end marker, then flushes. It then
         * reads the reply header and branches on its type and sequence number before decoding the
         * result. The Description the remote side produced is returned; a reply without that value
         * becomes an ApplicationException rather than a null return.
         */
        @Override
        public Description registerService(Description description, List<String> internalTransportsSupported) {
            Protocol protocol = this.oprot_;
            // Pre-increment, so the counter now equals the number being sent. The later check
            // compares against this.seqid_, which still holds this value as long as no other call
            // runs on this Client in between.
            int i = ++this.seqid_;
            // The header carries the name that Processor dispatches on, the type byte 1 that every
            // Client method writes, and the sequence number i. A null description or transport
            // list is allowed, because registerService_args.write simply leaves null fields out.
            protocol.writeMessageBegin(new MessageDesc("registerService", (byte)1, i));
            (new registerService_args(description, internalTransportsSupported)).write(this.oprot_);
            // Closes the request message after the args struct. The receiving Processor reads the
            // args and then its matching readMessageEnd before calling the implementation.
            this.oprot_.writeMessageEnd();
            // Flushes before reading. Otherwise the request could still sit in a buffer while this
            // method goes on to read a reply from iprot_.
            this.oprot_.getTransport().flush();
            // Reads the reply header. From here on the method only reads, so an error reply is
            // consumed up to its end marker before being thrown.
            MessageDesc msg = this.iprot_.readMessageBegin();
            // A reply of type 3 holds an ApplicationException in place of the result struct.
            // Processor writes this type for unknown method names (code 1) and for caught
            // ProtocolException failures (code 7).
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                // The message end is consumed before throwing, so the input stream is positioned
                // at the start of the next reply for the following call on this Client.
                this.iprot_.readMessageEnd();
                throw ex;
            }
            // A reply whose sequence number differs from the one just sent is rejected with code 4
            // before its body is read. For example, sending 7 and receiving 6 throws
            // "registerService failed: out of sequence response".
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "registerService failed: out of sequence response");
            // A fresh result object is used per call, so success starts as null. It stays null
            // unless the reply actually carries field 0 with type 12.
            registerService_result result = new registerService_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            // success stays null when the reply omitted field 0, which is what
            // registerService_result.write produces if the remote Iface returned null. That case
            // is turned into code 5 instead of a null return, so callers receive either a non-null
            // Description or an exception.
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "registerService failed: unknown result");
        }

        /**
         * Void round trip: the reply body is an empty struct, so after the sequence check there is
         * nothing to return. Failure can still surface as a thrown ApplicationException from a
         * type 3 reply, or as code 4 for a sequence mismatch.
         */
        @Override
        public void deregisterService(Description description) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("deregisterService", (byte)1, i));
            (new deregisterService_args(description)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "deregisterService failed: out of sequence response");
            deregisterService_result result = new deregisterService_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Sends all four arguments in one registerCallback_args. The two numbers are written even
         * when zero, while null strings are left out. The DeviceCallback in the reply is required:
         * a reply without field 0 ends in code 5.
         */
        @Override
        public DeviceCallback registerCallback(String cbIdPrefix, String internalTransport, int accessLevel, short version) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("registerCallback", (byte)1, i));
            (new registerCallback_args(cbIdPrefix, internalTransport, accessLevel, version)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "registerCallback failed: out of sequence response");
            registerCallback_result result = new registerCallback_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "registerCallback failed: unknown result");
        }

        /**
         * Sends the callback as field 1 of deregisterCallback_args. A null cb produces an argument
         * struct with no fields, so the remote side receives null. A normal reply carries nothing
         * and the method simply returns.
         */
        @Override
        public void deregisterCallback(DeviceCallback cb) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("deregisterCallback", (byte)1, i));
            (new deregisterCallback_args(cb)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "deregisterCallback failed: out of sequence response");
            deregisterCallback_result result = new deregisterCallback_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Takes no arguments, yet still writes an empty args struct so the request has the body
         * that Processor reads and closes. An empty list in the reply is decoded as an empty
         * ArrayList, which is non-null and therefore returned. Only a reply with no field 0 leads
         * to code 5.
         */
        @Override
        public List<Description> getLocalRegisteredServices() {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getLocalRegisteredServices", (byte)1, i));
            (new getLocalRegisteredServices_args()).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getLocalRegisteredServices failed: out of sequence response");
            getLocalRegisteredServices_result result = new getLocalRegisteredServices_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getLocalRegisteredServices failed: unknown result");
        }

        /**
         * Void call carrying a Description and a list of strings, each sent only when non-null.
         * Returning normally means the remote side answered with the empty search_result struct
         * under the matching sequence number.
         */
        @Override
        public void search(Description sd, List<String> explorerIds) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("search", (byte)1, i));
            (new search_args(sd, explorerIds)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "search failed: out of sequence response");
            search_result result = new search_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Void call whose args struct always contains accountOnly, even when sd and explorerIds
         * are null and left out. The reply is the empty searchAll_result struct.
         */
        @Override
        public void searchAll(Description sd, List<String> explorerIds, boolean accountOnly) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("searchAll", (byte)1, i));
            (new searchAll_args(sd, explorerIds, accountOnly)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "searchAll failed: out of sequence response");
            searchAll_result result = new searchAll_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Sends only the explorer id list. A null list and an empty list differ on the wire: null
         * omits field 1, so the receiver gets null, while an empty list is written with size 0 and
         * arrives as an empty ArrayList.
         */
        @Override
        public void cancelSearch(List<String> explorerIds) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("cancelSearch", (byte)1, i));
            (new cancelSearch_args(explorerIds)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "cancelSearch failed: out of sequence response");
            cancelSearch_result result = new cancelSearch_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Sends the listener as field 1 of addRegistrarListener_args. The reply carries no data,
         * so a normal return only means the remote side answered this call.
         */
        @Override
        public void addRegistrarListener(DeviceCallback listener) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("addRegistrarListener", (byte)1, i));
            (new addRegistrarListener_args(listener)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "addRegistrarListener failed: out of sequence response");
            addRegistrarListener_result result = new addRegistrarListener_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Counterpart of addRegistrarListener with an identical wire layout: one DeviceCallback in
         * field 1 and an empty reply struct. Only the method name in the header tells the two
         * requests apart.
         */
        @Override
        public void removeRegistrarListener(DeviceCallback listener) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("removeRegistrarListener", (byte)1, i));
            (new removeRegistrarListener_args(listener)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "removeRegistrarListener failed: out of sequence response");
            removeRegistrarListener_result result = new removeRegistrarListener_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Same round trip, but the struct names are written as Registrar.getKnownDevices_args and
         * _result. These qualified names refer to the same nested classes as the unqualified forms
         * used elsewhere. The returned list holds one freshly decoded Device per element the reply
         * carried.
         */
        @Override
        public List<Device> getKnownDevices(DescriptionFilter filter) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getKnownDevices", (byte)1, i));
            (new Registrar.getKnownDevices_args(filter)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getKnownDevices failed: out of sequence response");
            Registrar.getKnownDevices_result result = new Registrar.getKnownDevices_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getKnownDevices failed: unknown result");
        }

        /**
         * Sends a list of Device structs, each written by Device.write in list order. The reply
         * struct is empty, so the method returns once it has been read and checked.
         */
        @Override
        public void verifyConnectivity(List<Device> devices) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("verifyConnectivity", (byte)1, i));
            (new verifyConnectivity_args(devices)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "verifyConnectivity failed: out of sequence response");
            verifyConnectivity_result result = new verifyConnectivity_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * The filter is optional on the wire: with a null filter the request has no field 1 and
         * the remote implementation receives null. The reply list of Description structs must be
         * present, or code 5 is raised.
         */
        @Override
        public List<Description> getFilteredServices(DescriptionFilter filter) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getFilteredServices", (byte)1, i));
            (new getFilteredServices_args(filter)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getFilteredServices failed: out of sequence response");
            getFilteredServices_result result = new getFilteredServices_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getFilteredServices failed: unknown result");
        }

        /**
         * No arguments are sent. The reply list holds DeviceServices structs, each decoded by its
         * own read method, and must be present in field 0, or code 5 is raised.
         */
        @Override
        public List<DeviceServices> getAllServices() {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getAllServices", (byte)1, i));
            (new getAllServices_args()).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getAllServices failed: out of sequence response");
            getAllServices_result result = new getAllServices_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getAllServices failed: unknown result");
        }

        /**
         * Sends one Device as field 1 and expects a list of Description structs back. As with the
         * other list-returning calls, an empty reply list is returned as an empty list, not turned
         * into an error.
         */
        @Override
        public List<Description> getServicesByDevice(Device device) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getServicesByDevice", (byte)1, i));
            (new getServicesByDevice_args(device)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getServicesByDevice failed: out of sequence response");
            getServicesByDevice_result result = new getServicesByDevice_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getServicesByDevice failed: unknown result");
        }

        /**
         * Looks up one device by a string key. The reply holds a single Device struct in field 0.
         * If the remote implementation returned null, nothing is sent in that field, and this
         * method throws code 5 rather than returning null.
         */
        @Override
        public Device getDevice(String uuid) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getDevice", (byte)1, i));
            (new getDevice_args(uuid)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getDevice failed: out of sequence response");
            getDevice_result result = new getDevice_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getDevice failed: unknown result");
        }

        /**
         * Sends the string key as field 1 and returns the ConnectionInfo decoded from field 0 of
         * the reply. A reply missing that field ends in code 5.
         */
        @Override
        public ConnectionInfo getConnectionInfo(String uuid) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getConnectionInfo", (byte)1, i));
            (new getConnectionInfo_args(uuid)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getConnectionInfo failed: out of sequence response");
            getConnectionInfo_result result = new getConnectionInfo_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getConnectionInfo failed: unknown result");
        }

        /**
         * Neither request nor reply carries data: both structs consist only of their stop markers.
         * The header name alone tells Processor what to run.
         */
        @Override
        public void clearDiscoveredCache() {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("clearDiscoveredCache", (byte)1, i));
            (new clearDiscoveredCache_args()).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "clearDiscoveredCache failed: out of sequence response");
            clearDiscoveredCache_result result = new clearDiscoveredCache_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Returns the string list from field 0 of the reply. For a reply listing two names, the
         * read loop runs listDesc.size = 2 times, calling readString each time, and the returned
         * ArrayList keeps the two strings in wire order.
         */
        @Override
        public List<String> getAvailableExplorers() {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getAvailableExplorers", (byte)1, i));
            (new getAvailableExplorers_args()).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getAvailableExplorers failed: out of sequence response");
            getAvailableExplorers_result result = new getAvailableExplorers_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getAvailableExplorers failed: unknown result");
        }

        /**
         * Builds setDiscoverable_args with the three-argument constructor, which marks both
         * primitive isset flags. The boolean and int are then written even when they are false and
         * 0.
         */
        @Override
        public void setDiscoverable(boolean isDiscoverable, int timeout, List<String> explorerIds) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("setDiscoverable", (byte)1, i));
            (new setDiscoverable_args(isDiscoverable, timeout, explorerIds)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "setDiscoverable failed: out of sequence response");
            setDiscoverable_result result = new setDiscoverable_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Sends a Description and a list of supported service names as fields 1 and 2, each left
         * out when null. The reply struct is empty.
         */
        @Override
        public void registerDataExporter(Description dataExporter, List<String> supportedServices) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("registerDataExporter", (byte)1, i));
            (new registerDataExporter_args(dataExporter, supportedServices)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "registerDataExporter failed: out of sequence response");
            registerDataExporter_result result = new registerDataExporter_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Sends the Description as field 1 of deregisterDataExporter_args. A null Description
         * results in an args struct that holds only the stop marker.
         */
        @Override
        public void deregisterDataExporter(Description dataExporter) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("deregisterDataExporter", (byte)1, i));
            (new deregisterDataExporter_args(dataExporter)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "deregisterDataExporter failed: out of sequence response");
            deregisterDataExporter_result result = new deregisterDataExporter_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Sends one optional string in field 1. The reply is empty, so a normal return only means
         * the remote side answered this sequence number.
         */
        @Override
        public void whisperlinkConsumerInit(String id) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("whisperlinkConsumerInit", (byte)1, i));
            (new whisperlinkConsumerInit_args(id)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "whisperlinkConsumerInit failed: out of sequence response");
            whisperlinkConsumerInit_result result = new whisperlinkConsumerInit_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
        }

        /**
         * Returns the string from field 0 of the reply. A reply without that field, produced when
         * the remote implementation returned null, ends in code 5 instead of a null result.
         */
        @Override
        public String getAppId(String sid) {
            Protocol protocol = this.oprot_;
            int i = ++this.seqid_;
            protocol.writeMessageBegin(new MessageDesc("getAppId", (byte)1, i));
            (new getAppId_args(sid)).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            MessageDesc msg = this.iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException ex = ApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw ex;
            }
            if (msg.seqid != this.seqid_)
                throw new ApplicationException(4, "getAppId failed: out of sequence response");
            getAppId_result result = new getAppId_result();
            result.read(this.iprot_);
            this.iprot_.readMessageEnd();
            if (result.success != null)
                return result.success;
            throw new ApplicationException(5, "getAppId failed: unknown result");
        }

        /**
         * Builds Clients for code that holds only protocols. The one-argument form passes the same
         * Protocol as both input and output, so requests and replies share it; the two-argument
         * form keeps them separate.
         */
        public static class Factory implements TServiceClientFactory<Registrar.Client> {
            /**
             * Single-protocol form: the new Client's getInputProtocol and getOutputProtocol both
             * return prot.
             */
            @Override
            public Registrar.Client getClient(Protocol prot) {
                return new Registrar.Client(prot, prot);
            }

            @Override
            public Registrar.Client getClient(Protocol iprot, Protocol oprot) {
                return new Registrar.Client(iprot, oprot);
            }
        }
    }

    /**
     * Receiving side: decodes one request per process call and answers it through the wrapped
     * Iface. Each matched branch takes the same steps. It reads the args struct and finishes the
     * input message, then calls the implementation. It then writes a type 2 reply carrying the
     * request's sequence number, and flushes.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * Implementation that every decoded request is forwarded to. The constructor sets it and
         * nothing in this class replaces it.
         */
        private Iface iface_;

        /**
         * Stores the implementation as given. Nothing is read or written until process is called.
         */
        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Entry point for callers that have not read the header yet. Passing null makes the
         * three-argument form read the header from iprot itself.
         */
        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            return process(iprot, oprot, null);
        }

        /**
         * Returns true after a reply has been written, including the invalid-method error, and
         * false when a ProtocolException was caught. Only that exception type is caught here. Any
         * other exception thrown while decoding, or by iface_, leaves this method without an error
         * reply being written.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc msgBegin) {
            MessageDesc msg = msgBegin;
            // A caller that already read the header, for example to look at the method name first,
            // passes it in as msgBegin so it is not read a second time.
            if (msgBegin == null)
                msg = iprot.readMessageBegin();
            // Captured before dispatch so that each reply, including the one written in the catch
            // block, echoes the client's sequence number. Client rejects a reply whose number
            // differs with code 4.
            int seqid = msg.seqid;
            try {
                // Names are compared with equals in a fixed chain. Since the names are distinct,
                // the order only changes how many comparisons run before a match; getAppId is
                // compared last.
                if (msg.name.equals("registerService")) {
                    Registrar.registerService_args args = new Registrar.registerService_args();
                    args.read(iprot);
                    // The request message is closed before the implementation runs, so the input
                    // side has finished with this request before any reply bytes are written.
                    iprot.readMessageEnd();
                    Registrar.registerService_result result = new Registrar.registerService_result();
                    // Whatever the implementation returns is stored as is. A null here is written
                    // as a result with no field 0, which the Client turns into code 5.
                    result.success = this.iface_.registerService(args.description, args.internalTransportsSupported);
                    // Every branch writes the reply header with type 2 and the request's own name
                    // and sequence number. This header is what Client.readMessageBegin sees before
                    // checking type 3 and the sequence.
                    oprot.writeMessageBegin(new MessageDesc("registerService", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("deregisterService")) {
                    Registrar.deregisterService_args args = new Registrar.deregisterService_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.deregisterService_result result = new Registrar.deregisterService_result();
                    // Void methods still send a reply: the empty result struct is what the calling
                    // Client reads back with readMessageBegin and result.read before it returns.
                    this.iface_.deregisterService(args.description);
                    oprot.writeMessageBegin(new MessageDesc("deregisterService", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("registerCallback")) {
                    Registrar.registerCallback_args args = new Registrar.registerCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.registerCallback_result result = new Registrar.registerCallback_result();
                    // accessLevel and version are primitives. If the request lacked those fields,
                    // the implementation receives their default 0, because args was built with the
                    // no-argument constructor.
                    result.success = this.iface_.registerCallback(args.cbIdPrefix, args.internalTransport, args.accessLevel, args.version);
                    oprot.writeMessageBegin(new MessageDesc("registerCallback", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("deregisterCallback")) {
                    Registrar.deregisterCallback_args args = new Registrar.deregisterCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.deregisterCallback_result result = new Registrar.deregisterCallback_result();
                    this.iface_.deregisterCallback(args.cb);
                    oprot.writeMessageBegin(new MessageDesc("deregisterCallback", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getLocalRegisteredServices")) {
                    Registrar.getLocalRegisteredServices_args args = new Registrar.getLocalRegisteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getLocalRegisteredServices_result result = new Registrar.getLocalRegisteredServices_result();
                    result.success = this.iface_.getLocalRegisteredServices();
                    oprot.writeMessageBegin(new MessageDesc("getLocalRegisteredServices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("search")) {
                    Registrar.search_args args = new Registrar.search_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.search_result result = new Registrar.search_result();
                    this.iface_.search(args.sd, args.explorerIds);
                    oprot.writeMessageBegin(new MessageDesc("search", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("searchAll")) {
                    Registrar.searchAll_args args = new Registrar.searchAll_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.searchAll_result result = new Registrar.searchAll_result();
                    // accountOnly is a primitive boolean, so a request without field 3 reaches the
                    // implementation as false.
                    this.iface_.searchAll(args.sd, args.explorerIds, args.accountOnly);
                    oprot.writeMessageBegin(new MessageDesc("searchAll", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("cancelSearch")) {
                    Registrar.cancelSearch_args args = new Registrar.cancelSearch_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.cancelSearch_result result = new Registrar.cancelSearch_result();
                    this.iface_.cancelSearch(args.explorerIds);
                    oprot.writeMessageBegin(new MessageDesc("cancelSearch", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("addRegistrarListener")) {
                    Registrar.addRegistrarListener_args args = new Registrar.addRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.addRegistrarListener_result result = new Registrar.addRegistrarListener_result();
                    this.iface_.addRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new MessageDesc("addRegistrarListener", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("removeRegistrarListener")) {
                    Registrar.removeRegistrarListener_args args = new Registrar.removeRegistrarListener_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.removeRegistrarListener_result result = new Registrar.removeRegistrarListener_result();
                    this.iface_.removeRegistrarListener(args.listener);
                    oprot.writeMessageBegin(new MessageDesc("removeRegistrarListener", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getKnownDevices")) {
                    Registrar.getKnownDevices_args args = new Registrar.getKnownDevices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getKnownDevices_result result = new Registrar.getKnownDevices_result();
                    result.success = this.iface_.getKnownDevices(args.filter);
                    oprot.writeMessageBegin(new MessageDesc("getKnownDevices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("verifyConnectivity")) {
                    Registrar.verifyConnectivity_args args = new Registrar.verifyConnectivity_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.verifyConnectivity_result result = new Registrar.verifyConnectivity_result();
                    // args.devices is null if the request left field 1 out and an empty list if it
                    // was sent with size 0; the implementation receives whichever was decoded.
                    this.iface_.verifyConnectivity(args.devices);
                    oprot.writeMessageBegin(new MessageDesc("verifyConnectivity", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getFilteredServices")) {
                    Registrar.getFilteredServices_args args = new Registrar.getFilteredServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getFilteredServices_result result = new Registrar.getFilteredServices_result();
                    result.success = this.iface_.getFilteredServices(args.filter);
                    oprot.writeMessageBegin(new MessageDesc("getFilteredServices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getAllServices")) {
                    Registrar.getAllServices_args args = new Registrar.getAllServices_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getAllServices_result result = new Registrar.getAllServices_result();
                    result.success = this.iface_.getAllServices();
                    oprot.writeMessageBegin(new MessageDesc("getAllServices", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getServicesByDevice")) {
                    Registrar.getServicesByDevice_args args = new Registrar.getServicesByDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getServicesByDevice_result result = new Registrar.getServicesByDevice_result();
                    result.success = this.iface_.getServicesByDevice(args.device);
                    oprot.writeMessageBegin(new MessageDesc("getServicesByDevice", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getDevice")) {
                    Registrar.getDevice_args args = new Registrar.getDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getDevice_result result = new Registrar.getDevice_result();
                    result.success = this.iface_.getDevice(args.uuid);
                    oprot.writeMessageBegin(new MessageDesc("getDevice", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getConnectionInfo")) {
                    Registrar.getConnectionInfo_args args = new Registrar.getConnectionInfo_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getConnectionInfo_result result = new Registrar.getConnectionInfo_result();
                    result.success = this.iface_.getConnectionInfo(args.uuid);
                    oprot.writeMessageBegin(new MessageDesc("getConnectionInfo", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("clearDiscoveredCache")) {
                    Registrar.clearDiscoveredCache_args args = new Registrar.clearDiscoveredCache_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.clearDiscoveredCache_result result = new Registrar.clearDiscoveredCache_result();
                    this.iface_.clearDiscoveredCache();
                    oprot.writeMessageBegin(new MessageDesc("clearDiscoveredCache", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getAvailableExplorers")) {
                    Registrar.getAvailableExplorers_args args = new Registrar.getAvailableExplorers_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getAvailableExplorers_result result = new Registrar.getAvailableExplorers_result();
                    result.success = this.iface_.getAvailableExplorers();
                    oprot.writeMessageBegin(new MessageDesc("getAvailableExplorers", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("setDiscoverable")) {
                    Registrar.setDiscoverable_args args = new Registrar.setDiscoverable_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.setDiscoverable_result result = new Registrar.setDiscoverable_result();
                    // The arguments reach the implementation in declaration order. timeout
                    // defaults to 0 and isDiscoverable to false when the request omitted them.
                    this.iface_.setDiscoverable(args.isDiscoverable, args.timeout, args.explorerIds);
                    oprot.writeMessageBegin(new MessageDesc("setDiscoverable", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("registerDataExporter")) {
                    Registrar.registerDataExporter_args args = new Registrar.registerDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.registerDataExporter_result result = new Registrar.registerDataExporter_result();
                    this.iface_.registerDataExporter(args.dataExporter, args.supportedServices);
                    oprot.writeMessageBegin(new MessageDesc("registerDataExporter", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("deregisterDataExporter")) {
                    Registrar.deregisterDataExporter_args args = new Registrar.deregisterDataExporter_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.deregisterDataExporter_result result = new Registrar.deregisterDataExporter_result();
                    this.iface_.deregisterDataExporter(args.dataExporter);
                    oprot.writeMessageBegin(new MessageDesc("deregisterDataExporter", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("whisperlinkConsumerInit")) {
                    Registrar.whisperlinkConsumerInit_args args = new Registrar.whisperlinkConsumerInit_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.whisperlinkConsumerInit_result result = new Registrar.whisperlinkConsumerInit_result();
                    this.iface_.whisperlinkConsumerInit(args.id);
                    oprot.writeMessageBegin(new MessageDesc("whisperlinkConsumerInit", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getAppId")) {
                    Registrar.getAppId_args args = new Registrar.getAppId_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    Registrar.getAppId_result result = new Registrar.getAppId_result();
                    result.success = this.iface_.getAppId(args.sid);
                    oprot.writeMessageBegin(new MessageDesc("getAppId", (byte)2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                // Reached only when no name matched. The request body has not been read yet, so it
                // is skipped as one struct, using the type code 12 that the args classes treat as
                // a nested struct. The message is then closed before answering.
                ProtocolUtil.skip(iprot, (byte)12);
                iprot.readMessageEnd();
                // Code 1, with the offending name quoted in the text. A request named ping
                // produces "Invalid method name: 'ping'".
                ApplicationException ex = new ApplicationException(1, "Invalid method name: '" + msg.name + "'");
                // Error replies use type 3, which Client decodes with ApplicationException.read
                // and throws. msg.seqid equals the captured seqid, so the sequence check on the
                // client still passes.
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, msg.seqid));
                ex.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } catch (ProtocolException e) {
                // Reached when reading args or writing a reply throws a ProtocolException. The
                // input message end is consumed first, and then a code 7 ApplicationException
                // carrying the exception's text is sent as a type 3 reply.
                iprot.readMessageEnd();
                ApplicationException ex = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte)3, seqid));
                ex.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                // false tells the caller that this exchange failed. By contrast, the invalid-name
                // path falls through to return true.
                return false;
            }
            // Reached only after the invalid-method reply, because each matched branch has already
            // returned true.
            return true;
        }
    }

    /**
     * Argument struct for deregisterDataExporter, with a single optional Description as field 1.
     * Client builds it with the one-argument constructor and writes it; Processor builds it empty
     * and fills it through read.
     */
    public static final class deregisterDataExporter_args implements Serializable {
        /**
         * Descriptor with name dataExporter, type code 12 and id 1. The id and type must match the
         * case 1 test in read, or the receiving side skips the value.
         */
        private static final FieldDesc DATA_EXPORTER_FIELD_DESC = new FieldDesc("dataExporter", (byte)12, (short)1);

        public Description dataExporter;

        public deregisterDataExporter_args() {
        }

        public deregisterDataExporter_args(Description dataExporter) {
            this.dataExporter = dataExporter;
        }

        /**
         * Reads fields until one arrives with type 0, which ends the loop. Fields are dispatched
         * by id, so they may come in any order. A repeated id overwrites the earlier value with a
         * newly decoded object.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        // A value is accepted only when both id and type match. A field 1 of any
                        // other type is skipped, and dataExporter keeps its earlier value, which
                        // is null for a fresh instance.
                        if (field.type == 12) {
                            this.dataExporter = new Description();
                            this.dataExporter.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    default:
                        // Unknown ids are skipped rather than rejected, so a message carrying
                        // extra fields is still read up to its stop marker.
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // readFieldEnd runs after each field, matched or skipped, so every readFieldBegin
                // in the loop gets a matching end.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Writes field 1 only for a non-null dataExporter, then the stop marker. For null the
         * result is an empty struct, which read turns back into a null field.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("deregisterDataExporter_args");
            oprot.writeStructBegin(struct);
            if (this.dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                this.dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct with no fields: write emits only the stop marker, and read skips whatever it
     * finds, so a reply carrying extra fields is still accepted.
     */
    public static final class deregisterDataExporter_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("deregisterDataExporter_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds one optional string, id, as field 1 with type code 11, read with readString and
     * written with writeString.
     */
    public static final class whisperlinkConsumerInit_args implements Serializable {
        private static final FieldDesc ID_FIELD_DESC = new FieldDesc("id", (byte)11, (short)1);

        public String id;

        public whisperlinkConsumerInit_args() {}

        public whisperlinkConsumerInit_args(String id) {
            this.id = id;
        }

        /**
         * Same loop shape as the other args readers. A field 1 with a type other than 11 is
         * skipped, so id stays null.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.id = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("whisperlinkConsumerInit_args");
            oprot.writeStructBegin(struct);
            if (this.id != null) {
                oprot.writeFieldBegin(ID_FIELD_DESC);
                oprot.writeString(this.id);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty result used by whisperlinkConsumerInit. Client reads it only to consume the reply
     * body; Processor writes it to mark completion.
     */
    public static final class whisperlinkConsumerInit_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("whisperlinkConsumerInit_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds the DescriptionFilter sent by getKnownDevices. read creates a new DescriptionFilter
     * and lets it decode itself, so the nested struct's own fields are consumed by
     * DescriptionFilter.read before readFieldEnd is called here.
     */
    public static final class getKnownDevices_args implements Serializable {
        private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)12, (short)1);

        public DescriptionFilter filter;

        public getKnownDevices_args() {
        }

        public getKnownDevices_args(DescriptionFilter filter) {
            this.filter = filter;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.filter = new DescriptionFilter();
                            this.filter.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getKnownDevices_args");
            oprot.writeStructBegin(struct);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply carrier whose only field is success, id 0, a list of Device structs. Processor sets
     * success from the implementation's return value, and Client returns it when non-null.
     */
    public static final class getKnownDevices_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);

        public List<Device> success;

        public getKnownDevices_result() {
        }

        public getKnownDevices_result(List<Device> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 15) {
                            // listDesc.size comes from the sender, and exactly that many Device
                            // structs are read: with size 3, the loop decodes three Devices and
                            // adds them in order. A list field replaces any earlier list rather
                            // than appending to it.
                            ListDesc listDesc = iprot.readListBegin();
                            this.success = new ArrayList<Device>();
                            for (int i = 0; i < listDesc.size; i++) {
                                Device device = new Device();
                                device.read(iprot);
                                this.success.add(device);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
         * Field 0 is written only when success is non-null. A null list therefore produces a
         * struct with just the stop marker, which the Client reports as code 5.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("getKnownDevices_result");
            oprot.writeStructBegin(struct);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The list header records element type 12 and the current size. The size must
                // equal the number of Device.write calls that follow, so the list must not change
                // while it is being written.
                oprot.writeListBegin(new ListDesc((byte)12, this.success.size()));
                for (Device device : this.success)
                    device.write(oprot);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries one DeviceCallback as field 1 for removeRegistrarListener. It has the same layout as
     * addRegistrarListener_args, so only the message name separates the two requests.
     */
    public static final class removeRegistrarListener_args implements Serializable {
        private static final FieldDesc LISTENER_FIELD_DESC = new FieldDesc("listener", (byte)12, (short)1);

        public DeviceCallback listener;

        public removeRegistrarListener_args() {
        }

        public removeRegistrarListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.listener = new DeviceCallback();
                            this.listener.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("removeRegistrarListener_args");
            oprot.writeStructBegin(struct);
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for removeRegistrarListener: the stop marker on write, skip-everything on read.
     */
    public static final class removeRegistrarListener_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("removeRegistrarListener_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the DeviceCallback to release as field 1, decoded by DeviceCallback.read when id 1
     * arrives with type 12.
     */
    public static final class deregisterCallback_args implements Serializable {
        private static final FieldDesc CB_FIELD_DESC = new FieldDesc("cb", (byte)12, (short)1);

        public DeviceCallback cb;

        public deregisterCallback_args() {
        }

        public deregisterCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.cb = new DeviceCallback();
                            this.cb.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("deregisterCallback_args");
            oprot.writeStructBegin(struct);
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
     * Empty reply for deregisterCallback. Reading it only advances the stream to the message end.
     */
    public static final class deregisterCallback_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("deregisterCallback_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Single optional Description in field 1 for deregisterService. A null description is left out
     * of the message and read back as null.
     */
    public static final class deregisterService_args implements Serializable {
        private static final FieldDesc DESCRIPTION_FIELD_DESC = new FieldDesc("description", (byte)12, (short)1);

        public Description description;

        public deregisterService_args() {
        }

        public deregisterService_args(Description description) {
            this.description = description;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.description = new Description();
                            this.description.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("deregisterService_args");
            oprot.writeStructBegin(struct);
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for deregisterService, read and written like the other no-field result structs.
     */
    public static final class deregisterService_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("deregisterService_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds the device list for verifyConnectivity as field 1 with type code 15. A null list is
     * left out; an empty list is written with size 0 and read back as an empty, non-null
     * ArrayList.
     */
    public static final class verifyConnectivity_args implements Serializable {
        private static final FieldDesc DEVICES_FIELD_DESC = new FieldDesc("devices", (byte)15, (short)1);

        public List<Device> devices;

        public verifyConnectivity_args() {
        }

        public verifyConnectivity_args(List<Device> devices) {
            this.devices = devices;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 15) {
                            // The loop runs listDesc.size times, decoding one Device per pass. For
                            // a header of size 2, two Device.read calls follow and the list ends
                            // up with two entries.
                            ListDesc listDesc = iprot.readListBegin();
                            this.devices = new ArrayList<Device>();
                            for (int i = 0; i < listDesc.size; i++) {
                                Device device = new Device();
                                device.read(iprot);
                                this.devices.add(device);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
         * The list header is written with element type 12 and devices.size(), then each Device
         * writes itself in iteration order.
         */
        public void write(Protocol oprot) {
            StructDesc struct = new StructDesc("verifyConnectivity_args");
            oprot.writeStructBegin(struct);
            if (this.devices != null) {
                oprot.writeFieldBegin(DEVICES_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)12, this.devices.size()));
                for (Device device : this.devices)
                    device.write(oprot);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for verifyConnectivity: write sends only the stop marker.
     */
    public static final class verifyConnectivity_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("verifyConnectivity_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * No arguments: the struct still gives the request a body that Processor reads and closes. Its
     * read accepts and skips any fields it is sent.
     */
    public static final class clearDiscoveredCache_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("clearDiscoveredCache_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for clearDiscoveredCache.
     */
    public static final class clearDiscoveredCache_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("clearDiscoveredCache_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the string key for getAppId as field 1 with type code 11. A null sid is not written,
     * and the receiving side then passes null to its implementation.
     */
    public static final class getAppId_args implements Serializable {
        private static final FieldDesc SID_FIELD_DESC = new FieldDesc("sid", (byte)11, (short)1);

        public String sid;

        public getAppId_args() {}

        public getAppId_args(String sid) {
            this.sid = sid;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.sid = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getAppId_args");
            oprot.writeStructBegin(struct);
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Result holding a single String in field 0 with type code 11, decoded by readString. Unlike
     * the list results, there is no list header to read.
     */
    public static final class getAppId_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)11, (short)0);

        public String success;

        public getAppId_result() {}

        public getAppId_result(String success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 11) {
                            this.success = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getAppId_result");
            oprot.writeStructBegin(struct);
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
     * No-argument request body for getAvailableExplorers. It exists only so Processor has a struct
     * to read before calling the implementation.
     */
    public static final class getAvailableExplorers_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("getAvailableExplorers_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply with success in field 0 as a list of strings. A null success is left out of the
     * message and makes the Client raise code 5.
     */
    public static final class getAvailableExplorers_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);

        public List<String> success;

        public getAvailableExplorers_result() {
        }

        public getAvailableExplorers_result(List<String> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 15) {
                            // The reader trusts listDesc.size for the number of readString calls.
                            // A header of size 0 yields an empty list, which Client returns as a
                            // valid result.
                            ListDesc listDesc = iprot.readListBegin();
                            this.success = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.success.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getAvailableExplorers_result");
            oprot.writeStructBegin(struct);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // Element type 11 marks the list as strings. For success holding "a" and "b", the
                // header says 2 and two writeString calls follow before the list end.
                oprot.writeListBegin(new ListDesc((byte)11, this.success.size()));
                for (String s : this.success)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for setDiscoverable: a boolean as field 1, an int as field 2 and an optional
     * string list as field 3.
     */
    public static final class setDiscoverable_args implements Serializable {
        private static final FieldDesc IS_DISCOVERABLE_FIELD_DESC = new FieldDesc("isDiscoverable", (byte)2, (short)1);

        private static final FieldDesc TIMEOUT_FIELD_DESC = new FieldDesc("timeout", (byte)8, (short)2);

        private static final FieldDesc EXPLORER_IDS_FIELD_DESC = new FieldDesc("explorerIds", (byte)15, (short)3);

        /**
         * Indices into __isset_vector; the constructor and read use the literal indices 0 and 1
         * that these names stand for.
         */
        private static final int __ISDISCOVERABLE_ISSET_ID = 0;

        private static final int __TIMEOUT_ISSET_ID = 1;

        /**
         * One flag per primitive: index 0 for isDiscoverable and index 1 for timeout. A flag
         * becomes true when the constructor assigns the value or when read decodes it.
         */
        private boolean[] __isset_vector = new boolean[2];

        public boolean isDiscoverable;

        public int timeout;

        public List<String> explorerIds;

        public setDiscoverable_args() {}

        /**
         * Assigns all three fields and marks both primitive flags. explorerIds is stored as the
         * same list reference the caller passed.
         */
        public setDiscoverable_args(boolean isDiscoverable, int timeout, List<String> explorerIds) {
            this.isDiscoverable = isDiscoverable;
            this.__isset_vector[0] = true;
            this.timeout = timeout;
            this.__isset_vector[1] = true;
            this.explorerIds = explorerIds;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 2) {
                            this.isDiscoverable = iprot.readBool();
                            // The flag is set only when a value of the expected type was decoded.
                            // A mistyped field 1 is skipped and leaves the flag false.
                            this.__isset_vector[0] = true;
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 8) {
                            this.timeout = iprot.readI32();
                            this.__isset_vector[1] = true;
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 3:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.explorerIds.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("setDiscoverable_args");
            oprot.writeStructBegin(struct);
            // Both primitives are written unconditionally, so an instance built with the
            // no-argument constructor sends false and 0.
            oprot.writeFieldBegin(IS_DISCOVERABLE_FIELD_DESC);
            oprot.writeBool(this.isDiscoverable);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(TIMEOUT_FIELD_DESC);
            oprot.writeI32(this.timeout);
            oprot.writeFieldEnd();
            // Field 3 is the only optional field here; its list header records element type 11 and
            // the current size.
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)11, this.explorerIds.size()));
                for (String s : this.explorerIds)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for setDiscoverable, consumed by the Client before it returns.
     */
    public static final class setDiscoverable_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("setDiscoverable_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for registerDataExporter: a Description in field 1 and a list of service name
     * strings in field 2. Either may be absent, and read leaves an absent one null.
     */
    public static final class registerDataExporter_args implements Serializable {
        private static final FieldDesc DATA_EXPORTER_FIELD_DESC = new FieldDesc("dataExporter", (byte)12, (short)1);

        private static final FieldDesc SUPPORTED_SERVICES_FIELD_DESC = new FieldDesc("supportedServices", (byte)15, (short)2);

        public Description dataExporter;

        public List<String> supportedServices;

        public registerDataExporter_args() {
        }

        /**
         * Stores both references as given; write later sends whichever is non-null.
         */
        public registerDataExporter_args(Description dataExporter, List<String> supportedServices) {
            this.dataExporter = dataExporter;
            this.supportedServices = supportedServices;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.dataExporter = new Description();
                            this.dataExporter.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.supportedServices = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.supportedServices.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("registerDataExporter_args");
            oprot.writeStructBegin(struct);
            if (this.dataExporter != null) {
                oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
                this.dataExporter.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.supportedServices != null) {
                oprot.writeFieldBegin(SUPPORTED_SERVICES_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)11, this.supportedServices.size()));
                for (String s : this.supportedServices)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for registerDataExporter.
     */
    public static final class registerDataExporter_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("registerDataExporter_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the DescriptionFilter for getFilteredServices as field 1. It has the same layout as
     * getKnownDevices_args, with a different struct name and message name.
     */
    public static final class getFilteredServices_args implements Serializable {
        private static final FieldDesc FILTER_FIELD_DESC = new FieldDesc("filter", (byte)12, (short)1);

        public DescriptionFilter filter;

        public getFilteredServices_args() {
        }

        public getFilteredServices_args(DescriptionFilter filter) {
            this.filter = filter;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.filter = new DescriptionFilter();
                            this.filter.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getFilteredServices_args");
            oprot.writeStructBegin(struct);
            if (this.filter != null) {
                oprot.writeFieldBegin(FILTER_FIELD_DESC);
                this.filter.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding a list of Description structs in field 0. Client returns the decoded list when
     * present and raises code 5 when field 0 is missing.
     */
    public static final class getFilteredServices_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);

        public List<Description> success;

        public getFilteredServices_result() {
        }

        public getFilteredServices_result(List<Description> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.success = new ArrayList<Description>();
                            for (int i = 0; i < listDesc.size; i++) {
                                Description description = new Description();
                                description.read(iprot);
                                this.success.add(description);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getFilteredServices_result");
            oprot.writeStructBegin(struct);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)12, this.success.size()));
                for (Description description : this.success)
                    description.write(oprot);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * No-argument request body for getAllServices.
     */
    public static final class getAllServices_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("getAllServices_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply whose field 0 is a list of DeviceServices structs, each read by DeviceServices.read in
     * wire order and written by DeviceServices.write in list order.
     */
    public static final class getAllServices_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);

        public List<DeviceServices> success;

        public getAllServices_result() {
        }

        public getAllServices_result(List<DeviceServices> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.success = new ArrayList<DeviceServices>();
                            for (int i = 0; i < listDesc.size; i++) {
                                DeviceServices services = new DeviceServices();
                                services.read(iprot);
                                this.success.add(services);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getAllServices_result");
            oprot.writeStructBegin(struct);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)12, this.success.size()));
                for (DeviceServices services : this.success)
                    services.write(oprot);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries one Device as field 1 for getServicesByDevice. A null device leaves field 1 out.
     */
    public static final class getServicesByDevice_args implements Serializable {
        private static final FieldDesc DEVICE_FIELD_DESC = new FieldDesc("device", (byte)12, (short)1);

        public Device device;

        public getServicesByDevice_args() {
        }

        public getServicesByDevice_args(Device device) {
            this.device = device;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.device = new Device();
                            this.device.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getServicesByDevice_args");
            oprot.writeStructBegin(struct);
            if (this.device != null) {
                oprot.writeFieldBegin(DEVICE_FIELD_DESC);
                this.device.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply list of Description structs in field 0. Reading a list with size 0 produces an empty,
     * non-null list, which Client accepts.
     */
    public static final class getServicesByDevice_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);

        public List<Description> success;

        public getServicesByDevice_result() {
        }

        public getServicesByDevice_result(List<Description> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.success = new ArrayList<Description>();
                            for (int i = 0; i < listDesc.size; i++) {
                                Description description = new Description();
                                description.read(iprot);
                                this.success.add(description);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getServicesByDevice_result");
            oprot.writeStructBegin(struct);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)12, this.success.size()));
                for (Description description : this.success)
                    description.write(oprot);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the string key for getDevice as field 1. A field 1 that arrives with a type other
     * than 11 is skipped, so uuid stays null.
     */
    public static final class getDevice_args implements Serializable {
        private static final FieldDesc UUID_FIELD_DESC = new FieldDesc("uuid", (byte)11, (short)1);

        public String uuid;

        public getDevice_args() {
        }

        public getDevice_args(String uuid) {
            this.uuid = uuid;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.uuid = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getDevice_args");
            oprot.writeStructBegin(struct);
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding one Device in field 0. A null success writes only the stop marker, which is
     * the case Client reports as code 5.
     */
    public static final class getDevice_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);

        public Device success;

        public getDevice_result() {}

        public getDevice_result(Device success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            this.success = new Device();
                            this.success.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getDevice_result");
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
     * Carries the string key for getConnectionInfo as field 1; it has the same layout as
     * getDevice_args.
     */
    public static final class getConnectionInfo_args implements Serializable {
        private static final FieldDesc UUID_FIELD_DESC = new FieldDesc("uuid", (byte)11, (short)1);

        public String uuid;

        public getConnectionInfo_args() {}

        public getConnectionInfo_args(String uuid) {
            this.uuid = uuid;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.uuid = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getConnectionInfo_args");
            oprot.writeStructBegin(struct);
            if (this.uuid != null) {
                oprot.writeFieldBegin(UUID_FIELD_DESC);
                oprot.writeString(this.uuid);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding one ConnectionInfo in field 0, decoded by ConnectionInfo.read into a fresh
     * instance.
     */
    public static final class getConnectionInfo_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);

        public ConnectionInfo success;

        public getConnectionInfo_result() {}

        public getConnectionInfo_result(ConnectionInfo success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            this.success = new ConnectionInfo();
                            this.success.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getConnectionInfo_result");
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
     * Arguments for search: a Description in field 1 and a string list in field 2. Each is
     * optional, so a message may carry neither, one, or both.
     */
    public static final class search_args implements Serializable {
        private static final FieldDesc SD_FIELD_DESC = new FieldDesc("sd", (byte)12, (short)1);

        private static final FieldDesc EXPLORER_IDS_FIELD_DESC = new FieldDesc("explorerIds", (byte)15, (short)2);

        public Description sd;

        public List<String> explorerIds;

        public search_args() {}

        public search_args(Description sd, List<String> explorerIds) {
            this.sd = sd;
            this.explorerIds = explorerIds;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.sd = new Description();
                            this.sd.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.explorerIds.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("search_args");
            oprot.writeStructBegin(struct);
            if (this.sd != null) {
                oprot.writeFieldBegin(SD_FIELD_DESC);
                this.sd.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)11, this.explorerIds.size()));
                for (String s : this.explorerIds)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for search.
     */
    public static final class search_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("search_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for searchAll: the two optional fields of search_args plus a boolean in field 3
     * that is written on every call.
     */
    public static final class searchAll_args implements Serializable {
        private static final FieldDesc SD_FIELD_DESC = new FieldDesc("sd", (byte)12, (short)1);

        private static final FieldDesc EXPLORER_IDS_FIELD_DESC = new FieldDesc("explorerIds", (byte)15, (short)2);

        private static final FieldDesc ACCOUNT_ONLY_FIELD_DESC = new FieldDesc("accountOnly", (byte)2, (short)3);

        private static final int __ACCOUNTONLY_ISSET_ID = 0;

        /**
         * Single flag at index 0 for accountOnly. It is set by the three-argument constructor or
         * when read decodes field 3 with type 2.
         */
        private boolean[] __isset_vector = new boolean[1];

        public Description sd;

        public List<String> explorerIds;

        public boolean accountOnly;

        public searchAll_args() {}

        /**
         * Marks accountOnly as set even when it is false, since the caller supplied it explicitly.
         */
        public searchAll_args(Description sd, List<String> explorerIds, boolean accountOnly) {
            this.sd = sd;
            this.explorerIds = explorerIds;
            this.accountOnly = accountOnly;
            this.__isset_vector[0] = true;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.sd = new Description();
                            this.sd.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.explorerIds.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 3:
                        if (field.type == 2) {
                            this.accountOnly = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("searchAll_args");
            oprot.writeStructBegin(struct);
            if (this.sd != null) {
                oprot.writeFieldBegin(SD_FIELD_DESC);
                this.sd.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)11, this.explorerIds.size()));
                for (String s : this.explorerIds)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            // accountOnly is written without a null check because it is a primitive. A
            // default-built instance sends false.
            oprot.writeFieldBegin(ACCOUNT_ONLY_FIELD_DESC);
            oprot.writeBool(this.accountOnly);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for searchAll.
     */
    public static final class searchAll_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("searchAll_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for cancelSearch: one optional string list as field 1. Duplicate ids in the list
     * are kept, because the list is written and read element by element.
     */
    public static final class cancelSearch_args implements Serializable {
        private static final FieldDesc EXPLORER_IDS_FIELD_DESC = new FieldDesc("explorerIds", (byte)15, (short)1);

        public List<String> explorerIds;

        public cancelSearch_args() {}

        public cancelSearch_args(List<String> explorerIds) {
            this.explorerIds = explorerIds;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.explorerIds = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.explorerIds.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("cancelSearch_args");
            oprot.writeStructBegin(struct);
            if (this.explorerIds != null) {
                oprot.writeFieldBegin(EXPLORER_IDS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)11, this.explorerIds.size()));
                for (String s : this.explorerIds)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for cancelSearch.
     */
    public static final class cancelSearch_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("cancelSearch_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Carries the DeviceCallback for addRegistrarListener as field 1, decoded into a new
     * DeviceCallback when id 1 arrives with type 12.
     */
    public static final class addRegistrarListener_args implements Serializable {
        private static final FieldDesc LISTENER_FIELD_DESC = new FieldDesc("listener", (byte)12, (short)1);

        public DeviceCallback listener;

        public addRegistrarListener_args() {}

        public addRegistrarListener_args(DeviceCallback listener) {
            this.listener = listener;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.listener = new DeviceCallback();
                            this.listener.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("addRegistrarListener_args");
            oprot.writeStructBegin(struct);
            if (this.listener != null) {
                oprot.writeFieldBegin(LISTENER_FIELD_DESC);
                this.listener.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty reply for addRegistrarListener.
     */
    public static final class addRegistrarListener_result implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("addRegistrarListener_result");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Arguments for registerCallback: two optional strings in fields 1 and 2, a 32-bit int in
     * field 3 and a 16-bit short in field 4.
     */
    public static final class registerCallback_args implements Serializable {
        private static final FieldDesc CB_ID_PREFIX_FIELD_DESC = new FieldDesc("cbIdPrefix", (byte)11, (short)1);

        private static final FieldDesc INTERNAL_TRANSPORT_FIELD_DESC = new FieldDesc("internalTransport", (byte)11, (short)2);

        private static final FieldDesc ACCESS_LEVEL_FIELD_DESC = new FieldDesc("accessLevel", (byte)8, (short)3);

        private static final FieldDesc VERSION_FIELD_DESC = new FieldDesc("version", (byte)6, (short)4);

        private static final int __ACCESSLEVEL_ISSET_ID = 0;

        private static final int __VERSION_ISSET_ID = 1;

        /**
         * Flags at index 0 for accessLevel and index 1 for version. The two strings need no flag
         * because null already marks them absent.
         */
        private boolean[] __isset_vector = new boolean[2];

        public String cbIdPrefix;

        public String internalTransport;

        public int accessLevel;

        public short version;

        public registerCallback_args() {}

        /**
         * Stores all four values and marks both primitive flags as set.
         */
        public registerCallback_args(String cbIdPrefix, String internalTransport, int accessLevel, short version) {
            this.cbIdPrefix = cbIdPrefix;
            this.internalTransport = internalTransport;
            this.accessLevel = accessLevel;
            this.__isset_vector[0] = true;
            this.version = version;
            this.__isset_vector[1] = true;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.cbIdPrefix = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 11) {
                            this.internalTransport = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 3:
                        if (field.type == 8) {
                            this.accessLevel = iprot.readI32();
                            this.__isset_vector[0] = true;
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 4:
                        if (field.type == 6) {
                            // The version is read with readI16 only when the field carries type 6;
                            // any other type is skipped, leaving version at 0 for a fresh
                            // instance.
                            this.version = iprot.readI16();
                            this.__isset_vector[1] = true;
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("registerCallback_args");
            oprot.writeStructBegin(struct);
            if (this.cbIdPrefix != null) {
                oprot.writeFieldBegin(CB_ID_PREFIX_FIELD_DESC);
                oprot.writeString(this.cbIdPrefix);
                oprot.writeFieldEnd();
            }
            if (this.internalTransport != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORT_FIELD_DESC);
                oprot.writeString(this.internalTransport);
                oprot.writeFieldEnd();
            }
            // accessLevel and version are written on every call in id order, 3 then 4. Zero values
            // are therefore sent rather than omitted.
            oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            oprot.writeI32(this.accessLevel);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(VERSION_FIELD_DESC);
            oprot.writeI16(this.version);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding the DeviceCallback produced by the implementation in field 0. Client returns
     * it when present and raises code 5 otherwise.
     */
    public static final class registerCallback_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);

        public DeviceCallback success;

        public registerCallback_result() {}

        public registerCallback_result(DeviceCallback success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            this.success = new DeviceCallback();
                            this.success.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("registerCallback_result");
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
     * Arguments for registerService: a Description in field 1 and a list of transport names in
     * field 2, each optional.
     */
    public static final class registerService_args implements Serializable {
        private static final FieldDesc DESCRIPTION_FIELD_DESC = new FieldDesc("description", (byte)12, (short)1);

        private static final FieldDesc INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC = new FieldDesc("internalTransportsSupported", (byte)15, (short)2);

        public Description description;

        public List<String> internalTransportsSupported;

        public registerService_args() {}

        public registerService_args(Description description, List<String> internalTransportsSupported) {
            this.description = description;
            this.internalTransportsSupported = internalTransportsSupported;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            this.description = new Description();
                            this.description.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
                        break;
                    case 2:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.internalTransportsSupported = new ArrayList<String>();
                            for (int i = 0; i < listDesc.size; i++) {
                                String s = iprot.readString();
                                this.internalTransportsSupported.add(s);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("registerService_args");
            oprot.writeStructBegin(struct);
            if (this.description != null) {
                oprot.writeFieldBegin(DESCRIPTION_FIELD_DESC);
                this.description.write(oprot);
                oprot.writeFieldEnd();
            }
            // The list is sent with element type 11 and its current size. For ["a","b","c"], the
            // header says 3 and three strings follow.
            if (this.internalTransportsSupported != null) {
                oprot.writeFieldBegin(INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)11, this.internalTransportsSupported.size()));
                for (String s : this.internalTransportsSupported)
                    oprot.writeString(s);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding the Description returned by the implementation in field 0. It is what
     * Client.registerService returns, after the null check that maps a missing value to code 5.
     */
    public static final class registerService_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);

        public Description success;

        public registerService_result() {}

        public registerService_result(Description success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            this.success = new Description();
                            this.success.read(iprot);
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("registerService_result");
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
     * No-argument request body for getLocalRegisteredServices.
     */
    public static final class getLocalRegisteredServices_args implements Serializable {
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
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
            StructDesc struct = new StructDesc("getLocalRegisteredServices_args");
            oprot.writeStructBegin(struct);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply holding a list of Description structs in field 0; it has the same list layout as
     * getFilteredServices_result and getServicesByDevice_result.
     */
    public static final class getLocalRegisteredServices_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)15, (short)0);

        public List<Description> success;

        public getLocalRegisteredServices_result() {
        }

        public getLocalRegisteredServices_result(List<Description> success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            while (true) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0)
                    break;
                switch (field.id) {
                    case 0:
                        if (field.type == 15) {
                            ListDesc listDesc = iprot.readListBegin();
                            this.success = new ArrayList<Description>();
                            for (int i = 0; i < listDesc.size; i++) {
                                Description description = new Description();
                                description.read(iprot);
                                this.success.add(description);
                            }
                            iprot.readListEnd();
                            break;
                        }
                        ProtocolUtil.skip(iprot, field.type);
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
            StructDesc struct = new StructDesc("getLocalRegisteredServices_result");
            oprot.writeStructBegin(struct);
            // Field 0 is written only for a non-null list. An empty list is still written, with
            // size 0, so the Client receives it as a valid empty result.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeListBegin(new ListDesc((byte)12, this.success.size()));
                for (Description description : this.success)
                    description.write(oprot);
                oprot.writeListEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

/*
 * Defines the wire messages, a blocking client and a request dispatcher for a five-method
 * application-control service carried over a pluggable Protocol. Each call is one request and
 * reply exchange. Client wraps its arguments in the matching _args struct, writes it inside a
 * message tagged with an increasing sequence id, flushes, then reads the reply and decodes the
 * matching _result struct. Processor does the mirror steps: it reads the message name, decodes the
 * _args struct, calls an Iface implementation and writes the _result back under the caller's
 * sequence id. Both sides rely on the field ids and type codes in each struct's FieldDesc
 * constants matching.
 */
package com.amazon.whisperlink.service.dial;

import java.io.Serializable;

import unnamed.FieldDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.ServiceClient;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.TProcessor;
import unnamed.ProtocolException;
import unnamed.MessageDesc;
import unnamed.ApplicationException;

public class DialClientService {

    /*
     * Request and response messages of the service methods. The request messages
     * simply contain the parameters defined in the method and the result messages
     * have fields driven by the return type and exception definitions. The field
     * "success" is present only if the return type is not void and holds the data
     * returned by the service method if it was successful. In case of exceptions
     * the "success" field is not filled and one of the other fields is set
     * depending on the exception thrown.
     */

    public static final class installApplication_args implements Serializable {
        /**
         * Field id 1 with type code 11, the code the read loop below accepts for strings; a peer
         * must use the same id and code, or read skips the value and the field stays null.
         */
        private static final FieldDesc APPLICATION_NAME_FIELD_DESC = new FieldDesc("applicationName", (byte)11, (short)1);
        /**
         * Null means absent: write omits the field, and read leaves it null if the field never
         * arrives.
         */
        public String applicationName;

        /**
         * No-argument form used by Processor, which then fills the field through read.
         */
        public installApplication_args() {
            
        }

        public installApplication_args(String applicationName) {
            this.applicationName = applicationName;
        }

        /**
         * Reads fields in whatever order they arrive, until the stop marker. Unknown ids and known
         * ids with an unexpected type are skipped rather than rejected, so a sender with extra
         * fields still decodes, and any field not seen keeps its current value.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                // Type 0 is the stop marker that write emits through writeFieldStop; breaking
                // here, before readFieldEnd, leaves the reader aligned for readStructEnd.
                if (field.type == 0) break;

                switch(field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.applicationName = iprot.readString();
                        } else {
                            // A known id with the wrong type is skipped, so applicationName stays
                            // null instead of the read failing.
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

        /**
         * Writes only non-null fields and then the stop marker; the stop is needed even when no
         * field is written, because read keeps looping until it sees type 0.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("installApplication_args"));
            if (this.applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(this.applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    public static final class installApplication_result implements Serializable {
        /**
         * Result field id 0 with type code 2, which read decodes with readBool.
         */
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)2, (short)0);
        /**
         * A primitive cannot be null, so whether a value was actually received is tracked
         * separately in __isset_vector.
         */
        public boolean success;
        
        // isset id assignments
        private static final int __SUCCESS_ISSET_ID = 0;
        /**
         * Slot __SUCCESS_ISSET_ID is true only once success holds a real value; while false, write
         * skips the field and Client treats the reply as an unknown result. For example, a reply
         * carrying only the stop marker leaves the slot false, so installApplication throws rather
         * than returning false.
         */
        private boolean[] __isset_vector = new boolean[1];

        public installApplication_result() {
            
        }

        /**
         * Setting the flag here is what makes write send success, even when the value is false.
         */
        public installApplication_result(boolean success) {
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * The flag is set only when a boolean arrives under id 0, and nothing in the class clears
         * it, so an instance that is read twice keeps an earlier flag.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 0:
                        if (field.type == 2) {
                            this.success = iprot.readBool();
                            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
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

        /**
         * success is written only when flagged, so a result made with the no-argument constructor
         * and never flagged sends an empty struct.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("installApplication_result"));
            if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Two string fields, ids 1 and 2; either may be null and is then left out of the message.
     */
    public static final class launchApplication_args implements Serializable {
        private static final FieldDesc APPLICATION_NAME_FIELD_DESC = new FieldDesc("applicationName", (byte)11, (short)1);
        private static final FieldDesc APPLICATION_DATA_FIELD_DESC = new FieldDesc("applicationData", (byte)11, (short)2);
        public String applicationName;
        public String applicationData;

        public launchApplication_args() {
            
        }

        public launchApplication_args(String applicationName, String applicationData) {
            this.applicationName = applicationName;
            this.applicationData = applicationData;
        }

        /**
         * Same skip-on-mismatch loop as installApplication_args, with applicationData added under
         * id 2.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.applicationName = iprot.readString();
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 2:
                        if (field.type == 11) {
                            this.applicationData = iprot.readString();
                        } else {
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

        /**
         * Fields go out in id order, but read accepts them in any order, and a null field is
         * simply not sent.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("launchApplication_args"));
            if (this.applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(this.applicationName);
                oprot.writeFieldEnd();
            }
            if (this.applicationData != null) {
                oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
                oprot.writeString(this.applicationData);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Same layout and presence rule as installApplication_result.
     */
    public static final class launchApplication_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)2, (short)0);
        public boolean success;
        
        // isset id assignments
        private static final int __SUCCESS_ISSET_ID = 0;
        /**
         * Client's launchApplication returns only when this slot is true after read.
         */
        private boolean[] __isset_vector = new boolean[1];

        public launchApplication_result() {
            
        }

        public launchApplication_result(boolean success) {
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * As in installApplication_result, only a boolean under id 0 sets success and its flag.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 0:
                        if (field.type == 2) {
                            this.success = iprot.readBool();
                            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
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

        /**
         * An unflagged result writes just the stop marker.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("launchApplication_result"));
            if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Carries the single name argument of getApplicationStatus under id 1.
     */
    public static final class getApplicationStatus_args implements Serializable {
        private static final FieldDesc APPLICATION_NAME_FIELD_DESC = new FieldDesc("applicationName", (byte)11, (short)1);
        public String applicationName;

        public getApplicationStatus_args() {
            
        }

        public getApplicationStatus_args(String applicationName) {
            this.applicationName = applicationName;
        }

        /**
         * Same loop as installApplication_args: a string under id 1 is kept, all else skipped.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.applicationName = iprot.readString();
                        } else {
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

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getApplicationStatus_args"));
            if (this.applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(this.applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    public static final class getApplicationStatus_result implements Serializable {
        /**
         * The status travels as a 32-bit integer, type code 8, rather than as a struct; getValue
         * encodes it and findByValue decodes it.
         */
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)8, (short)0);
        /**
         * Presence is given by non-null, so this result needs no isset vector.
         */
        public ApplicationStatus success;
        

        public getApplicationStatus_result() {
            
        }

        public getApplicationStatus_result(ApplicationStatus success) {
            this.success = success;
        }

        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 0:
                        if (field.type == 8) {
                            // The integer read here is mapped back through
                            // ApplicationStatus.findByValue; Client treats a null success as an
                            // unknown result.
                            this.success = ApplicationStatus.findByValue(iprot.readI32());
                        } else {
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

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getApplicationStatus_result"));
            // A null status writes no field, which Client then reports as an unknown result.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI32(this.success.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Carries the single name argument of stopApplication under id 1.
     */
    public static final class stopApplication_args implements Serializable {
        private static final FieldDesc APPLICATION_NAME_FIELD_DESC = new FieldDesc("applicationName", (byte)11, (short)1);
        public String applicationName;

        public stopApplication_args() {
            
        }

        public stopApplication_args(String applicationName) {
            this.applicationName = applicationName;
        }

        /**
         * Same loop as the other single-name argument structs.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.applicationName = iprot.readString();
                        } else {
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

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("stopApplication_args"));
            if (this.applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(this.applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Same layout and presence rule as installApplication_result.
     */
    public static final class stopApplication_result implements Serializable {
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)2, (short)0);
        public boolean success;
        
        // isset id assignments
        private static final int __SUCCESS_ISSET_ID = 0;
        /**
         * Client's stopApplication returns only when this slot is true after read.
         */
        private boolean[] __isset_vector = new boolean[1];

        public stopApplication_result() {
            
        }

        public stopApplication_result(boolean success) {
            this.success = success;
            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
        }

        /**
         * As in the other boolean results, only a boolean under id 0 sets success and its flag.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 0:
                        if (field.type == 2) {
                            this.success = iprot.readBool();
                            this.__isset_vector[__SUCCESS_ISSET_ID] = true;
                        } else {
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

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("stopApplication_result"));
            if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Carries the single name argument of getApplicationInfo under id 1.
     */
    public static final class getApplicationInfo_args implements Serializable {
        private static final FieldDesc APPLICATION_NAME_FIELD_DESC = new FieldDesc("applicationName", (byte)11, (short)1);
        public String applicationName;

        public getApplicationInfo_args() {
            
        }

        public getApplicationInfo_args(String applicationName) {
            this.applicationName = applicationName;
        }

        /**
         * Same loop as the other single-name argument structs.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 1:
                        if (field.type == 11) {
                            this.applicationName = iprot.readString();
                        } else {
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

        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getApplicationInfo_args"));
            if (this.applicationName != null) {
                oprot.writeFieldBegin(APPLICATION_NAME_FIELD_DESC);
                oprot.writeString(this.applicationName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    public static final class getApplicationInfo_result implements Serializable {
        /**
         * success and de are both struct fields, type code 12, at ids 0 and 1; each decodes by
         * handing the protocol to its own read method.
         */
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte)12, (short)0);
        private static final FieldDesc DE_FIELD_DESC = new FieldDesc("de", (byte)12, (short)1);
        /**
         * Presence is given by non-null; write sends at most one of the two, and Client checks
         * success first.
         */
        public DialApplicationInfo success;
        public DialException de;
        

        public getApplicationInfo_result() {
            
        }

        public getApplicationInfo_result(DialApplicationInfo success, DialException de) {
            this.success = success;
            this.de = de;
        }

        /**
         * Either field may arrive; a repeated id replaces the earlier value, since each arrival
         * builds a fresh object.
         */
        public void read(Protocol iprot) {
            iprot.readStructBegin();
            for(;;) {
                FieldDesc field = iprot.readFieldBegin();
                if (field.type == 0) break;

                switch(field.id) {
                    case 0:
                        if (field.type == 12) {
                            // The nested struct reads its own fields and stop marker, leaving this
                            // loop positioned at the next outer field.
                            this.success = new DialApplicationInfo();
                            this.success.read(iprot);
                        } else {
                            ProtocolUtil.skip(iprot, field.type);
                        }
                        break;
                    case 1:
                        if (field.type == 12) {
                            this.de = new DialException();
                            this.de.read(iprot);
                        } else {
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

        /**
         * Writes one nested struct, or none, followed by the stop marker.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getApplicationInfo_result"));

            // If both fields are set, only success is written and de is dropped; if neither is
            // set, the struct holds just the stop marker and Client throws an unknown-result
            // ApplicationException.
            if  (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.de != null) {
                oprot.writeFieldBegin(DE_FIELD_DESC);
                this.de.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * The interface defines the methods that are part of this service from the 
     * API point of view.
     */

    public interface Iface {

        /**
         * Client implements these methods as remote calls, and Processor dispatches incoming
         * requests to an implementation of them.
         */
        public boolean installApplication(String applicationName);

        public boolean launchApplication(String applicationName, String applicationData);

        public ApplicationStatus getApplicationStatus(String applicationName);

        public boolean stopApplication(String applicationName);

        /**
         * The only method with a declared failure: a DialException raised by the implementation is
         * carried back in the result's de field and rethrown by Client.
         */
        public DialApplicationInfo getApplicationInfo(String applicationName) throws DialException;

    }

    /**
     * Service client that sends the requests of this service over the output
     * protocol and reads the matching replies from the input protocol.
     */

    public static class Client implements Iface, ServiceClient {
     
        /**
         * The protocols are used as given; Factory's one-argument form passes the same protocol
         * for both directions.
         */
        public Client(Protocol iprot, Protocol oprot) {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        protected Protocol iprot_;
        protected Protocol oprot_;
        /**
         * Incremented before each request and compared with the reply's seqid; it starts at 0, so
         * the first call goes out with 1. Every call writes and then reads the shared protocols
         * before returning, so one call must finish before the next begins.
         */
        protected int seqid_;

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public boolean installApplication(String applicationName)  {
            // Message type 1 marks a call; ++seqid_ gives the request a fresh id, so the third
            // call on a Client is sent with seqid 3.
            oprot_.writeMessageBegin(new MessageDesc("installApplication", (byte) 1, ++seqid_));
            installApplication_args args = new installApplication_args(applicationName);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            // Flushing sends the buffered request out before the client blocks reading the reply.
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            // Type 3 means the server sent an ApplicationException in place of a result; it is
            // decoded, the message is closed, and it is thrown to the caller.
            if (msg.type == 3) {
                ApplicationException e = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw e;
            }
            // A reply whose seqid differs from the id just sent is rejected before its body is
            // read.
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "installApplication failed: out of sequence response");
            }
            installApplication_result result = new installApplication_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Returns only when the reply actually carried success; a reply with only the stop
            // marker throws instead of returning a default false.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            throw new ApplicationException(5, "installApplication failed: unknown result");
        }

        @Override
        public boolean launchApplication(String applicationName, String applicationData)  {
            // Same exchange as installApplication, sending both strings in one
            // launchApplication_args.
            oprot_.writeMessageBegin(new MessageDesc("launchApplication", (byte) 1, ++seqid_));
            launchApplication_args args = new launchApplication_args(applicationName, applicationData);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            // The reply is handled exactly as in installApplication: exception replies are
            // rethrown, then the seqid is checked.
            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException e = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw e;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "launchApplication failed: out of sequence response");
            }
            launchApplication_result result = new launchApplication_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // A false sent by the server is returned as false; only a missing field reaches the
            // throw below.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            throw new ApplicationException(5, "launchApplication failed: unknown result");
        }

        @Override
        public ApplicationStatus getApplicationStatus(String applicationName)  {
            // Same exchange as installApplication, but the result carries an enum instead of a
            // boolean.
            oprot_.writeMessageBegin(new MessageDesc("getApplicationStatus", (byte) 1, ++seqid_));
            getApplicationStatus_args args = new getApplicationStatus_args(applicationName);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException e = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw e;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "getApplicationStatus failed: out of sequence response");
            }
            getApplicationStatus_result result = new getApplicationStatus_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Presence is tested by non-null here, since the status is an object and has no isset
            // flag.
            if (result.success != null) {
                return result.success;
            }
            throw new ApplicationException(5, "getApplicationStatus failed: unknown result");
        }

        @Override
        public boolean stopApplication(String applicationName)  {
            // Same exchange as installApplication for stopApplication.
            oprot_.writeMessageBegin(new MessageDesc("stopApplication", (byte) 1, ++seqid_));
            stopApplication_args args = new stopApplication_args(applicationName);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException e = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw e;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "stopApplication failed: out of sequence response");
            }
            stopApplication_result result = new stopApplication_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // Returns the server's boolean only when the field was present in the reply.
            if (result.__isset_vector[0]) {
                return result.success;
            }
            throw new ApplicationException(5, "stopApplication failed: unknown result");
        }

        @Override
        public DialApplicationInfo getApplicationInfo(String applicationName) throws DialException {
            // Same exchange as the other calls; this one can also end in a DialException.
            oprot_.writeMessageBegin(new MessageDesc("getApplicationInfo", (byte) 1, ++seqid_));
            getApplicationInfo_args args = new getApplicationInfo_args(applicationName);
            args.write(oprot_);
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            MessageDesc msg = iprot_.readMessageBegin();
            if (msg.type == 3) {
                ApplicationException e = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw e;
            }
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4, "getApplicationInfo failed: out of sequence response");
            }
            getApplicationInfo_result result = new getApplicationInfo_result();
            result.read(iprot_);
            iprot_.readMessageEnd();
            // success takes precedence over de; a DialException sent by the server is rethrown as
            // the declared checked exception, and a reply with neither field falls through to the
            // unknown-result error.
            if (result.success != null) {
                return result.success;
            }
            else if (result.de != null) {
                throw result.de;
            }
            throw new ApplicationException(5, "getApplicationInfo failed: unknown result");
        }

        /**
         * Builds Clients; the single-protocol form uses one protocol for both reading and writing.
         */
        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(Protocol iprot) {
                return new Client(iprot, iprot);
            }

            @Override
            public Client getClient(Protocol iprot, Protocol oprot) {
                return new Client(iprot, oprot);
            }

        }
    }


    public static class Processor<I extends Iface> implements TProcessor {
        
        public Processor(Iface iface) {
            iface_ = iface;
            
        }
        
        private Iface iface_;

    	@Override
    	public boolean process(Protocol iprot, Protocol oprot) {
    		// Passing null makes the three-argument form read the message header itself.
    		return process(iprot, oprot, null);
    	}
    	
        /**
         * initMsg lets a caller that has already consumed the message header pass it in, so the
         * header is not read twice. Returns true after a normal reply or an unknown-method error,
         * and false after a handler failure in getApplicationInfo or a ProtocolException.
         */
        public boolean process(Protocol iprot, Protocol oprot, MessageDesc initMsg) {
            MessageDesc msg = initMsg == null? iprot.readMessageBegin(): initMsg;
            // Saved so every reply carries the request's seqid, which Client compares with its own
            // counter.
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("installApplication")) {
                    installApplication_args fArgs = new installApplication_args();
                    fArgs.read(iprot);
                    // The request is fully consumed before the handler runs, so the input is
                    // aligned for the next message whatever the handler does.
                    iprot.readMessageEnd();
                    installApplication_result result = new installApplication_result();
                    result.success = iface_.installApplication(fArgs.applicationName);
                    // The flag is set by hand because the result was built with the no-argument
                    // constructor; without it write would omit success and Client would report an
                    // unknown result.
                    result.__isset_vector[0] = true;
                    // Message type 2 marks a normal reply, the type Client expects when it does
                    // not see 3.
                    oprot.writeMessageBegin(new MessageDesc("installApplication", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } 
                if (msg.name.equals("launchApplication")) {
                    launchApplication_args fArgs = new launchApplication_args();
                    fArgs.read(iprot);
                    iprot.readMessageEnd();
                    launchApplication_result result = new launchApplication_result();
                    result.success = iface_.launchApplication(fArgs.applicationName, fArgs.applicationData);
                    // Same reason as for installApplication: without the flag a false result would
                    // not be sent at all.
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new MessageDesc("launchApplication", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } 
                if (msg.name.equals("getApplicationStatus")) {
                    getApplicationStatus_args fArgs = new getApplicationStatus_args();
                    fArgs.read(iprot);
                    iprot.readMessageEnd();
                    getApplicationStatus_result result = new getApplicationStatus_result();
                    // A null status from the handler is written as an empty result, which Client
                    // turns into an unknown-result ApplicationException.
                    result.success = iface_.getApplicationStatus(fArgs.applicationName);
                    oprot.writeMessageBegin(new MessageDesc("getApplicationStatus", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } 
                if (msg.name.equals("stopApplication")) {
                    stopApplication_args fArgs = new stopApplication_args();
                    fArgs.read(iprot);
                    iprot.readMessageEnd();
                    stopApplication_result result = new stopApplication_result();
                    result.success = iface_.stopApplication(fArgs.applicationName);
                    // Flag set by hand so that write sends the handler's boolean.
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new MessageDesc("stopApplication", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } 
                if (msg.name.equals("getApplicationInfo")) {
                    getApplicationInfo_args fArgs = new getApplicationInfo_args();
                    fArgs.read(iprot);
                    iprot.readMessageEnd();
                    getApplicationInfo_result result = new getApplicationInfo_result();
            
                    // Only this branch catches handler failures: a DialException becomes the de
                    // field of a normal type 2 reply, and any other Throwable becomes a type 3
                    // exception reply after which process returns false.
                    try {
                        result.success = iface_.getApplicationInfo(fArgs.applicationName);
                    }  catch (DialException de) {
                        result.de = de;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6, "Internal error processing getApplicationInfo");
                    	// msg.seqid equals seqid, so the exception reply still matches the request
                    	// Client is waiting on.
                    	oprot.writeMessageBegin(new MessageDesc("getApplicationInfo", (byte) 3, msg.seqid));
                    	x.write(oprot);
                    	oprot.writeMessageEnd();
                    	oprot.getTransport().flush();
                    	return false;	
                    }
                    
                    oprot.writeMessageBegin(new MessageDesc("getApplicationInfo", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                    
                }
                // For an unknown name the whole body is skipped as one struct, type code 12, so
                // the input stays aligned, then an exception reply naming the method is sent. For
                // a request named foo the client receives "Invalid method name: 'foo'" under its
                // own seqid, and process still returns true.
                ProtocolUtil.skip(iprot, (byte) 12);
                iprot.readMessageEnd();
                ApplicationException x = new ApplicationException(1, new StringBuilder().append("Invalid method name: '").append(msg.name).append("'").toString());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } catch (ProtocolException e) {
                // A Protocol Fault is an internal error. It will be communicated back to the client.
                iprot.readMessageEnd();
                // The protocol error's message text is sent to the client inside an
                // ApplicationException reply under the request's seqid, and process returns false.
                ApplicationException x = new ApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

}

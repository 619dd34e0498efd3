/*
 * Carries two remote calls, reading the installed version of a package and installing by product
 * id, between a Client and a Processor that talk through Protocol objects. The Client writes a
 * call message with a new sequence id and an args struct, flushes, then reads the reply header and
 * decodes the matching result struct, throwing any carried InstallException. The Processor reads a
 * call, dispatches it by method name to an Iface implementation, and writes either a normal reply
 * holding the result struct or an exception reply. The args and result classes write only their
 * non-null fields, and when reading they skip fields with unknown ids or unexpected types. Calls
 * on one Client go strictly request then reply, because the reply's sequence id must equal the one
 * just sent.
 */
package com.amazon.whisperplay.service.install;

import java.io.Serializable;

import unnamed.ApplicationException;
import unnamed.TServiceClientFactory;
import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.RegistrarTransportException;
import unnamed.ServiceClient;
import unnamed.TProcessor;
import unnamed.StructDesc;

/**
 * Remote service for installing apps and reading the installed version of a package.
 */
public class InstallService {


    /**
     * Defines service client.
     */
    public static class Client implements Iface, ServiceClient {

        /**
         * Input and output may be the same protocol object, as Factory.getClient(prot) passes.
         * Besides the two protocols, the only state is seqid_.
         */
        public Client(Protocol iprot, Protocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        protected Protocol iprot_;
        protected Protocol oprot_;

        /**
         * Starts at 0 and is incremented before each call is written, so the first call sends 1. A
         * reply is accepted only when its seqid equals the current value. After Integer.MAX_VALUE
         * the value wraps to negative, and the equality check still works.
         */
        protected int seqid_;

        public Protocol getInputProtocol() {
            return this.iprot_;
        }

        /**
         * Gets the currently installed version of an app, based on the packageId.
         * 
         * @param packageId
         *        The package id of the app to get the current version for.
         * @return The installed version of the app matching that packageId
         * @throws InstallException
         *             if the remote call reported a failure
         */
        @Override
        public String getInstalledPackageVersion(String packageId) throws InstallException
        {
            // Message type 1 is a call.
            oprot_.writeMessageBegin(new MessageDesc("getInstalledPackageVersion", (byte) 1, ++seqid_));                
            (new getInstalledPackageVersion_args(packageId)).write(oprot_);
            // The message end and the flush must come before reading; otherwise the request may
            // not reach the peer before the client waits for its reply.
            oprot_.writeMessageEnd();
            oprot_.getTransport().flush();

            // The reply header's type and seqid decide the outcome. Its name is not checked.
            MessageDesc msg = iprot_.readMessageBegin();
            // Message type 3 is an exception reply.
            if (msg.type == 3) {
                // An exception reply carries an ApplicationException instead of a result struct. The
                // message end is still consumed before throwing, so the input is positioned at the
                // next message.
                ApplicationException x = ApplicationException.read(iprot_);
                iprot_.readMessageEnd();
                throw x;
            }

            // This check comes after the exception-reply branch, so an exception reply is thrown
            // whatever its seqid. For example, after two calls seqid_ is 2, and a normal reply
            // carrying seqid 1 is rejected with code 4 before its body is read.
            if (msg.seqid != seqid_) {
                throw new ApplicationException(4,
                        "getInstalledPackageVersion failed: out of sequence response");
            }
                            
            // The result struct's read stops at the field-stop marker. The readMessageEnd that
            // follows leaves the input at the next message boundary for the next call.
            getInstalledPackageVersion_result result = new getInstalledPackageVersion_result();
            result.read(iprot_);                
            iprot_.readMessageEnd();

            // A non-null success takes precedence, even if ie was also decoded. If the server's
            // implementation returned null without throwing, its result struct carries no field,
            // both values stay null here, and code 5 is thrown.
            if (result.success != null) {
                return result.success;
            }
            if (result.ie != null) {
                throw result.ie;
            }
                
            throw new ApplicationException(5, "getInstalledPackageVersion failed: unknown result");
        }
        
        public Protocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Installs (or updates) an app, based on the productId.
         * 
         * @param productId
         *        The product id of the app to install/update.
         * @throws InstallException
         *             if the remote call reported a failure
         */
        @Override
        public void installByProductId(String productId) throws InstallException
        {
            // Follows the same write, flush, read and sequence-check steps as
            // getInstalledPackageVersion, but there is no value to return.
            oprot_.writeMessageBegin(new MessageDesc("installByProductId", (byte) 1, ++seqid_));                
            (new installByProductId_args(productId)).write(oprot_);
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
                        "installByProductId failed: out of sequence response");
            }
                            
            // For a void call, a result struct with no ie field means success, so there is no
            // unknown-result case.
            installByProductId_result result = new installByProductId_result();
            result.read(iprot_);                
            iprot_.readMessageEnd();

            if (result.ie != null) {
                throw result.ie;
            }
                
        }

        /**
         * Lets callers build a Client either from one protocol used in both directions or from
         * separate input and output protocols.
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
     * Defines service interface.
     */
    public interface Iface {
        /**
         * Gets the currently installed version of an app, based on the packageId.
         * 
         * @param packageId
         *        The package id of the app to get the current version for.
         * @return The installed version of the app matching that packageId
         * @throws InstallException
         *             if the version could not be obtained
         */
        public String getInstalledPackageVersion(String packageId) throws InstallException;
        /**
         * Installs (or updates) an app, based on the productId.
         * 
         * @param productId
         *        The product id of the app to install/update.
         * @throws InstallException
         *             if installing the app did not work
         */
        public void installByProductId(String productId) throws InstallException;
    }

    /**
     * Defines service processor.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        private Iface iface_;
        
        public Processor(Iface iface) {
            iface_ = iface;
        }

        @Override
        public boolean process(Protocol iprot, Protocol oprot) {
            // The call's seqid is kept and echoed in every reply, including error replies, so the
            // client's sequence check matches.
            MessageDesc msg = iprot.readMessageBegin();
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("getInstalledPackageVersion")) {
                    getInstalledPackageVersion_args args = new getInstalledPackageVersion_args();
                    // The args struct and the message end are both consumed before the
                    // implementation runs. This leaves the input at the next message boundary
                    // whatever the implementation does.
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getInstalledPackageVersion_result result = new getInstalledPackageVersion_result();
                    // Only InstallException goes back as a declared result. Any other Throwable,
                    // including a RegistrarTransportException thrown by the implementation, becomes an
                    // internal-error reply and process returns false.
                    try {
                        // If this returns null without throwing, result.write emits no field, and
                        // the client reports an unknown result (code 5).
                        result.success = iface_.getInstalledPackageVersion(args.packageId);
                    } catch (InstallException ie) {
                        result.ie = ie;
                    } catch (Throwable th) {
                        // Error code 6: internal error; message type 3: exception reply.
                        ApplicationException x = new ApplicationException(6,
                            "Internal error processing getInstalledPackageVersion");
                        // The exception reply carries only the ApplicationException; no result
                        // struct follows it.
                        oprot.writeMessageBegin(new MessageDesc("getInstalledPackageVersion", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();                            
                        oprot.getTransport().flush();
                        return false;
                    }
                    // Message type 2 is a normal reply.
                    oprot.writeMessageBegin(new MessageDesc("getInstalledPackageVersion", (byte) 2, seqid));
                    // Writes success when it is non-null, otherwise ie. The client decodes the
                    // result with the same field ids.
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg.name.equals("installByProductId")) {
                    installByProductId_args args = new installByProductId_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    installByProductId_result result = new installByProductId_result();
                    try {
                        // A normal return leaves result.ie null, so the reply carries an empty
                        // struct, which the client treats as success.
                        iface_.installByProductId(args.productId);
                    } catch (InstallException ie) {
                        result.ie = ie;
                    } catch (Throwable th) {
                        ApplicationException x = new ApplicationException(6,
                            "Internal error processing installByProductId");
                        oprot.writeMessageBegin(new MessageDesc("installByProductId", (byte) 3, seqid));
                        x.write(oprot);
                        oprot.writeMessageEnd();                            
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new MessageDesc("installByProductId", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // Skip the unknown call's struct (type 12), then reply with error code 1.
                    ProtocolUtil.skip(iprot, (byte) 12);
                    // Consuming the message end after skipping the body keeps the input aligned.
                    // This branch falls through to return true, so an unknown method name does not
                    // end processing.
                    iprot.readMessageEnd();
                    ApplicationException x = new ApplicationException(1,
                        "Invalid method name: '" + msg.name + "'");
                    // The reply echoes the unknown name and the caller's seqid, so that caller's
                    // sequence check still passes.
                    oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
            } catch (RegistrarTransportException pe) {
                iprot.readMessageEnd();
                // Reached only from RegistrarTransportException thrown outside the inner try blocks, i.e.
                // while reading arguments or writing the reply. The peer gets code 7 with that
                // message.
                ApplicationException ex = new ApplicationException(7, pe.getMessage());
                // Uses the name and seqid from the call header, which was read before any failure
                // could occur.
                oprot.writeMessageBegin(new MessageDesc(msg.name, (byte) 3, seqid));
                ex.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
            // True after a normal reply, an InstallException result or an unknown-method reply.
            // False only on the internal-error and RegistrarTransportException paths.
            return true;
        }
    }

    /**
     * Defines service argument class.
     */
    public static final class getInstalledPackageVersion_args implements Serializable {
        /**
         * Field id 1 must match case 1 in read and the id the peer uses. Otherwise the value is
         * skipped and packageId stays null.
         */
        private static final FieldDesc PACKAGE_ID_FIELD_DESC = new FieldDesc("packageId", (byte) 11, (short) 1);

        public String packageId;
        
        public getInstalledPackageVersion_args() {
        }
        
        public getInstalledPackageVersion_args(String packageId) {
            this.packageId = packageId;
        }
        
        /**
         * Loops until the stop marker. Only field 1 of string type sets packageId, and a struct
         * without it leaves packageId null.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == 0) { 
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 11) {
                        this.packageId = iprot.readString();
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
         * A null packageId writes no field at all, so the peer reads it back as null, not as an
         * empty string.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getInstalledPackageVersion_args"));
            if (this.packageId != null) {
                oprot.writeFieldBegin(PACKAGE_ID_FIELD_DESC);
                oprot.writeString(this.packageId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Defines service result class.
     */
    public static final class getInstalledPackageVersion_result implements Serializable {
        /**
         * The result uses id 0 for success and id 1 for ie, and ie has struct type 12. The cases
         * in read use the same ids.
         */
        private static final FieldDesc SUCCESS_FIELD_DESC = new FieldDesc("success", (byte) 11, (short) 0);
        private static final FieldDesc IE_FIELD_DESC = new FieldDesc("ie", (byte) 12, (short) 1);

        public String success;
        public InstallException ie;
        
        public getInstalledPackageVersion_result() {
        }
        
        public getInstalledPackageVersion_result(String success, InstallException ie) {
            this.success = success;
            this.ie = ie;
        }
        
        /**
         * A struct-typed field 1 is decoded into a new InstallException by its own read. A field
         * of any other type is skipped, and ie stays null.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == 0) { 
                    break;
                }
                switch (field.id)
                {
                case 0:
                    if (field.type == 11) {
                        this.success = iprot.readString();
                    } else {
                        ProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 1:
                    if (field.type == 12) {
                        this.ie = new InstallException();
                        this.ie.read(iprot);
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
         * Writes at most one field. For example, if success is "1.2" and ie is also set, only
         * success goes out, so the peer never sees the exception.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("getInstalledPackageVersion_result"));
    
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeString(this.success);
                oprot.writeFieldEnd();
            } else if (this.ie != null) {
                oprot.writeFieldBegin(IE_FIELD_DESC);
                this.ie.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Defines service argument class.
     */
    public static final class installByProductId_args implements Serializable {
        /**
         * Field id 1 of string type matches case 1 in read and in the peer's decoder.
         */
        private static final FieldDesc PRODUCT_ID_FIELD_DESC = new FieldDesc("productId", (byte) 11, (short) 1);

        public String productId;
        
        public installByProductId_args() {
        }
        
        public installByProductId_args(String productId) {
            this.productId = productId;
        }
        
        /**
         * Only field 1 of string type sets productId. Any other field is skipped, so a struct
         * without it leaves productId null.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == 0) { 
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 11) {
                        this.productId = iprot.readString();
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
         * A null productId writes only the stop marker, and the peer reads productId as null.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("installByProductId_args"));
            if (this.productId != null) {
                oprot.writeFieldBegin(PRODUCT_ID_FIELD_DESC);
                oprot.writeString(this.productId);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Defines service result class.
     */
    public static final class installByProductId_result implements Serializable {
        /**
         * The void call's result has no success field; ie, with id 1 and struct type, is its only
         * field.
         */
        private static final FieldDesc IE_FIELD_DESC = new FieldDesc("ie", (byte) 12, (short) 1);

        public InstallException ie;
        
        public installByProductId_result() {
        }
        
        public installByProductId_result(InstallException ie) {
            this.ie = ie;
        }
        
        /**
         * A struct-typed field 1 becomes a new InstallException read from the stream. An empty
         * struct leaves ie null, which the client treats as success.
         */
        public void read(Protocol iprot) {
            FieldDesc field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                if (field.type == 0) { 
                    break;
                }
                switch (field.id)
                {
                case 1:
                    if (field.type == 12) {
                        this.ie = new InstallException();
                        this.ie.read(iprot);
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
         * When ie is null only the stop marker is written, which is the normal success reply for
         * installByProductId.
         */
        public void write(Protocol oprot) {
            oprot.writeStructBegin(new StructDesc("installByProductId_result"));
            if (this.ie != null) {
                oprot.writeFieldBegin(IE_FIELD_DESC);
                this.ie.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}

package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import unnamed.ServiceClient;
import unnamed.FieldDesc;
import unnamed.MessageDesc;
import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.TServiceClientFactory;
import unnamed.RegistrarTransportException;
import unnamed.ApplicationException;

/** This is a synthetic factory for a particular class.  The only method     
 *  that may be invoked on this synthetic object is getClient.  This class    
 *  provides a way to generate a client without using generated   
 *  code.                                                                     
 *                                                                            
 */
public final class ClientFactory {
    private static final String TAG = "ClientFactory";

    /**
     * Builds a proxy that implements Client, ServiceClient, Connectable and the service interface.
     * Each call gets its own handler, so sequence ids, protocols and connection are never shared
     * between clients. Client must be listed or the cast in FactoryInvocationHandler fails.
     */
    private static <T> T createClient(Class<T> iface) {
        ClassLoader loader = ClientFactory.class.getClassLoader();
        Class<?>[] interfaces = new Class<?>[4];
        interfaces[0] = Client.class;
        interfaces[1] = ServiceClient.class;
        interfaces[2] = Connectable.class;
        interfaces[3] = iface;
        @SuppressWarnings("unchecked")
        T client = (T)Proxy.newProxyInstance(loader, interfaces, new ClientInvocationHandler());
        return client;

    }

    /** Creates a synthetic factory.  getClient is the only method that may be
     *  invoked on the returned object in order to generate an actual service client. 
     */
    public static <T> TServiceClientFactory<? extends ServiceClient> createClientFactory(Class<T> iface) {
        ClassLoader loader = ClientFactory.class.getClassLoader();
        // This proxy implements only ServiceClientFactory. Its handler returns null for any method
        // other than getClient with one or two arguments.
        return (TServiceClientFactory<? extends ServiceClient>) Proxy.newProxyInstance(loader,
                                                                                      new Class<?>[] { TServiceClientFactory.class },
                                                                                      new FactoryInvocationHandler(iface));
    }

    /** This invocation handler is the factory object that is returned when    
     *  createClientFactory is called.  A call to getClient will create a     
     *  client implementation for our service using the input protocol and    
     *  output protocol that were passed in.
     *                                                                        
     *  This is done at runtime by using the Proxy class instead of the       
     *  compile-time code generation that thrift uses.                        
     *                                                                        
     */      
    static class FactoryInvocationHandler<T> implements InvocationHandler {
        Class<T> mClientClass = null;
        FactoryInvocationHandler(Class<T> cls) {
            mClientClass = cls;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object args[]) {
            String name = method.getName();

            Object ret = null;

            // With one argument that protocol is used for both input and output. With two, the
            // first is input and the second is output. A new client is built on every call.
            if (name.equals("getClient") &&
                ((args.length == 1) || (args.length == 2))) {
                Log.debug(TAG, "getClient called on synthetic Factory for " + mClientClass);
                ret = createClient(mClientClass);
                if (args.length == 1) {
                    ((Client)ret).setClientProtocol_(mClientClass, (Protocol)args[0], (Protocol)args[0]);
                }
                else {
                    ((Client)ret).setClientProtocol_(mClientClass, (Protocol)args[0], (Protocol)args[1]);
                }
            }
            return ret;
        }
    }

    /** This class implements the "meat" of the service client.  All of the    
     *  methods of the interface class are intercepted by the invoke method   
     *  of this class.  Methods are looked at and the appropriate serialize   
     *  and deserialize methods are called.                                   
     *                                                                        
     *  For compile-time generated client code, this code would be generated. 
     *                                                                        
     *  This implementation assumes that there is only one thread at a time   
     *  using it.  If concurrent access to the client is required, an         
     *  appropriate mechanism should be put in place to manage that access.   
     *                                                                        
     */
    static class ClientInvocationHandler<T> extends ObjectInvocationHandler {
        /**
         * All four fields stay null or zero until setClientProtocol_ and setConnection are called
         * through the proxy.
         */
        private Class<T> mClientIface = null;
        private Protocol mIprot = null;
        private Protocol mOprot = null;
        /**
         * Incremented before each request is written, so the first call uses 1. readResult rejects
         * any reply whose seqid differs from the current value.
         */
        private int mSeqid = 0;
        private ConnectionV2<T> mConnection = null;

        private ClientInvocationHandler() {}

        /*                                                                   
         * Reads the result of the RPC and returns it.
         *                                                                    
         * For compile-time generated code, this would be an inline piece    
         * of the invoke method body.                                        
         *                                                                   
         * @param returnType The type of the result that we're expecting back        
         *                                                                   
         * @return The result from the service                                
         *                                                                   
         * @throws TException. On transport error                            
         */
        private Object readResult(Type returnType, Class<?> exTypes[], short exIds[]) {
            try {
                // Read whole response                                            
                MessageDesc msg = mIprot.readMessageBegin();
                // Message type 3: exception
                if (msg.type == 3) {
                    ApplicationException x = ApplicationException.read(mIprot);
                    mIprot.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != mSeqid) {
                    throw new ApplicationException(ApplicationException.BAD_SEQUENCE_ID,
                                                    msg.name + " failed: out of sequence response");
                }
                Object ret = null;
                Exception ex = null;
                EndpointSerializer endpointSerializer = null;
                if (mConnection != null) {
                    endpointSerializer = mConnection.getEndpointSerializer();
                }
                mIprot.readStructBegin();
                while (true) {
                    FieldDesc fld = mIprot.readFieldBegin();
                    // Field type 0: stop
                    if (fld.type == 0) { 
                        break;
                    }

                    // For a void method every field is taken as an exception, since there is no
                    // success value to read. For other methods only a nonzero id is.
                    if ((Void.class.equals(returnType) || 
                         void.class.equals(returnType))
                        ||
                        (fld.id != 0)) {

                        Log.debug(TAG, 
                                  "Found exception, id:" + fld.id);
                        // The result is a function exception                    
                        // Iterate over the function exceptions - if a match    
                        //  is found with the ID of the exception we're looking 
                        //  at, the exception returned then should be of the    
                        //  same type.  Run this exception object back up to    
                        //  the caller, if it corresponds to one of the         
                        //  declared exceptions on the interface.               

                        // Field type 12: struct
                        if ((exIds != null) && (exIds.length > 0) &&
                            (fld.type == 12)) {

                            // The first declared id equal to the field id picks the exception type
                            // to decode. A later field of the same kind replaces it.
                            boolean matched = false;
                            for (int i = 0; i < exIds.length; i++) {
                                if (fld.id == exIds[i]) {
                                    ex = (Exception)MarshalHelper.
                                        readElement(mIprot, 
                                                    fld.type, 
                                                    exTypes[i], 
                                                    endpointSerializer);
                                    matched = true;
                                    break;
                                }
                            }
                            if (!matched) {
                                ProtocolUtil.skip(mIprot, fld.type);
                            }
                        } else {
                            // Non-struct fields, and all fields when no exception ids are
                            // declared, are consumed and dropped. This keeps the stream aligned
                            // for the next field.
                            ProtocolUtil.skip(mIprot, fld.type);
                        }
                    } else {
                        // The success return field is a simple type           
                        // If this is an interface, then this might actually   
                        // be an endpoint to another service, so pass in our   
                        // endpoint serializer                                 
                        Log.debug(TAG, 
                                  "Found successful result, type:" + fld.type +
                                  " resultType:" + returnType);
                        ret = MarshalHelper.readElement(mIprot, 
                                                          fld.type, 
                                                          returnType, 
                                                          endpointSerializer);
                    }
                    mIprot.readFieldEnd();
                }
                mIprot.readStructEnd();

                // The whole message is read before returning or throwing, so the next call starts
                // at a message boundary.
                mIprot.readMessageEnd();

                // A success value takes priority over a declared exception. When neither was read
                // this returns null, which invoke turns into MISSING_RESULT for non-void methods.
                if (ret != null) {
                    return ret;
                }
                if (ex != null) {
                    throw ex;
                }
                return null;
            } catch (Throwable thrown) {
                // Rethrows checked declared exceptions unwrapped even though this method declares
                // none. Proxy passes them to the caller when the interface method declares them.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it as checked
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            // Through erasure the cast is not checked, so the Throwable is thrown unchanged. The
            // RuntimeException return type only lets callers write "throw sneakyThrow(...)". It
            // never returns.
            throw (E) thrown;
        }

        /*                                                                   
         * This method is called on the SyntheticClient - that is, the       
         * object returned by Proxy.newProxyInstance when we got a client    
         * factory.  This sets the iprot/oprot that will be used by the      
         * service client to write requests, read results, and         
         * initialize the interface class to monitor for calls.              
         *                                                                   
         * For compile-time generateion, this method would be replaced by the
         * equivalent code from the setClientProtocol method of the Client   
         * class.                                                            
         *                                                                   
         * @param args The interface class that we're monitoring for        
         * functions, the input protocol and the output protocol
         */
        private void setClientProtocol(Object[] args) {
            // args[0] is the service interface. If either protocol argument is not a Protocol the
            // call is ignored and earlier settings remain.
            if (args[1] instanceof Protocol && args[2] instanceof Protocol) {
                mClientIface = (Class<T>)args[0];
                mIprot = (Protocol)args[1];
                mOprot = (Protocol)args[2];

                Log.debug(TAG, "setClientProtocol called on synthetic Client");
            }
        }

        /**
         * Writes one call message. The i-th argument is written with field id ids[i], so the
         * metadata must list at least as many ids as the method has parameters.
         */
        private void writeInvokationData(Method method, TFunctionMetadata metadata, Object[] args) {
            String methodName = method.getName();
            Type[] paramTypes = method.getGenericParameterTypes();
            short ids[] = metadata.ids();

            // If connection is null, there is not endpoint serializer available -
            // This is ok for basic types, since they're simple and won't need it.
            // However, if some other kind of endpoint is trying to be sent when
            // we're not exported, this will fail
            EndpointSerializer endpointSerializer = null;
            if (mConnection != null) {
                endpointSerializer = mConnection.getEndpointSerializer();
            }
            // Message type 1: call
            mOprot.writeMessageBegin(new MessageDesc(methodName, (byte) 1, ++mSeqid));
            // For a method named ping the struct is named "ping_args".
            mOprot.writeStructBegin(new StructDesc(methodName + "_args"));
            if (args != null) {
                for (int i = 0; i < args.length; ++i) {
                    MarshalHelper.writeField(mOprot, ids[i], paramTypes[i], args[i], methodName, true, endpointSerializer);
                }
            }
            mOprot.writeFieldStop();
            mOprot.writeStructEnd();
            mOprot.writeMessageEnd();
            // Flushing sends the request before invoke blocks reading the reply.
            mOprot.getTransport().flush();
        }

        /*                                                                   
         * This method is the method that is invoked for each method call    
         * made on the Client interface.  It calls the setClientProtocol_    
         * method if it finds the appropriate method to set up the protocol  
         * settings, and syndethesizes the implementation of a method otherwise.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object args[]) throws RegistrarTransportException {
            String methodName = method.getName();
            Type resultType;

            //                                                               
            // Handle the connection stuff that's used to manage the actual  
            // connection                                                    
            //                                                               
            // For compile-time code generation, these would be added as     
            // methods to the interface class, and implemented in the client 
            // class code generation.                                        
            //                                                               
            if (methodName.equals("setClientProtocol_") && (null != args) && 
                (args.length == 3)) {
                setClientProtocol(args);
                return null;
            }

            boolean closeRequested = methodName.equals("close") &&
                                     ((null == args) || (args.length == 0));

            // A non-ConnectionV2 argument is not stored. The call falls through and is looked up
            // on the service interface.
            if (methodName.equals("setConnection") &&
                (null != args) && (args.length == 1)) {

                if (args[0] instanceof ConnectionV2) {
                    mConnection = (ConnectionV2<T>)args[0];
                    return null;
                }
            } else if (methodName.equals("getConnection") &&
                       ((null == args) || (args.length == 0))) {
                return mConnection;
            } else if (closeRequested) {
                
                // If the service interface declares close(), it is sent as an RPC and the
                // connection is closed afterwards. Otherwise only the local connection is closed.
                Method m = null;
                try {
                    m = mClientIface.getMethod(methodName, method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // Not defined on the client interface; handled below
                }
                if (null == m) {
                    mConnection.close();
                    return null;
                }

                // There is such a method on the client interface.  Fall            
                // through the rest of the code to make sure that it gets          
                // invoked on the server.                                          
                //                                                                 
            } else if (methodName.equals("getInputProtocol") &&
                       ((null == args) || (args.length == 0))) {
                return mIprot;
            } else if (methodName.equals("getOutputProtocol") &&
                       ((null == args) || (args.length == 0))) {

                return mOprot;
            }


            Method clientMethod = null;
            try {
                // Methods the service interface does not declare go to ObjectInvocationHandler and
                // never touch the wire.
                clientMethod = mClientIface.getMethod(methodName, method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                Log.debug(TAG, "Calling non-defined name on service - delegating to default handler.  Method:" +
                        methodName);
                // Have default invocation handler deal with this
                return super.invoke(proxy, method, args);
            }

            // A closed connection is reopened before writing, so a client can be reused after its
            // connection drops.
            if (mConnection != null && mConnection.isClosed()) {
                Log.debug(TAG, "Connecion was closed. Trying to reconnect.");
                mConnection.reconnect();
            }

            Log.debug(TAG, "writing argument data for method: " + methodName);

            TFunctionMetadata annotation = null;
            // Check sig on this interface class                                     
            annotation = clientMethod.getAnnotation(TFunctionMetadata.class);

            // Field ids come only from TFunctionMetadata, so a call cannot be encoded without it.
            // A requested close still happens before the throw.
            if (null == annotation) {
                if (closeRequested) {
                    mConnection.close();
                }
                Log.error(TAG, "Metadata not found for method " + methodName);
                throw new IllegalStateException("Missing metadata for Method.");
            }
            // The connection is marked in use only while writing. The finally clears the mark even
            // if writing throws.
            if (mConnection != null) {
                mConnection.setInUse(true);
            }
            try {
                writeInvokationData(method, annotation, args);
            } finally {
                if (mConnection != null) {
                    mConnection.setInUse(false);
                }
            }

            // Oneway calls read no reply. The close is done here because the finally below is not
            // reached on this path.
            if (annotation.oneway()) {
                Log.debug(TAG, "OneWay method called, not waiting for return");
                if (closeRequested) {
                    mConnection.close();
                }
                return null;
            }
            if (mConnection != null) {
                mConnection.setInUse(true);
            }
            try {    
                // Since we got this far, method exists on the local service.  This may   
                // not actually exist on the service to which we've connected, but we'll  
                // try and see.                                                            
                resultType = method.getGenericReturnType();

                // This method actually reads whatever we return as the result            
                // from the method.                                                       
                //                                                                        
                // This may be a endpoint serialized into stream format.  In this case       
                // we'll set up the proxy on this end.                                       
                Object ret = readResult(resultType, method.getExceptionTypes(),
                                        annotation.exceptionIds());
                // A non-void method therefore never returns null to its caller. A missing result
                // becomes MISSING_RESULT.
                if ((ret == null) && 
                    !(Void.class.equals(resultType)) && 
                    !(void.class.equals(resultType))) {
                    throw new ApplicationException(ApplicationException.MISSING_RESULT,
                                                    methodName + " failed: unknown result");
                }
                Log.debug(TAG, methodName + " method returning normally");
                return ret;
            } finally {
                if (mConnection != null) {
                    mConnection.setInUse(false);
                }
                // Runs after the reply is read or reading fails, so a close RPC completes before
                // the connection goes away.
                if (closeRequested) {
                    mConnection.close();
                }
            }
        }
    }

    /**
     * setClientProtocol_ is matched by name and argument count in ClientInvocationHandler.invoke,
     * not through this type.
     */
    interface Client {
        void setClientProtocol_(Class<?> iface, Protocol iprot, Protocol oprot);
    }

    /**
     * getConnection, setConnection and close are answered by the handler itself, unless close is
     * declared on the service interface.
     */
    public interface Connectable<T> extends Closeable {
        ConnectionV2<T> getConnection();
        void setConnection(ConnectionV2<T> conn);
    }

}

/*
 * Serves remote calls by reflection. The constructor maps each public method name of the client
 * type to its annotation metadata, the implementation's matching method and its declared
 * exceptions. process uses those maps to handle one incoming message: it reads the call header and
 * argument fields, invokes the implementation, then writes a reply struct holding the return value
 * or a declared exception, or an application exception on failure. One-way calls get no reply.
 * process returns false when processing fails, and true on success or on an unknown method name.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.Protocol;
import unnamed.ProtocolUtil;
import unnamed.StructDesc;
import unnamed.TProcessor;
import unnamed.RegistrarTransportException;
import unnamed.ProtocolException;
import unnamed.MessageDesc;
import unnamed.ApplicationException;

public class TProcessorImpl<T> implements TProcessor {
    private static final String TAG = "TProcessorImpl";

    /**
     * All three maps are keyed by method name alone, so overloaded methods share one entry, and
     * whichever overload getMethods returns last overwrites the others.
     */
    private Map<String, TFunctionMetadata> mAnnotMap;
    private Map<String, Class[]> mExceptionListMap = new HashMap<String, Class[]>();
    private Map<String, Method> mMethodMap = new HashMap<String, Method>();
    private Class<T> mClientType;
    private T mClientImpl;
    private EndpointSerializer mEndpointSerializer;

    /**
     * The annotation is stored before the implementation lookup. A failed lookup therefore leaves
     * an annotation with no method entry, and process then treats that name as unknown.
     */
    public TProcessorImpl(Class<T> clientType, T impl, EndpointSerializer endpointSerializer) {
        mAnnotMap  = new HashMap<String, TFunctionMetadata>();
        this.mClientType = clientType;
        this.mClientImpl = impl;
        this.mEndpointSerializer = endpointSerializer;
        Method[] clientMethods = mClientType.getMethods();

        for (Method method: clientMethods) {
            String methodName = method.getName();

            try {
                mAnnotMap.put(methodName, method.getAnnotation(TFunctionMetadata.class));                
                Method m = mClientImpl.getClass().getMethod(methodName, method.getParameterTypes());
                mMethodMap.put(methodName, m);

                mExceptionListMap.put(methodName, method.getExceptionTypes());
            } catch (Exception e) {
                Log.error(TAG, "Exception getting methods for service", e);
            }
        }
    }

    /**
     * Calls the object's public no-argument validate method if it has one. Only a
     * RegistrarTransportException thrown by validate escapes; a missing method or any other
     * failure is logged, and the data goes out unvalidated.
     */
    private void validateStruct(Object data) throws RegistrarTransportException {

        try {
            Method m = data.getClass().getMethod("validate", (Class[]) null);
            if (m != null) {
                m.invoke(data, (Object[]) null);
            }
        } catch (SecurityException e) {
            Log.error(TAG, "Exception calling validate.  data unvalidated");
        } catch (NoSuchMethodException e) {
            Log.warning(TAG, "No validate method, data unvalidated");
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Exception calling validate.  data unvalidated", e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "Exception calling validate.  data unvalidated", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();

            if (cause instanceof RegistrarTransportException) {
                throw (RegistrarTransportException) cause;
            }

            Log.error(TAG, "Exception calling validate.  data unvalidated", e);
        }
    }

    /**
     * Sends a complete exception message carrying the given code and text, then flushes so the
     * peer receives it at once.
     */
    private void writeAppException(Protocol oprot, int type, String methodName, int seqid, String message) {
        ApplicationException x = new ApplicationException(type, message);
        // message type 3: exception
        oprot.writeMessageBegin(new MessageDesc(methodName, (byte) 3, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }

    @Override
    public boolean process(Protocol iprot, Protocol oprot)  {

        Object result;
        boolean is_one_way = false;
        boolean protocolReadFinished = false;
        // This is read outside the try, so a failure on the message header propagates to the
        // caller instead of being answered.
        MessageDesc msg = iprot.readMessageBegin();
        int seqid = msg.seqid;
        Log.debug(TAG, "process called for " + mClientImpl.getClass().getName());
        TFunctionMetadata is_one_way_annot = null;
        TFunctionMetadata annot = null;
        Method m;

        try {
            m = mMethodMap.get(msg.name);

            // For an unknown name the argument struct is skipped, so the input stays aligned on
            // the next message, and true is returned so processing can go on.
            if (m == null) {
                // skip the argument struct (type 12)
                ProtocolUtil.skip(iprot, (byte) 12);
                iprot.readMessageEnd();
                writeAppException(oprot, 1, msg.name, seqid, "Invalid method name: '"+msg.name+"'");
                return true;
            }

            annot = mAnnotMap.get(msg.name);

            // Without metadata the argument field ids are unknown, so the arguments are not read
            // and false is returned after a code 6 error.
            if (annot == null) {
                Log.error(TAG, "Cannot get annotation on method in ProcessImpl");                
                iprot.readMessageEnd();
                writeAppException(oprot, 6, msg.name, seqid, "Bad Annotation");
                return false;
            }

            // ids gives the wire field id of each parameter in order. exceptionIds gives the field
            // id of each declared exception, index for index with exTypes.
            short[] ids = annot.ids();
            short[] exceptionIds = annot.exceptionIds();
            is_one_way_annot = annot;
            is_one_way = annot.oneway();
            Class[] exTypes = mExceptionListMap.get(msg.name);

            Type[] gtypes = m.getGenericParameterTypes();
            Log.debug(TAG, "reading arguments for " + (String)msg.name);
            Object[] parms = MarshalHelper.readFields(iprot, ids, gtypes, mEndpointSerializer);
            iprot.readMessageEnd();
            // Marks the input as fully consumed, so the catch blocks do not call readMessageEnd a
            // second time.
            protocolReadFinished = true;

            Throwable exceptionToWrite = null;
            int exceptionIndex = -1;
            try {
                Log.debug(TAG, "calling method "+ (String)msg.name);
                result = m.invoke(mClientImpl, parms);
            } catch (InvocationTargetException ie) {
                result = null;
                Log.error("TProcessorImpl", "Exception impl call in ProcessImpl.", ie);
                Throwable exceptionWrapped = ie.getCause();
                // Matching is by exact class, so a subclass of a declared exception does not
                // match. An undeclared exception is rethrown and reaches the handlers below.
                Class exceptionClass = exceptionWrapped.getClass();
                for (int i = 0; i < exTypes.length; i++) {
                    if (exceptionClass.equals(exTypes[i])) {
                        exceptionToWrite = exceptionWrapped;
                        exceptionIndex = i;
                        break;
                    }
                }

                if (exceptionToWrite == null) {
                    throw exceptionWrapped;
                }
            }

            // One-way calls send nothing, not even a declared exception.
            if (!is_one_way) {
                Log.debug(TAG, "writing result for " + (String)msg.name);
                // type 12: struct
                if ((result != null) &&
                        (MarshalHelper.classToTType(m.getGenericReturnType()) == 12)) {
                    validateStruct(result);
                }

                // message type 2: reply
                oprot.writeMessageBegin(new MessageDesc(
                        m.getName(), 
                        (byte) 2, 
                        seqid));
                oprot.writeStructBegin(new StructDesc(m.getName() + "_result"));
                // A non-null return goes in field 0, named success; otherwise the declared
                // exception goes at its own id. For example, with exTypes {A, B} and exceptionIds
                // {1, 2}, a thrown B gives exceptionIndex 1 and field id 2. A null result with no
                // exception leaves the struct empty.
                if (result != null) {
                    MarshalHelper.writeField(oprot, (short)0, m.getGenericReturnType(), result, "success",
                            false, mEndpointSerializer);
                } else if (exceptionToWrite != null) {
                    MarshalHelper.writeField(oprot, exceptionIds[exceptionIndex], exTypes[exceptionIndex],
                            exceptionToWrite, "exception", false, mEndpointSerializer);
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else {
                Log.debug(TAG, "no result for one way method " + (String)msg.name);
            }
        }  catch (ProtocolException e) {
            Log.error("TProcessorImpl", "Protocol Exception:", e);
            if (!protocolReadFinished) {
                iprot.readMessageEnd();
            }

            // is_one_way_annot is set only after the annotation is found, so errors before that
            // point, or in one-way calls, send no error reply.
            if (is_one_way_annot != null && !is_one_way_annot.oneway()) {
                writeAppException(oprot, 7, msg.name, seqid, e.getMessage());
            }

            return false;
        }  catch (Throwable e) {
            Log.error("TProcessorImpl", "ProcessingImpl Exception:", e);
            if (!protocolReadFinished) {
                iprot.readMessageEnd();
            }

            if (is_one_way_annot != null && !is_one_way_annot.oneway()) {

                writeAppException(oprot, 6, msg.name, seqid, e.getMessage());
            }

            return false;
        }

        return true;
    }

}

/*
 * Handles proxy calls by accepting only methods that Object itself declares, routing hashCode,
 * equals, clone, toString and finalize to overridable helpers, and rejecting everything else with
 * UnsupportedOperationException. Equality is by proxy identity, and hash codes come from the
 * handler, so proxies that share a handler hash alike.
 */
package com.amazon.whisperlink.thrift;


import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import unnamed.RegistrarTransportException;

/**
 * InvocationHandler for stub or network-proxy classes.  The following
 * methods declared by Object are handled:
 *      
 *        objEquals
 *        objHashCode
 *        objClone
 *        objToString
 *        objFinalize
 *      
 *        All other methods are rejected with UnsupportedOperationException.
 *      
 *        MagicNumber
 *          -- Own generated objHashCode is MagicNumber plus this.hashCode() 
 */
public class ObjectInvocationHandler implements InvocationHandler {

    /**
     * Added to the handler's own hashCode; for a handler hash of 1000 the proxy reports 1000 +
     * 0x7C.
     */
    private static final int MAGIC = 0x7C;


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws RegistrarTransportException {
        String methodName = method.getName();

        try {
            // getDeclaredMethod also finds Object's protected clone and finalize; any interface
            // method fails this check.
            Object.class.getDeclaredMethod(methodName, method.getParameterTypes());
        } catch(NoSuchMethodException ex) {
            throw new UnsupportedOperationException("Bad Method Call:" + methodName);
        }
        
        // Object methods outside these five, such as wait or notify, pass the check above but
        // still end at the final throw.
        if(methodName.equals("hashCode")) {
            return objHashCode(proxy);
        } else if(methodName.equals("equals")) {
            return objEquals(proxy, args[0]);
        } else if(methodName.equals("clone")) {
           return objClone(proxy);
        } else if(methodName.equals("toString")) {
           return objToString(proxy);
        } else if(methodName.equals("finalize")) {
           objFinalize(proxy);
           return null;
        }
            
        throw new UnsupportedOperationException("Bad Method Call:" + methodName);
    }
    

    protected Object objClone(Object proxy) {
        // The copy shares the original's handler and interfaces, so it reports the same hash code
        // but objEquals treats it as a different object.
        return Proxy.newProxyInstance(proxy.getClass().getClassLoader(), 
                                      proxy.getClass().getInterfaces(), 
                                      Proxy.getInvocationHandler(proxy)); 
    }


    /**
     * Only the same proxy reference is equal; this may be overridden.
     */
    public boolean objEquals(Object proxy, Object obj) {
        if (proxy == obj) {
            return true;
        }

        return false;
    }        

    
    protected void objFinalize(Object proxy) {
    }

    
    /**
     * The proxy argument is ignored, so every proxy that shares this handler gets the same value.
     */
    public int objHashCode(Object proxy) {
        return hashCode() + MAGIC;
    }

  
    /**
     * Returns the generated proxy class name, not any state of the proxied object.
     */
    public String objToString(Object proxy) {
        return proxy.getClass().getName();
    }

}

/*
 * Holds local service objects in a static name-keyed map shared across the process, with one
 * method to store an object under a name and one to look it up.
 */
package com.amazon.whisperlink.transport;

import java.util.HashMap;

/**
 * Stores local services by name
 */
public class TSameProcessChannelFactory {
    static HashMap<String, Object> serviceCache = null;

    public static void addService(String serviceName, Object service) {
        serviceCache.put(serviceName, service);
    }

    public static Object getService(String serviceName) {
        return serviceCache.get(serviceName);
    }
}

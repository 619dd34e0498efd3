package com.amazon.whisperlink.transport;

import java.util.Hashtable;

import unnamed.Transport;
import unnamed.TransportException;

/**
 * This transport is not true Transport by definition. Instead of connecting to a
 * server, it maps directly to an instance. Calls to open/close have no effect;
 * calls to read/write throw an exception.
 */
public class TWpObjectCacheTransport extends Transport {
    private String service;

    /**
     * This is shared by all instances and threads. Hashtable rejects null keys and values, so a
     * null service or processor throws NullPointerException.
     */
    private final static Hashtable<String, Object> procImplCache = new Hashtable<String, Object>();

    public TWpObjectCacheTransport(String service) {
        this.service = service;
    }

    /**
     * Not implemented.
     */
    @Override
    public void close() {
    }

    /**
     * Get the service.
     *
     * @return The service.
     */
    public String getService() {
        return this.service;
    }

    /**
     * @return true if the <code>TWpObjectCacheTransport</code> is open, false if not.
     */
    @Override
    public boolean isOpen() {
        // Always reports open, so callers that check isOpen go ahead, even though read and write
        // always throw.
        return true;
    }

    /**
     * Not implemented.
     */
    @Override
    public void open() {
    }

    /**
     * An <code>TWpObjectCacheTransport</code> does not read; throws an exception if
     * this method is reached.
     *
     * @param buf Ignored.
     * @param off Ignored.
     * @param len Ignored.
     * @return Nothing.
     */
    @Override
    public int read(byte[] buf, int off, int len) {
        throw new TransportException("Should not be read!!");
    }

    /**
     * An <code>TWpObjectCacheTransport</code> does not write; throws an exception if
     * this method is reached.
     *
     * @param buf Ignored.
     * @param off Ignored.
     * @param len Ignored.
     */
    @Override
    public void write(byte[] buf, int off, int len) {
        throw new TransportException("Should not be written to!!");
    }

    /**
     * Returns null when no processor is registered for the service.
     */
    public static Object getProcessor(String service) {
        return procImplCache.get(service);
    }

    public static void removeProcImpl(String service) {
        procImplCache.remove(service);
    }

    /**
     * Replaces any processor already registered under the same service.
     */
    public static void setProcImpl(String service, Object processor) {
        procImplCache.put(service, processor);
    }
}

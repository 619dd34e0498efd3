package com.amazon.whisperlink.jmdns;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

/**
 * The explorer's handle on the served jmDNS (javax.jmdns): the calls it makes, two of which
 * jmDNS names otherwise.
 */
public class JmDNS {
    private final javax.jmdns.JmDNS delegate;

    private JmDNS(javax.jmdns.JmDNS delegate) {
        this.delegate = delegate;
    }

    public static JmDNS create(InetAddress address) throws IOException {
        return new JmDNS(javax.jmdns.JmDNS.create(address));
    }

    public void addServiceListener(String type, ServiceListener listener) {
        delegate.addServiceListener(type, listener);
    }

    public void removeServiceListener(String type, ServiceListener listener) {
        delegate.removeServiceListener(type, listener);
    }

    public void registerService(ServiceInfo info) throws IOException {
        delegate.registerService(info);
    }

    public void unregisterAllServices() {
        delegate.unregisterAllServices();
    }

    /** Asks for the service's info; jmDNS resolves by type and name, so the subtype is not sent. */
    public void requestServiceInfo(String type, String name, String subtype) {
        delegate.requestServiceInfo(type, name);
    }

    /** Drops every cached record, not only the expired ones. */
    public void cleanAllCache() {
        if (delegate instanceof JmDNSImpl) {
            ((JmDNSImpl) delegate).getCache().clear();
        }
    }

    public void close() throws IOException {
        delegate.close();
    }
}

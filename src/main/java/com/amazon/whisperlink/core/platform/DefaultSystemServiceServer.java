/*
 * Hosts a set of system services, keyed by service id, on one server named "SystemServices". Each
 * constructor builds the id map and then calls init. Init hands every service to a server that
 * returns the given registrar directly. start and stop only forward to that server.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefaultSystemServiceServer {
    private WPServer mServer;
    private Map<String, DefaultSystemService> mServices;

    public DefaultSystemServiceServer(Map<String, DefaultSystemService> services, int maxWorkerThreads, Registrar.Iface mRegImpl) {
        this.mServices = services;
        init(maxWorkerThreads, mRegImpl);
    }

    public DefaultSystemServiceServer(DefaultSystemService[] servicesArray, int maxWorkerThreads, Registrar.Iface mRegImpl) {
        this.mServices = new HashMap();
        for (DefaultSystemService service : servicesArray) {
            // A later service with the same sid replaces an earlier one in the map, so only the
            // last one is served.
            this.mServices.put(service.getSystemServiceDescription().getSid(), service);
        }
        init(maxWorkerThreads, mRegImpl);
    }

    public boolean exists(String sid) {
        return this.mServices.containsKey(sid);
    }

    public DefaultSystemService getService(String sid) {
        // Returns null for an unknown sid; exists separates that case from a stored service.
        return (DefaultSystemService) this.mServices.get(sid);
    }

    protected void init(int maxWorkerThreads, Registrar.Iface mRegImpl) {
        // The services are copied into a new list at this point, so services added to a
        // caller-supplied map later are not served.
        this.mServer = new WPDirectRegistrarReferenceServer(new WPServer.Args(new ArrayList(this.mServices.values())).maxWorkerThreads(maxWorkerThreads).name("SystemServices"), mRegImpl);
    }

    public void start() {
        this.mServer.start();
    }

    public void stop() {
        this.mServer.stop();
    }
}

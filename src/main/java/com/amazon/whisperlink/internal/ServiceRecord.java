/*
 * Holds one service's Description together with its system and local flags and its lifecycle
 * ServiceStatus, which starts as STOPPED unless given.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

public class ServiceRecord {
    private static final String TAG = "ServiceRecord";
    private boolean local;
    private Description service;
    private ServiceStatus status;
    private boolean systemService;

    public ServiceRecord(Description service) {
        // Defaults to a non-system, non-local, stopped record.
        this(service, false, false, ServiceStatus.STOPPED);
    }

    public ServiceRecord(Description service, boolean systemService, boolean local) {
        this(service, systemService, local, ServiceStatus.STOPPED);
    }

    public ServiceRecord(Description service, boolean systemService, boolean local, ServiceStatus status) {
        this.service = service;
        this.systemService = systemService;
        // System services are always local.
        if (systemService) {
            this.local = true;
        } else {
            this.local = local;
        }
        this.status = status;
    }

    public Description getService() {
        return this.service;
    }

    public ServiceStatus getStatus() {
        return this.status;
    }

    public boolean isLocal() {
        return this.local;
    }

    public boolean isSystemService() {
        return this.systemService;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setService(Description service) {
        this.service = service;
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }

    public void setSystemService(boolean systemService) {
        this.systemService = systemService;
    }

    /**
     * Stores the description and returns true when it differs by equals or none is stored yet; an
     * equal one leaves the record unchanged and returns false.
     */
    public boolean updateService(Description service) {
        if (this.service != null && this.service.equals(service)) {
            return false;
        }
        this.service = service;
        return true;
    }
}

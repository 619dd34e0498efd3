/*
 * Lifecycle states of a service, each carrying the lowercase string returned by getStatusCode.
 */
package com.amazon.whisperlink.internal;

public enum ServiceStatus {
    STARTING("starting"),
    RUNNING("running"),
    STOPPED("stopped"),
    STOPPING("stopping");
    
    private String statusCode;

    private ServiceStatus(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return this.statusCode;
    }
}

/*
 * Collects the service descriptions added and the service ids removed in one change, and reports
 * whether either set is non-empty so the change is worth announcing.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.HashSet;
import java.util.Set;

public class ServiceUpdate {
    public Set<Description> addedServices;
    public Set<String> removedSids;

    public ServiceUpdate() {
        this.addedServices = new HashSet();
        this.removedSids = new HashSet();
    }

    public boolean needsAnnouncement() {
        return (this.addedServices.isEmpty() && this.removedSids.isEmpty()) ? false : true;
    }

    public String toString() {
        return "added=" + this.addedServices + ", removed sid(s)=" + this.removedSids;
    }
}

package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters for describing a service.
 */
public class ServiceDescriptionParameters {

    // Metainfo parameters.
    /** The service of the described service. */
    public String service;
    /** The action of the described service. */
    public String action;
    /** The SID of the described service. */
    public String sid;
    /** The access levels of the described service. */
    public List<AccessLevel> accessLevels;
    /** The security features of the described service. */
    public List<Security> security;
    /** The flags for the described service. */
    public List<Flags> flags;
    /** The version for the described service. */
    public Short version;
    /** The additional data for the service. */
    public String appData;

    // Privacy parameters.
    /** The target package for the described service. */
    public String targetPackage;

    /** The Android app context reference. */
    public Context baseContext;

    /**
     * Construct the service description parameters.
     */
    public ServiceDescriptionParameters() {
        // The lists start empty rather than null, so callers can add to them directly.
        accessLevels = new ArrayList<AccessLevel>();
        security = new ArrayList<Security>();
        flags = new ArrayList<Flags>();
        // version and appData stay null until a caller sets them.
        version = null;
        appData = null;
    }
}

package com.amazon.whisperplay;

/**
 * Property key names for a service. Lookups by these strings are case-sensitive, so
 * APPLICATION_DATA ("appdata") does not match ExtendedInfo.SERVICE_APPLICATION_DATA ("appData").
 */
public class ServiceEndpointConstants {

    /**
     * Specifies the unique service id for this service. This is typically
     * represented as a URI. (e.g., app://com.mycompany.app1)
     */
    public static final String SERVICE_ID = "sid";
    /**
     * version of the service as defined by the developer.
     */
    public static final String SERVICE_VERSION = "version";
    /** Unique identifier for a service. */
    public static final String UUID = "uuid";
    /** Developer specified property; opaque to the framework. */
    public static final String APPLICATION_DATA = "appdata";
    /** Access level of the service. */
    public static final String ACCESS_LEVEL = "accessLevel"; 
    /** Security setting of the service. */
    public static final String SECURITY = "security";
    /** Flags of the service. */
    public static final String FLAGS = "flags";

}

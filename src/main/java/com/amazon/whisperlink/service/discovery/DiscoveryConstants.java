/*
 * Gathers the fixed keys and numbers used when describing devices and services for discovery: a
 * service type string, short tag keys for device and service attributes, a subtype separator, a
 * protocol version with its tag, and a sequence limit. Every member is a public static final
 * constant, so the class holds no state.
 */
package com.amazon.whisperlink.service.discovery;

public class DiscoveryConstants {

    public static final String WHISPERPLAY_TYPE = "_amzn-wplay._tcp";
    public static final String SERVICE_TRANSPORT_TAG = "tr";
    public static final String TRANSPORT_TCP = "tcp";
    public static final String SERVICE_NAME_TAG = "sn";

    public static final String DEVICE_UUID_TAG = "u";
    public static final String DEVICE_MAC_TAG = "m";
    public static final String DEVICE_NAME_TAG = "n";
    public static final String DEVICE_ACCOUNT_TAG = "at";
    public static final String DEVICE_TYPE_TAG = "t";
    public static final String AMAZON_DEVICE_TYPE_TAG = "ad";
    public static final String DEVICE_CDS_TAG = "c";

    public static final String DEVICE_SERVICES_HASH_TAG = "sh";

    public static final String PROTOCOL_VERSION_TAG = "pv";

    public static final String UNSECURE_PORT_TAG = "up";
    public static final String SECURE_PORT_TAG = "sp";

    public static final String SERVICE_SECURITY_TAG = "s";
    public static final String SERVICE_VERSION_TAG = "v";
    public static final String SERVICE_MINIMUM_VERSION_TAG = "mv";
    public static final String SERVICE_ACCESS_LEVEL_TAG = "a";
    public static final String SERVICE_FLAGS_TAG = "f";
    public static final String SERVICE_ID_TAG = "i";

    /**
     * The leading and trailing dots are part of the value, so joining names with it needs no extra
     * dots.
     */
    public static final String SUBTYPE_TAG = "._sub.";

    public static final String DISCOVERY_PROTOCOL_VERSION_TAG = "dpv";
    /**
     * The number that goes with the tag above; it is an int, unlike the string tag constants
     * around it.
     */
    public static final int DISCOVERY_PROTOCOL_VERSION = 1;

    public static final int MAX_SEQUENCE_COUNT = 1000000;

    /**
     * The name is kept as spelled; the value is a single colon.
     */
    public static final String SID_DELIMETER = ":";

    public static final String DEVICE_FAMILY_TAG = "fy";
}

/*
 * Collects shared names and numbers: transport and protocol short codes, device capability keys,
 * authentication, access and protocol levels, service identifiers and device manager versions. It
 * also holds one prebuilt Description for the registrar service, which the static block fills in
 * when the class loads.
 */
package com.amazon.whisperlink.service;

public class WhisperLinkCoreConstants {
    /**
     * Short string codes identifying transports; callers compare against these exact strings, so
     * changing one changes the wire-visible identifier.
     */
    public static final String ANDROID_BINDER = "binder";
    /**
     * The authentication levels rise from base 0 through guest and household to account, so a
     * numeric comparison orders them.
     */
    public static final int AUTH_LEVEL_ACCOUNT = 1337;
    public static final int AUTH_LEVEL_BASE = 0;
    public static final int AUTH_LEVEL_GUEST = 100;
    public static final int AUTH_LEVEL_HOUSEHOLD = 1000;
    public static final String BLUETOOTH = "bt";
    public static final String CLOUD = "cloud";
    /**
     * Keys for device capability entries; the two screen-type values further down are the values
     * paired with DEVICE_CAPABILITY_KEY_SCREEN_TYPE.
     */
    public static final String DEVICE_CAPABILITY_KEY_AMAZON_DEVICE_TYPE = "dev.amazon.device.type";
    public static final String DEVICE_CAPABILITY_KEY_AUDIO_SUPPORT = "dev.audio.support";
    public static final String DEVICE_CAPABILITY_KEY_CDS_AUDIO_PROTOCOLS = "dev.cds.audio.protocols";
    public static final String DEVICE_CAPABILITY_KEY_CDS_IMAGE_PROTOCOLS = "dev.cds.image.protocols";
    public static final String DEVICE_CAPABILITY_KEY_CDS_SUPPORT = "dev.cds.support";
    public static final String DEVICE_CAPABILITY_KEY_CDS_TYPES = "dev.cds.types";
    public static final String DEVICE_CAPABILITY_KEY_CDS_VIDEO_PROTOCOLS = "dev.cds.video.protocols";
    public static final String DEVICE_CAPABILITY_KEY_DIAL_SERVER = "dev.dial.server";
    public static final String DEVICE_CAPABILITY_KEY_DISPLAY_PIXELS_PER_INCH = "dev.display.ppi";
    public static final String DEVICE_CAPABILITY_KEY_DISPLAY_RESOLUTION_HEIGHT = "dev.display.res.H";
    public static final String DEVICE_CAPABILITY_KEY_DISPLAY_RESOLUTION_WIDTH = "dev.display.res.w";
    public static final String DEVICE_CAPABILITY_KEY_KEYBOARD_SUPPORT = "dev.keyboard.support";
    public static final String DEVICE_CAPABILITY_KEY_SCREEN_TYPE = "dev.display.type";
    public static final String DEVICE_CAPABILITY_KEY_VIDEO_SUPPORT = "dev.video.support";
    public static final String DEVICE_CAPABILITY_SCREEN_TYPE_EINK = "eink";
    public static final String DEVICE_CAPABILITY_SCREEN_TYPE_LCD = "lcd";
    /**
     * The minimum supported and current device manager versions are both 2, so the oldest
     * supported version is the current one.
     */
    public static final short DEVICE_MANAGER_MIN_SUPPORTED_VERSION = 2;
    public static final short DEVICE_MANAGER_VERSION = 2;
    public static final String DIAL = "dial";
    /**
     * The endpoint discovery and registrar services share access level 3.
     */
    public static final int ENDPOINT_DISCOVERY_ACCESS_LEVEL = 3;
    public static final String ENDPOINT_DISCOVERY_SERVICE_IDENTIFIER = "amzn.endpoint";
    public static final String HTTP = "http";
    public static final String INET = "inet";
    /**
     * The legacy protocol level is 0 and the secure connection level is 1.
     */
    public static final int LEGACY_PROTOCOL_LEVEL = 0;
    public static final String MEMORY_SOCKET = "memory";
    /**
     * Short codes naming the serialization protocols.
     */
    public static final String PROTOCOLS_TBINARYPROTOCOL = "bp";
    public static final String PROTOCOLS_TCOMPACTPROTOCOL = "cp";
    public static final String PROTOCOLS_TJSONPROTOCOL = "jp";
    public static final String PROTOCOLS_TSIMPLEJSONPROTOCOL = "sjp";
    public static final String PROTOCOLS_TWL_HTTPREQUESTPROTOCOL = "hqp";
    public static final String PROTOCOLS_TWL_HTTPRESPONSEPROTOCOL = "hrp";
    public static final String PROXY = "prox";
    public static final int REGISTRAR_ACCESS_LEVEL = 3;
    /**
     * Created empty here and configured in the static block below; static initializers run in text
     * order, so the block runs after this assignment and before any other class can read the
     * field.
     */
    public static final Description REGISTRAR_SERVICE_DESCRIPTION = new Description();
    public static final String REGISTRAR_SERVICE_IDENTIFIER = "amzn.reg";
    public static final int SECURE_CONNECTION_PROTOCOL_LEVEL = 1;
    public static final String UDP = "udp";
    public static final String UNIX_SOCKET = "unx";
    public static final String WHISPERLINK_DEVICE_MANAGER_SERVICE_IDENTIFIER = "amzn.dmgr";
    public static final String WHISPERLINK_SERVICE_UNKNOWN = "SERVICE_UNKNOWN";
    public static final String WIFI_DIRECT = "wfd";

    static {
        // Uses the registrar identifier, access level and version 1, so the description matches
        // the constants above.
        REGISTRAR_SERVICE_DESCRIPTION.setSid(REGISTRAR_SERVICE_IDENTIFIER);
        REGISTRAR_SERVICE_DESCRIPTION.setAccessLevel(REGISTRAR_ACCESS_LEVEL);
        REGISTRAR_SERVICE_DESCRIPTION.setVersion((short) 1);
    }
}

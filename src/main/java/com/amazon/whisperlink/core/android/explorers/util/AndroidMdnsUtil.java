/*
 * Builds the mDNS advertisement of a local service and reads a resolved one back into a Device and
 * a Description. The static side makes wrapping sequence numbers, delegates the service name to
 * AndroidMdnsRecord and turns a Device and a Description into TXT pairs. An instance wraps one
 * resolved ServiceInfo with the record parsed from its name. populateDevice and populateService
 * then read the TXT pairs back with the same key constants, using defaults when a value is missing
 * or not a number.
 */
package com.amazon.whisperlink.core.android.explorers.util;

import com.amazon.whisperlink.core.android.explorers.AndroidMdnsRecord;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.jmdns.ServiceInfo;

/**
 * The mDNS record of a service: its name ({@code sid:uuid:hash:sequence}) and its TXT pairs, which
 * carry the device and the service description; and the way back from a resolved record.
 */
public class AndroidMdnsUtil {
    private static final String TAG = "AndroidMdnsUtil";
    /**
     * Sequences run from 0 to 999 and wrap, so a sequence always fits this range.
     */
    private static final int MAX_SEQUENCE = 1000;

    /**
     * The same constants are used for writing and for reading, so renaming a key stops records
     * that still carry the old key from being read.
     */
    static final String KEY_PROTOCOL = "tr";
    static final String KEY_DEVICE_NAME = "n";
    static final String KEY_DEVICE_TYPE = "t";
    static final String KEY_ACCOUNT_HINT = "ah";
    static final String KEY_PROTOCOL_VERSION = "v";
    static final String KEY_SECURE_PORT = "sp";
    static final String KEY_SERVICE_NAME = "sn";
    static final String KEY_ACCESS_LEVEL = "al";
    static final String KEY_SECURITY = "s";
    static final String KEY_FLAGS = "f";
    static final String KEY_SERVICE_VERSION = "sv";
    static final String KEY_MIN_VERSION = "mv";
    static final String KEY_APP_DATA = "ad";

    private static final Random RANDOM = new Random();

    private final ServiceInfo info;
    private final AndroidMdnsRecord record;

    public AndroidMdnsUtil(ServiceInfo info, AndroidMdnsRecord record) {
        this.info = info;
        // Without a given record the name is parsed here; if that yields null, both populate
        // methods return null.
        this.record = record != null ? record : AndroidMdnsRecord.getInstance(info.getName());
    }

    public static int createRandomSequence() {
        return RANDOM.nextInt(MAX_SEQUENCE);
    }

    public static int getNextSequence(int sequence) {
        // Wraps at the bound: 999 gives 0.
        return (sequence + 1) % MAX_SEQUENCE;
    }

    public static boolean hasValidSequence(int sequence) {
        return sequence >= 0 && sequence < MAX_SEQUENCE;
    }

    /** The local device's account hint, or null. */
    public static String getAccountHint() {
        Device local = WhisperLinkUtil.getLocalDevice(false);
        // An empty hint is reported as null, so callers need to test only one case.
        return local == null || StringUtil.isEmpty(local.getAccountHint()) ? null : local.getAccountHint();
    }

    public static String compileAvahiServiceName(String sid, String uuid, String hash, int sequence) {
        return AndroidMdnsRecord.compileAvahiServiceName(sid, uuid, hash, sequence);
    }

    /** The TXT pairs of a service of the device; empty values are left for the caller to drop. */
    public static Map<String, String> compileAvahiTxtRecordPairs(String protocol, Route route, Device device,
            Description description) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_PROTOCOL, protocol);
        map.put(KEY_DEVICE_NAME, device.getFriendlyName());
        map.put(KEY_DEVICE_TYPE, String.valueOf(device.getDeviceType()));
        map.put(KEY_ACCOUNT_HINT, device.getAccountHint());
        map.put(KEY_PROTOCOL_VERSION, String.valueOf(device.getExtProtocolVersion()));
        // An explicit route wins over the device's "inet" route; without either, no secure port
        // pair is written and the reader falls back to -1.
        Route inet = route != null ? route : device.getRoutes() == null ? null : device.getRoutes().get("inet");
        if (inet != null) {
            map.put(KEY_SECURE_PORT, String.valueOf(inet.getSecurePort()));
        }
        map.put(KEY_SERVICE_NAME, description.getFriendlyName());
        map.put(KEY_ACCESS_LEVEL, String.valueOf(description.getAccessLevel()));
        map.put(KEY_SECURITY, String.valueOf(description.getSecurity()));
        map.put(KEY_FLAGS, String.valueOf(description.getFlags()));
        map.put(KEY_SERVICE_VERSION, String.valueOf(description.getVersion()));
        // Written only when set, so populateService sets a minimum version only when this key is
        // present.
        if (description.isSetMinSupportedVersion()) {
            map.put(KEY_MIN_VERSION, String.valueOf(description.getMinSupportedVersion()));
        }
        map.put(KEY_APP_DATA, description.getAppData());
        return map;
    }

    /**
     * Missing, empty or non-numeric values give the default: "abc" logs a warning and returns it.
     */
    private int intValue(String key, int defaultValue) {
        String value = info.getPropertyString(key);
        if (StringUtil.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.warning(TAG, "Bad TXT value " + key + "=" + value);
            return defaultValue;
        }
    }

    /** The remote device with its inet route, or null when the record has no usable name or address. */
    public Device populateDevice() {
        // A non-positive port means the record is not resolved far enough to reach the device.
        if (record == null || info.getPort() <= 0) {
            return null;
        }
        Route route = new Route();
        // Keeps the first IPv4 and the first IPv6 address; later ones of the same family are
        // ignored.
        for (java.net.InetAddress address : info.getInetAddresses()) {
            if (address instanceof Inet4Address && route.getIpv4() == null) {
                route.setIpv4(address.getHostAddress());
            } else if (address instanceof Inet6Address && route.getIpv6() == null) {
                route.setIpv6(address.getHostAddress());
            }
        }
        if (route.getIpv4() == null && route.getIpv6() == null) {
            return null;
        }
        route.setUnsecurePort(info.getPort());
        // Yields -1 when the advertiser wrote no secure port.
        route.setSecurePort(intValue(KEY_SECURE_PORT, -1));
        // The uuid comes from the record's name, not from the TXT pairs.
        Device device = new Device(info.getPropertyString(KEY_DEVICE_NAME), record.getUuid(), intValue(KEY_DEVICE_TYPE, 0));
        device.setAccountHint(info.getPropertyString(KEY_ACCOUNT_HINT));
        device.setExtProtocolVersion(intValue(KEY_PROTOCOL_VERSION, 0));
        Map<String, Route> routes = new HashMap<>();
        routes.put("inet", route);
        device.setRoutes(routes);
        return device;
    }

    /** The service description of the record, or null without a name. */
    public Description populateService() {
        if (record == null) {
            return null;
        }
        // The sid comes from the name. The version is narrowed to a short, so "70000" becomes
        // 4464.
        Description description = new Description(record.getSid(), info.getPropertyString(KEY_SERVICE_NAME),
                intValue(KEY_ACCESS_LEVEL, 0), intValue(KEY_SECURITY, 0), intValue(KEY_FLAGS, 0),
                (short) intValue(KEY_SERVICE_VERSION, 0));
        // The presence check keeps the minimum version unset when the key is absent; a present but
        // unparsable value sets 0.
        if (info.getPropertyString(KEY_MIN_VERSION) != null) {
            description.setMinSupportedVersion((short) intValue(KEY_MIN_VERSION, 0));
        }
        String appData = info.getPropertyString(KEY_APP_DATA);
        if (appData != null) {
            description.setAppData(appData);
        }
        return description;
    }
}

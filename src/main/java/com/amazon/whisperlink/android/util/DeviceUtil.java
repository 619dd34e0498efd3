/*
 * Static helpers for device identity and local networking. They split text on whitespace, derive a
 * short hashed account hint, find the local Wi-Fi or Ethernet IPv4 address and format hardware
 * addresses. They also classify devices, either by the build's device code name or by a Device
 * record's type value, and rename the Wi-Fi Direct device through reflection. The methods share no
 * mutable state: each reads only its arguments, fixed tables and platform services, so they can be
 * called in any order.
 */
package com.amazon.whisperlink.android.util;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Build;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class DeviceUtil {
    private static String TAG = "DeviceUtil";
    /**
     * Matches any interface name that contains "wlan" or "eth" in any letter case, such as "wlan0"
     * or "eth1"; the whole name must match, hence the leading and trailing wildcards.
     */
    private static final String WLAN_ETHERNET_PATTERN = ".*(?i)(wlan|eth).*";

    /**
     * Each of these code-name tables is compared exactly and case-sensitively against Build.DEVICE
     * by isDeviceType.
     */
    private static final String[] TABLET_DEVICES = { "soho", "apollo", "thor", "ariel",
            "full_ariel", "saturn", "thebes", "ford"};
    private static final String[] PHONE_DEVICES = { "kodiak" };
    private static final String[] DUKE_PHONE_DEVICES = { "kodiak" };
    /**
     * Upper bound for the peer-to-peer device name; setP2pDeviceName shortens longer names to
     * exactly this length.
     */
    private static final short MAX_P2P_DEVICE_NAME_LEN = 32;
    private static final int ACCOUNT_HINT_LENGTH = 12;

    public static String[] breakLineBySpace(String s) {
        // Null or empty input yields null rather than an empty array. Leading whitespace still
        // produces an empty first element, so " a b" splits into "", "a", "b".
        if (StringUtil.isEmpty(s)) {
            return null;
        }

        return s.split("\\s+");
    }

    public static String getAccountHint(String accountName) {
        if (StringUtil.isEmpty(accountName)) {
            return null;
        }

        // The account name is hashed one way so that only a short prefix of the hash, never the
        // name itself, is handed out.
        String hash = EncryptionUtil.oneWayHash(accountName);
        int hashSize = hash.length();
        // Keeps at most the first 12 characters: a 64-character hash gives its first 12, while an
        // 8-character hash is returned whole.
        return hash.substring(0, hashSize > ACCOUNT_HINT_LENGTH? ACCOUNT_HINT_LENGTH : hashSize);
    }

    /**
     * Returns the first non-loopback IPv4 address found on the first interface, in enumeration
     * order, whose name matches the pattern. It returns null when none matches or enumeration
     * fails.
     */
    private static String getLocalIPAddress(String pattern) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                String name = intf.getName();
                if (!StringUtil.isEmpty(name) && name.matches(pattern)) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                            .hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // IPv6 and loopback addresses are skipped, so an interface carrying only
                        // those is passed over and the search moves on to the next interface.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            Log.debug(TAG, "ip address=" + inetAddress.getHostAddress());
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // Failures are logged and fall through to the null result, so callers must handle null
            // rather than an exception.
            Log.error(TAG, "getLocalIPAddress() failed", e);
        } catch (NullPointerException e) {
            Log.error(TAG, "getLocalIPAddress() failed", e);
        }
        return null;
    }

    public static String getLocalWlanOrEthernetIPAddress() {
        return getLocalIPAddress(WLAN_ETHERNET_PATTERN);
    }

    public static String getMacAddress(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Each byte becomes two lowercase hex digits joined by colons, so bytes 0x0A, 0xFF
            // give "0a:ff"; an empty array yields an empty string.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean isDeviceType(String[] devices) {
        // True only when the running build's device code name appears in the given table.
        return Arrays.asList(devices).contains(Build.DEVICE);
    }

    @Deprecated
    public static boolean isDukePhoneDevice() {
        return isDeviceType(DUKE_PHONE_DEVICES);
    }

    public static boolean isFirePhone(@NotNull Device d) {
        // Compares the record's integer type code with the enum's value; d must be non-null, since
        // a null record throws when its type is read.
        return DeviceType.PHONE.getValue() == d.getDeviceType();
    }

    public static boolean isFireTV(@NotNull Device d) {
        return DeviceType.SET_TOP_BOX.getValue() == d.getDeviceType();
    }

    public static boolean isFireTVStick(@NotNull Device d) {
        return DeviceType.STREAMING_STICK.getValue() == d.getDeviceType();
    }

    public static boolean isKindleTablet(@NotNull Device d) {
        return DeviceType.KINDLE_TABLET.getValue() == d.getDeviceType();
    }

    @Deprecated
    public static boolean isPhoneDevice() {
        return isDeviceType(PHONE_DEVICES);
    }

    @Deprecated
    public static boolean isTabletDevice() {
        return isDeviceType(TABLET_DEVICES);
    }

    public static void setP2pDeviceName(Context context, String name) {
        try {
            WifiP2pManager p2pManager = (WifiP2pManager) context
                    .getSystemService(Context.WIFI_P2P_SERVICE);
            // The rename method is looked up by name and signature at runtime; a missing method
            // throws and lands in the catch below, which only logs.
            Method p2pSetDeviceName = p2pManager.getClass().getMethod("setDeviceName",
                    WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
            if (p2pSetDeviceName == null)
                return;
            // A fresh channel bound to the main looper is opened for this call, with no channel
            // listener.
            Channel p2pChannel = p2pManager.initialize(context, context.getMainLooper(), null);
            // Names shorter than 32 characters are passed unchanged. A 40-character name keeps its
            // first 29 characters plus "...", which makes exactly 32.
            if (name.length() < MAX_P2P_DEVICE_NAME_LEN) {
                p2pSetDeviceName.invoke(p2pManager, p2pChannel, name, null);
            } else {
                String ellipsis = "...";
                String newName = name.substring(0, MAX_P2P_DEVICE_NAME_LEN - ellipsis.length())
                        + ellipsis;
                p2pSetDeviceName.invoke(p2pManager, p2pChannel, newName, null);
            }

        } catch (Exception e) {
            Log.error(TAG, "Cannot set device name", e);
        }
    }
}

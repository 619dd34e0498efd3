/*
 * Matches, merges and queries the Device records used by the service layer. The finder methods
 * search a list for a device by route hardware address or CDS id. updateDeviceInfo copies changed
 * fields from a newer Device into an older one: it cascades into extended info and then into the
 * capability dictionary, and reports whether anything changed. Route merging is kept per transport
 * id. The capability helpers read or write single entries in ExtendedInfo, Dictionary and entries,
 * creating the missing levels as needed.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WPDeviceUtil {
    public static final String REQUIRE_TOKEN_EXCHANGE = "requireTokenExchange";
    private static final String TAG = "WPDeviceUtil";

    /**
     * Accepts two addresses that differ in exactly one character position, where the two
     * characters are hex digits whose values differ in a single bit. For example, ...:a2 and
     * ...:a6 match, since 2 is 0010 and 6 is 0110. Identical addresses return false.
     */
    public static boolean compareP2pDeviceAndIfaceAddress(String p2pDeviceAddress, String ifaceAddress) {
        if (StringUtil.isEmpty(p2pDeviceAddress) || StringUtil.isEmpty(ifaceAddress)) {
            return false;
        }
        int diffChar = 0;
        int diffCharIndex = 0;
        // The loop runs over the length of p2pDeviceAddress and returns as soon as a second
        // differing position appears.
        for (int i = 0; i < p2pDeviceAddress.length(); i++) {
            if (p2pDeviceAddress.charAt(i) != ifaceAddress.charAt(i)) {
                diffChar++;
                if (diffChar > 1) {
                    return false;
                }
                diffCharIndex = i;
            }
        }
        if (diffChar == 1) {
            return diffByOneBit(Byte.parseByte(String.valueOf(p2pDeviceAddress.charAt(diffCharIndex)), 16), Byte.parseByte(String.valueOf(ifaceAddress.charAt(diffCharIndex)), 16));
        } else {
            return false;
        }
    }

    public static boolean diffByOneBit(String p2pDeviceAddress, String ifaceAddress) {
        return compareP2pDeviceAndIfaceAddress(p2pDeviceAddress, ifaceAddress);
    }

    /**
     * XORs the two values and counts the set bits among the low 8, returning true only when
     * exactly one bit is set. For example, 2 ^ 6 = 4 gives one bit, so true; 2 ^ 5 = 7 gives three
     * bits, so false.
     */
    public static boolean diffByOneBit(byte charA, byte charB) {
        if (charA == charB) {
            return false;
        }
        byte xor = (byte) (charA ^ charB);
        int diffCount = 0;
        for (int i = 0; i < 8; i++) {
            if (((1 << i) & xor) != 0) {
                diffCount++;
            }
        }
        if (diffCount == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first device in list order that has any non-null route whose hardwareAddr equals
     * the MAC address, ignoring case. Devices with no routes are skipped.
     */
    public static Device findDeviceByMacAddr(List<Device> deviceList, String deviceMacAddr) {
        if (StringUtil.isEmpty(deviceMacAddr) || deviceList.size() == 0) {
            return null;
        }
        for (Device device : deviceList) {
            if (!(device.routes == null || device.routes.isEmpty())) {
                for (Route route : device.routes.values()) {
                    if (route != null && deviceMacAddr.equalsIgnoreCase(route.hardwareAddr)) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first device whose non-empty CDS id equals the given one, ignoring case.
     */
    public static Device findDeviceByCdsId(List<Device> deviceList, String deviceCds) {
        if (StringUtil.isEmpty(deviceCds) || deviceList.size() == 0) {
            return null;
        }
        for (Device device : deviceList) {
            String cds = device.getCdsId();
            if (!StringUtil.isEmpty(cds) && deviceCds.equalsIgnoreCase(cds)) {
                Log.debug(TAG, "Found CdsId in list:" + WhisperLinkUtil.printDeviceUuid(device));
                return device;
            }
        }
        return null;
    }

    /**
     * Mutates oldDevice in place, copying each differing field from newDevice. The return value
     * tells the caller whether anything was changed.
     */
    public static boolean updateDeviceInfo(Device oldDevice, Device newDevice) {
        if (oldDevice == null || newDevice == null) {
            return false;
        }
        boolean changed = false;
        if (!StringUtil.sameString(oldDevice.getFriendlyName(), newDevice.getFriendlyName())) {
            oldDevice.setFriendlyName(newDevice.getFriendlyName());
            Log.debug(TAG, "friendly name different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDevice.getAccountHint(), newDevice.getAccountHint())) {
            oldDevice.setAccountHint(newDevice.getAccountHint());
            Log.debug(TAG, "account hint different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDevice.getFamilyHint(), newDevice.getFamilyHint())) {
            oldDevice.setFamilyHint(newDevice.getFamilyHint());
            Log.debug(TAG, "family hint different");
            changed = true;
        }
        if (oldDevice.getDeviceType() != newDevice.getDeviceType()) {
            oldDevice.setDeviceType(newDevice.getDeviceType());
            Log.debug(TAG, "device type different");
            changed = true;
        }
        // The non-short-circuit | makes the extended-info merge run even when a basic field has
        // already changed.
        return changed | updateDeviceExtendedInfo(oldDevice, newDevice);
    }

    /**
     * A null new ExtendedInfo leaves the old one untouched. A null old ExtendedInfo takes the new
     * one whole. Otherwise each string field is compared and copied individually, and then the
     * capabilities are merged.
     */
    private static boolean updateDeviceExtendedInfo(Device oldDevice, Device newDevice) {
        boolean changed = false;
        if (newDevice.getExInfo() == null) {
            Log.debug(TAG, "updateDeviceExtendedInfo: new ExInfo is null, keeping old.");
            return false;
        }
        if (oldDevice.getExInfo() == null) {
            Log.debug(TAG, "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.");
            oldDevice.setExInfo(newDevice.getExInfo());
            return true;
        }
        ExtendedInfo oldDeviceExInfo = oldDevice.getExInfo();
        ExtendedInfo newDeviceExInfo = newDevice.getExInfo();
        if (!StringUtil.sameString(oldDeviceExInfo.getDeviceClassMajor(), newDeviceExInfo.getDeviceClassMajor())) {
            oldDeviceExInfo.setDeviceClassMajor(newDeviceExInfo.getDeviceClassMajor());
            Log.debug(TAG, "device class major different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDeviceExInfo.getDeviceClassMinor(), newDeviceExInfo.getDeviceClassMinor())) {
            oldDeviceExInfo.setDeviceClassMinor(newDeviceExInfo.getDeviceClassMinor());
            Log.debug(TAG, "device class minor different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDeviceExInfo.getManufacturer(), newDeviceExInfo.getManufacturer())) {
            oldDeviceExInfo.setManufacturer(newDeviceExInfo.getManufacturer());
            Log.debug(TAG, "device manufacturer different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDeviceExInfo.getModel(), newDeviceExInfo.getModel())) {
            oldDeviceExInfo.setModel(newDeviceExInfo.getModel());
            Log.debug(TAG, "device model different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDeviceExInfo.getOSMajor(), newDeviceExInfo.getOSMajor())) {
            oldDeviceExInfo.setOSMajor(newDeviceExInfo.getOSMajor());
            Log.debug(TAG, "device os major different");
            changed = true;
        }
        if (!StringUtil.sameString(oldDeviceExInfo.getOSMinor(), newDeviceExInfo.getOSMinor())) {
            oldDeviceExInfo.setOSMinor(newDeviceExInfo.getOSMinor());
            Log.debug(TAG, "device os minor different");
            changed = true;
        }
        // Here too, | ensures the capabilities are merged regardless of the earlier result.
        return changed | updateDeviceCapabilities(oldDeviceExInfo, newDeviceExInfo);
    }

    /**
     * Only keys present in the new map are written, so keys found only in the old map survive. If
     * the old dictionary has no entries, the new Dictionary replaces it. If the new one has no
     * entries, nothing changes and the result is false.
     */
    private static boolean updateDeviceCapabilities(ExtendedInfo oldDeviceExInfo, ExtendedInfo newDeviceExInfo) {
        boolean changed = false;
        Dictionary newDeviceCapabilities = newDeviceExInfo.getCapabilities();
        Map<String, String> newDeviceMap = newDeviceCapabilities != null ? newDeviceCapabilities.getEntries() : null;
        if (newDeviceMap != null && !newDeviceMap.isEmpty()) {
            Dictionary oldDeviceCapabilities = oldDeviceExInfo.getCapabilities();
            Map<String, String> oldDeviceMap = oldDeviceCapabilities != null ? oldDeviceCapabilities.getEntries() : null;
            if (oldDeviceMap != null && !oldDeviceMap.isEmpty()) {
                for (String key : newDeviceMap.keySet()) {
                    String newValue = (String) newDeviceMap.get(key);
                    String oldValue = (String) oldDeviceMap.get(key);
                    if (!StringUtil.sameString(oldValue, newValue)) {
                        oldDeviceCapabilities.putToEntries(key, newValue);
                        Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: updating value for key=" + key + " from=" + oldValue + " to=" + newValue);
                        changed = true;
                    }
                }
                return changed;
            }
            Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.");
            oldDeviceExInfo.setCapabilities(newDeviceCapabilities);
            return true;
        }
        Log.debug(TAG, "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.");
        return false;
    }

    /**
     * Decides by whether oldDevice already has a route for transportId. If it lacks one, a deep
     * copy of newDevice's route is added only when needRoute is set. If it has one, the route is
     * merged field by field when needRoute is set, and removed otherwise.
     */
    public static boolean updateDeviceRoutes(Device oldDevice, Device newDevice, String transportId, boolean needRoute) {
        Map map = oldDevice.getRoutes();
        if (map == null || !map.containsKey(transportId)) {
            if (!needRoute) {
                return false;
            }
            Route route = (Route) newDevice.routes.get(transportId);
            if (route != null) {
                oldDevice.putToRoutes(transportId, route.deepCopy());
                return true;
            }
            return false;
        } else if (needRoute) {
            return updateRoute((Route) oldDevice.routes.get(transportId), (Route) newDevice.routes.get(transportId));
        } else {
            // Removal always reports a change, even though nothing else is compared.
            oldDevice.routes.remove(transportId);
            return true;
        }
    }

    /**
     * Copies into oldRoute every field of newRoute that is present and different, returning true
     * if any field changed.
     */
    public static boolean updateRoute(Route oldRoute, Route newRoute) {
        if (newRoute == null || oldRoute == null) {
            Log.debug(TAG, "Routes are not complete.");
            return false;
        }
        boolean changed = false;
        // A null address in newRoute never clears the old value, so partial route updates keep the
        // addresses already known.
        if (!(newRoute.ipv4 == null || newRoute.ipv4.equals(oldRoute.ipv4))) {
            oldRoute.ipv4 = newRoute.ipv4;
            changed = true;
        }
        if (!(newRoute.ipv6 == null || newRoute.ipv6.equals(oldRoute.ipv6))) {
            oldRoute.ipv6 = newRoute.ipv6;
            changed = true;
        }
        if (!(newRoute.hardwareAddr == null || newRoute.hardwareAddr.equals(oldRoute.hardwareAddr))) {
            oldRoute.hardwareAddr = newRoute.hardwareAddr;
            changed = true;
        }
        // Ports are primitive values and are always synced, with no "unset" case.
        if (newRoute.getUnsecurePort() != oldRoute.getUnsecurePort()) {
            oldRoute.setUnsecurePort(newRoute.getUnsecurePort());
            changed = true;
        }
        if (newRoute.getSecurePort() != oldRoute.getSecurePort()) {
            oldRoute.setSecurePort(newRoute.getSecurePort());
            changed = true;
        }
        // An empty or identical URI leaves the old one in place. Otherwise the URI is copied, and
        // the result is true regardless of the earlier fields.
        if (StringUtil.isEmpty(newRoute.getUri()) || newRoute.getUri().equals(oldRoute.getUri())) {
            return changed;
        }
        oldRoute.setUri(newRoute.getUri());
        return true;
    }

    /**
     * A missing ExtendedInfo, dictionary or entries map at any level gives null, the same result
     * as an absent key.
     */
    public static String getCapabilitiesValue(Device device, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        ExtendedInfo exInfo = device.getExInfo();
        if (exInfo == null) {
            return null;
        }
        Dictionary capabilities = exInfo.getCapabilities();
        if (capabilities == null) {
            return null;
        }
        Map<String, String> entries = capabilities.getEntries();
        if (entries == null) {
            return null;
        }
        return (String) entries.get(key);
    }

    /**
     * Returns the previous value for the key, or null. A null newValue removes the key. A non-null
     * one is stored, and any missing ExtendedInfo, Dictionary or HashMap is created along the way.
     */
    public static String putCapabilitiesValue(Device device, String key, String newValue) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        } else if (newValue == null) {
            ExtendedInfo exInfo = device.getExInfo();
            if (exInfo == null) {
                return null;
            }
            Dictionary capabilities = exInfo.getCapabilities();
            if (capabilities == null) {
                return null;
            }
            Map<String, String> entries = capabilities.getEntries();
            if (entries == null) {
                return null;
            }
            return (String) entries.remove(key);
        } else {
            ExtendedInfo exInfo = device.getExInfo();
            if (exInfo == null) {
                exInfo = new ExtendedInfo();
                device.setExInfo(exInfo);
            }
            Dictionary capabilities = exInfo.getCapabilities();
            if (capabilities == null) {
                capabilities = new Dictionary();
                exInfo.setCapabilities(capabilities);
            }
            Map<String, String> entries = capabilities.getEntries();
            if (entries == null) {
                entries = new HashMap();
                capabilities.setEntries(entries);
            }
            return (String) entries.put(key, newValue);
        }
    }

    /**
     * Defaults to true when the capability is absent or empty. Otherwise Boolean.valueOf gives
     * true only for "true" in any case, so a value such as "yes" yields false.
     */
    public static boolean requireTokenExchange(Device device) {
        if (device == null) {
            throw new IllegalArgumentException("Device object cannot be null.");
        }
        if (device.isSetExInfo() && device.getExInfo().isSetCapabilities()
                && device.getExInfo().getCapabilities().getEntries() != null) {
            String value = (String) device.getExInfo().getCapabilities().getEntries().get(REQUIRE_TOKEN_EXCHANGE);
            if (StringUtil.isEmpty(value)) {
                Log.debug(TAG, REQUIRE_TOKEN_EXCHANGE + ": empty value for require token exchange capabilities, returning true for :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
                return true;
            }
            Log.debug(TAG, REQUIRE_TOKEN_EXCHANGE + " returning:" + WhisperLinkUtil.getFormattedDeviceUuid(device) + ":" + value);
            return Boolean.valueOf(value);
        }
        Log.debug(TAG, REQUIRE_TOKEN_EXCHANGE + ": no device capabilities, returning true for :" + WhisperLinkUtil.getFormattedDeviceUuid(device));
        return true;
    }
}

/*
 * Static helpers that keep a DescriptionProvider in step with what remote devices offer.
 * exchangeServicesAndGetDeviceServices opens a DeviceManager connection, sends the local device
 * and its registered services, and gets the remote side's back. exchangeDeviceServices retries
 * that up to three times and reports the changes through diffServices. servicesFoundWithHash and
 * notifyDeviceUpdated take services from the DiscoveryStore instead of a network call, and
 * disableDiscoveredDevices reports loss of known remote devices routed over the explorer's
 * channel. No state is kept between calls.
 */
package com.amazon.whisperlink.internal.util;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoveryUtil {
    private static final int MAX_RETRIES = 3;
    private static final String TAG = "DiscoveryUtil";

    /**
     * Reports serviceLost for each old description missing from the new list, then serviceFound
     * for every new one, including ones already known; e.g. old {A,B} and new {B,C} give lost A,
     * then found B and C. A null or empty list counts as no services.
     */
    public static void diffServices(DescriptionProvider provider, Explorer explorer, Device device, List<Description> oldServices, List<Description> newServices) {
        Set<Description> toRemove = new HashSet();
        if (oldServices != null && !oldServices.isEmpty()) {
            toRemove.addAll(oldServices);
            if (newServices != null && !newServices.isEmpty()) {
                toRemove.removeAll(newServices);
            }
            Log.debug(TAG, "toRemove size=" + toRemove.size());
            for (Description description : toRemove) {
                provider.serviceLost(explorer, description, device);
            }
        }
        if (newServices != null && !newServices.isEmpty()) {
            for (Description description : newServices) {
                provider.serviceFound(explorer, description, device);
            }
        }
    }

    /**
     * A registrar failure is logged and treated as no devices; otherwise deviceLost goes to each
     * non-local device whose routes match the explorer's identifier (see hasSpecificRoute).
     */
    public static void disableDiscoveredDevices(Explorer explorer, DescriptionProvider provider, Registrar.Iface registrar) {
        List<Device> deviceList = null;
        try {
            deviceList = registrar.getKnownDevices(null);
        } catch (Exception e) {
            Log.error(TAG, "Exception when getting known devices from registrar", e);
        }
        if (deviceList == null || deviceList.isEmpty()) {
            Log.debug(TAG, "No known devices present. Not handling devices lost.");
            return;
        }
        for (Device device : deviceList) {
            if (!WhisperLinkUtil.isLocalDevice(device) && hasSpecificRoute(device, explorer.getExplorerIdentifier())) {
                provider.deviceLost(explorer, device);
            }
        }
    }

    /**
     * Marks the device found, then tries the exchange up to three times. The first success stores
     * the remote services under the device uuid, diffs them against the earlier snapshot and
     * returns the uuid the remote side reports. If all attempts fail, the device is reported lost
     * and null is returned.
     */
    public static String exchangeDeviceServices(Device device, DescriptionProvider provider, String channel, Explorer explorer, DiscoveryStore store) {
        String result = null;
        provider.deviceFound(explorer, device);
        // Snapshot taken before the exchange, so diffServices compares the stored state with what
        // the remote side now reports.
        List<Description> deviceServices = store.getServices(device.getUuid());
        for (int i = 0; i < 3; i++) {
            Log.debug(TAG, "Exchange services Attempt: " + i);
            DeviceServices remoteDeviceServices = exchangeServicesAndGetDeviceServices(channel, device, explorer);
            if (remoteDeviceServices != null) {
                DiscoveryStore.addToHashServiceMap(device.getUuid(), remoteDeviceServices.getServices());
                diffServices(provider, explorer, device, deviceServices, remoteDeviceServices.getServices());
                result = remoteDeviceServices.getDevice().getUuid();
                Log.info(TAG, String.format("Succeed in exchanging services. Remote device: %s; Remote Service: %s", new Object[]{WhisperLinkUtil.getFormattedDeviceUuid(device), remoteDeviceServices.getServices()}));
                break;
            }
        }
        if (result == null) {
            Log.info(TAG, String.format("Failed in exchanging services. Remote device: %s", new Object[]{WhisperLinkUtil.getFormattedDeviceUuid(device)}));
            provider.deviceLost(explorer, device);
        }
        return result;
    }

    public static boolean exchangeServices(String channel, Device remoteDevice, Explorer explorer) {
        return exchangeServicesAndGetDeviceServices(channel, remoteDevice, explorer) != null;
    }

    /**
     * Wraps a bare route in a Device with no uuid and a single route under the given channel, so
     * the usual connection helper can reach it.
     */
    public static boolean exchangeServices(String channel, Route r, Explorer explorer) {
        Device remoteDevice = new Device();
        remoteDevice.setFriendlyName("remoteDevice");
        remoteDevice.putToRoutes(channel, r);
        return exchangeServices(channel, remoteDevice, explorer);
    }

    /**
     * Sends the local device and the registrar's locally registered services, tagged with the
     * explorer identifier, and returns the remote DeviceServices, or null on any Exception. The
     * connection is closed and the END perf marker logged on every path, including a rethrown
     * Throwable.
     */
    public static DeviceServices exchangeServicesAndGetDeviceServices(String channel, Device remoteDevice, Explorer explorer) {
        Connection conn = null;
        Log.perf(TAG, "ExchangeServices_" + explorer.getExplorerIdentifier(), "Perf Logging", Log.LogHandler.PerfIndicator.START);
        DeviceServices exchangeDeviceServices;
        try {
            conn = WhisperLinkUtil.getDeviceManagerServiceConnection(remoteDevice);
            DeviceManager.Iface devMgr = (DeviceManager.Iface) conn.connect();
            exchangeDeviceServices = devMgr.exchangeDeviceServices(new DeviceServices(WhisperLinkUtil.getLocalDevice(false), PlatformCoreManager.getPlatformManager().getRegistrar().getLocalRegisteredServices()), explorer.getExplorerIdentifier());
            if (exchangeDeviceServices != null) {
                // The remote side's route list is replaced by the one route used for this call, so
                // the result describes how this side reached it.
                exchangeDeviceServices.getDevice().setRoutes(null);
                exchangeDeviceServices.getDevice().putToRoutes(channel, (Route) remoteDevice.getRoutes().get(channel));
            }
        } catch (Exception e) {
            Log.error(TAG, "Failed to obtain device information for :" + remoteDevice.getUuid() + ". Adding to failed devices list", e);
            if (conn != null) {
                conn.close();
            }
            Log.perf(TAG, "ExchangeServices_" + explorer.getExplorerIdentifier(), "Perf Logging", Log.LogHandler.PerfIndicator.END);
            return null;
        } catch (Throwable th2) {
            if (conn != null) {
                conn.close();
            }
            Log.perf(TAG, "ExchangeServices_" + explorer.getExplorerIdentifier(), "Perf Logging", Log.LogHandler.PerfIndicator.END);
            throw th2;
        }
        if (conn != null) {
            conn.close();
        }
        Log.perf(TAG, "ExchangeServices_" + explorer.getExplorerIdentifier(), "Perf Logging", Log.LogHandler.PerfIndicator.END);
        return exchangeDeviceServices;
    }

    /**
     * Like exchangeServices for a route, but returns the DeviceServices, whose device carries the
     * remote uuid, or null on failure.
     */
    public static DeviceServices exchangeServicesAndGetUuid(String channel, Route r, Explorer explorer) {
        Device remoteDevice = new Device();
        remoteDevice.setFriendlyName("remoteDevice");
        remoteDevice.putToRoutes(channel, r);
        return exchangeServicesAndGetDeviceServices(channel, remoteDevice, explorer);
    }

    public static boolean hasInetRoute(Device device) {
        return (device == null || device.getRoutes() == null || !device.getRoutes().containsKey("inet")) ? false : true;
    }

    /**
     * mdns needs an inet route and tcomm a cloud route with a URI; any other identifier gives
     * false, so disableDiscoveredDevices reports nothing for that explorer.
     */
    private static boolean hasSpecificRoute(Device device, String channel) {
        if ("mdns".equals(channel)) {
            return hasInetRoute(device);
        }
        if ("tcomm".equals(channel)) {
            return hasTCommRoute(device);
        }
        return false;
    }

    /**
     * A cloud key alone is not enough; that route's URI must also be non-empty.
     */
    public static boolean hasTCommRoute(Device device) {
        return (device == null || device.getRoutes() == null || !device.getRoutes().containsKey("cloud") || StringUtil.isEmpty(((Route) device.getRoutes().get("cloud")).getUri())) ? false : true;
    }

    /**
     * Replays every stored service as serviceFound when deviceFound returns true or the caller has
     * new device info; otherwise it only logs. The device uuid is returned either way.
     */
    public static String notifyDeviceUpdated(Device device, DiscoveryStore store, DescriptionProvider provider, Explorer explorer, boolean hasNewDeviceInfo) {
        if (provider.deviceFound(explorer, device) || hasNewDeviceInfo) {
            List<Description> knownServices = store.getServices(device.getUuid());
            Log.info(TAG, "Device found with known services. Services Count: " + knownServices.size());
            for (Description description : knownServices) {
                provider.serviceFound(explorer, description, device);
            }
            return device.getUuid();
        }
        Log.info(TAG, "Device found did not have new information. Skipping service found update for :" + device.getUuid());
        return device.getUuid();
    }

    /**
     * Applies a stored services hash without a network exchange. An unknown hash (empty list)
     * returns null with no callbacks; e.g. known {A,B} against hash {B,C} reports A lost, then B
     * and C found.
     */
    public static String servicesFoundWithHash(Device device, String servicesHash, DiscoveryStore store, DescriptionProvider provider, Explorer explorer, boolean hasNewDeviceInfo) {
        List<Description> hashServices = store.getServicesByHash(servicesHash);
        if (hashServices.isEmpty()) {
            Log.warning(TAG, "Service hash not present in database for Device: " + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return null;
        }
        List<Description> knownServices = store.getServices(device.getUuid());
        // List.equals depends on order, so the known list is sorted before it is compared with the
        // hash list.
        DiscoveryStore.sortServices(knownServices);
        if (knownServices.equals(hashServices)) {
            return notifyDeviceUpdated(device, store, provider, explorer, hasNewDeviceInfo);
        }
        provider.deviceFound(explorer, device);
        Set<Description> toRemove = new HashSet();
        if (!knownServices.isEmpty()) {
            toRemove.addAll(knownServices);
            toRemove.removeAll(hashServices);
            Log.debug(TAG, "Remove Service Size: " + toRemove.size());
            for (Description description : toRemove) {
                provider.serviceLost(explorer, description, device);
            }
        }
        for (Description description2 : hashServices) {
            provider.serviceFound(explorer, description2, device);
        }
        return device.getUuid();
    }
}

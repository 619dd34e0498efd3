/*
 * Serves the device manager RPC interface for the local device. It answers queries about the local
 * device and its registered services from the platform registrar, and passes services that remote
 * devices advertise or withdraw on to the discovery manager. exchangeDeviceServices replies at
 * once with the local device and services, and hands the peer's list to a worker thread that calls
 * remoteServicesFound. remoteServicesFound and remoteServicesLost look up the explorer by id and
 * then report to the discovery manager.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.UserInfo;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.RegistrarTransportException;
import unnamed.TProcessor;

/**
 * Implements {@link DeviceManager} interface
 * 
 */
public class DeviceManagerService extends DefaultSystemService implements DeviceManager.Iface {
    private static final String TAG = "DeviceManagerService";
    /**
     * Looks up explorers by id and receives every device and service found or lost through this
     * service.
     */
    private final DiscoveryManager discoveryManager;

    public DeviceManagerService(DiscoveryManager discoveryManager) {
        Log.info(TAG, "DeviceManagerService instanciating");
        this.discoveryManager = discoveryManager;
    }

    /**
     * The registrar is asked again on every call, so each query sees the registrations current at
     * that moment.
     */
    private List<Description> getLocalServices() {
        return PlatformCoreManager.getPlatformManager().getRegistrar().getLocalRegisteredServices();
    }

    @Override
    public TProcessor createProcessor() {
        return new DeviceManager.Processor<DeviceManagerService>(this);
    }

    @Override
    public void deregisterUserListener(DeviceCallback listener) {
        // Not implemented
    }

    @Override
    public DeviceServices exchangeDeviceServices(final DeviceServices deviceServices, final String explorerId) {
        // Checking happens before any work is scheduled, so a null device or service list fails
        // the caller directly with RegistrarTransportException.
        if (deviceServices == null || deviceServices.getDevice() == null || deviceServices.getServices() == null) {
            throw new RegistrarTransportException("Illegal Arguments. Device/Services cannot be null :"
                    + deviceServices);
        }
        // The remote list is processed on a worker, so the reply below does not wait for it. A
        // RegistrarTransportException raised there, such as an unknown-id case that is only
        // logged, never reaches the remote caller.
        ThreadUtils.runInWorker("DeviceManagerService_SvcExchng", new Runnable() {
            @Override
            public void run() {
                try {
                    remoteServicesFound(deviceServices.getDevice(), deviceServices.getServices(), explorerId);
                } catch (RegistrarTransportException e) {
                    Log.error(TAG, "Exception when adding services from device :"
                            + WhisperLinkUtil.printDeviceUuid(deviceServices.getDevice()), e);
                }
            }
        });
        // The reply can be returned before the peer's services have been recorded by the worker.
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), PlatformCoreManager.getPlatformManager()
                .getRegistrar().getLocalRegisteredServices());
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean getUserName) {
        // Not implemented
        return null;
    }

    @Override
    public DeviceCallback getDataExporterFor(String packageName) {
        return new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), RegistrarStore.getRegistrarStore()
                .getDataExporterFor(packageName));
    }

    @Override
    public DeviceServices getDeviceServices() {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) {
        // Holds at most one description. For an empty or unmatched sid the list stays empty, but
        // the device info is still returned. This uses the full device info, unlike
        // getDeviceServices.
        List<Description> des = new ArrayList<Description>();
        Description description = getLocalService(sid);
        if (description != null) {
            des.add(description);
        }
        return new DeviceServices(getFullDeviceInfo(), des);
    }

    @Override
    public Device getFullDeviceInfo() {
        return WhisperLinkUtil.getLocalDevice(true);
    }

    @Override
    public Description getLocalService(String sid) {
        // A null or empty sid returns null without asking the registrar.
        if (StringUtil.isEmpty(sid)) {
            return null;
        }
        // A linear scan in which the first matching sid wins.
        for (Description description : getLocalServices()) {
            if (sid.equals(description.getSid())) {
                return description;
            }
        }
        return null;
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WhisperLinkUtil.getDeviceManagerServiceDescription();
    }

    @Override
    public void onServerStart() {
        // Not implemented
    }

    @Override
    public void onServerStop() {
        // Not implemented
    }

    @Override
    public void registerUserListener(DeviceCallback listener, boolean getUserName) {
     // Not implemented
    }

    @Override
    public void remoteServicesFound(Device remoteDevice, List<Description> availableServices, String explorerId) {
        if (availableServices == null || explorerId == null || remoteDevice == null) {
            throw new RegistrarTransportException("None of the arguments can be null");
        }
        // An empty list is only logged. The device is still reported as found below.
        if (availableServices.isEmpty()) {
            Log.debug(TAG,
                    "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(remoteDevice)
                            + " is empty");
        }
        Explorer explorer = discoveryManager.getExplorerById(explorerId);
        // An unknown explorer id returns silently after logging, so neither the device nor its
        // services are reported.
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }
        // The device is reported first, then each service in list order, all under the same
        // explorer and host device.
        discoveryManager.deviceFound(explorer, remoteDevice);
        for (Description description : availableServices) {
            discoveryManager.serviceFound(explorer, description, remoteDevice);
        }    
    }

    @Override
    public void remoteServicesLost(Device remoteDevice, List<Description> lostServices, String explorerId) {
        if (lostServices == null || explorerId == null || remoteDevice == null) {
            throw new RegistrarTransportException("None of the arguments can be null");
        }
        if (lostServices.isEmpty()) {
            Log.debug(TAG,
                    "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(remoteDevice) + " is 0");
        }
        Explorer explorer = discoveryManager.getExplorerById(explorerId);
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }
        // Only services are reported lost here. No deviceLost call is made, even when the list is
        // empty.
        for (Description description : lostServices) {
            discoveryManager.serviceLost(explorer, description, remoteDevice);
        }
    }

}

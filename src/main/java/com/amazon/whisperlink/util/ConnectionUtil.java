/*
 * Sends this device's registered services to a remote device's DeviceManager, tagged with the
 * explorer id derived from a target transport id. exchangeServices first gathers the local
 * services and the local device from the registrar through getLocalDeviceServices, then connects
 * to the remote device with a ten-second timeout. Both methods close their connection in finally
 * and turn a registrar transport error into false or null instead of throwing.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.RegistrarTransportException;

public class ConnectionUtil {

    /**
     * Ten seconds in milliseconds (10000), narrowed to int when passed to connect.
     */
    private static final long SERVICE_EXCHANGE_TIMEOUT = TimeUnit.SECONDS.toMillis(10);
    
    public static boolean exchangeServices(@Nullable Device device, @Nullable String targetDeviceUuid) {
        // Each early return gives false before any remote connection is opened.
        if (device == null || StringUtil.isEmpty(targetDeviceUuid)) {
            return false;
        }
        String targetExplorerId = TransportUtil.getExplorerIdByTransportId(targetDeviceUuid);
        // An empty explorer id means the transport id could not be mapped, so there is nothing to
        // address the exchange to.
        if (StringUtil.isEmpty(targetExplorerId)) {
            return false;
        }
        DeviceServices localDeviceServices = getLocalDeviceServices();
        if (localDeviceServices == null) {
            return false;
        }
        boolean result = false;
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = null;
        try {
            connection = new Connection<>(device, 
                    WhisperLinkUtil.getDeviceManagerServiceDescription(),
                    new DeviceManager.Client.Factory());
            DeviceManager.Iface deviceManager = connection.connect((int) SERVICE_EXCHANGE_TIMEOUT);
            deviceManager.exchangeDeviceServices(localDeviceServices, targetExplorerId);
            // True only once the remote call returns; a transport failure leaves the result false.
            result = true;
        } catch (RegistrarTransportException e) {
            result = false;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return result;
    }

    @Nullable
    private static DeviceServices getLocalDeviceServices() {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            conn = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrar = conn.getClient();
            List<Description> localServices = registrar.getLocalRegisteredServices();
            // Returns null instead of sending an empty service list, which makes exchangeServices
            // return false.
            if (localServices == null || localServices.isEmpty()) {
                return null;
            }
            // The local device record is looked up through the registrar by this device's own
            // UUID; without it no DeviceServices is built.
            Device localDevice = registrar.getDevice(WhisperLinkUtil.getLocalDeviceUUID());
            if (localDevice == null) {
                return null;
            }
            return new DeviceServices(localDevice, localServices);
        } catch (RegistrarTransportException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

}

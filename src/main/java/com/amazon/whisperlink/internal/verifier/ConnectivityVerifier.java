/*
 * Coordinates a DeviceFoundVerifier and a DeviceLostVerifier behind one started flag. start must
 * run before checkConnectivity, which otherwise throws. Each check replaces the found verifier's
 * queue with the given devices, drops expired records and clears the lost verifier. clear removes
 * one channel's state from both verifiers, and stop shuts both down.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.List;

public class ConnectivityVerifier {
    private static final String TAG = "ConnectivityVerifier";
    private DeviceFoundVerifier deviceFoundVerifier;
    private DeviceLostVerifier deviceLostVerifier;
    /**
     * volatile, so a write by start or stop is visible to other threads that read it.
     */
    private volatile boolean started;

    /**
     * The lost verifier is built first because the found verifier takes it and hands failed
     * connections to it.
     */
    public ConnectivityVerifier(DiscoveryManager discoveryManager) {
        this.deviceLostVerifier = new DeviceLostVerifier(discoveryManager);
        this.deviceFoundVerifier = new DeviceFoundVerifier(discoveryManager, this.deviceLostVerifier);
        init(discoveryManager, this.deviceFoundVerifier, this.deviceLostVerifier);
    }

    /**
     * Takes prebuilt verifiers; the DiscoveryManager argument is not kept.
     */
    ConnectivityVerifier(DiscoveryManager discoveryManager, DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier) {
        init(discoveryManager, deviceFoundVerifier, deviceLostVerifier);
    }

    private void init(DiscoveryManager discoveryManager, DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier) {
        this.deviceFoundVerifier = deviceFoundVerifier;
        this.deviceLostVerifier = deviceLostVerifier;
        this.started = false;
    }

    /**
     * A null or empty list returns false without touching either verifier.
     */
    public boolean checkConnectivity(List<Device> devices) {
        if (!this.started) {
            throw new IllegalStateException("Can't check devices before validator is started");
        } else if (devices == null || devices.isEmpty()) {
            Log.info(TAG, "No devices to verifiy, return");
            return false;
        } else {
            this.deviceFoundVerifier.setDevicesToVerify(devices);
            // Purging after queuing drops records whose interval has passed, so those pairs are
            // connected to again when the dispatcher takes them.
            this.deviceFoundVerifier.purgeOldDevices();
            this.deviceLostVerifier.clear();
            return true;
        }
    }

    public void clear(String channel) {
        if (StringUtil.isEmpty(channel)) {
            throw new IllegalArgumentException("Invalid transport id=" + channel);
        }
        this.deviceLostVerifier.clear(channel);
        this.deviceFoundVerifier.clear(channel);
    }

    int getVerifiedDeviceCount() {
        return this.deviceFoundVerifier.getRecordSize();
    }

    boolean isStarted() {
        return this.started;
    }

    public void start() {
        if (this.started) {
            Log.warning(TAG, "Already started, don't start again");
            return;
        }
        this.deviceLostVerifier.start();
        this.deviceFoundVerifier.start();
        this.started = true;
    }

    /**
     * The flag is cleared before the verifiers stop, so checkConnectivity starts throwing at once.
     */
    public void stop() {
        if (this.started) {
            this.started = false;
            this.deviceLostVerifier.stop();
            this.deviceFoundVerifier.stop();
            return;
        }
        Log.warning(TAG, "Already stopped, don't stop again");
    }
}

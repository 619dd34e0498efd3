/*
 * Thread that takes uuid/channel pairs from the DeviceFoundVerifier queue, looks each device up
 * through the DiscoveryManager, and hands a WorkerTask to the executor for each pair whose record
 * says a check is due. Each task tests connectivity with a per-channel timeout. On failure it
 * drops the verifier record, gives the pair to the DeviceLostVerifier and reports the device lost
 * to the explorers of that transport. The loop ends when the thread is interrupted or
 * acquireNextDevice returns null.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import unnamed.RegistrarTransportException;

public class DeviceFoundTaskDispatcher extends Thread {
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    private static final String TAG = "DeviceFoundTaskDispatcher";
    private static final int TCOMM_CONNECTION_TIMEOUT = 20000;
    private final DeviceFoundVerifier deviceFoundVerifier;
    private final DeviceLostVerifier deviceLostVerifier;
    private final DiscoveryManager discoveryManager;
    private final TaskExecutor executor;

    class WorkerTask extends TaskExecutor.Task {
        private final String channel;
        private final Device device;

        public WorkerTask(Device device, String channel) {
            this.device = device;
            this.channel = channel;
        }

        protected void doRun() {
            boolean connectionSuccess = DeviceFoundTaskDispatcher.this.connectToDevice(this.device, this.channel);
            Log.debug(DeviceFoundTaskDispatcher.TAG, "device=" + WhisperLinkUtil.getFormattedDeviceUuid(this.device) + ", channel=" + this.channel + ", success=" + connectionSuccess);
            String uuid = this.device.getUuid();
            if (connectionSuccess) {
                return;
            }
            // With the record gone, needVerify treats this pair as new the next time it is queued
            // and checks it right away.
            DeviceFoundTaskDispatcher.this.deviceFoundVerifier.removeRecord(uuid, this.channel);
            DeviceFoundTaskDispatcher.this.deviceLostVerifier.addNewTask(uuid, this.channel);
            DeviceFoundTaskDispatcher.this.triggerDeviceCallback(this.device, this.channel);
        }
    }

    public DeviceFoundTaskDispatcher(DeviceFoundVerifier deviceFoundVerifier, DeviceLostVerifier deviceLostVerifier, TaskExecutor executor, DiscoveryManager discoveryManager) {
        super(ThreadUtils.getWPGroup(), TAG);
        this.deviceFoundVerifier = deviceFoundVerifier;
        this.deviceLostVerifier = deviceLostVerifier;
        this.executor = executor;
        this.discoveryManager = discoveryManager;
    }

    /**
     * cloud gets 20000 ms; every other channel gets 15000 ms.
     */
    private int getConnectionTimeout(String channel) {
        if ("cloud".equals(channel)) {
            return 20000;
        }
        return DEFAULT_CONNECTION_TIMEOUT;
    }

    /**
     * Calls deviceLost once for each explorer that getExplorersByTransport returns for the
     * channel.
     */
    private void triggerDeviceCallback(Device device, String channel) {
        for (Explorer e : this.discoveryManager.getExplorersByTransport(channel)) {
            this.discoveryManager.deviceLost(e, device);
        }
    }

    boolean connectToDevice(Device device, String channel) {
        return WhisperLinkUtil.checkConnectivity(device, channel, getConnectionTimeout(channel));
    }

    /**
     * take blocks until a pair is queued; an interrupt there yields null and ends the thread,
     * which is how DeviceFoundVerifier.stop ends this loop.
     */
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            UuidChannelPair pair = this.deviceFoundVerifier.acquireNextDevice();
            if (pair == null) {
                return;
            }
            Device device = null;
            String uuid = pair.getUuid();
            try {
                // A registrar transport failure is logged and the pair is skipped, as it is when
                // getDevice returns null.
                device = this.discoveryManager.getDevice(uuid);
            } catch (RegistrarTransportException e) {
                Log.debug(TAG, "Can't get device with uuid, uuid=" + uuid);
            }
            if (device != null) {
                // needVerify also records a first-seen pair, so queuing the same pair again within
                // the interval does not start a second check.
                if (this.deviceFoundVerifier.needVerify(pair)) {
                    this.executor.execute(new WorkerTask(device, pair.getChannel()));
                }
            }
        }
    }
}

/*
 * Runs a background thread that pulls due confirmation tasks from the DeviceLostVerifier, blocking
 * until one is ripe, and hands each to the shared TaskExecutor as a WorkerTask. A worker first
 * checks that the device is still disabled on that channel, then tries a connection. On success it
 * reports the device as found to every explorer for that transport. On failure it asks the
 * verifier to re-enqueue the task with a doubled delay, until the back-off cap drops it. The loop
 * ends when the thread is interrupted or when getNextTask returns null.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * Dispatcher to manage execution worker thread executing the confirmation
 * process and triggering deviceFound() for missing devices.
 */
public class DeviceLostTaskDispatcher extends Thread {

    private static final String TAG = "DeviceLostTaskDispatcher";
    
    private static final int DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT = 30000;
    
    private final DeviceLostVerifier deviceLostVerifier;
    private final DiscoveryManager discoveryManager;
    private final TaskExecutor executor;

    public DeviceLostTaskDispatcher(DeviceLostVerifier deviceLostVerifier,
                             DiscoveryManager discoveryManager, TaskExecutor executor) {
        super(ThreadUtils.getWPGroup(), TAG);
        this.deviceLostVerifier = deviceLostVerifier;
        this.discoveryManager = discoveryManager;
        this.executor = executor;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            DeviceLostVerifierTask nextTask = deviceLostVerifier.getNextTask();
            // getNextTask returns null when its blocking take is interrupted. The
            // InterruptedException clears the thread's interrupt flag, so this null check, not the
            // loop condition, is what stops the thread after stop().
            if (nextTask == null) {
                break;
            }
            executor.execute(new WorkerTask(nextTask));
        }
    }
    
    /**
     * Trigger deviceFound() callback for all Explorers for the given transport.
     */
    private void triggerDeviceCallback(Device device, String channel) {
        for (Explorer explorer : discoveryManager.getExplorersByTransport(channel)) {
            discoveryManager.deviceFound(explorer, device);
        }
    }

    /**
     * Make connection to the device to see if it's recoverable.
     */
    boolean connectToDevice(Device device, String uuid) {
        // Each confirmation attempt waits up to 30 seconds for the connectivity check.
        int timeout = DEFAULT_CONFIRMATION_CONNECTION_TIMEOUT;
        return WhisperLinkUtil.checkConnectivity(device, uuid, timeout);
    }
    
    class WorkerTask extends TaskExecutor.Task {
        private final DeviceLostVerifierTask confirmationTask;
        
        public WorkerTask(DeviceLostVerifierTask confirmationTask) {
            this.confirmationTask = confirmationTask;
        }

        @Override
        protected void doRun() {
            String uuid = confirmationTask.getUuid();
            String channel = confirmationTask.getChannel();
            
            // Make sure the device is still disabled
            Device device = deviceLostVerifier.getDisabledDevice(uuid, channel);
            // Null also covers a device that is still disabled but no longer has a route on this
            // channel. In every null case the pair's queued tasks are dropped and no retry is
            // scheduled.
            if (device == null) { // recovered or removed
                deviceLostVerifier.removeTask(uuid, channel);
                return;
            }
            
            boolean success = connectToDevice(device, channel);
            Log.debug(TAG, "device=" + WhisperLinkUtil.printDeviceUuidAndRoutes(device) + ", channel=" + channel + ", success=" + success);
            if (success) { 
                triggerDeviceCallback(device, channel);
            } else {
                // Device is still lost, re-enqueue
                deviceLostVerifier.addNextTask(confirmationTask);
            }
        }        
    }
}

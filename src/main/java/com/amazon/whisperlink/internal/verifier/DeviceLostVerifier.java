/*
 * Tracks devices disabled by keep-alive and schedules connection attempts to confirm whether they
 * are really lost. Tasks sit in a DelayQueue keyed by uuid and channel. addNewTask replaces any
 * task for the pair, addNextTask queues a back-off successor, and removeTask or clear drop tasks.
 * start must run before anything is processed: it gives the executor one thread and launches a
 * DeviceLostTaskDispatcher, which blocks in getNextTask and calls back into this object from
 * worker threads. stop interrupts the dispatcher and shuts the executor down.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * Whisperlink device lost verifier. The verifier tries to verify if device
 * disabled by keep alive process is truly lost by trying to connecting to 
 * the device for confirmation.
 */
public class DeviceLostVerifier  implements DeviceStateVerifier {
    

    private static final String TAG = "DeviceLostVerifier";
    
    /**
     * With one minute, the first attempt is due a minute after addNewTask. After each failure the
     * next attempt is due two, then four minutes later, and then retries stop.
     */
    private static final long CONFIRMATION_INTERVAL_IN_MILLIS =
    		TimeUnit.MINUTES.toMillis(1);
    
    private static final int MAX_CONFIRM_LOST_EXECUTOR_THREADS = 1;
    private static final long TIMEOUT_BEFORE_FORCE = 
    		TimeUnit.SECONDS.toMillis(2);
    private static final long TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    
    private final DiscoveryManager discoveryManager;
    private final long minDevicecLostInterval;
    
    /**
     * Task queue to for tracking devices to be retried after timeout interval.
     */
    @Concurrency.GuardedBy("this")
    private final DelayQueue<DeviceLostVerifierTask> devicesToConfirmLost;
    private final TaskExecutor executor;

    @Concurrency.GuardedBy("this")
    private DeviceLostTaskDispatcher dispatcher;
    
    public DeviceLostVerifier(DiscoveryManager discoveryManager) {
        this(discoveryManager, CONFIRMATION_INTERVAL_IN_MILLIS);
    }
    
    DeviceLostVerifier(DiscoveryManager discoveryManager, 
            long minDevicecLostInterval) {
        this.discoveryManager = discoveryManager;
        this.minDevicecLostInterval = minDevicecLostInterval;
        devicesToConfirmLost = new DelayQueue<DeviceLostVerifierTask>();
        executor = new TaskExecutor(TAG);
    }
    
    private boolean hasExistingTask(String uuid, String channel) {
        for (DeviceLostVerifierTask task : devicesToConfirmLost) {
            if (task.isSameTask(uuid, channel)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean shouldRetryToRecoverDevice(String channel) {
        // Cloud routes are never queued for confirmation, so for them addNewTask only clears
        // existing tasks.
        return !"cloud".equals(channel);
    }
    
    /**
     * Clear existing task, if any, and add the new one.
     */
    public void addNewTask(String uuid, String channel) {
        synchronized (this) {
            // Removing first keeps at most one queued task per uuid and channel, and restarts its
            // back-off at multiplier 1.
            removeTask(uuid, channel);
            if (shouldRetryToRecoverDevice(channel)) {
                DeviceLostVerifierTask nexTask = new DeviceLostVerifierTask(minDevicecLostInterval, uuid, channel);
                devicesToConfirmLost.add(nexTask);
            }
        }
    }
    
    public void addNextTask(DeviceLostVerifierTask task) {
        synchronized (this) {
            DeviceLostVerifierTask nextTask = task.getNextTask();
            // Don't add task if there is a new entry for the same device
            if (nextTask != null && !hasExistingTask(nextTask.getUuid(), nextTask.getChannel())) {
                devicesToConfirmLost.add(nextTask);
            }
        }
    }
    
    @Override
    public void clear() {
        synchronized (this) {
            devicesToConfirmLost.clear();
        }
    }
    
    @Override
    public void clear(String channel) {
        synchronized (this) {
            Iterator<DeviceLostVerifierTask> iterator = devicesToConfirmLost.iterator();
            while (iterator.hasNext()) {
                DeviceLostVerifierTask task = iterator.next();
                if (channel.equals(task.getChannel())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Get disabled device for device verification.
     */
    public Device getDisabledDevice(String uuid, String channel) {
        Device device = discoveryManager.getDisabledDevice(uuid);
        // Returns null when the device is no longer disabled or has no route on this channel,
        // which tells the worker to drop the task.
        if (device == null || device.getRoutesSize() == 0 || !device.getRoutes().containsKey(channel)) {
            return null;
        }
        return device;
    }

    public DeviceLostVerifierTask getNextTask() {
        DeviceLostVerifierTask nextTask = null;
        try {
            // take blocks without holding this object's lock, so adds and removals can proceed
            // while the dispatcher waits; DelayQueue itself is thread-safe.
            nextTask = devicesToConfirmLost.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
        }
        return nextTask;
    }
    
    int getSize() {
        synchronized (this) {
            return devicesToConfirmLost.size();
        }
    }
    
    /**
     * Remove all pending task on the uuid.
     */
    public void removeTask(String uuid, String channel) {
        synchronized (this) {
            Iterator<DeviceLostVerifierTask> iterator = devicesToConfirmLost.iterator();
            while (iterator.hasNext()) {
                DeviceLostVerifierTask task = iterator.next();
                if (task.isSameTask(uuid, channel)) {
                    iterator.remove();
                }
            }
        }
    }
    
    @Override
    public void start() {
        synchronized (this) {
            executor.initialize(MAX_CONFIRM_LOST_EXECUTOR_THREADS);
            dispatcher = new DeviceLostTaskDispatcher(this,
                    discoveryManager, executor);
            dispatcher.start();
        }
    }
    
    @Override
    public void stop() {
        synchronized (this) {
            if (dispatcher != null) {
                // The dispatcher is still null if start was never called.
                dispatcher.interrupt();
            }
            executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        }
    }
}

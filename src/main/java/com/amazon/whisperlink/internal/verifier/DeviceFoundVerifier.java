/*
 * Tracks which uuid/channel pairs need a connectivity check and when. setDevicesToVerify turns
 * devices into pairs and replaces the blocking queue with them. The DeviceFoundTaskDispatcher
 * created by start takes pairs and asks needVerify, which records a pair the first time it is seen
 * and otherwise defers to the record's needRecheck. purgeOldDevices, removeRecord and clear drop
 * records so that their pairs are checked again. stop interrupts the dispatcher and shuts down the
 * executor.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceFoundVerifier implements DeviceStateVerifier {
    private static final long EXECUTOR_STOP_TIMEOUT = TimeUnit.SECONDS.toMillis(2);
    private static final long EXECUTOR_TOTAL_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    private static final int MAX_EXECUTOR_THREADS = 6;
    private static final String TAG = "DeviceFoundVerifier";
    /**
     * Default lifetime given to each record; the package-private constructor can set another.
     */
    private static final long VERIFY_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    private final DeviceLostVerifier deviceLostVerifier;
    @Concurrency.GuardedBy("this")
    private final BlockingQueue<UuidChannelPair> devicesToVerify;
    private final DiscoveryManager discoveryManager;
    @Concurrency.GuardedBy("this")
    private Thread dispatcher;
    private final long verificationInterval;
    @Concurrency.GuardedBy("this")
    private final Map<UuidChannelPair, DeviceFoundVerifierRecord> verifierRecordMap;
    private final TaskExecutor verifyExecutor;

    public DeviceFoundVerifier(DiscoveryManager discoveryManager, DeviceLostVerifier deviceLostVerifier) {
        this(discoveryManager, deviceLostVerifier, VERIFY_INTERVAL);
    }

    DeviceFoundVerifier(DiscoveryManager discoveryManager, DeviceLostVerifier deviceLostVerifier, long verificationInterval) {
        this.devicesToVerify = new LinkedBlockingQueue();
        this.verifierRecordMap = new ConcurrentHashMap();
        this.verificationInterval = verificationInterval;
        this.discoveryManager = discoveryManager;
        this.deviceLostVerifier = deviceLostVerifier;
        this.verifyExecutor = new TaskExecutor(TAG);
    }

    private void clearDevicesToVerifyByChannel(String channel) {
        Iterator<UuidChannelPair> iter = this.devicesToVerify.iterator();
        while (iter.hasNext()) {
            if (channel.equals(iter.next().getChannel())) {
                iter.remove();
            }
        }
    }

    private void clearVerifierRecordMapByChannel(String channel) {
        Iterator<Map.Entry<UuidChannelPair, DeviceFoundVerifierRecord>> iter = this.verifierRecordMap.entrySet().iterator();
        while (iter.hasNext()) {
            if (channel.equals(iter.next().getKey().getChannel())) {
                iter.remove();
            }
        }
    }

    /**
     * Skips the local device and devices with no routes; every other device yields one pair per
     * route, e.g. inet and cloud routes give two pairs with the same uuid. The Set drops
     * duplicates when a device appears twice.
     */
    private Set<UuidChannelPair> convertToUuidChannelPairs(List<Device> devices) {
        Set<UuidChannelPair> result = new HashSet();
        for (Device d : devices) {
            if (!WhisperLinkUtil.isLocalDevice(d) && d.getRoutesSize() != 0) {
                for (String channel : d.getRoutes().keySet()) {
                    if (isApplicableChannel(channel)) {
                        result.add(new UuidChannelPair(d.getUuid(), channel));
                    }
                }
            }
        }
        return result;
    }

    /**
     * wfd routes are never verified.
     */
    private boolean isApplicableChannel(String channel) {
        return !"wfd".equals(channel);
    }

    public UuidChannelPair acquireNextDevice() {
        try {
            return this.devicesToVerify.take();
        } catch (InterruptedException e) {
            Log.debug(TAG, "Interrupted while waiting for next task");
            return null;
        }
    }

    void addRecord(UuidChannelPair record) {
        this.verifierRecordMap.put(record, new DeviceFoundVerifierRecord(this.verificationInterval));
    }

    public void clear() {
        synchronized (this) {
            this.devicesToVerify.clear();
            this.verifierRecordMap.clear();
        }
    }

    public void clear(String channel) {
        synchronized (this) {
            clearDevicesToVerifyByChannel(channel);
            clearVerifierRecordMapByChannel(channel);
        }
    }

    int getRecordSize() {
        return this.verifierRecordMap.size();
    }

    int getSize() {
        return this.devicesToVerify.size();
    }

    /**
     * Lookup and insert share one lock, so two callers cannot both find the record missing and
     * both start a check.
     */
    public boolean needVerify(UuidChannelPair uuidChannelPair) {
        boolean needVerify;
        synchronized (this) {
            DeviceFoundVerifierRecord existingRecord = this.verifierRecordMap.get(uuidChannelPair);
            if (existingRecord == null) {
                addRecord(uuidChannelPair);
                needVerify = true;
            } else {
                needVerify = existingRecord.needRecheck();
            }
        }
        return needVerify;
    }

    /**
     * Drops records whose recheck is due, so their pairs count as new at the next needVerify.
     */
    public void purgeOldDevices() {
        synchronized (this) {
            Iterator<Map.Entry<UuidChannelPair, DeviceFoundVerifierRecord>> iter = this.verifierRecordMap.entrySet().iterator();
            while (iter.hasNext()) {
                if (iter.next().getValue().needRecheck()) {
                    iter.remove();
                }
            }
        }
    }

    public void removeRecord(String uuid, String channel) {
        synchronized (this) {
            this.verifierRecordMap.remove(new UuidChannelPair(uuid, channel));
        }
    }

    /**
     * A null list leaves the queue as it is; otherwise pending pairs are replaced, not appended
     * to.
     */
    public void setDevicesToVerify(List<Device> devices) {
        synchronized (this) {
            if (devices != null) {
                Set<UuidChannelPair> devicePairs = convertToUuidChannelPairs(devices);
                this.devicesToVerify.clear();
                this.devicesToVerify.addAll(devicePairs);
            }
        }
    }

    /**
     * Each call builds a new dispatcher thread on an executor of six threads.
     */
    public void start() {
        synchronized (this) {
            this.verifyExecutor.initialize(6);
            this.dispatcher = new DeviceFoundTaskDispatcher(this, this.deviceLostVerifier, this.verifyExecutor, this.discoveryManager);
            this.dispatcher.start();
        }
    }

    /**
     * The dispatcher is interrupted but not joined; it exits at its next take or loop check.
     */
    public void stop() {
        synchronized (this) {
            if (this.dispatcher != null) {
                this.dispatcher.interrupt();
            }
            this.verifyExecutor.shutDown(EXECUTOR_STOP_TIMEOUT, EXECUTOR_TOTAL_TIMEOUT);
        }
    }
}

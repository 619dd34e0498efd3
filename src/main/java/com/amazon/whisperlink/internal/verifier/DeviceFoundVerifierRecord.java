/*
 * Rate-limits a recurring check. The record starts with its construction time as the last
 * execution, and needRecheck says yes only once strictly more than the minimum interval has passed
 * since then.
 */
package com.amazon.whisperlink.internal.verifier;

/**
 * Record for storing deviceFound event check information.
 */
public class DeviceFoundVerifierRecord {

    private long lastExecutionTime;
    private final long minExecutionInterval;

    public DeviceFoundVerifierRecord(final long minExecutionInterval) {
        if (minExecutionInterval < 0) {
            throw new IllegalArgumentException("Invalid timestamp=" + minExecutionInterval);
        }
        this.minExecutionInterval = minExecutionInterval;
        this.lastExecutionTime = System.currentTimeMillis();
    }
     
    public boolean needRecheck() {
        synchronized (this) {
            long now = System.currentTimeMillis();
            // If the clock moved backwards, the reference is reset to now and a recheck is forced.
            // needRecheck never updates the time in any other case; only setLastExecutionTime
            // moves it forward.
            boolean timeShift = now - lastExecutionTime < 0;
            if (timeShift) {
                lastExecutionTime = now;
            }
            return timeShift || (now - lastExecutionTime > minExecutionInterval);
        }
    }
    
    void setLastExecutionTime(long timestamp) {
        synchronized (this) {
            this.lastExecutionTime = timestamp;
        }
    }
}

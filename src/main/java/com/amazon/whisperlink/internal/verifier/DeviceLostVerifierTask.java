package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.util.StringUtil;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Ordered in the DelayQueue by ripe time. compareTo throws for any other Delayed type.
 */
public class DeviceLostVerifierTask implements Delayed {
    
    /**
     * Multipliers run 1, 2, 4. Doubling to 8 exceeds this cap, so one chain holds at most three
     * tasks.
     */
    private static final int MAX_MULTIPLIER = 4;
    
    private final long ripeTime;
    private final int delayMultiplier;
    
    /**
     * Device's uuid containing the route to check.
     */
    private final String uuid;
    
    /**
     * Device endpoint channel to check.
     */
    private final String channel;
    
    /**
     * Recovery confirmation interval, in milliseconds, to use in computing the
     * delay multiplied for exponential back-off.
     */
    private final long minConfirmationInterval;
    
    /**
     * Constructs a task for device lost confirmation.
     * @param minConfirmationInterval recovery confirmation interval, in
     * milliseconds. The value must be greater or equal to zero.
     * @param uuid device uuid containing the route to check. This value must
     * be a valid string.
     * @param channel device endpoint channel to check.
     */
    public DeviceLostVerifierTask(long minConfirmationInterval, String uuid, String channel) {
        this(minConfirmationInterval, 1, uuid, channel);
    }

    DeviceLostVerifierTask(long minConfirmationInterval, int multiplier, String uuid, String channel) {
        if (minConfirmationInterval < 0) {
            throw new IllegalArgumentException("Invalid confirm interval, " +
                    "interval=" + minConfirmationInterval);
        }
        if (!isValidDelayMutiplier(multiplier)) {
            throw new IllegalArgumentException("Input multiply factor exceeds " +
                    "maximum allowed multiple factor, factor=" + multiplier);
        }
        
        if (StringUtil.isEmpty(uuid)) {
            throw new IllegalArgumentException("Invalid input uuid, uuid=" + uuid);
        }
        if (StringUtil.isEmpty(channel)) {
            throw new IllegalArgumentException("Invalid input channel, channel=" + channel);
        }

        // The ripe time is fixed at construction, so the delay counts from creation. Example: an
        // interval of 60000 ms with multiplier 4 ripens 240000 ms after the task is built.
        this.ripeTime = System.currentTimeMillis() + multiplier * minConfirmationInterval;
        this.delayMultiplier = multiplier;
        this.minConfirmationInterval = minConfirmationInterval;
        this.uuid = uuid;
        this.channel = channel;
    }
    
    private boolean isValidDelayMutiplier(int multiplier) {
        return multiplier <= MAX_MULTIPLIER;
    }

    @Override
    public int compareTo(Delayed otherObj) {
        if (otherObj instanceof DeviceLostVerifierTask) {
            DeviceLostVerifierTask otherTask = (DeviceLostVerifierTask)otherObj;
            // Long.compareTo is used instead of subtracting, so large gaps between ripe times
            // cannot overflow the int result.
            Long timeA = ripeTime;
            Long timeB = otherTask.getRipeTime();
            return timeA.compareTo(timeB);
        } else {
            throw new UnsupportedOperationException();
        }
    }
    
    public String getChannel() {
        return channel;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // This goes negative once the task is ripe. DelayQueue only releases tasks whose delay is
        // zero or less.
        long delay = ripeTime - System.currentTimeMillis();
        return unit.convert(delay, TimeUnit.MILLISECONDS);
    }
    
    public int getDelayMultiplier() {
        return delayMultiplier;
    }

    /**
     * Returns a new task with the multiplier doubled, ripening from now. Returns null once
     * doubling would pass MAX_MULTIPLIER.
     */
    public DeviceLostVerifierTask getNextTask() {
        int newMultipler = delayMultiplier * 2;
        if (!isValidDelayMutiplier(newMultipler)) { // stop re-scheduling
            return null;
        }
        DeviceLostVerifierTask nextTask = new DeviceLostVerifierTask(
                minConfirmationInterval, newMultipler, uuid, channel);
        return nextTask;
    }
    
	public long getRipeTime() {
        return ripeTime;
    }
    
    public String getUuid() {
        return uuid;
    }
    
    public boolean isSameDevice(String otherUuid) {
        return uuid.equals(otherUuid);
    }
    
    public boolean isSameTask(String otherUuid, String otherChannel) {
        return (uuid.equals(otherUuid) && channel.equals(otherChannel));
    }
}

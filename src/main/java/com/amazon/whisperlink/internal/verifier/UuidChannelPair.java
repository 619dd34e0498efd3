/*
 * Holds a non-empty uuid and channel as a value key. It is built either directly or from a device
 * with exactly one route, whose route key becomes the channel. Equality and the hash both use the
 * two fields, so pairs work as map or set keys.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.StringUtil;

/**
 * Thread safe data structure to encapsulate key UUID and channel value to
 * uniquely identify a device endpoint.
 */
@Concurrency.ThreadSafe
public class UuidChannelPair {
    private String uuid;
    private String channel;
    
    public UuidChannelPair(Device device) {
        // Any route count other than one is rejected, zero included, so the single key read below
        // always exists.
        if (device.getRoutesSize() != 1) {
            throw new IllegalArgumentException("Input device have more than one route");
        }
        String tempChannel = device.getRoutes().keySet().iterator().next();
        init(device.getUuid(), tempChannel);
    }

    public UuidChannelPair(String uuid, String channel) {
        init(uuid, channel);
    }
    
    private void init(String uuid, String channel) {
        if (StringUtil.isEmpty(uuid)) {
            throw new IllegalArgumentException("Input uuid is null");
        }
        if (StringUtil.isEmpty(channel)) {
            throw new IllegalArgumentException("Input channel is null");
        }
        this.uuid = uuid;
        this.channel = channel;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof UuidChannelPair) {
            UuidChannelPair pair = (UuidChannelPair)obj;
            result = uuid.equals(pair.getUuid());
            result = result && channel.equals(pair.getChannel());
        }
        return result;
    }

    public String getChannel() {
        return channel;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // 97 is prime
        return (uuid.hashCode() * 97) + channel.hashCode();
    }
}

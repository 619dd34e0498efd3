// Stand-in for Google Cast's CastDevice (play-services-cast is not served): the Cast device a route
// names in its extras, as the Cast route provider's stand-in (media/CastMediaRouteProviderService)
// puts it there: its address, model and service port.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class CastDevice {
    private final InetAddress address;
    private final String model;
    private final int port;

    private CastDevice(InetAddress address, String model, int port) {
        this.address = address;
        this.model = model;
        this.port = port;
    }

    /** The device a route's extras name, or null when they name none. */
    public static CastDevice a(Bundle extras) {
        Bundle device = extras != null ? extras.getBundle("com.google.android.gms.cast.EXTRA_CAST_DEVICE") : null;
        if (device == null) return null;
        try {
            return new CastDevice(InetAddress.getByName(device.getString("host")), device.getString("model"), device.getInt("port"));
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public InetAddress a() {
        return address;
    }

    public String c() {
        return model;
    }

    public int e() {
        return port;
    }
}

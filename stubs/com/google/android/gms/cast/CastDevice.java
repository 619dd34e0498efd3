// Stand-in for Google Cast's CastDevice (play-services-cast is not served): Cast routes come only from
// Cast's own route provider, which is not served either, so no route names a Cast device.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.net.InetAddress;

public final class CastDevice {
    private CastDevice() {
    }

    /** The device a route's extras name; there is none here. */
    public static CastDevice a(Bundle extras) {
        return null;
    }

    public InetAddress a() {
        return null;
    }

    public String c() {
        return null;
    }

    public int e() {
        return 0;
    }
}

// Stand-in for Google Cast's CastDevice (play-services-cast is not served): no Cast device is ever
// found here. Casting is issue 19's.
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

/*
 * Turns Android connectivity broadcasts into platform-manager network events named "inet": a true
 * value reports onNetworkConnected, and false reports onNetworkDisconnected.
 */
package com.amazon.whisperlink.platform;

import android.content.IntentFilter;
import android.os.Handler;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.util.Log;

public class GenericAndroidNetworkStateChangeListener extends NetworkStateChangeListener {
    public static final String TAG = "GenericAndroidNetworkStateChangeListener";
    private GenericAndroidPlatform platform;

    public GenericAndroidNetworkStateChangeListener(Handler handler, GenericAndroidPlatform platform) {
        super(handler);
        this.platform = platform;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // Only the connectivity-change broadcast action is subscribed to.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }

    @Override
    public void setConnectivity(boolean value) {
        // Holding this listener's monitor keeps concurrent connected and disconnected reports from
        // interleaving, so the platform manager receives them in the order they took the lock.
        synchronized (this) {
            Log.debug(TAG, "Set Connectivity, is network connected: " + value);
            if (value) {
                PlatformManager.getPlatformManager().onNetworkConnected("inet");
            } else {
                PlatformManager.getPlatformManager().onNetworkDisconnected("inet");
            }
        }
    }
}

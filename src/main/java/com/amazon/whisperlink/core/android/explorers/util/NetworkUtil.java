package com.amazon.whisperlink.core.android.explorers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.util.StringUtil;

/**
 * The local network the explorers and the inet channel use.
 */
public class NetworkUtil {
    /** AppLocal setting: a local address to use instead of the Wi-Fi or Ethernet one. */
    public static final String WLINK_INET_ADDRESS = "wlink.inet.address";

    public static boolean isWifiOrEthernetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** The setting {@value #WLINK_INET_ADDRESS} if given, else the device's Wi-Fi or Ethernet address; null without either. */
    public static String getLocalIpAddress() {
        PlatformManager manager = PlatformManager.getPlatformManager();
        String address = null;
        if (manager != null && manager.getRemoteSettingsMonitor() != null) {
            address = manager.getRemoteSettingsMonitor().getValue(RemoteSettingsMonitor.Namespace.AppLocal,
                    WLINK_INET_ADDRESS, null, null);
        }
        return StringUtil.isEmpty(address) ? DeviceUtil.getLocalWlanOrEthernetIPAddress() : address;
    }
}

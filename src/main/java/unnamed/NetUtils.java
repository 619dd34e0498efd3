/*
 * Reads connectivity from the system services and converts the Wi-Fi interface address into an
 * InetAddress. It also splits a request URI into decoded query parameters. Each method looks up
 * what it needs afresh and keeps no state. A missing service or inactive network gives false or
 * null rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/** Network state and URL helpers. */
public final class NetUtils {
    /** The decoded query parameters of a request URI ("/fs/get?path=%2Fa" gives path=/a). */
    public static Map<String, String> parseQueryParams(String uri) {
        Map<String, String> params = new HashMap<>();
        Uri parsed = Uri.parse(uri);
        // For a name given more than once, getQueryParameter keeps only its first value.
        for (String name : parsed.getQueryParameterNames())
            params.put(name, parsed.getQueryParameter(name));
        return params;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as not connected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only the active network is checked, so Wi-Fi that is up but not active, or a mobile or
        // wired connection, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device's address on the Wi-Fi network, or null when not on Wi-Fi. */
    @SuppressWarnings("deprecation")
    public static InetAddress getWifiAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        // An address of 0 means no Wi-Fi address, as does a missing WifiManager or connection
        // info.
        int ip = info != null ? info.getIpAddress() : 0;
        if (ip == 0)
            return null;
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an address of illegal length, which these four bytes
            // are not.
            return null;
        }
    }
}

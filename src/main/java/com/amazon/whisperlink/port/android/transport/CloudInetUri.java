/*
 * Converts between an inet Route and a colon-delimited URI tagged with the local Wi-Fi SSID; the
 * constructor chosen fixes the direction, and the derived value is computed once and kept.
 * Building writes the prefix and then ssid, mac, ipv4, unsec and sec as name:value pairs, escaping
 * backslashes and colons in the SSID and MAC. Parsing walks the same pairs with getNextField,
 * which steps over escaped characters, and accepts the route only when the SSID matches the
 * network this device is on now. Bad or incomplete input in either direction yields null.
 */
package com.amazon.whisperlink.port.android.transport;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/**
 * URI to indicate TCP/IP in cloud 
 * 
 * @hide
 */
public class CloudInetUri {
    private static final String TAG = "CloudInetUri";
    
    private static final String INET_ROUTE_URI_PREFIX = "uri:urn:inet-endpoint";
    
    private static final String URI_FIELD_SSID = "ssid";
    private static final String URI_FIELD_MAC = "mac";
    private static final String URI_FIELD_IPV4 = "ipv4";
    private static final String URI_FIELD_UNSEC_PORT = "unsec";
    private static final String URI_FIELD_SEC_PORT = "sec";
    
    private static final char URI_DELIMITER = ':';
    
    /**
     * Used only to reach the WifiManager for the current SSID.
     */
    private final Context context;
    
    /**
     * One of these two is the constructor input and the other is derived from it, and the derived
     * one may be null.
     */
    private final String inetUri;
    private final Route inetRoute;
    
    /**
     * Constructor for converting inet route to URI
     * 
     * @param route inet route
     * @param context current context
     */
    public CloudInetUri(Route route, Context context) {
        inetRoute = route;    
        this.context = context;
        inetUri = buildInetUri(route, context);
    }
    
    /**
     * Constructor for converting inet uri to route
     * 
     * @param uri inet uri
     * @param context current context
     */
    public CloudInetUri(String uri, Context context) {
        inetUri = uri;
        this.context = context;
        inetRoute = convertUriToInetRoute(uri, context);
    }
    
    /**
     * Needs an IPv4 address and at least one port that is set and non-negative; the result has the
     * shape prefix:ssid:<ssid>:mac:<mac>:ipv4:<ip>:unsec:<n>:sec:<n>.
     */
    private String buildInetUri(Route route, Context context) {
        if (route == null || !route.isSetIpv4()
                || (!(route.isSetUnsecurePort() && route.getUnsecurePort() >= 0)
                && !(route.isSetSecurePort() && route.getSecurePort() >= 0))) {
            Log.info(TAG, "Incomplete or null inet route");
            return null;
        }
        
        // Without a Wi-Fi connection the SSID is null or empty and no URI is built.
        String ssid = escape(getSsid());
        if (StringUtil.isEmpty(ssid)) {
            Log.info(TAG, "Invalid local SSID");
            return null;
        }
        
        StringBuilder sbUri = new StringBuilder();
        sbUri.append(INET_ROUTE_URI_PREFIX).append(URI_DELIMITER);
        sbUri.append(URI_FIELD_SSID).append(URI_DELIMITER).append(ssid).append(URI_DELIMITER);
        
        String mac = escape(route.getHardwareAddr());
        sbUri.append(URI_FIELD_MAC).append(URI_DELIMITER).append(mac).append(URI_DELIMITER);
        
        // The IPv4 value is written unescaped.
        sbUri.append(URI_FIELD_IPV4).append(URI_DELIMITER).append(route.getIpv4());
        sbUri.append(URI_DELIMITER);
        
        sbUri.append(URI_FIELD_UNSEC_PORT).append(URI_DELIMITER).append(
                route.getUnsecurePort()).append(URI_DELIMITER);
        sbUri.append(URI_FIELD_SEC_PORT).append(URI_DELIMITER).append(route.getSecurePort());
        
        Log.debug(TAG, "Created uri for local inet route");
        return sbUri.toString();
    }

    /**
     * Backslashes are doubled before colons are prefixed; in the other order the backslash added
     * for a colon would be doubled too. Example: a:b\c becomes a\:b\\c.
     */
    private String escape(String str) {
        if (str == null) {
            return null;
        }
        
        return str.replaceAll("\\\\", "\\\\\\\\").replaceAll(":", "\\\\:");
    }
    
    /**
     * Returns the text from startindex up to the next unescaped colon or to the end, and null past
     * the end. Example: from 0 in a\:b:c it returns a\:b.
     */
    private String getNextField(String str, int startindex) {
        if (str == null || startindex >= str.length()) {
            return null;
        }
        
        int temp = startindex;
        
        while (temp < str.length()) {
            char c = str.charAt(temp);
            
            if (c == URI_DELIMITER) {
                return str.substring(startindex, temp);
            } else if (c == '\\') {
                temp += 2;
            } else {
                temp += 1;
            }
        }
        
        return str.substring(startindex, temp);
    }
    
    /**
     * Returns null when the WifiManager has no connection info.
     */
    private String getSsid() {
        WifiManager wifiManager = 
            (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            return wifiInfo.getSSID();
        } else {
            return null;
        }
    }
    
    private Route convertUriToInetRoute(String inetUri, Context context) {
        // assuming the ssid has not changed between the route/uri creation and when we reach this point
        if (inetUri == null || !inetUri.startsWith(INET_ROUTE_URI_PREFIX)) {
            Log.debug(TAG, "Inet uri is null or has invalid prefix");
            return null;
        }
        
        Route route = new Route();
        // The prefix is 21 characters, so parsing starts at index 22, just after the prefix's
        // colon.
        int indexOfFirstField = INET_ROUTE_URI_PREFIX.length() + 1; // skipping delimeter 
        
        boolean sameNetwork = false;
        
        for (int i = indexOfFirstField; i < inetUri.length();) {
            String field = getNextField(inetUri, i);
            // Each step skips the text plus its delimiter; for example, field ssid moves i forward
            // by 5.
            i += field.length() + 1;
            
            String value = getNextField(inetUri, i);
            i += value.length() + 1;
            
            if (field.equals(URI_FIELD_SSID)) {
                // the remote device must be on the same network as this one
                String remoteSsid = unescape(value);
                if (StringUtil.isEmpty(remoteSsid) || !StringUtil.sameString(remoteSsid, getSsid())) {
                    Log.debug(TAG, "Device is not in the same network as the local one " + remoteSsid);
                    return null;
                }
                sameNetwork = true;
            } else if (field.equals(URI_FIELD_MAC)) {
                route.setHardwareAddr(unescape(value));
            } else if (field.equals(URI_FIELD_IPV4)) {
                route.setIpv4(value);
            } else if (field.equals(URI_FIELD_UNSEC_PORT)) {
                // A non-numeric port throws NumberFormatException out of the constructor; 0 or a
                // negative value leaves the port unset.
                int unsecPort = Integer.valueOf(value);
                if (unsecPort > 0) {
                    route.setUnsecurePort(unsecPort);
                }
            } else if (field.equals(URI_FIELD_SEC_PORT)) {
                int secPort = Integer.valueOf(value);
                if (secPort > 0) {
                    route.setSecurePort(secPort);
                }
           } else {
               Log.debug(TAG, "Unknown field");
           }
        }
        
        // A usable route needs a MAC, an IPv4 address, a matching ssid field and at least one
        // positive port.
        if (!route.isSetHardwareAddr() || !route.isSetIpv4() || !sameNetwork 
                || (!route.isSetUnsecurePort() && !route.isSetSecurePort())) {
            Log.debug(TAG, "Incomplete inet route");
            return null;
        }
        
        return route;
    }
    
    /**
     * Collapses doubled backslashes first, then turns backslash-colon into a colon; for example,
     * a\:b becomes a:b.
     */
    private String unescape(String str) {
        if (str == null) {
            return null;
        }
        
        return str.replaceAll("\\\\\\\\", "\\\\").replaceAll("\\\\:", ":");
    }
        
    /**
     * Retrieves the inet route associated with this object.
     * 
     * @return inet route
     */
    public Route getRoute() {
        return inetRoute;
    }
    
    /**
     * Retrieves the inet uri associated with this object.
     * 
     * @return inet uri
     */
    public String getUri() {
        return inetUri;
    }
}

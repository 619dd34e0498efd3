/*
 * Builds a Route from an optional hardware address and an IP string. The IP is sorted into the
 * IPv4 or IPv6 slot by its syntax, and null is returned when nothing usable remains.
 */
package com.amazon.whisperlink.android.util;

import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.StringUtil;

import org.apache.http.conn.util.InetAddressUtils;

public class RouteUtil {

    public static Route createRoute(String ip) {
        return createRoute(null, ip);
    }

    public static Route createRoute(String macAddr, String ip) {
        String ipv4 = null;
        String ipv6 = null;
        if (ip != null) {
            if (InetAddressUtils.isIPv4Address(ip)) {
                ipv4 = ip;
            } else if (InetAddressUtils.isIPv6Address(ip)) {
                ipv6 = ip;
            }
        }
        if (StringUtil.isEmpty(ipv4) && StringUtil.isEmpty(ipv6) && StringUtil.isEmpty(macAddr)) {
            return null;
        }
        Route route = new Route();
        route.setHardwareAddr(macAddr);
        route.setIpv4(ipv4);
        route.setIpv6(ipv6);
        return route;
    }

    public static Route createRouteWithMacAddr(String macAddr) {
        return createRoute(macAddr, null);
    }
}

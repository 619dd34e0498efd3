// Stand-in for the AllPlay controller SDK's scan info (the SDK is not served): an access point's name,
// security and whether it hides its name.
package com.qualcomm.qce.allplay.controllersdk;

public class ScanInfo {
    public enum AuthType { OPEN, WEP, WPA_AUTO, WPA_TKIP, WPA_CCMP, WPA2_AUTO, WPA2_TKIP, WPA2_CCMP }

    public final String SSID;
    public final AuthType authType;
    public final boolean isHiddenNetwork;

    public ScanInfo(String ssid, AuthType authType, boolean isHiddenNetwork) {
        this.SSID = ssid;
        this.authType = authType;
        this.isHiddenNetwork = isHiddenNetwork;
    }

    /** The security of a scan result's capabilities string, such as "[WPA2-PSK-CCMP][ESS]". */
    public static AuthType capabilitiesToAuthType(String capabilities) {
        String c = capabilities == null ? "" : capabilities;
        String kind = c.contains("WPA2") ? "WPA2" : c.contains("WPA") ? "WPA" : null;
        if (kind == null) return c.contains("WEP") ? AuthType.WEP : AuthType.OPEN;
        boolean ccmp = c.contains("CCMP");
        boolean tkip = c.contains("TKIP");
        String cipher = ccmp && !tkip ? "_CCMP" : tkip && !ccmp ? "_TKIP" : "_AUTO";
        return AuthType.valueOf(kind + cipher);
    }
}

// Stand-in for the AllPlay controller SDK's Wi-Fi onboardee (the SDK is not served): a speaker's own
// access point, joined as a soft AP.
package com.qualcomm.qce.allplay.controllersdk;

public class WifiOnboardee implements IOnboardee {
    private final ScanInfo scanInfo;

    public WifiOnboardee(String ssid, ScanInfo.AuthType authType, boolean hidden) {
        scanInfo = new ScanInfo(ssid, authType, hidden);
    }

    @Override
    public ScanInfo getScanInfo() {
        return scanInfo;
    }

    @Override
    public OnboardingManager.ConnectMode getConnectMode() {
        return OnboardingManager.ConnectMode.CONNECT_SOFT_AP;
    }

    @Override
    public boolean isConnected() {
        OnboardingManager manager = OnboardingManager.getInstance();
        return manager != null && manager.isConnected(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WifiOnboardee && ((WifiOnboardee) o).scanInfo.SSID.equals(scanInfo.SSID);
    }

    @Override
    public int hashCode() {
        return scanInfo.SSID.hashCode();
    }
}

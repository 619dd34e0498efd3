// Stand-in for the AllPlay controller SDK's onboardee (the SDK is not served): a speaker that can be
// brought onto the home network, reached through the access point it opens.
package com.qualcomm.qce.allplay.controllersdk;

public interface IOnboardee {
    ScanInfo getScanInfo();

    OnboardingManager.ConnectMode getConnectMode();

    boolean isConnected();
}

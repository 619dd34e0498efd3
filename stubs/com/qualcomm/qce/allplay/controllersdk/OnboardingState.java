// Stand-in for the AllPlay controller SDK's onboarding states (the SDK is not served).
package com.qualcomm.qce.allplay.controllersdk;

public enum OnboardingState {
    CONNECTING_TO_NETWORK, WAITING_FOR_DEVICE, ONBOARDED, CONNECTING_ERROR, CONNECTING_TIMEOUT, WAITING_TIMEOUT, WIFI_OFF
}

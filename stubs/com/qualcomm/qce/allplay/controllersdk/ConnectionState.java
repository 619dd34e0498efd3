// Stand-in for the AllPlay controller SDK's connection states (the SDK is not served).
package com.qualcomm.qce.allplay.controllersdk;

public enum ConnectionState {
    CONNECTING, CONNECTED, CONNECTING_ERROR, CONNECTING_TIMEOUT, DISCOVERING_DEVICE_TIMEOUT, DISCONNECTED, WIFI_OFF
}

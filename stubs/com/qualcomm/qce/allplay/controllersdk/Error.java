// Stand-in for the AllPlay controller SDK's error codes (the SDK is not served).
package com.qualcomm.qce.allplay.controllersdk;

public enum Error {
    NONE, INVALID_OBJECT, CONNECTION_IN_PROGRESS, NETWORK, NOT_CONNECTED
}

package com.amazon.whisperlink.exception;

import unnamed.TransportException;

/**
 * Class representing exceptions related to whisperlink transport.
 */
public class WPTException extends TransportException {
    /**
     * Indicates unknown Error
     */
    public static final int UNKNOWN_ERROR = -1;
    /**
     * Indicates core service error
     */
    public static final int CORE_SERVICE_FAILURE = 1000;
    /**
     * Indicates remote WP core busy
     */
    public static final int REMOTE_WP_CORE_BUSY = 1001;
    /**
     * Indicates remote service busy
     */
    public static final int REMOTE_SERVICE_BUSY = 1002;
    /**
     * Indicates remote service not found
     */
    public static final int REMOTE_SERVICE_NOT_FOUND = 1003;
    /**
     * Indicates remote service internal error
     */
    public static final int REMOTE_SERVICE_INTERNAL_ERROR = 1004;
    /**
     * Indicates remote device authentication error
     */
    public static final int REMOTE_DEVICE_AUTHENTICATION_ERROR = 1005;
    /**
     * Indicates that callback is not open
     */
    public static final int CALLBACK_NOT_OPEN = 1006;
    /**
     * Indicates socket timeout
     */
    public static final int SOCKET_TIMEOUT = 1007;
    /**
     * Indicates caller device not found by callee
     */
    public static final int CALLER_DEVICE_NOT_FOUND = 1008;
    /**
     * Indicates error in transport connection
     */
    public static final int TRANSPORT_CONNECT_ERROR = 1009;
    /**
     * Indicates error on open acknowledgement timeout
     */
    public static final int OPEN_ACK_TIMEOUT = 1010;
    /**
     * Indicates localsocket exception
     */
    public static final int LOCAL_SOCKET_EXCEPTION = 1011;
    /**
     * Indicates remote socket exception
     */
    public static final int REMOTE_SOCKET_EXCEPTION = 1012;
    /**
     * Indicates direct app connection error
     */
    public static final int DIRECT_APP_CONNECTION_ERROR = 1013;

    /**
     * ERROR_NO_ROUTE_TO_DEVICE means none of the known routes to reach a device are valid.
     */
    public static final int ERROR_NO_ROUTE_TO_DEVICE = 1;
    /**
     * ERROR_DEVICE_UNREACHABLE means the callee device is not reachable
     */
    public static final int ERROR_DEVICE_UNREACHABLE = 2;
    /**
     * remote side client closed connection prematurely while connection is being accepted
     */
    public static final int REMOTE_SIDE_CLOSED_PREMATURELY = 699;
    /**
     * invalid connection request to start the service
     */
    public static final int INVALID_CONNECTION_REQUEST = 650;
    /**
     * error code for invalid dd version
     */
    public static final int INVALID_VERSION_IN_CONNECTION = 601;
    /**
     * error code for invalid uuid
     */
    public static final int INVALID_DEVICE_UUID_IN_CONNECTION = 603;
    /**
     * error code for invalid service id
     */
    public static final int INVALID_SERVICE_ID_IN_CONNECTION = 602;
    /**
     * error code for invalid header
     */
    public static final int INVALID_HEADER_FORMAT_IN_CONNECTION = 604;
    /**
     * error code for invalid protocol
     */
    public static final int INVALID_PROTOCOL_IN_CONNECTION = 605;

    /**
     * All codes share one int space (1000 to 1013, 1 and 2, 601 to 605, 650, 699, and -1), so they
     * must stay distinct because getType() alone tells them apart. This class does not check that
     * type is one of them.
     */
    public WPTException(int type) {
        super(type);
    }

    public WPTException(int type, String message) {
        super(type, message);
    }

    /**
     * Unlike RetryableException, the cause here is handed to the superclass.
     */
    public WPTException(int type, Throwable th) {
        super(type, th);
    }

    /**
     * @deprecated use getType() instead
     */
    @Deprecated
    public int getReason() {
        // Returns the same value as getType(), which is the type given to the constructor.
        return super.getType();
    }
}

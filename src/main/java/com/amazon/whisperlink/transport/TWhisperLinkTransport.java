package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Protocol;
import unnamed.RemoteTransport;
import unnamed.Transport;
import unnamed.TransportException;
import unnamed.RegistrarTransportException;

public class TWhisperLinkTransport extends TLayeredTransport {
    protected static final short DEFAULT_SERVICE_VERSION = -1;
    private static final int END = 4;
    public static final String HEADER_VALUE_UNKNOWNPROTOCOL = "UNKNOWN-PROTOCOL";
    public static final int HTTP_BAD_REQUEST = 400;
    public static final String HTTP_CMD_PREFIX = "POST /whisperlink ";
    public static final String HTTP_CMD_VERSION = "HTTP/1.0";
    public static final int HTTP_DIRECT_CONNECTION_RESPONSE_ERROR = 507;
    public static final int HTTP_DIRECT_CONNECTION_UNSUPPORTED = 506;
    public static final String HTTP_HEADER_ACCOUNT_HINT = "x-amzn-account-hint";
    public static final String HTTP_HEADER_AMAZON_DEVICE_TYPE = "x-amzn-amzn-dev-type";
    public static final String HTTP_HEADER_ASSOCIATED_TRANSPORT_ID = "x-amzn-assoc-trans-id";
    public static final String HTTP_HEADER_CHANNEL_ID = "x-amzn-channel";
    protected static final String HTTP_HEADER_CONNECTION_ID = "x-amzn-connection-id";
    public static final String HTTP_HEADER_CONNECTION_METADATA = "x-amzn-connection-metadata";
    public static final String HTTP_HEADER_CONNECTION_VERSION = "x-amzn-connection-version";
    public static final String HTTP_HEADER_DEVICE_NAME = "x-amzn-dev-name";
    public static final String HTTP_HEADER_DEVICE_TYPE = "x-amzn-dev-type";
    public static final String HTTP_HEADER_DEVICE_UUID = "x-amzn-dev-uuid";
    public static final String HTTP_HEADER_DEVICE_VERSION = "x-amzn-dev-version";
    public static final String HTTP_HEADER_DIRECT_APP_CONNECTION = "x-amzn-app-conn";
    public static final String HTTP_HEADER_LOCAL_PUBLIC_KEY = "x-amzn-loc-pub-key";
    public static final String HTTP_HEADER_REMOTE_PUBLIC_KEY = "x-amzn-rem-pub-key";
    public static final String HTTP_HEADER_SERVICES_HASH = "x-amzn-svc-hash";
    public static final String HTTP_HEADER_SERVICE_PROTOCOL = "x-amzn-protocol";
    public static final String HTTP_HEADER_SERVICE_UUID = "x-amzn-svc-uuid";
    public static final String HTTP_HEADER_SERVICE_VERSION = "x-amzn-svc-version";
    public static final String HTTP_HEADER_SUPPORTED_PROTOCOLS = "x-amzn-avail-prots";
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final int HTTP_NO_CALLER_DEVICE = 505;
    public static final int HTTP_OK = 200;
    public static final String HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO = "x-amzn-assoc-trans-port";
    public static final String HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO = "x-amzn-app-conn-info";
    public static final int HTTP_RESPONSE_NOT_SET = -1;
    public static final int HTTP_SERVER_BUSY = 503;
    public static final String HTTP_TYPE_PREFIX = "HTTP/";
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final String HTTP_VERSION = "1.0";
    public static final int HTTP_WP_CORE_BUSY = 504;
    private static final int KEY_BODY = 1;
    private static final int KEY_START = 0;
    private static final int MAX_BUFFER_SIZE = 1470;
    private static final int MAX_RANDOM_NUMBER = 8192;
    protected static final int NUMBER_OF_HEADER_ITEMS = 10;
    private static final String TAG = "TWhisperLinkTransport";
    private static final int VAL_BODY = 3;
    private static final int VAL_START = 2;
    private static Random randomNumberGenerator = new Random();
    protected Object accessToken;
    protected String accountHint;
    protected String amazonDeviceType;
    protected Transport associatedTransport;
    protected String associatedTransportId;
    protected boolean canChangeConnectionValues;
    protected String channel;
    protected Protocol clientProtocol;
    protected String clientProtocolString;
    protected String connectionIdentifier;
    protected int connectionInfoVersion;
    protected String connectionMetadata;
    protected int currentAuthLevel;
    protected Device deviceFromHeader;
    protected String directAppConnectionInfo;
    protected boolean directAppConnectionRequest;
    protected String error;
    protected boolean firstRead;
    protected boolean firstWrite;
    protected WhisperLinkConnHandler handler;
    protected HandshakeCompleteHandler handshakeDoneHandler;
    protected StringBuilder headers;
    protected boolean isClient;
    protected AtomicBoolean isConnected = new AtomicBoolean();
    protected Device localDevice;
    protected String localPublicKey;
    protected Device remoteDevice;
    protected String remotePublicKey;
    protected int responseCode;
    protected Map<String, String> responseHeaders;
    protected Description service;
    protected String servicesHash;
    protected byte[] writeBuffer;
    private final Object writeBufferLock = new Object();
    protected int writeBufferPosition;

    public TWhisperLinkTransport(Transport transport, Description service, Device localDevice, boolean isClient, WhisperLinkConnHandler handler, HandshakeCompleteHandler handshakeDoneHandler, String channel, String clientProtocolString, boolean canChangeConnectionValues) {
        this(transport, null, service, localDevice, null, isClient, handler, handshakeDoneHandler, channel, clientProtocolString, canChangeConnectionValues, null, 0, null, null, null);
    }

    public TWhisperLinkTransport(Transport transport, WhisperLinkConnHandler handler, String channel, boolean canChangeConnectionValues) {
        this(transport, null, null, null, null, false, handler, null, channel, null, canChangeConnectionValues, null, 0, null, null, null);
    }

    public TWhisperLinkTransport(Transport transport, String associatedTransportId, Description service, Device localDevice, Device remoteDevice, String channel, String clientProtocolString, String servicesHash, int connectionInfoVersion, String connectionMetadata, String accountHint, String amazonDeviceType) {
        this(transport, associatedTransportId, service, localDevice, remoteDevice, true, null, null, channel, clientProtocolString, false, servicesHash, connectionInfoVersion, connectionMetadata, accountHint, amazonDeviceType);
    }

    public TWhisperLinkTransport(Transport transport, String associatedTransportId, Description service, Device localDevice, Device remoteDevice, boolean isClient, WhisperLinkConnHandler handler, HandshakeCompleteHandler handshakeDoneHandler, String channel, String clientProtocolString, boolean canChangeConnectionValues, String servicesHash, int connectionInfoVersion, String connectionMetadata, String accountHint, String amazonDeviceType) {
        super(transport);
        this.associatedTransportId = associatedTransportId;
        this.service = service;
        if (service == null) {
            this.service = new Description(null, null, 0, 0, 0, (short) -1);
        }
        this.clientProtocolString = clientProtocolString;
        this.clientProtocol = null;
        this.localDevice = localDevice;
        if (localDevice == null) {
            this.localDevice = new Device();
        }
        this.remoteDevice = remoteDevice;
        this.delegate = transport;
        this.isClient = isClient;
        this.handler = handler;
        this.handshakeDoneHandler = handshakeDoneHandler;
        this.channel = channel;
        this.firstRead = true;
        this.firstWrite = true;
        this.responseHeaders = null;
        this.headers = null;
        this.isConnected.set(false);
        this.responseCode = -1;
        this.canChangeConnectionValues = canChangeConnectionValues;
        this.writeBuffer = new byte[MAX_BUFFER_SIZE];
        this.writeBufferPosition = 0;
        this.connectionIdentifier = Integer.toString(randomNumberGenerator.nextInt(MAX_RANDOM_NUMBER));
        this.servicesHash = servicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        this.connectionMetadata = connectionMetadata;
        this.accountHint = accountHint;
        this.amazonDeviceType = amazonDeviceType;
        this.currentAuthLevel = 0;
        this.deviceFromHeader = null;
        if (!canChangeConnectionValues && PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            SecureTransportFeature feature = (SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);
            try {
                this.accessToken = feature.getAuthTokenIfNeeded(remoteDevice, this.service, transport);
            } catch (TransportException e) {
                Log.error(TAG, "Error getting authToken", e);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Created TWhisperLinkTransport.  Token?");
        boolean hasToken = this.accessToken != null;
        stringBuilder.append(Boolean.toString(hasToken));
        Log.debug(TAG, stringBuilder.toString());
    }

    private void assembleDeviceFromHeader() {
        if (this.localDevice.getUuid() == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
        }
        this.deviceFromHeader = new Device();
        this.deviceFromHeader.setUuid(this.localDevice.getUuid());
        this.deviceFromHeader.setAccountHint(this.accountHint);
        this.deviceFromHeader.setFriendlyName(this.localDevice.getFriendlyName());
        this.deviceFromHeader.setExtProtocolVersion(this.localDevice.getExtProtocolVersion());
        if (StringUtil.isEmpty(this.servicesHash)) {
            Log.debug(TAG, "Connection from an older device. Cannot assemble device from header");
            return;
        }
        TExternalCommunicationChannelFactory ch = PlatformManager.getPlatformManager().getExternalChannel(this.channel);
        if (ch != null) {
            Route r = ch.getRouteFromConnectionMetadata(this.connectionMetadata, this.delegate);
            Map<String, Route> routes = new HashMap();
            if (r != null) {
                routes.put(this.channel, r);
            }
            this.deviceFromHeader.setRoutes(routes);
        }
        this.deviceFromHeader.setDeviceType(getDevicType());
        WPDeviceUtil.putCapabilitiesValue(this.deviceFromHeader, "dev.amazon.device.type", this.amazonDeviceType);
    }

    private void checkAndRead() {
        if (isOpen()) {
            if (this.firstRead) {
                this.firstRead = false;
                if (this.isClient) {
                    this.responseHeaders = new HashMap();
                    this.responseCode = doFirstRead(this.responseHeaders);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("First read of Client. Resp=");
                    stringBuilder.append(this.responseCode);
                    stringBuilder.append(", remote?");
                    stringBuilder.append(this.delegate instanceof RemoteTransport);
                    Log.debug(TAG, stringBuilder.toString());
                    if (this.responseCode != 200) {
                        throw getWPTExceptionByErrorCode(this.responseCode);
                    }
                    if (this.associatedTransportId != null) {
                        String respInfo = (String) this.responseHeaders.get(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO);
                        if (!StringUtil.isEmpty(respInfo)) {
                            this.associatedTransport = TTransportManager.getTransportManager().getTransport(this.associatedTransportId, respInfo);
                            StringBuilder message = new StringBuilder();
                            message.append("Response associated transport info :");
                            message.append(respInfo);
                            message.append(". Associated transport :");
                            message.append(this.associatedTransport);
                            Log.info(TAG, message.toString());
                        }
                    }
                    if (this.directAppConnectionRequest) {
                        String respInfo = (String) this.responseHeaders.get(HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO);
                        if (!StringUtil.isEmpty(respInfo)) {
                            this.directAppConnectionInfo = respInfo;
                            stringBuilder = new StringBuilder();
                            stringBuilder.append("Response got for the direct application connection: ");
                            stringBuilder.append(this.directAppConnectionInfo);
                            Log.info(TAG, stringBuilder.toString());
                        }
                    }
                }
            }
            return;
        }
        throw new TransportException(1);
    }

    private int doFirstRead(Map<String, String> map) {
        String respStr;
        try {
            respStr = readResponseHeaders();
        } catch (TWPProtocolException exc) {
            Log.error(TAG, "Failed reading response header in HTTP. First byte: " + exc.firstByte);
            throw new TransportException(exc);
        } catch (WPTException e2) {
            throw e2;
        } catch (TransportException exc2) {
            throw exc2;
        } catch (RegistrarTransportException exc3) {
            throw new TransportException(exc3);
        }
        if (respStr.startsWith(HTTP_TYPE_PREFIX)) {
            int index = respStr.indexOf(32, HTTP_TYPE_PREFIX.length());
            if (index != -1) {
                // Stays 400 unless a valid status code follows the protocol version.
                int respCode = 400;
                for (int i = index + 1; i < respStr.length(); i++) {
                    char ch = respStr.charAt(i);
                    if (ch == ' ' || ch == '\r' || ch == '\n') {
                        try {
                            int respCode2 = Integer.parseInt(respStr.substring(index + 1, i));
                            if (respCode2 == -1) {
                                Log.error(TAG, "Invalid response code in response header.");
                            } else {
                                respCode = respCode2;
                            }
                        } catch (NumberFormatException e) {
                            Log.error(TAG, "Failed to parse int!! :" + respStr.substring(index + 1, i));
                            return 400;
                        }
                        break;
                    }
                }
                index = respStr.indexOf("\r\n", index);
                if (index != -1) {
                    parseHeaders(map, index + 2, respStr);
                    return respCode;
                }
                throw new WPTException(604, "Invalid header format.");
            }
        }
        return 400;
    }

    private Protocol getClientProtocol(Transport transport) {
        if (this.clientProtocolString == null || "bp".equals(this.clientProtocolString)) {
            return WhisperLinkUtil.getDefaultProtocol(transport);
        }
        return WhisperLinkUtil.convertStringToProtocol(this.clientProtocolString, transport);
    }

    public static WPTException getWPTExceptionByErrorCode(int i) {
        int errorCode = -1;
        String errorMsg = "Unknown error returned from server";
        if (i == 400) {
            errorCode = 650;
            errorMsg = "Sever unable to parse connection request";
        } else if (i == HTTP_NOT_IMPLEMENTED) {
            errorCode = 605;
            errorMsg = "Server unable to use specified connection protocols";
        } else if (i == HTTP_SERVER_BUSY) {
            errorCode = 1002;
            errorMsg = "Server busy. Doesn't accept new connections";
        } else if (i == HTTP_WP_CORE_BUSY) {
            errorCode = 1001;
            errorMsg = "WP Core busy. Doesn't accept new connections";
        } else if (i == 404) {
            errorCode = 1003;
            errorMsg = "Remote service can't be found or started.";
        } else if (i == 500) {
            errorCode = 1004;
            errorMsg = "Remote service internal error";
        } else if (i == HTTP_UNAUTHORIZED) {
            errorCode = 1005;
            errorMsg = "Remote device authentication error";
        } else if (i == HTTP_NO_CALLER_DEVICE) {
            errorCode = 1008;
            errorMsg = "Caller device can't be found on remote device";
        } else if (i == HTTP_DIRECT_CONNECTION_UNSUPPORTED || i == HTTP_DIRECT_CONNECTION_RESPONSE_ERROR) {
            errorCode = 1013;
            errorMsg = "Failed to get direct application connection";
        }
        return new WPTException(errorCode, errorMsg);
    }

    private void initHeaders() {
        this.headers = new StringBuilder();
        this.headers.append(HTTP_CMD_PREFIX);
        this.headers.append(HTTP_CMD_VERSION);
        this.headers.append("\r\n");
        appendHeader(this.headers, "x-amzn-dev-uuid", this.localDevice.getUuid());
        appendHeader(this.headers, HTTP_HEADER_DEVICE_NAME, this.localDevice.getFriendlyName());
        appendHeader(this.headers, HTTP_HEADER_DEVICE_TYPE, String.valueOf(this.localDevice.getDeviceType()));
        appendHeader(this.headers, HTTP_HEADER_DEVICE_VERSION, String.valueOf(this.localDevice.getExtProtocolVersion()));
        appendHeader(this.headers, "x-amzn-svc-uuid", this.service.getSid());
        appendHeader(this.headers, "x-amzn-svc-version", Short.toString(this.service.getVersion()));
        if (!(this.clientProtocolString == null || "bp".equals(this.clientProtocolString))) {
            appendHeader(this.headers, HTTP_HEADER_SERVICE_PROTOCOL, this.clientProtocolString);
        }
        if (!(this.accessToken == null || !PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class))) {
            String tokenHeaders = ((SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).getHeadersForToken(this.accessToken);
            Log.debug(TAG, "Extra Headers appended for access token");
            this.headers.append(tokenHeaders);
        }
        if (!(StringUtil.isEmpty(this.localPublicKey) || StringUtil.isEmpty(this.remotePublicKey))) {
            appendHeader(this.headers, "x-amzn-loc-pub-key", this.localPublicKey);
            appendHeader(this.headers, "x-amzn-rem-pub-key", this.remotePublicKey);
        }
        if (this.channel != null) {
            appendHeader(this.headers, "x-amzn-channel", this.channel);
        }
        if (this.associatedTransportId != null) {
            appendHeader(this.headers, "x-amzn-assoc-trans-id", this.associatedTransportId);
        }
        appendHeader(this.headers, "x-amzn-connection-id", this.connectionIdentifier);
        appendHeader(this.headers, "x-amzn-connection-version", String.valueOf(this.connectionInfoVersion));
        appendHeader(this.headers, HTTP_HEADER_CONNECTION_METADATA, this.connectionMetadata);
        appendHeader(this.headers, HTTP_HEADER_SERVICES_HASH, this.servicesHash);
        appendHeader(this.headers, HTTP_HEADER_ACCOUNT_HINT, this.accountHint);
        appendHeader(this.headers, HTTP_HEADER_AMAZON_DEVICE_TYPE, this.amazonDeviceType);
        if (this.directAppConnectionRequest) {
            appendHeader(this.headers, "x-amzn-app-conn", new Boolean(true).toString());
        }
        Log.info(TAG, String.format("Initiating connection to Service: %s Connection Id: %s Channel: %s", this.service.getSid(), this.connectionIdentifier, this.channel));
        this.headers.append("\r\n");
    }

    protected static boolean isTransportAuthenticationSupported(Transport transport) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isAuthenticationFeatureTransport - transport:");
        stringBuilder.append(transport);
        Log.debug(TAG, stringBuilder.toString());
        if ((transport instanceof AuthenticationFeature) && ((AuthenticationFeature) transport).isAuthenticationSupported()) {
            return true;
        }
        return false;
    }

    private String readResponseHeaders() throws RegistrarTransportException {
        return WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(this.delegate).readString();
    }

    private void writeBufferToDelegate() {
        synchronized (this.writeBufferLock) {
            if (this.writeBufferPosition > 0) {
                this.delegate.write(this.writeBuffer, 0, this.writeBufferPosition);
                this.writeBuffer = new byte[MAX_BUFFER_SIZE];
                this.writeBufferPosition = 0;
            }
        }
    }

    protected void appendAdditionalHeaders(StringBuilder stringBuilder) {
    }

    protected void appendHeader(StringBuilder stringBuilder, String name, String value) {
        if (value != null) {
            int i = -1;
            // A CRLF anywhere in the value would start a new header line.
            int lineEnd = value.indexOf("\r\n");
            if (lineEnd != -1) {
                i = lineEnd;
            }
            if (i == -1) {
                stringBuilder.append(name);
                stringBuilder.append(":");
                stringBuilder.append(value);
                stringBuilder.append("\r\n");
                return;
            }
            StringBuilder message = new StringBuilder();
            message.append("Attempted inserting invalid header (contains CRLF)- ");
            message.append(name);
            message.append(':');
            message.append(value);
            Log.error(TAG, message.toString());
        }
    }

    protected void authenticateAsClient(Description description, Device remoteDevice) {
    }

    protected void authenticateAsServer(String sId, String remoteId) {
    }

    public boolean checkAndWrite() {
        if (this.firstWrite) {
            this.firstWrite = false;
            if (this.isClient) {
                return true;
            }
            if (this.responseCode == -1) {
                this.responseCode = 200;
            }
            StringBuilder stringBuffer = new StringBuilder(256);
            stringBuffer.append(HTTP_TYPE_PREFIX);
            stringBuffer.append(HTTP_VERSION);
            stringBuffer.append(' ');
            stringBuffer.append(this.responseCode);
            stringBuffer.append(' ');
            stringBuffer.append(this.responseCode == 200 ? "OK" : "Fail");
            stringBuffer.append('\r');
            stringBuffer.append('\n');
            if (!(this.responseHeaders == null || this.responseHeaders.size() == 0)) {
                for (Map.Entry<String, String> header : this.responseHeaders.entrySet()) {
                    stringBuffer.append((String) header.getKey());
                    stringBuffer.append(':');
                    stringBuffer.append((String) header.getValue());
                    stringBuffer.append('\r');
                    stringBuffer.append('\n');
                }
            }
            stringBuffer.append('\r');
            stringBuffer.append('\n');
            try {
                WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(this.delegate).writeString(stringBuffer.toString());
                this.delegate.flush();
            } catch (TransportException e) {
                if (e.getType() == 0 || e.getType() == 1) {
                    Log.info(TAG, "Unable to write accept message back to client. This is a normal condition if client sent a one-way communcation and dropped the connection.");
                    this.firstWrite = true;
                    return false;
                }
                throw e;
            } catch (RegistrarTransportException e2) {
                throw new TransportException(e2);
            }
        }
        return true;
    }

    void checkAuthenticationResultAndThrow(AuthenticationFeature.AuthResult authResult) {
        String result;
        boolean sendErrMsg = true;
        if (authResult == null) {
            result = "checkToken returned null result. Responding back with UNAUTHORIZED failure.";
            Log.metric(null, "TOKEN_VALIDATION_RESULT_NULL", Log.LogHandler.Metrics.COUNTER, 1.0d);
            Log.warning(TAG, result);
            throw new AuthorizationException("checkToken returns null result");
        } else if (!AuthenticationFeature.AuthResultCode.SUCCESS.equals(authResult.result)) {
            int authErrorCode;
            if (AuthenticationFeature.AuthResultCode.INVALID_AUTHORIZATION_RECORD.equals(authResult.result)) {
                Log.warning(TAG, "Request used invalid token. Responding back with UNAUTHORIZED failure.");
                authErrorCode = HTTP_UNAUTHORIZED;
            } else if (AuthenticationFeature.AuthResultCode.NO_AUTHORIZATION_RECORD.equals(authResult.result)) {
                Log.warning(TAG, "Request expected local device to have a record, it did not. Responding back with UNAUTHORIZED failure.");
                authErrorCode = HTTP_UNAUTHORIZED;
            } else if (AuthenticationFeature.AuthResultCode.NOT_AUTHORIZED.equals(authResult.result)) {
                Log.warning(TAG, "Requesting device access level too low. Responding back with UNAUTHORIZED failure.");
                authErrorCode = HTTP_UNAUTHORIZED;
            } else if (AuthenticationFeature.AuthResultCode.INVALID_NONCE.equals(authResult.result)) {
                Log.warning(TAG, "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.");
                authErrorCode = HTTP_UNAUTHORIZED;
            } else if (AuthenticationFeature.AuthResultCode.UNKNOWN_DEVICE.equals(authResult.result)) {
                Log.warning(TAG, "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.");
                authErrorCode = HTTP_NO_CALLER_DEVICE;
            } else {
                authErrorCode = HTTP_UNAUTHORIZED;
                sendErrMsg = false;
            }
            String errorMessage = "Token invalid, error: ";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(errorMessage);
            stringBuilder.append(authResult.result == null ? "null" : Integer.valueOf(authResult.result.ordinal()));
            errorMessage = stringBuilder.toString();
            StringBuilder metricName = new StringBuilder();
            metricName.append("TOKEN_VALIDATION_RESULT_");
            metricName.append(authResult.result == null ? "null" : Integer.valueOf(authResult.result.ordinal()));
            Log.metric(null, metricName.toString(), Log.LogHandler.Metrics.COUNTER, 1.0d);
            if (sendErrMsg) {
                this.responseCode = authErrorCode;
                checkAndWrite();
            }
            throw new AuthorizationException(errorMessage);
        }
    }

    protected void clientOpenRequest() throws RegistrarTransportException, UnsupportedEncodingException {
        initHeaders();
        authenticateAsClient(this.service, this.remoteDevice);
        WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(this.delegate).writeString(this.headers.toString());
        this.delegate.flush();
        Log.debug(TAG, "headers written");
    }

    @Override
    public void close() {
        if (isOpen()) {
            try {
                flush();
            } catch (TransportException e) {
                Log.error(TAG, "Exception when flushing", (Throwable) e);
            } finally {
                if (this.associatedTransport != null) {
                    this.associatedTransport.close();
                }
                this.delegate.close();
            }
            Log.info(TAG, String.format("Closing connection for Service: %s isClient: %s Connection Id: %s Channel: %s", this.service.getSid(), Boolean.valueOf(this.isClient), this.connectionIdentifier, this.channel));
        } else if (this.delegate.isOpen()) {
            this.delegate.close();
        }
    }

    @Override
    public void flush() {
        if (checkAndWrite()) {
            writeBufferToDelegate();
            if (this.delegate.isOpen()) {
                try {
                    this.delegate.flush();
                } catch (Exception e) {
                    if (e instanceof TransportException) {
                        throw (TransportException) e;
                    }
                    throw new TransportException(e);
                }
            }
        }
    }

    public Transport getAssociatedTransport() {
        return this.associatedTransport;
    }

    public Protocol getAssociatedTransportProtocol() {
        if (this.associatedTransport == null) {
            return null;
        }
        return getClientProtocol(this.associatedTransport);
    }

    public String getChannel() {
        return this.channel;
    }

    public Protocol getClientProtocol() {
        if (this.clientProtocol == null) {
            this.clientProtocol = getClientProtocol(this);
        }
        return this.clientProtocol;
    }

    public String getConnectionIdentifier() {
        return this.connectionIdentifier;
    }

    public int getDevicType() {
        return this.localDevice.getDeviceType();
    }

    public Device getDeviceFromHeader() {
        if (this.deviceFromHeader == null) {
            assembleDeviceFromHeader();
        }
        return this.deviceFromHeader;
    }

    public String getDirectAppConnectionInfo() {
        return this.directAppConnectionInfo;
    }

    public String getFriendlyName() {
        return this.localDevice.getFriendlyName();
    }

    public String getLocalPublicKey() {
        return this.localPublicKey;
    }

    @Override
    public String getPeerAppId() {
        return this.delegate.getPeerAppId();
    }

    public String getRemotePublicKey() {
        return this.remotePublicKey;
    }

    public String getResponse(String name) {
        return this.responseHeaders == null ? null : (String) this.responseHeaders.get(name);
    }

    public int getResponseCode() {
        checkAndRead();
        return this.responseCode;
    }

    public String getServiceId() {
        return this.service.getSid();
    }

    public String getServicesHash() {
        return this.servicesHash;
    }

    public String getUUID() {
        return this.localDevice.getUuid();
    }

    public boolean hasAssociatedTransport() {
        return this.associatedTransport != null;
    }

    public boolean isDirectAppConnectionRequested() {
        return this.directAppConnectionRequest;
    }

    @Override
    public boolean isOpen() {
        return this.isConnected.get() && this.delegate.isOpen();
    }

    @Override
    public void open() {
        open(false);
    }

    public void open(boolean openThenClose) {
        if (!this.delegate.isOpen()) {
            this.delegate.open();
        }
        if (!this.isConnected.get()) {
            if (this.isClient) {
                try {
                    clientOpenRequest();
                } catch (UnsupportedEncodingException e) {
                    throw new TransportException(e);
                } catch (WPTException e2) {
                    throw e2;
                } catch (RegistrarTransportException e3) {
                    Log.warning(TAG, "Open Failure", (Throwable) e3);
                    throw new TransportException(e3);
                }
            } else {
                try {
                    serverOpenResponse();
                } catch (WPTException e4) {
                    throw e4;
                } catch (RegistrarTransportException e32) {
                    Log.error(TAG, "Server open error", (Throwable) e32);
                    throw new TransportException(e32);
                }
            }
            this.isConnected.set(true);
            if (this.isClient) {
                checkAndRead();
                if (this.associatedTransport != null) {
                    this.associatedTransport.open();
                }
            }
            if (this.handshakeDoneHandler != null) {
                this.handshakeDoneHandler.handleHandshakeComplete(this.delegate);
            }
        }
    }

    protected void parseHeaders(Map<String, String> map, int start, String headerBuffer) {
        char previousChar = '\u0000';
        int currentState = KEY_START;
        String key = null;
        int startPos = -1;
        for (int index = start; index < headerBuffer.length(); index++) {
            char currentChar = headerBuffer.charAt(index);
            switch (currentState) {
                case KEY_START /*0*/:
                    if (currentChar != ' ') {
                        currentState = KEY_BODY;
                        startPos = index;
                        break;
                    }
                    break;
                case KEY_BODY /*1*/:
                    if (currentChar == ':') {
                        currentState = VAL_START;
                        key = headerBuffer.substring(startPos, index);
                        startPos = -1;
                        break;
                    }
                    break;
                case VAL_START /*2*/:
                    if (currentChar == '\r') {
                        currentState = END;
                        map.put(key, "");
                        break;
                    } else if (currentChar != ' ') {
                        currentState = VAL_BODY;
                        startPos = index;
                        break;
                    } else {
                        break;
                    }
                case VAL_BODY /*3*/:
                    if (currentChar == '\r') {
                        currentState = END;
                        map.put(key, headerBuffer.substring(startPos, index));
                        break;
                    }
                    break;
                case END /*4*/:
                    if (currentChar == '\n' && previousChar == '\r') {
                        startPos = -1;
                        currentState = KEY_START;
                        break;
                    }
                default:
                    break;
            }
            previousChar = currentChar;
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) {
        checkAndRead();
        return this.delegate.read(buf, off, len);
    }

    @Override
    public int readAll(byte[] buf, int off, int len) {
        checkAndRead();
        return this.delegate.readAll(buf, off, len);
    }

    protected String readConnectionHeaders() throws RegistrarTransportException {
        return WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(this.delegate).readString();
    }

    protected void serverOpenResponse() throws RegistrarTransportException {
        String serviceId = null;
        String remoteDeviceName = null;
        String remoteUUID = null;
        String remoteDeviceType = null;
        String channel = null;
        String localPublicKey = null;
        String remotePublicKey = null;
        String clientProtocolStr = null;
        String incomingAssociatedTransportId = null;
        String remoteDeviceVersion = null;
        HashMap<String, String> headerMap = new HashMap(NUMBER_OF_HEADER_ITEMS);
        String directAppConnectionStr = null;
        String headerBuffer;
        try {
            headerBuffer = readConnectionHeaders();
            this.firstRead = false;
        } catch (TWPProtocolException e) {
            this.responseCode = 400;
            checkAndWrite();
            throw new TransportException(e);
        } catch (TransportException e2) {
            if (e2.getType() == 5) {
                throw new WPTException(699, "Remote side has terminated connection prematurely");
            }
            throw new TransportException(e2);
        } catch (RegistrarTransportException e22) {
            throw new TransportException(e22);
        }
        int index = headerBuffer.indexOf(HTTP_CMD_PREFIX);
        int startPos;
        if (index != -1 && (startPos = HTTP_CMD_PREFIX.length() + index) != -1) {
            index = headerBuffer.indexOf("\r\n", startPos);
            if (index == -1) {
                throw new WPTException(604, "Invalid header format.");
            }
            parseHeaders(headerMap, index + 2, headerBuffer);
            this.connectionIdentifier = (String) headerMap.get("x-amzn-connection-id");
            Log.info(TAG, String.format("Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s", headerMap.get("x-amzn-dev-uuid"), headerMap.get("x-amzn-svc-uuid"), this.connectionIdentifier, headerMap.get("x-amzn-channel")));
            try {
                this.currentAuthLevel = validateHeaders(headerMap);
            } catch (Exception ex) {
                Log.warning(TAG, "Exception validating headers:", (Throwable) ex);
                this.responseCode = HTTP_UNAUTHORIZED;
                checkAndWrite();
                throw ex;
            }
            serviceId = (String) headerMap.get("x-amzn-svc-uuid");
            remoteDeviceName = (String) headerMap.get(HTTP_HEADER_DEVICE_NAME);
            remoteUUID = (String) headerMap.get("x-amzn-dev-uuid");
            remoteDeviceType = (String) headerMap.get(HTTP_HEADER_DEVICE_TYPE);
            remoteDeviceVersion = (String) headerMap.get(HTTP_HEADER_DEVICE_VERSION);
            channel = (String) headerMap.get("x-amzn-channel");
            localPublicKey = (String) headerMap.get(HTTP_HEADER_LOCAL_PUBLIC_KEY);
            remotePublicKey = (String) headerMap.get(HTTP_HEADER_REMOTE_PUBLIC_KEY);
            clientProtocolStr = (String) headerMap.get(HTTP_HEADER_SERVICE_PROTOCOL);
            incomingAssociatedTransportId = (String) headerMap.get(HTTP_HEADER_ASSOCIATED_TRANSPORT_ID);
            this.servicesHash = (String) headerMap.get(HTTP_HEADER_SERVICES_HASH);
            this.connectionMetadata = (String) headerMap.get(HTTP_HEADER_CONNECTION_METADATA);
            this.accountHint = (String) headerMap.get(HTTP_HEADER_ACCOUNT_HINT);
            this.amazonDeviceType = (String) headerMap.get(HTTP_HEADER_AMAZON_DEVICE_TYPE);
            directAppConnectionStr = (String) headerMap.get(HTTP_HEADER_DIRECT_APP_CONNECTION);
            String connectionVersion = (String) headerMap.get(HTTP_HEADER_CONNECTION_VERSION);
            if (connectionVersion != null) {
                try {
                    this.connectionInfoVersion = Integer.valueOf(connectionVersion).intValue();
                } catch (NumberFormatException numberFormatException) {
                    StringBuilder message = new StringBuilder();
                    message.append("Could not parse Connection Info Version. Info from this connection will not be used :");
                    message.append(numberFormatException.getMessage());
                    Log.error(TAG, message.toString());
                    this.servicesHash = null;
                    this.connectionMetadata = null;
                    this.accountHint = null;
                    this.amazonDeviceType = null;
                }
            }
        }
        if (serviceId == null || remoteDeviceName == null || remoteUUID == null || remoteDeviceType == null) {
            this.responseCode = 400;
            checkAndWrite();
            throw new WPTException(650, String.format("Bad request for Connection Id: %s", this.connectionIdentifier));
        }
        int requestStatus = 200;
        StringBuilder acceptedMessage = new StringBuilder();
        acceptedMessage.append("Connection accepted for: sid: ");
        acceptedMessage.append(serviceId);
        acceptedMessage.append(" UUID: ");
        acceptedMessage.append(remoteUUID);
        acceptedMessage.append(" Device Type: ");
        acceptedMessage.append(remoteDeviceType);
        acceptedMessage.append(" Connection Id: ");
        acceptedMessage.append(this.connectionIdentifier);
        acceptedMessage.append(" Channel: ");
        acceptedMessage.append(channel);
        Log.info(TAG, acceptedMessage.toString());
        if (this.handler != null) {
            requestStatus = this.handler.handleRequest(serviceId, remoteUUID, remoteDeviceName, remoteDeviceType);
        }
        if (requestStatus == 200) {
            try {
                authenticateAsServer(serviceId, remoteUUID);
            } catch (Exception ex2) {
                this.responseCode = HTTP_UNAUTHORIZED;
                checkAndWrite();
                throw ex2;
            }
        }
        if (requestStatus == 200) {
            this.responseCode = 200;
            this.service.setSid(serviceId);
            this.localDevice.setUuid(remoteUUID);
            this.localDevice.setFriendlyName(remoteDeviceName);
            try {
                if (remoteDeviceType != null) {
                    this.localDevice.setDeviceType(Integer.parseInt(remoteDeviceType));
                }
                if (remoteDeviceVersion != null) {
                    this.localDevice.setExtProtocolVersion(Integer.parseInt(remoteDeviceVersion));
                }
            } catch (NumberFormatException e) {
                this.responseCode = 400;
                checkAndWrite();
                throw new WPTException(650, String.format("Bad request for Connection Id: %s", this.connectionIdentifier));
            }
            this.associatedTransportId = incomingAssociatedTransportId;
            if (this.associatedTransportId != null) {
                TTransportManager.TTransportExtended transportExt = TTransportManager.getTransportManager().getOpenTransport(incomingAssociatedTransportId);
                this.associatedTransport = transportExt.transport;
                StringBuilder associationMessage = new StringBuilder();
                associationMessage.append("Associated transport requested :");
                associationMessage.append(incomingAssociatedTransportId);
                associationMessage.append(". Associated transport :");
                associationMessage.append(this.associatedTransport);
                associationMessage.append(": string :");
                associationMessage.append(transportExt.connInfo);
                Log.info(TAG, associationMessage.toString());
                if (!StringUtil.isEmpty(transportExt.connInfo)) {
                    setResponseHeader(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO, transportExt.connInfo);
                }
            }
            if (clientProtocolStr != null) {
                this.clientProtocolString = clientProtocolStr;
                this.clientProtocol = WhisperLinkUtil.convertStringToProtocol(clientProtocolStr, this);
                if (this.clientProtocol == null) {
                    this.responseCode = HTTP_NOT_IMPLEMENTED;
                    checkAndWrite();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Unsupported Protocol: ");
                    stringBuilder.append(this.clientProtocolString);
                    throw new WPTException(605, stringBuilder.toString());
                }
            }
            if (this.canChangeConnectionValues) {
                if (!StringUtil.isEmpty(channel)) {
                    this.channel = channel;
                }
                if (!StringUtil.isEmpty(localPublicKey) && !StringUtil.isEmpty(remotePublicKey)) {
                    this.localPublicKey = localPublicKey;
                    this.remotePublicKey = remotePublicKey;
                }
            }
            if (directAppConnectionStr != null) {
                setDirectAppConnectionRequest(Boolean.parseBoolean(directAppConnectionStr));
            }
            return;
        }
        this.responseCode = 400;
        checkAndWrite();
        throw new TransportException(String.format("Request failed: %d for Connection Id: %s", Integer.valueOf(requestStatus), this.connectionIdentifier));
    }

    public void setDirectAppConnectionInfoResponse(String directAppConnectionInfo) {
        setResponseHeader(HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO, directAppConnectionInfo);
    }

    public void setDirectAppConnectionRequest(boolean directAppConnectionRequest) {
        this.directAppConnectionRequest = directAppConnectionRequest;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseHeader(String name, String value) {
        if (this.responseHeaders == null) {
            this.responseHeaders = new HashMap(1);
        }
        this.responseHeaders.put(name, value);
    }

    protected int validateHeaders(HashMap<String, String> headerMap) {
        if (((String) headerMap.get("x-amzn-svc-uuid")) == null) {
            throw new WPTException(602, "Invalid ServiceID in header");
        } else if (((String) headerMap.get("x-amzn-dev-uuid")) == null) {
            throw new WPTException(603, "Invalid Device UUID in header");
        } else {
            if (headerMap.containsKey("x-amzn-svc-version")) {
                try {
                    Short.valueOf((String) headerMap.get("x-amzn-svc-version"));
                } catch (NumberFormatException e) {
                    throw new WPTException(601, "Invalid version in header");
                }
            }
            String headerChannel = (String) headerMap.get("x-amzn-channel");
            if (!StringUtil.isEmpty(headerChannel) && this.canChangeConnectionValues) {
                this.channel = headerChannel;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("validateHeaders channel:");
            stringBuilder.append(this.channel);
            stringBuilder.append(";delegate:");
            stringBuilder.append(this.delegate);
            Log.debug(TAG, stringBuilder.toString());
            if (!PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
                return 0;
            }
            if (this.accessToken != null && this.canChangeConnectionValues) {
                return this.currentAuthLevel;
            }
            SecureTransportFeature auth = (SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class);
            Object token = auth.getAuthTokenFromHeaders(headerMap);
            AuthenticationFeature.AuthResult result = auth.getAuthResultFromHeaders(this.delegate, token == null ? this.accessToken : token, this.channel, headerMap);
            checkAuthenticationResultAndThrow(result);
            if (token != null) {
                this.accessToken = token;
            }
            return result.currentHighLevel;
        }
    }

    @Override
    public void write(byte[] buf, int off, int length) {
        if (!isOpen()) {
            Log.info(TAG, "Transport not open, and writing");
        }
        if (checkAndWrite()) {
            synchronized (this.writeBufferLock) {
                if (length > MAX_BUFFER_SIZE) {
                    writeBufferToDelegate();
                    this.delegate.write(buf, off, length);
                } else {
                    if (this.writeBufferPosition + length > MAX_BUFFER_SIZE) {
                        writeBufferToDelegate();
                    }
                    System.arraycopy(buf, off, this.writeBuffer, this.writeBufferPosition, length);
                    this.writeBufferPosition += length;
                }
            }
        }
    }

    public void writeConnectionHeaders(TWhisperLinkTransport wlt) {
        if (this.canChangeConnectionValues) {
            Description description;
            this.service.setSid(wlt.service.getSid());
            this.localDevice.setUuid(wlt.localDevice.getUuid());
            this.localDevice.setFriendlyName(wlt.localDevice.getFriendlyName());
            this.localDevice.setDeviceType(wlt.localDevice.getDeviceType());
            this.localDevice.setExtProtocolVersion(wlt.localDevice.getExtProtocolVersion());
            this.channel = wlt.channel;
            this.currentAuthLevel = wlt.currentAuthLevel;
            this.clientProtocolString = wlt.clientProtocolString;
            this.clientProtocol = null;
            this.connectionIdentifier = wlt.connectionIdentifier;
            this.connectionInfoVersion = wlt.connectionInfoVersion;
            this.connectionMetadata = wlt.connectionMetadata;
            this.servicesHash = wlt.servicesHash;
            this.accountHint = wlt.accountHint;
            this.amazonDeviceType = wlt.amazonDeviceType;
            this.localPublicKey = wlt.localPublicKey;
            this.remotePublicKey = wlt.remotePublicKey;
            this.accessToken = wlt.accessToken;
            this.directAppConnectionInfo = wlt.directAppConnectionInfo;
            this.directAppConnectionRequest = wlt.directAppConnectionRequest;
            if (isTransportAuthenticationSupported(this.delegate) && this.accessToken == null) {
                try {
                    Device localDevice = WhisperLinkUtil.getLocalDevice(false);
                    description = WhisperLinkUtil.quickDescriptionLookup(new DescriptionFilter(this.service.getSid(), localDevice));
                } catch (Exception e) {
                    Log.warning(TAG, "quickDescriptionLookup failed.", (Throwable) e);
                    description = null;
                }
                if (description == null) {
                    Log.error(TAG, "Skipping authToken. Failed to create Description during writeConnectionHeaders for service " + this.service.getSid());
                } else {
                    try {
                        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
                            this.accessToken = ((SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).getInternalAuthToken(this.service);
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Set up internal route auth token:");
                        stringBuilder.append(this.accessToken != null);
                        Log.debug(TAG, stringBuilder.toString());
                    } catch (TransportException e2) {
                        Log.warning(TAG, "cannot generate auth token for internal route", e2);
                    }
                }
            }
        } else {
            Log.error(TAG, "Attempting to change header values incorrectly.");
        }
    }

    public void writeResponseHeaders(TWhisperLinkTransport wlt) {
        if (this.directAppConnectionRequest) {
            setDirectAppConnectionInfoResponse(wlt.getDirectAppConnectionInfo());
        }
    }
}

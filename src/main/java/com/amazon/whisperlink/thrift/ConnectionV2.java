/*
 * Manages one client connection from this process to a described service, either on a given device
 * or locally when the device is null or the local one. A connect call asks the transport manager
 * for a transport, opens it, and builds a typed client from the transport's protocol through a
 * client factory. Failures are sorted into typed exceptions: some allow a bounded retry on the
 * same transport, and some exclude the current channel so another transport can be tried. Most
 * state is guarded by the instance monitor and is shared by the connect paths, close, reconnect
 * and the idle auto-close check. Counters and timers for each connection attempt are collected in
 * a metric holder and flushed once per outer connect call.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.impl.ConnectionManager;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.ConnectionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Protocol;
import unnamed.Transport;
import unnamed.TransportException;
import unnamed.TServiceClientFactory;
import unnamed.ServiceClient;
import unnamed.RegistrarTransportException;

/**
 * All fields marked GuardedBy("this") are read and written only inside synchronized blocks or
 * synchronized callers, so a connect, close or reconnect on one instance never interleaves with
 * another.
 */
public class ConnectionV2<T> {
    /**
     * isDeviceUnreachable matches these as substrings of an exception message, so the message text
     * decides the result, not the exception class.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    /**
     * isCallbackUnreachableForLocalConnection looks for this text in a TransportException message.
     */
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    /**
     * isSocketTimeout looks for this text anywhere in an exception message.
     */
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    private static final String TAG = "ConnectionV2";
    /**
     * Holds the communication channel of the most recently chosen transport, overwritten by every
     * getTransport call, and used in metric names and in the exclusion set on failover.
     */
    @Concurrency.GuardedBy("this")
    protected String channel;
    /**
     * Cached client; while it is non-null and the transport is not closed, doConnect returns it
     * without reconnecting.
     */
    @Concurrency.GuardedBy("this")
    protected T client;
    protected Class<T> clientClass;
    @Concurrency.GuardedBy("this")
    protected T dataChannelClient;
    @Concurrency.GuardedBy("this")
    protected Device device;
    private EndpointSerializer endpointSerializer;
    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<? extends ServiceClient> factory;
    /**
     * Idle time in milliseconds before checkAndAutoClose closes an unused connection; taken from
     * the options in doConnectOnce and zero until options are passed.
     */
    private int idleTimeout;
    /**
     * Volatile so the idle check sees updates made by setInUse and handleSystemTimeChange.
     */
    private volatile boolean isInUse = false;
    private volatile long lastUsedTime;
    /**
     * Null when no channels were given or the list was empty; otherwise a private copy, tried in
     * order by connect(options, timeout) for filtered channels.
     */
    private List<String> limitToChannels;
    /**
     * Accumulates counters and timers during one connect call; the outer doConnect flushes it with
     * a RECORD metric in its finally block.
     */
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    @Concurrency.GuardedBy("this")
    protected String protocol;
    private int readTimeout;
    /**
     * The options and timeout last passed to doConnect, replayed by reconnect.
     */
    private ConnectionOptions reconnectOptions;
    private int reconnectTimeout;
    @Concurrency.GuardedBy("this")
    protected Description service;
    /**
     * The app id for callback services and the service sid otherwise, used as the middle part of
     * every metric name.
     */
    private String serviceIdForMetrics;
    @Concurrency.GuardedBy("this")
    protected Transport transport;

    /**
     * connectFail receives the type of the WPTException that ended the attempt; connectSuccess
     * receives the connected client.
     */
    public interface ConnectCompleteHandler<T> {
        void connectFail(int i);

        void connectSuccess(T t);
    }

    /**
     * Immutable bundle of device, service, channel and options handed to the transport manager in
     * one call.
     */
    static final class ConnectionParams {
        private final String channel;
        private final Device device;
        private final ConnectionOptions options;
        private final Description service;

        public ConnectionParams(@Nullable Device device, @NotNull Description service, @Nullable String channel, @Nullable ConnectionOptions options) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = options;
        }

        public String getChannel() {
            return this.channel;
        }

        public Device getDevice() {
            return this.device;
        }

        public ConnectionOptions getOptions() {
            return this.options;
        }

        public Description getService() {
            return this.service;
        }
    }

    /**
     * Rejects a null device, service or client interface; the channel list given here becomes
     * limitToChannels.
     */
    public ConnectionV2(@NotNull Device device, @NotNull Description service, @NotNull Class<T> clientClass, List<String> excludeChannels, EndpointSerializer endpointSerializer) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        } else if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        } else if (clientClass == null) {
            throw new IllegalArgumentException("Input client interface is null");
        } else {
            initialize(device, service, clientClass, excludeChannels, endpointSerializer);
        }
    }

    /**
     * Returns null when the transport carries no associated protocol, so callers must handle a
     * missing data channel client.
     */
    private T createDataChannelClient(TWhisperLinkTransport transport) {
        Protocol dataChannelProtocol = transport.getAssociatedTransportProtocol();
        if (dataChannelProtocol != null) {
            return (T) getFactory().getClient(dataChannelProtocol);
        }
        return null;
    }

    /**
     * One exclusion set spans every attempt of this call, so channels that failed stay excluded
     * across failovers. On success the counter uses the final channel; on failure one failure
     * counter is logged per excluded channel plus one for the current channel. For sid "svc" and
     * channel "inet", success logs "CONNECTION_SUCCESS_svc_inet".
     */
    private T doConnect(String channel, boolean retryOnDifferentChannels, String protocol, int connectionSetupTimeoutInMillis, ConnectionOptions options) throws RegistrarTransportException {
        T t;
        synchronized (this) {
            Set<String> excludedTransports = new HashSet();
            try {
                Log.metric(this.metricEventHolder, "CONNECTION_ATTEMPTS_" + this.serviceIdForMetrics, Log.LogHandler.Metrics.COUNTER, 1.0d);
                t = doConnect(channel, retryOnDifferentChannels, protocol, connectionSetupTimeoutInMillis, options, excludedTransports);
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SUCCESS_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
            } catch (RegistrarTransportException wpte) {
                if (!excludedTransports.isEmpty()) {
                    for (String exChannel : excludedTransports) {
                        Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_FAILURE_", this.serviceIdForMetrics, exChannel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                    }
                }
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_FAILURE_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                throw wpte;
            } finally {
                // Runs on success and failure alike, so the metrics gathered during this call are
                // always recorded.
                Log.metric(this.metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0.0d);
            }
        }
        return t;
    }

    /**
     * A WPTException is turned into a connectFail callback carrying its type and is not rethrown;
     * other RegistrarTransportExceptions still propagate to the caller.
     */
    private void doConnect(ConnectCompleteHandler<T> handler, String channel, boolean retryOnDifferentChannels, String protocol, int connectionSetupTimeoutInMillis) throws RegistrarTransportException {
        synchronized (this) {
            if (handler == null) {
                throw new IllegalArgumentException("Handler can't be null.");
            }
            try {
                doConnect(channel, retryOnDifferentChannels, protocol, connectionSetupTimeoutInMillis, null);
            } catch (WPTException wpte) {
                handler.connectFail(wpte.getType());
                return;
            }
            handler.connectSuccess(this.client);
        }
    }

    /**
     * For an object cache transport the client is the cached processor of the service, so no
     * transport open or protocol setup is needed; for any other transport the current client is
     * returned unchanged.
     */
    private T getClientFromObjectCachedTransport() {
        if (this.transport instanceof TWpObjectCacheTransport) {
            this.client = (T) TWpObjectCacheTransport.getProcessor(((TWpObjectCacheTransport) this.transport).getService());
            if (this.client == null) {
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{Log.CLIENT_TWPOCTRANSPORT_ERROR, this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: " + ((TWpObjectCacheTransport) this.transport).getService());
            }
        }
        return this.client;
    }

    /**
     * Refreshes the device from the registrar by uuid and returns null if it is unknown there, has
     * no routes, or lacks a route for a non-empty requested channel.
     */
    private Device getCurrentDevice(Device oldDevice, String channel) {
        if (oldDevice == null) {
            return null;
        }
        Device device = getDeviceFromRegistrar(oldDevice.getUuid());
        if (device == null || device.getRoutesSize() == 0 || (!StringUtil.isEmpty(channel) && !device.getRoutes().containsKey(channel))) {
            return null;
        }
        return device;
    }

    /**
     * Only the inet channel supports this. The already opened transport is closed, and its direct
     * connection info is then read, parsed as a URI whose scheme selects an external channel
     * factory, and turned into a route. A second transport is requested over that scheme with the
     * route, opened and stored in the transport field.
     */
    private Transport getDirectApplicationConnectedTransport(Transport commonTransportConnected, ConnectionParams serviceConnectionParams, String protocol, int connectionSetupTimeoutInMillis, Set<String> excludedTransports) throws RegistrarTransportException {
        if (isChannelSupportedForDirectAppConnection(this.channel)) {
            // Closing happens before the direct connection info is read.
            commonTransportConnected.close();
            String directConnectionInfo = ((TWhisperLinkTransport) commonTransportConnected).getDirectAppConnectionInfo();
            if (directConnectionInfo == null) {
                throw new WPTException(1013, "Failed to get direct connection information from server, check server logs");
            }
            Log.info(TAG, "Direct application connection info: " + directConnectionInfo);
            // URI.create throws IllegalArgumentException on malformed info; doConnectOnce's catch
            // maps that like any other failure.
            URI directConnectionUri = URI.create(directConnectionInfo);
            String scheme = directConnectionUri.getScheme();
            TExternalCommunicationChannelFactory communicationFactory = PlatformManager.getPlatformManager().getExternalChannel(scheme);
            if (communicationFactory == null) {
                throw new WPTException(1013, "Failed to obtain communication channel factory for: " + directConnectionUri.getScheme());
            }
            Route route;
            try {
                Log.debug(TAG, "Parsing direct connection information for channel: " + this.channel);
                route = communicationFactory.parseRoute(directConnectionInfo);
                Log.debug(TAG, "Direct application connection route: " + route.toString());
            } catch (TransportException te) {
                throw new WPTException(1013, "Failed to parse direct connection info");
            }
            if (directConnectionInfo == null) {
                throw new WPTException(1013, "Failed to get route for direct connection info: " + directConnectionInfo);
            }
            ConnectionOptions options = serviceConnectionParams.getOptions();
            ConnectionOptions.Builder b = new ConnectionOptions.Builder();
            b.dataChannel(options.isDataChannelRequested());
            // Set to false so the second transport request does not ask for another direct
            // connection.
            b.directAppConnection(false);
            b.communicationChannels(options.getCommunicationChannels());
            b.readTimeout(options.getReadTimeout());
            b.idleTimeout(options.getIdleTimeout());
            b.directConnectionRoute(route);
            // getTransport also overwrites the channel field with the new transport's channel, so
            // later metrics and exclusions use it.
            this.transport = getTransport(getConnectionParams(scheme, b.build()), protocol, connectionSetupTimeoutInMillis, excludedTransports);
            if (this.transport == null) {
                throw new WPTException(1, "No route for direct application connection");
            }
            this.transport.open();
            return this.transport;
        }
        throw new WPTException(1013, "Direct application for connection for channel: " + this.channel + " not supported");
    }

    /**
     * Returns the first advertised protocol that is supported and differs from the current one, or
     * null. Example: header "a, b" with current protocol "a" gives "b" if "b" is supported.
     */
    private String getNextSupportedProtocol(String supportedHeaders) {
        if (!StringUtil.isEmpty(supportedHeaders)) {
            for (String headerValue : supportedHeaders.split(",")) {
                headerValue = headerValue.trim();
                if (isProtocolSupported(headerValue) && !headerValue.equals(this.protocol)) {
                    return headerValue;
                }
            }
        }
        return null;
    }

    /**
     * Besides returning the transport, this records the manager's chosen channel in the channel
     * field, even when the transport is null.
     */
    private Transport getTransport(ConnectionParams serviceConnectionParams, String protocol, int connectionSetupTimeoutInMillis, Set<String> excludedTransports) {
        TTransportManager.TTransportExtended transportExtended = getTTransportManager().getTransportWithChannel(serviceConnectionParams.getDevice(), serviceConnectionParams.getService(), serviceConnectionParams.getChannel(), protocol, connectionSetupTimeoutInMillis, serviceConnectionParams.getOptions(), excludedTransports);
        this.channel = transportExtended.commID;
        return transportExtended.transport;
    }

    /**
     * A caller-specified channel disables failover to other transports in doConnect.
     */
    private boolean hasPreDefinedExternalChannel(String channel) {
        return !StringUtil.isEmpty(channel);
    }

    /**
     * Resets client and transport, builds the client factory from the interface, and prepares the
     * metric holder; the device and channel list are normalized first.
     */
    private void initialize(@Nullable Device device, @NotNull Description service, @NotNull Class<T> clientClass, List<String> limitToChannels, EndpointSerializer endpointSerializer) {
        this.limitToChannels = null;
        this.client = null;
        this.transport = null;
        this.clientClass = clientClass;
        this.factory = ClientFactory.createClientFactory(clientClass);
        // A local device is stored as null, which the local and remote socket checks rely on.
        if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
            device = null;
        }
        this.device = device;
        this.service = service;
        // A null or empty list both become null, so the filtered-channel path in connect runs only
        // for a non-empty list.
        if (limitToChannels == null) {
            this.limitToChannels = null;
        } else if (limitToChannels.isEmpty()) {
            this.limitToChannels = null;
        } else {
            this.limitToChannels = new ArrayList(limitToChannels);
        }
        String str = WhisperLinkUtil.isCallback(service) ? PlatformManager.getPlatformManager().getAppId() : service.getSid();
        this.serviceIdForMetrics = str;
        this.endpointSerializer = endpointSerializer;
        this.metricEventHolder = Log.createMetricEventHolder();
    }

    private boolean isChannelSupportedForDirectAppConnection(String channel) {
        return "inet".equals(channel);
    }

    /**
     * Returns true on the first listed code found in the message and logs a counter for it.
     * Example: message "connect failed: ECONNREFUSED" with sid "svc" and channel "inet" counts
     * "CLIENT_WPTE_ERROR_CODE_ECONNREFUSED_svc_inet". A null message is never unreachable.
     */
    private boolean isDeviceUnreachable(Exception e) {
        String errorMsg = e.getMessage();
        if (errorMsg != null) {
            for (String errorcode : DEVICE_UNREACHABLE_ERROR_CODES) {
                if (errorMsg.contains(errorcode)) {
                    Log.warning(TAG, "Could not reach service :" + this.service + ", on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device) + ". Error code :" + errorcode + ". Message :" + errorMsg);
                    Log.metric(this.metricEventHolder, String.format("%s%s_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", errorcode, this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 1 is the no-route case, thrown by doConnectOnce when the transport manager returns no
     * transport.
     */
    private boolean isRouteUnavailable(Exception e) {
        if (!(e instanceof WPTException) || ((WPTException) e).getType() != 1) {
            return false;
        }
        Log.warning(TAG, "No route to service :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
        return true;
    }

    private void printTransportInfo() {
        if (this.transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport transport2 = (TWhisperLinkTransport) this.transport;
            Log.info(TAG, String.format("Closing connection to Service: %s on Device: %s Connection Id: %s Channel: %s", new Object[]{transport2.getServiceId(), transport2.getUUID(), transport2.getConnectionIdentifier(), transport2.getChannel()}));
        }
    }

    /**
     * Throws type 1013 only when direct connection was requested and the service flags forbid it;
     * a null options object passes.
     */
    private void serviceAllowsDirectConnectionIfRequested(ConnectionOptions options) throws WPTException {
        if (options != null && options.isDirectAppConnectionRequested()) {
            if (!WhisperLinkUtil.serviceAllowsDirectConnection(this.service.getFlags())) {
                throw new WPTException(1013, "Service does not allow direct connection: " + this.service.getSid());
            }
            Log.debug(TAG, "Direct application connection requested and allowed");
        }
    }

    /**
     * Returns only when retry is allowed and fewer than 2 attempts were made. Example: after the
     * first RetryableException attempts is 1, so the loop tries again; after the second it is 2
     * and the underlying exception is wrapped in a WPTException of type -1.
     */
    private void throwIfNoMoreRetryAllowed(boolean doRetry, int attemptNumber, RetryableException retryException) throws WPTException {
        Log.info(TAG, "Attempts per channel :" + attemptNumber + ": channel :" + this.channel + ": should Retry :" + doRetry);
        if (doRetry && attemptNumber < 2) {
            return;
        }
        throw new WPTException(-1, retryException.getUnderlyingException());
    }

    /**
     * Type 2 comes from an unreachable device and 1012 from a remote socket exception in
     * throwIfNetworkError; only these let doConnect try another transport.
     */
    boolean canRecoverOnDifferentTransport(WPTException e) {
        return e.getType() == 2 || e.getType() == 1012;
    }

    /**
     * Closes only when not in use and idle longer than idleTimeout. Example: lastUsedTime 1000 and
     * idleTimeout 500 close at any time after 1500.
     */
    public void checkAndAutoClose() {
        synchronized (this) {
            Log.debug(TAG, "checkAndAutoClose checking connection, current time:" + System.currentTimeMillis() + "; lastUsedTime:" + this.lastUsedTime + "; idleTimeout:" + this.idleTimeout);
            if (!this.isInUse) {
                if (System.currentTimeMillis() > this.lastUsedTime + ((long) this.idleTimeout)) {
                    close();
                }
            }
        }
    }

    /**
     * The client field is kept after closing, so the next doConnect sees isClosed() true and
     * reconnects the existing client.
     */
    public void close() {
        synchronized (this) {
            if (this.transport != null) {
                printTransportInfo();
                this.transport.close();
            }
            ConnectionManager.getInstance().stopTracking(this);
        }
    }

    /**
     * Connects on any channel, with retries and failover allowed, the default protocol, timeout 0
     * and no options.
     */
    public T connect() throws RegistrarTransportException {
        T doConnect;
        synchronized (this) {
            doConnect = doConnect(null, true, null, 0, null);
        }
        return doConnect;
    }

    public T connect(int connectionSetupTimeoutInMillis) throws RegistrarTransportException {
        T doConnect;
        synchronized (this) {
            doConnect = doConnect(null, true, null, connectionSetupTimeoutInMillis, null);
        }
        return doConnect;
    }

    public T connect(ConnectionOptions options) throws RegistrarTransportException {
        T connect;
        synchronized (this) {
            connect = connect(options, 0);
        }
        return connect;
    }

    /**
     * With FILTERED_CHANNELS and a non-empty channel list, each listed channel is tried in order
     * and the first success is returned; each try names its channel, so no failover happens inside
     * it. If all fail, the last failure is rethrown.
     */
    public T connect(ConnectionOptions options, int connectionSetupTimeoutInMillis) throws RegistrarTransportException {
        T doConnect;
        synchronized (this) {
            if (options == null || !"FILTERED_CHANNELS".equals(options.getCommunicationChannels()) || this.limitToChannels == null || this.limitToChannels.isEmpty()) {
                doConnect = doConnect(null, true, null, connectionSetupTimeoutInMillis, options);
            } else {
                RegistrarTransportException last = null;
                for (String channel : this.limitToChannels) {
                    try {
                        doConnect = doConnect(channel, true, null, connectionSetupTimeoutInMillis, options);
                        return doConnect;
                    } catch (RegistrarTransportException e) {
                        last = e;
                        Log.warning(TAG, String.format("Connection with %s fails", new Object[]{channel}), e);
                    }
                }
                if (last == null) {
                    throw new RegistrarTransportException("Cannot make connection");
                }
                throw last;
            }
        }
        return doConnect;
    }

    public T connect(String channel) throws RegistrarTransportException {
        T connect;
        synchronized (this) {
            connect = connect(channel, null, 0);
        }
        return connect;
    }

    public T connect(String channel, String protocol, int connectionSetupTimeoutInMillis) throws RegistrarTransportException {
        T doConnect;
        synchronized (this) {
            doConnect = doConnect(channel, true, protocol, connectionSetupTimeoutInMillis, null);
        }
        return doConnect;
    }

    /**
     * Runs on the calling thread; failures arrive through the handler rather than as a return
     * value.
     */
    public void connect(ConnectCompleteHandler<T> handler) throws RegistrarTransportException {
        synchronized (this) {
            doConnect(handler, null, true, null, 0);
        }
    }

    @Deprecated
    public void connect(ConnectCompleteHandler<T> handler, String channel) throws RegistrarTransportException {
        synchronized (this) {
            doConnect(handler, channel, true, null, 0);
        }
    }

    /**
     * Runs the handler-based connect on a worker thread, so the handler callbacks also run there.
     */
    public void connectAsync(final ConnectCompleteHandler<T> handler) {
        connectAsync((ConnectCompleteHandler) handler, null);
    }

    public void connectAsync(final ConnectCompleteHandler<T> handler, final String channel) {
        ThreadUtils.runInWorker("ConnectionV2_Connect", new Runnable() {
            public void run() {
                try {
                    ConnectionV2.this.doConnect(handler, channel, true, null, 0);
                } catch (RegistrarTransportException e) {
                }
            }
        });
    }

    /**
     * Loops until a client is connected or an exception escapes. A RetryableException counts an
     * attempt and retries on the same terms; a recoverable WPTException adds the current channel
     * to the exclusion set and resets the count; anything else closes and rethrows.
     */
    T doConnect(String channel, boolean retryOnDifferentChannels, String protocol, int connectionSetupTimeoutInMillis, ConnectionOptions options, Set<String> excludedTransports) throws RegistrarTransportException {
        T t;
        synchronized (this) {
            // Saved before any attempt so reconnect replays these same settings.
            this.reconnectTimeout = connectionSetupTimeoutInMillis;
            this.reconnectOptions = options;
            boolean connected = false;
            // A live client is reused; note that isClosed() is false while the transport is null.
            if (this.client == null || isClosed()) {
                int attempts = 0;
                this.protocol = protocol;
                RetryableException retry = null;
                while (true) {
                    Log.debug(TAG, "Connection Attempt #:" + attempts + ": Excluded transports :" + excludedTransports);
                    try {
                        // Nothing is checked on the first pass; after a RetryableException the
                        // retry limit decides whether to go on.
                        if (attempts > 0 && retry != null) {
                            throwIfNoMoreRetryAllowed(retryOnDifferentChannels, attempts, retry);
                        }
                        serviceAllowsDirectConnectionIfRequested(options);
                        this.client = doConnectOnce(channel, this.protocol, connectionSetupTimeoutInMillis, options, excludedTransports);
                        connected = true;
                        // Tracking starts only after a successful connect, so the connection
                        // manager sees only connected instances.
                        ConnectionManager.getInstance().startTracking(this, options);
                        t = this.client;
                        return t;
                    } catch (RetryableException e) {
                        retry = e;
                        if (retry.getUnderlyingException() instanceof WPTException) {
                            Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(((WPTException) retry.getUnderlyingException()).getType()), this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                        }
                        attempts++;
                        // connected is still false here, so the half-open transport is closed
                        // before the next attempt.
                        if (!connected) {
                            close();
                        }
                    } catch (WPTException we) {
                        Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(we.getType()), this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                        if (isSocketTimeout(we)) {
                            Log.metric(this.metricEventHolder, String.format("%s%d_%s_%s", new Object[]{"CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(1007), this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                        }
                        Log.warning(TAG, "Exception in connection. Exception code :" + we.getType());
                        // Failover needs no caller-given channel, a recoverable error type and a
                        // known current channel; otherwise the error is final.
                        if (hasPreDefinedExternalChannel(channel) || !canRecoverOnDifferentTransport(we) || this.channel == null) {
                            if (!connected) {
                                close();
                            }
                            throw we;
                        }
                        Log.info(TAG, "Excluded transport :" + this.channel);
                        Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_FAIL_OVER_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.COUNTER, 1.0d);
                        // The manager skips excluded channels on the next getTransport call, so
                        // the loop moves to another transport.
                        excludedTransports.add(this.channel);
                        // A new transport starts with a fresh attempt count
                        attempts = 0;
                        if (!connected) {
                            close();
                        }
                    } catch (Throwable th) {
                        if (!connected) {
                            close();
                        }
                        throw th;
                    }
                }
            } else {
                t = this.client;
            }
        }
        return t;
    }

    /**
     * One attempt: get a transport, open it, and bind a client to its protocol. Any exception is
     * sorted into a network error, a response-code error or a retryable case, with a generic type
     * -1 error as the fallback.
     */
    T doConnectOnce(String channel, String protocol, int connectionSetupTimeoutInMillis, ConnectionOptions options, Set<String> excludedTransports) throws RetryableException {
        synchronized (this) {
            Log.debug(TAG, "doConnectOnce, device=" + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(this.device) + ", service=" + this.service + ", protocol=" + protocol + ", channel=" + channel + "; excluded=" + excludedTransports);
            try {
                // With null options the previous timeouts stay in effect.
                if (options != null) {
                    this.readTimeout = options.getReadTimeout();
                    this.idleTimeout = options.getIdleTimeout();
                }
                ConnectionParams connectionParams = getConnectionParams(channel, options);
                Transport result = getTransport(connectionParams, protocol, connectionSetupTimeoutInMillis, excludedTransports);
                this.transport = result;
                // Thrown inside the try on purpose; the catch sends it through
                // throwIfNetworkError, where isRouteUnavailable rethrows it as type 1.
                if (result == null) {
                    throw new WPTException(1);
                }
                // For an object cache transport the cached processor is returned before the
                // transport is opened and before the setup timer starts.
                if (this.client == null) {
                    this.client = getClientFromObjectCachedTransport();
                    if (this.client != null) {
                        return this.client;
                    }
                }
                // The timer is stopped on success and removed in the catch, so a failed attempt
                // leaves no running timer.
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.START_TIMER, 0.0d);
                this.transport.open();
                if (this.transport instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) this.transport;
                    // Direct connection replaces the opened transport, so the client below binds
                    // to the second transport's protocol.
                    if (options != null && options.isDirectAppConnectionRequested()) {
                        whisperLinkTransport = (TWhisperLinkTransport) getDirectApplicationConnectedTransport(whisperLinkTransport, connectionParams, protocol, connectionSetupTimeoutInMillis, excludedTransports);
                    }
                    // A client from an earlier connection is rebound to the new protocol instead
                    // of being replaced, so references callers already hold keep working.
                    if (this.client == null) {
                        this.client = (T) getFactory().getClient(whisperLinkTransport.getClientProtocol());
                    } else {
                        ((ClientFactory.Client) this.client).setClientProtocol_(this.clientClass, whisperLinkTransport.getClientProtocol(), whisperLinkTransport.getClientProtocol());
                    }
                    this.dataChannelClient = createDataChannelClient(whisperLinkTransport);
                } else if (this.client == null) {
                    this.client = (T) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(this.transport));
                } else {
                    ((ClientFactory.Client) this.client).setClientProtocol_(this.clientClass, WhisperLinkUtil.getDefaultProtocol(this.transport), WhisperLinkUtil.getDefaultProtocol(this.transport));
                }
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.STOP_TIMER, 0.0d);
            } catch (Exception e) {
                Log.debug(TAG, "Exception in connection: " + e.getMessage(), (Throwable) e);
                Log.metric(this.metricEventHolder, String.format("%s%s_%s", new Object[]{"CONNECTION_SETUP_TIME_", this.serviceIdForMetrics, this.channel}), Log.LogHandler.Metrics.REMOVE_TIMER, 0.0d);
                // Order matters: network errors are mapped first, then the server response code;
                // throwUsingResponseCode returns normally for transports that are not WhisperLink
                // ones, which falls through to the generic error.
                throwIfNetworkError(e);
                throwUsingResponseCode(this.transport, protocol, e);
                throw new WPTException(-1, "Unknown error, can't create a valid client in connection");
            }
            // Guards the case where the factory returned no client.
            if (this.client == null) {
                throw new WPTException(-1, "Connection client is null");
            }
            return this.client;
        }
    }

    public String getChannel() {
        String str;
        synchronized (this) {
            str = this.channel;
        }
        return str;
    }

    public T getClient() {
        T t;
        synchronized (this) {
            t = this.client;
        }
        return t;
    }

    /**
     * For callback services non-null options are reduced to the two timeouts.
     */
    ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
        ConnectionParams connectionParams;
        synchronized (this) {
            Device device = this.device;
            Description description = this.service;
            if (WhisperLinkUtil.isCallback(this.service) && options != null) {
                ConnectionOptions.Builder b = new ConnectionOptions.Builder();
                b.readTimeout(options.getReadTimeout());
                b.idleTimeout(options.getIdleTimeout());
                options = b.build();
            }
            // The device here may be null, which stands for the local device.
            connectionParams = new ConnectionParams(device, description, channel, options);
        }
        return connectionParams;
    }

    public T getDataChannelClient() {
        T t;
        synchronized (this) {
            t = this.dataChannelClient;
        }
        return t;
    }

    /**
     * Returns a deep copy, so callers cannot change the device this connection uses.
     */
    public Device getDevice() {
        Device deepCopy;
        synchronized (this) {
            deepCopy = this.device != null ? this.device.deepCopy() : null;
        }
        return deepCopy;
    }

    Device getDeviceFromRegistrar(String uuid) {
        return WhisperLinkUtil.getDevice(uuid);
    }

    public EndpointSerializer getEndpointSerializer() {
        return this.endpointSerializer;
    }

    TServiceClientFactory<? extends ServiceClient> getFactory() {
        TServiceClientFactory<? extends ServiceClient> protocolClientFactory;
        synchronized (this) {
            protocolClientFactory = this.factory;
        }
        return protocolClientFactory;
    }

    /**
     * Returns -1 when the transport cannot supply a response code, and logs that as an error.
     */
    int getResponseCode(TWhisperLinkTransport transport) {
        int errorCode = -1;
        try {
            errorCode = transport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + errorCode);
        } catch (TransportException tre) {
            Log.debug(TAG, "ErrorType: " + tre.getType() + " " + tre);
        }
        if (errorCode == -1) {
            Log.error(TAG, "Could not get response code for connection failure to :" + this.service + ": on device :" + WhisperLinkUtil.getFormattedDeviceUuid(this.device));
        }
        return errorCode;
    }

    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    /**
     * Throws when the transport is null or of another kind.
     */
    public TWhisperLinkTransport getWhisperLinkTransport() {
        TWhisperLinkTransport tWhisperLinkTransport;
        synchronized (this) {
            if (!(this.transport instanceof TWhisperLinkTransport)) {
                throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
            }
            tWhisperLinkTransport = (TWhisperLinkTransport) this.transport;
        }
        return tWhisperLinkTransport;
    }

    /**
     * Restarts the idle period from the current clock after a system time change, so the next idle
     * check measures from now.
     */
    public void handleSystemTimeChange() {
        synchronized (this) {
            this.lastUsedTime = System.currentTimeMillis();
        }
    }

    /**
     * True only for a callback service on the local device whose TransportException message
     * contains the connection refused text.
     */
    boolean isCallbackUnreachableForLocalConnection(Exception ex) {
        boolean result = false;
        if ((ex instanceof TransportException) && WhisperLinkUtil.isCallback(this.service)) {
            if ((this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && ex.getMessage() != null && ex.getMessage().contains(SOCKET_CONNECTION_REFUSED)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A null transport counts as not closed, only an existing transport that is not open counts as
     * closed.
     */
    public boolean isClosed() {
        synchronized (this) {
            if (this.transport == null || this.transport.isOpen()) {
                return false;
            }
            return true;
        }
    }

    boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    /**
     * 401 revokes auth tokens for a known device and retries; 501 switches to another advertised
     * protocol if one exists; 505 retries only if exchanging services with the device succeeds.
     * Any other code gives no retry.
     */
    boolean isRetryNeededAndSleepIfBusy(TWhisperLinkTransport transport, String protocol, int errorCode) {
        boolean performRetry = false;
        synchronized (this) {
            switch (errorCode) {
                case 401:
                    Log.info(TAG, "Unable to authenticate with other device, clearing tokens and retrying (once).");
                    // With a null (local) device nothing is revoked and no retry happens.
                    if (this.device != null) {
                        revokeAuthenticationToken(this.device);
                        performRetry = true;
                        break;
                    }
                    break;
                case 501:
                    String supportedHeaders = transport.getResponse("x-amzn-avail-prots");
                    Log.info(TAG, "supported headers :" + supportedHeaders);
                    String newProtocol = getNextSupportedProtocol(supportedHeaders);
                    if (!StringUtil.isEmpty(newProtocol)) {
                        Log.info(TAG, "Specified protocol " + protocol + " is not supported, attempting connection again with new protocol: " + newProtocol);
                        this.protocol = newProtocol;
                        performRetry = true;
                        break;
                    }
                    break;
                case 505:
                    if (this.device != null) {
                        Log.info(TAG, "Service requires symmetric discovery but the local device is unknown on destination device");
                        performRetry = ConnectionUtil.exchangeServices(this.device, getChannel());
                    }
                    // falls through
                default:
                    Log.debug(TAG, "Error code is not recognized, code=" + errorCode);
                    break;
            }
        }
        return performRetry;
    }

    /**
     * Any TransportException counts here when the device is local or null.
     */
    boolean isSocketExceptionForLocalConnection(Exception ex) {
        if ((this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && (ex instanceof TransportException)) {
            return true;
        }
        return false;
    }

    /**
     * Only TransportException types 1 and 3 count, and only for a non-null device that is not
     * local.
     */
    boolean isSocketExceptionForRemoteConnection(Exception ex) {
        if (this.device == null || WhisperLinkUtil.isLocalDevice(this.device) || !(ex instanceof TransportException)) {
            return false;
        }
        int exceptionType = ((TransportException) ex).getType();
        if (exceptionType == 1 || exceptionType == 3) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty message never counts as a socket timeout.
     */
    boolean isSocketTimeout(Exception e) {
        String message = e.getMessage();
        if (StringUtil.isEmpty(message) || !message.contains(SOCKET_TIMEOUT_EXCEPTION)) {
            return false;
        }
        return true;
    }

    /**
     * Needs both a transport and a client from an earlier connect. connect returns the existing
     * client if the transport is still open, so this re-establishes the connection only when it
     * was closed.
     */
    public void reconnect() throws RegistrarTransportException {
        synchronized (this) {
            if (this.transport == null) {
                throw new RegistrarTransportException("reconnect without a valid transport");
            } else if (this.client == null) {
                throw new WPTException(-1, "Connection client is null");
            } else {
                connect(this.reconnectOptions, this.reconnectTimeout);
                ConnectionManager.getInstance().startTracking(this, this.reconnectOptions);
            }
        }
    }

    void revokeAuthenticationToken(Device device) {
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            ((SecureTransportFeature) PlatformManager.getPlatformManager().getFeature(SecureTransportFeature.class)).revokeAuthTokensFor(device.getUuid());
        }
    }

    void setDevice(Device device) {
        synchronized (this) {
            this.device = device;
        }
    }

    /**
     * lastUsedTime moves only on a change from in use to not in use, so the idle period starts
     * when the last use ends.
     */
    public void setInUse(boolean isInUse) {
        synchronized (this) {
            boolean prevInUse = this.isInUse;
            this.isInUse = isInUse;
            if (prevInUse && !isInUse) {
                this.lastUsedTime = System.currentTimeMillis();
            }
        }
    }

    void setTransport(Transport transport) {
        synchronized (this) {
            this.transport = transport;
        }
    }

    /**
     * The checks run in order and the first match throws: no route gives 1, unreachable device
     * gives 2 after connectivity is checked, a local socket failure gives 1006 for an unreachable
     * callback or 1011 otherwise, and a remote socket failure gives 1012. If none match it returns
     * normally.
     */
    void throwIfNetworkError(Exception e) throws WPTException {
        if (isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        } else if (isDeviceUnreachable(e)) {
            // Asks for a connectivity check of this device before the unreachable error is thrown.
            WhisperLinkUtil.verifyConnectivity(Arrays.asList(new Device[]{this.device}));
            throw new WPTException(2, e);
        } else if (isSocketExceptionForLocalConnection(e)) {
            if (isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            }
            throw new WPTException(1011, e);
        } else if (isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    /**
     * For a WhisperLink transport this always throws: the original error if no code is available,
     * a RetryableException wrapping the mapped error if a retry is possible, or the mapped error
     * itself otherwise.
     */
    void throwUsingResponseCode(Transport transport, String protocol, Exception originalException) throws RetryableException {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport tWhisperLinkTransport = (TWhisperLinkTransport) transport;
            int errorCode = getResponseCode(tWhisperLinkTransport);
            // throwWPTException always throws, so the mapping below runs only for a real code.
            if (errorCode == -1) {
                throwWPTException(originalException);
            }
            WPTException wptException = TWhisperLinkTransport.getWPTExceptionByErrorCode(errorCode);
            boolean performRetry = isRetryNeededAndSleepIfBusy(tWhisperLinkTransport, protocol, errorCode);
            Log.debug(TAG, "Error code obtained from response=" + errorCode + ", performRetry=" + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wptException);
            }
            throw wptException;
        }
    }

    /**
     * A non-WPT exception or a WPT exception of type 0 is wrapped as type -1; any other WPT
     * exception is rethrown unchanged.
     */
    void throwWPTException(Exception originalException) throws WPTException {
        if (!(originalException instanceof WPTException) || ((WPTException) originalException).getType() == 0) {
            throw new WPTException(-1, originalException);
        }
        throw ((WPTException) originalException);
    }
}

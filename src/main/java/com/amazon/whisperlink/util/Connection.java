package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.SecureTransportFeature;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Protocol;
import unnamed.RegistrarTransportException;
import unnamed.ServiceClient;
import unnamed.TServiceClientFactory;
import unnamed.Transport;
import unnamed.TransportException;

/**
 * A connection provides a client side channel between a service and a device. It manages the
 * underlying client transport and the underlying sub channels.
 *
 * @param <P> The client type returned by the connection
 * @param <T> The client type produced by the factory
 */
public class Connection<P, T extends ServiceClient> {
    private static final String TAG = "Connection";

    @Deprecated protected DeviceCallback callback;

    @Concurrency.GuardedBy("this")
    protected String channel;

    @Concurrency.GuardedBy("this")
    protected P client;

    @Concurrency.GuardedBy("this")
    protected P dataChannelClient;

    @Concurrency.GuardedBy("this")
    protected Device device;

    @Concurrency.GuardedBy("this")
    protected String protocol;

    @Concurrency.GuardedBy("this")
    protected TServiceClientFactory<T> factory;

    @Concurrency.GuardedBy("this")
    protected Description service;

    @Concurrency.GuardedBy("this")
    protected Transport transport;

    private static final int MAX_ATTEMPTS_PER_TRANSPORT = 2;
    private static final String SOCKET_CONNECTION_REFUSED = "Connection refused";
    private static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = {
        "ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"
    };

    private String serviceIdForMetrics;
    private Log.LogHandler.MetricEventHolder metricEventHolder;
    private List<String> limitToChannels;

    static final class ConnectionParams {
        private final String channel;
        private final Device device;
        private final com.amazon.whisperlink.service.Description service;
        private final ConnectionOptions options;

        /**
         * Descriptor used to describe a connection to a service.
         *
         * @param device The device to connect to
         * @param service The service to connect to.
         * @param channel The channel to connect on
         * @param options The options for the connection to be established with.
         */
        public ConnectionParams(
                @Nullable Device device,
                @NotNull Description service,
                @Nullable String channel,
                @Nullable ConnectionOptions options) {
            this.device = device;
            this.service = service;
            this.channel = channel;
            this.options = options;
        }

        /** Return the sub channel */
        public String getChannel() {
            return channel;
        }

        /** Return the device of the connection */
        public Device getDevice() {
            return device;
        }

        /** Return the options of the connection */
        public ConnectionOptions getOptions() {
            return options;
        }

        /** Return the service of the connection */
        public Description getService() {
            return service;
        }
    }

    public interface ConnectCompleteHandler<P> {
        void connectSuccess(P client);

        void connectFail(int reason);
    }

    /**
     * Create a connection for the service.
     *
     * @param service The service for the connection to be created with.
     * @param factory The service client factory.
     */
    public Connection(@NotNull Description service, @NotNull TServiceClientFactory<T> factory) {
        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }
        initialize(null, service, factory, null);
    }

    /**
     * Create a connection for the device and service.
     *
     * @param device The device for the connection to be created with.
     * @param service The service for the connection to be created with.
     * @param factory The service client factory.
     */
    public Connection(
            @NotNull Device device,
            @NotNull Description service,
            @NotNull TServiceClientFactory<T> factory) {
        this(device, service, factory, null);
    }

    /**
     * Create a connection for the device and service.
     *
     * @param device The device for the connection to be created with.
     * @param service The service for the connection to be created with.
     * @param factory The service client factory.
     */
    public Connection(
            @NotNull Device device,
            @NotNull Description service,
            @NotNull TServiceClientFactory<T> factory,
            List<String> limitToChannels) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }
        if (service == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }
        initialize(device, service, factory, limitToChannels);
    }

    /**
     * Create a connection for the callback.
     *
     * @param callback The callback for the connection to be created with.
     * @param factory The service client factory.
     */
    public Connection(@NotNull DeviceCallback callback, @NotNull TServiceClientFactory<T> factory) {
        if (callback == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        }
        if (callback.getCallbackService() == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
        }
        initialize(callback.getDevice(), callback.getCallbackService(), factory, null);
    }

    /**
     * Null when the transport has no associated data-channel protocol.
     */
    private P createDataChannelClient(TWhisperLinkTransport whisperLinkTransport) {
        Protocol dataChannelProtocol = whisperLinkTransport.getAssociatedTransportProtocol();
        if (dataChannelProtocol != null) {
            return (P) getFactory().getClient(dataChannelProtocol);
        } else {
            return null;
        }
    }

    /**
     * Wraps one connect request with metrics. The attempt counter is recorded before connecting,
     * and success is keyed by the channel actually used. A RegistrarTransportException adds one
     * failure count per failed-over channel plus the final one. The finally step records the
     * holder however the call ends.
     */
    private P doConnect(
            String externalChannel,
            boolean throwRegistrarTransportException,
            String expectedProtocol,
            int retries,
            ConnectionOptions options) {
        synchronized (this) {
            // A fresh exclusion set per request, so channels excluded by a previous request are
            // tried again.
            Set<String> excluded = new HashSet<String>();
            try {
                Log.metric(
                        metricEventHolder,
                        String.format("%s%s", "CONNECTION_ATTEMPTS_", serviceIdForMetrics),
                        Log.LogHandler.Metrics.COUNTER,
                        1);
                P client =
                        doConnect(
                                externalChannel,
                                throwRegistrarTransportException,
                                expectedProtocol,
                                retries,
                                options,
                                excluded);
                Log.metric(
                        metricEventHolder,
                        String.format(
                                "%s%s_%s",
                                "CONNECTION_SUCCESS_", serviceIdForMetrics, channel),
                        Log.LogHandler.Metrics.COUNTER,
                        1);
                return client;
            } catch (RegistrarTransportException e) {
                if (!excluded.isEmpty()) {
                    for (String c : excluded) {
                        Log.metric(
                                metricEventHolder,
                                String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceIdForMetrics, c),
                                Log.LogHandler.Metrics.COUNTER,
                                1);
                    }
                }
                Log.metric(
                        metricEventHolder,
                        String.format(
                                "%s%s_%s",
                                "CONNECTION_FAILURE_", serviceIdForMetrics, channel),
                        Log.LogHandler.Metrics.COUNTER,
                        1);
                throw e;
            } finally {
                Log.metric(metricEventHolder, null, Log.LogHandler.Metrics.RECORD, 0);
            }
        }
    }

    /**
     * The handler receives either the client field after success or the WPTException type; other
     * exceptions propagate to the caller.
     */
    private void doConnect(
            ConnectCompleteHandler<P> handler,
            String channel,
            boolean throwRegistrarTransportException,
            String protocol,
            int retries) {
        synchronized (this) {
            if (handler == null) {
                throw new IllegalArgumentException("Handler can't be null.");
            }

            try {
                doConnect(channel, throwRegistrarTransportException, protocol, retries, null);
            } catch (WPTException e) {
                handler.connectFail(e.getType());
                return;
            }
            handler.connectSuccess(client);
        }
    }

    /**
     * Writes the client field as a side effect. For a non-cache transport it returns the field
     * unchanged.
     */
    private P getClientFromObjectCachedTransport() {
        if (transport instanceof TWpObjectCacheTransport) {
            Log.debug(TAG, "Returning a cache transport for " + service.getSid());
            client =
                    (P)
                            TWpObjectCacheTransport.getProcessor(
                                    ((TWpObjectCacheTransport) transport).getService());
            if (client == null) {
                Log.metric(
                        metricEventHolder,
                        String.format(
                                "%s%s_%s",
                                Log.CLIENT_TWPOCTRANSPORT_ERROR, serviceIdForMetrics, channel),
                        Log.LogHandler.Metrics.COUNTER,
                        1);
                Log.warning(
                        TAG,
                        "Unable to get client for TWpObjectCacheTransport: "
                                + ((TWpObjectCacheTransport) transport).getService());
            }
        }
        return client;
    }

    /**
     * Returns the registrar's copy only if it has at least one route and, when a failed transport
     * is named, a route for it; otherwise returns null.
     */
    private Device getCurrentDevice(@Nullable Device device, String failedTransport) {
        if (device == null) {
            return null;
        }
        Device dc = getDeviceFromRegistrar(device.getUuid());
        if (dc != null
                && dc.getRoutesSize() != 0
                && (StringUtil.isEmpty(failedTransport)
                        || dc.getRoutes().containsKey(failedTransport))) {
            return dc;
        }
        return null;
    }

    /**
     * Splits a comma-separated list, trims each entry, and returns the first supported protocol
     * that differs from the current one. Returns null on null or empty input or when none qualify.
     */
    private String getNextSupportedProtocol(String mWatchdogRequests) {
        // Returns the next supported protocol from comma separated string
        if (!StringUtil.isEmpty(mWatchdogRequests)) {
            // Extract supported protocols from responseMessage
            String[] protocols = mWatchdogRequests.split(",");

            // find supported protocol and return
            for (String p : protocols) {
                p = p.trim();
                if (isProtocolSupported(p) && !p.equals(protocol)) {
                    return p;
                }
            }
        }
        return null;
    }

    private Transport getTransport(
            ConnectionParams params, String protocol, int retries, Set<String> excluded) {
        TTransportManager.TTransportExtended tp =
                getTTransportManager()
                        .getTransportWithChannel(
                                params.getDevice(),
                                params.getService(),
                                params.getChannel(),
                                protocol,
                                retries,
                                params.getOptions(),
                                excluded);
        channel = tp.commID;
        return tp.transport;
    }

    private boolean hasPreDefinedExternalChannel(String externalChannel) {
        return !StringUtil.isEmpty(externalChannel);
    }

    /**
     * Resets the connection to no client and no transport. A local device is stored as null, so
     * "device == null" later means local or unknown. An empty channel list is stored as null, and
     * a non-empty one is copied. Callback services are counted under the app id instead of the
     * service id.
     */
    private void initialize(
            @Nullable Device device,
            @NotNull Description service,
            @NotNull TServiceClientFactory<T> factory,
            List<String> limitToChannels) {
        this.client = null;
        this.transport = null;
        this.factory = factory;
        this.device =
                (device != null && WhisperLinkUtil.isLocalDevice(device)) ? null : device; // a local device is kept as null
        this.service = service;
        this.limitToChannels =
                (limitToChannels == null)
                        ? null
                        : (limitToChannels.isEmpty()) ? null : new ArrayList(limitToChannels);
        this.serviceIdForMetrics =
                WhisperLinkUtil.isCallback(service)
                        ? PlatformManager.getPlatformManager().getAppId()
                        : service.getSid();
        this.metricEventHolder = Log.createMetricEventHolder();
    }

    /**
     * A substring match on the message; the first code found is logged and counted. A null message
     * never matches.
     */
    private boolean isDeviceUnreachable(Exception e) {
        String message = e.getMessage();
        if (message != null) {
            for (String s : DEVICE_UNREACHABLE_ERROR_CODES) {
                if (message.contains(s)) {
                    Log.warning(
                            TAG,
                            "Could not reach service :"
                                    + service
                                    + ", on device :"
                                    + WhisperLinkUtil.getFormattedDeviceUuid(device)
                                    + ". Error code :"
                                    + s
                                    + ". Message :"
                                    + message);
                    Log.metric(
                            metricEventHolder,
                            String.format(
                                    "%s%s_%s_%s",
                                    "CLIENT_WPTE_ERROR_CODE_",
                                    s,
                                    serviceIdForMetrics,
                                    channel),
                            Log.LogHandler.Metrics.COUNTER,
                            1);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRouteUnavailable(Exception e) {
        if (e instanceof WPTException
                && ((WPTException) e).getType() == 1) {
            Log.warning(
                    TAG,
                    "No route to service :"
                            + service
                            + ": on device :"
                            + WhisperLinkUtil.getFormattedDeviceUuid(device));
            return true;
        }
        return false;
    }

    private void printTransportInfo() {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) transport;
            Log.info(
                    TAG,
                    String.format(
                            "Closing connection to Service: %s on Device: %s"
                                    + " Connection Id: %s Channel: %s",
                            wpTransport.getServiceId(),
                            wpTransport.getUUID(),
                            wpTransport.getConnectionIdentifier(),
                            wpTransport.getChannel()));
        }
    }

    /**
     * With shouldRetry false, the first retryable failure is final. Otherwise the call returns
     * only while attempts remain. It wraps the underlying cause as type -1, not the
     * RetryableException itself.
     */
    private void throwIfNoMoreRetryAllowed(
            boolean shouldRetry, int attemptsPerChannel, RetryableException retryable) {
        Log.info(
                TAG,
                "Attempts per channel :"
                        + attemptsPerChannel
                        + ": channel :"
                        + channel
                        + ": should Retry :"
                        + shouldRetry);
        if (shouldRetry && attemptsPerChannel < MAX_ATTEMPTS_PER_TRANSPORT) {
            return;
        }
        throw new WPTException(-1, retryable.getUnderlyingException());
    }

    /** Returns true if the failure may be avoided by connecting over another transport. */
    boolean canRecoverOnDifferentTransport(WPTException connectionError) {
        switch (connectionError.getType()) {
            case 2:
                // fall through
            case 1012:
                return true;
            default:
                return false;
        }
    }

    /**
     * Close the underlying client transport connecting this service and the remote device.
     *
     * <p>The client instance should be discarded once the transport is closed. The user should call
     * connect again before using the client.
     */
    public void close() {
        // A second call finds no transport and only clears the clients. The channel field is left
        // as it was.
        synchronized (this) {
            if (transport != null) {
                printTransportInfo();
                transport.close();
                transport = null;
            }
            client = null;
            dataChannelClient = null;
        }
    }

    /**
     * Connect to the device. The connection will be created on the most appropriate channel
     * available for communicating with the device.
     *
     * @return An instance of the client to the device offering the service
     */
    public P connect() {
        synchronized (this) {
            return doConnect(null, true, null, 0, null);
        }
    }

    /**
     * Connect to the device. The connection will be created on the most appropriate channel
     * available for communicating with the device.
     *
     * @param retries retry the specified number of times if connection timeout.
     * @return An instance of the client to the device offering the service
     */
    public P connect(int retries) {
        synchronized (this) {
            return doConnect(null, true, null, retries, null);
        }
    }

    /**
     * Connect to the device. The connection will be created on the most appropriate channel
     * available for communicating with the device.
     *
     * @param options the options to connect with.
     * @return An instance of the client to the device offering the service
     */
    public P connect(ConnectionOptions options) {
        synchronized (this) {
            return connect(options, 0);
        }
    }

    /**
     * Connect to the device. The connection will be created on the most appropriate channel
     * available for communicating with the device.
     *
     * @param options the options for the connection.
     * @param retries The number of connection retries to attempt.
     * @return An instance of the client to the device offering the service
     */
    public P connect(ConnectionOptions options, int retries) {
        // Under FILTERED_CHANNELS, each listed channel is tried in list order as a pinned channel,
        // so doConnect does not fail over inside one try. The first success wins, and the last
        // RegistrarTransportException is rethrown.
        synchronized (this) {
            if (options == null) {
                return connect(retries);
            } else if ("FILTERED_CHANNELS".equals(
                            options.getCommunicationChannels())
                    && limitToChannels != null
                    && !limitToChannels.isEmpty()) {
                RegistrarTransportException exception = null;
                for (String channel : limitToChannels) {
                    try {
                        return doConnect(channel, true, null, retries, options);
                    } catch (RegistrarTransportException e) {
                        exception = e;
                        Log.warning(TAG, String.format("Connection with %s fails", channel), e);
                    }
                }
                if (exception != null) {
                    throw exception;
                } else {
                    throw new RegistrarTransportException("Cannot make connection");
                }
            } else {
                return doConnect(null, true, null, retries, options);
            }
        }
    }

    /**
     * Connect to the device on the specified channel.
     *
     * @param channel The channel to be used to connect in this connection.
     * @return An instance of the client to the device offering the service
     */
    public P connect(String channel) {
        synchronized (this) {
            return connect(channel, null, 0);
        }
    }

    /**
     * Connect to the device on the specified channel.
     *
     * @param protocol The preferred protocol for this connection.
     * @param channel The channel to be used to connect in this connection.
     * @param retries The number of connection retries to attempt.
     * @return An instance of the client to the device offering the service
     */
    public P connect(String channel, String protocol, int retries) {
        synchronized (this) {
            return doConnect(channel, true, protocol, retries, null);
        }
    }

    /**
     * Connect to the device and report the result to the handler. The connection will be created
     * on the most appropriate channel available for communicating with the device.
     *
     * @param handler Handler to receive the response.
     */
    public void connect(ConnectCompleteHandler<P> handler) {
        synchronized (this) {
            doConnect(handler, null, true, null, 0);
        }
    }

    /**
     * Connect to the device on specified channel and report the result to the handler.
     *
     * @param handler Handler to receive the response.
     * @param channel The channel to be used to connect in this connection.
     */
    @Deprecated
    public void connect(ConnectCompleteHandler<P> handler, String channel) {
        synchronized (this) {
            doConnect(handler, channel, true, null, 0);
        }
    }

    /**
     * Asynchronously connect to the device.
     *
     * @param handler The handler that will receive the asynchronous response for this connection.
     */
    public void connectAsync(ConnectCompleteHandler<P> handler) {
        connectAsync(handler, null);
    }

    /**
     * Asynchronously connect to the device on the specified channel.
     *
     * @param handler The handler that will receive the asynchronous response for this connection.
     * @param channel The channel to be used to connect in this connection.
     */
    public void connectAsync(final ConnectCompleteHandler<P> handler, final String channel) {
        // Runs on a worker thread. WPTException types reach the handler through connectFail; a
        // RegistrarTransportException is dropped without calling the handler.
        ThreadUtils.runInWorker(
                "Connection_Cnct",
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doConnect(handler, channel, true, null, 0);
                        } catch (RegistrarTransportException e) {
                            // Intentional no-op
                        }
                    }
                });
    }

    /**
     * Connect to the device on the provided channel and if the connection fails then try on another
     * channel.
     *
     * @param externalChannel The suggested channel to use for connection. If null the
     *     implementation will pick a channel.
     * @param throwRegistrarTransportException Whether a retryable failure may be retried.
     * @param expectedProtocol The wire protocol to use in the communication. Specifying a null or
     *     empty value will enable the default protocol.
     * @param retries Number of retries for the connection.
     * @param excluded Set of all channels excluded for this connection. (For example if we know the
     *     last step in the connection flow failed to establish the connection we can exclude that
     *     channel for the retry).
     * @return An instance of the client to the device offering the service
     */
    P doConnect(
            String externalChannel,
            boolean throwRegistrarTransportException,
            String expectedProtocol,
            int retries,
            ConnectionOptions connectionOptions,
            Set<String> excluded) {
        // Keeps calling doConnectOnce until it yields a client or an exception escapes. A
        // RetryableException retries on the same channel, up to MAX_ATTEMPTS_PER_TRANSPORT
        // attempts. A WPTException of a recoverable type excludes the current channel and tries
        // again on another. Anything else propagates. The excluded set is mutated in place, so the
        // caller sees every channel that was failed over.
        synchronized (this) {
            // A connection that already holds a client is reused as is; close() must run before a
            // fresh connect can take effect.
            if (client != null) {
                return client;
            }

            // Each attempt reads the field rather than the parameter, because a 501 response in
            // isRetryNeededAndSleepIfBusy replaces this.protocol with the next protocol the peer
            // advertises; the retry then uses that protocol.
            this.protocol = expectedProtocol;

            boolean connectionSuccess = false;
            int attemptsPerChannel = 0;
            while (true) {
                // Main Loop over Channels and Protocols
                Log.debug(
                        TAG,
                        "Connection Attempt #:" + attemptsPerChannel + ": Excluded transports :" + excluded);

                try {
                    client =
                            doConnectOnce(
                                    externalChannel, protocol, retries, connectionOptions, excluded);
                    connectionSuccess = true;
                    return client;
                } catch (RetryableException e) {
                    if (e.getUnderlyingException() instanceof WPTException) {
                        WPTException underlyingException =
                                (WPTException) e.getUnderlyingException();
                        Log.metric(
                                metricEventHolder,
                                String.format(
                                        "%s%d_%s_%s",
                                        "CLIENT_WPTE_ERROR_CODE_",
                                        underlyingException.getType(),
                                        serviceIdForMetrics,
                                        channel),
                                Log.LogHandler.Metrics.COUNTER,
                                1);
                    }
                    // Example with MAX_ATTEMPTS_PER_TRANSPORT = 2: the first retryable failure
                    // makes this 1 and the loop retries; the second makes it 2 and
                    // throwIfNoMoreRetryAllowed throws.
                    attemptsPerChannel++;
                    throwIfNoMoreRetryAllowed(throwRegistrarTransportException, attemptsPerChannel, e);
                } catch (WPTException e) {
                    Log.metric(
                            metricEventHolder,
                            String.format(
                                    "%s%d_%s_%s",
                                    "CLIENT_WPTE_ERROR_CODE_",
                                    e.getType(),
                                    serviceIdForMetrics,
                                    channel),
                            Log.LogHandler.Metrics.COUNTER,
                            1);
                    if (isSocketTimeout(e)) {
                        Log.metric(
                                metricEventHolder,
                                String.format(
                                        "%s%d_%s_%s",
                                        "CLIENT_WPTE_ERROR_CODE_",
                                        1007,
                                        serviceIdForMetrics,
                                        channel),
                                Log.LogHandler.Metrics.COUNTER,
                                1);
                    }
                    Log.warning(TAG, "Exception in connection. Exception code :" + e.getType());
                    // Failover is allowed only when the caller did not pin a channel, the error
                    // type is 2 or 1012, and getTransport has already recorded a channel. Local
                    // socket errors (1006, 1011) and pinned-channel failures are rethrown instead.
                    if (!hasPreDefinedExternalChannel(externalChannel)
                            && canRecoverOnDifferentTransport(e)
                            && channel != null) {
                        Log.info(TAG, "Excluded transport :" + channel);
                        Log.metric(
                                metricEventHolder,
                                String.format(
                                        "%s%s_%s",
                                        "CONNECTION_FAIL_OVER_",
                                        serviceIdForMetrics,
                                        channel),
                                Log.LogHandler.Metrics.COUNTER,
                                1);
                        excluded.add(channel);
                        // The retry budget is per channel, so it restarts for the newly chosen
                        // channel.
                        attemptsPerChannel = 0;
                    } else {
                        throw e;
                    }
                } finally {
                    // Every failed attempt closes the transport and clears client and
                    // dataChannelClient. The next iteration then starts from no client, and no
                    // half-opened transport survives a thrown exception.
                    if (!connectionSuccess) {
                        close();
                    }
                }
            }
        }
    }

    /**
     * Runs one connection attempt and turns every failure into either a WPTException or a
     * RetryableException. Network-level causes are checked first, then the response code, then a
     * generic -1.
     */
    synchronized P doConnectOnce(
            String externalChannel,
            String protocol,
            int retries,
            ConnectionOptions connectionOptions,
            Set<String> excluded) throws RetryableException {
        Log.debug(
                TAG,
                "doConnectOnce, device="
                        + WhisperLinkUtil.getFormattedDeviceUuidAndRoutes(device)
                        + ", service="
                        + service
                        + ", protocol="
                        + protocol
                        + ", channel="
                        + externalChannel
                        + "; excluded="
                        + excluded);
        try {
            // getTransport also sets the channel field to the chosen channel's id. Later metrics
            // and the failover exclusion in doConnect therefore name the right channel even when
            // open() fails.
            transport =
                    getTransport(
                            getConnectionParams(externalChannel, connectionOptions),
                            protocol,
                            retries,
                            excluded);
            // Thrown inside the try on purpose. The catch sends it through throwIfNetworkError,
            // where type 1 is reported as an unavailable route.
            if (transport == null) {
                throw new WPTException(1);
            }

            // A non-null result means an in-process cached processor was found; opening the
            // transport and the setup timer are then skipped. When reached from doConnect, the
            // client field is null here, so other transports yield null.
            this.client = getClientFromObjectCachedTransport();
            if (client == null) {
                // The timer started here must be stopped on success or removed in the catch, so
                // that no timer stays open for this key.
                Log.metric(
                        metricEventHolder,
                        String.format(
                                "%s%s_%s",
                                "CONNECTION_SETUP_TIME_", serviceIdForMetrics, channel),
                        Log.LogHandler.Metrics.START_TIMER,
                        0);
                transport.open();

                if (transport instanceof TWhisperLinkTransport) {
                    TWhisperLinkTransport whisperLinkTransport = (TWhisperLinkTransport) transport;
                    client = (P) getFactory().getClient(whisperLinkTransport.getClientProtocol());
                    dataChannelClient = createDataChannelClient(whisperLinkTransport);
                } else {
                    client = (P) getFactory().getClient(WhisperLinkUtil.getDefaultProtocol(transport));
                }
                Log.metric(
                        metricEventHolder,
                        String.format(
                                "%s%s_%s",
                                "CONNECTION_SETUP_TIME_", serviceIdForMetrics, channel),
                        Log.LogHandler.Metrics.STOP_TIMER,
                        0);
            }
        } catch (Exception e) {
            Log.debug(TAG, "Exception in connection: " + e.getMessage(), e);
            Log.metric(
                    metricEventHolder,
                    String.format(
                            "%s%s_%s", "CONNECTION_SETUP_TIME_", serviceIdForMetrics, channel),
                    Log.LogHandler.Metrics.REMOVE_TIMER,
                    0);
            // These calls are expected to throw. throwUsingResponseCode throws only for a
            // TWhisperLinkTransport; for any other transport, an error that is not network-level
            // ends in the generic -1 below.
            throwIfNetworkError(e);
            throwUsingResponseCode(transport, protocol, e);
            throw new WPTException(-1, "Unknown error, can't create a valid client in connection");
        }

        // A factory that returns null is reported as a failure rather than handed to the caller.
        if (client == null) {
            throw new WPTException(-1, "Connection client is null");
        }

        return client;
    }

    public String getChannel() {
        synchronized (this) {
            return channel;
        }
    }

    /**
     * Return the instance of the client for the service. If the connection hasn't been established
     * yet then this method will return null.
     *
     * @return An instance of the client for the service.
     */
    public P getClient() {
        synchronized (this) {
            return client;
        }
    }

    /**
     * Return the descriptor for this connection.
     *
     * @param channel The channel to connect on.
     * @param options the options for the connection.
     * @return The connection descriptor.
     */
    ConnectionParams getConnectionParams(String channel, ConnectionOptions options) {
        synchronized (this) {
            if (WhisperLinkUtil.isCallback(service)) {
                // Options are not used for callback services.
                options = null;
            }

            return new ConnectionParams(device, service, channel, options);
        }
    }

    /**
     * Return an instance of the client for the data channel, built on the associated transport
     * protocol.
     *
     * @return An instance of the data channel client.
     */
    public P getDataChannelClient() {
        synchronized (this) {
            return dataChannelClient;
        }
    }

    /**
     * Get the device offering the service for this connection.
     *
     * @return The device offering the service.
     */
    public Device getDevice() {
        synchronized (this) {
            return device != null ? device.deepCopy() : null;
        }
    }

    Device getDeviceFromRegistrar(String uuid) {
        return WhisperLinkUtil.getDevice(uuid);
    }

    TServiceClientFactory<T> getFactory() {
        synchronized (this) {
            return factory;
        }
    }

    /**
     * Returns -1 when no code can be read; a TransportException from the read is logged and
     * swallowed.
     */
    int getResponseCode(TWhisperLinkTransport wpTransport) {
        int errorCode = -1;
        try {
            errorCode = wpTransport.getResponseCode();
            Log.debug(TAG, "Error code obtained from response :" + errorCode);
        } catch (TransportException e) {
            Log.debug(TAG, "ErrorType: " + e.getType() + " " + e);
        }
        if (errorCode == -1) {
            Log.error(
                    TAG,
                    "Could not get response code for connection failure to :"
                            + service
                            + ": on device :"
                            + WhisperLinkUtil.getFormattedDeviceUuid(device));
        }
        return errorCode;
    }

    TTransportManager getTTransportManager() {
        return TTransportManager.getTransportManager();
    }

    /**
     * Get the underlying TWhisperLinkTransport for this connection.
     *
     * @return The underlying TWhisperLinkTransport for this connection.
     */
    public TWhisperLinkTransport getWhisperLinkTransport() {
        synchronized (this) {
            // Throws when no transport is open as well as for other transport types.
            if (transport instanceof TWhisperLinkTransport) {
                return (TWhisperLinkTransport) transport;
            } else {
                throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
            }
        }
    }

    /*
     * Returns true if a local connection to a callback service was refused.
     */
    boolean isCallbackUnreachableForLocalConnection(Exception e) {
        return e instanceof TransportException
                && (WhisperLinkUtil.isCallback(service))
                && (device == null || WhisperLinkUtil.isLocalDevice(device))
                && e.getMessage() != null
                && e.getMessage().contains(SOCKET_CONNECTION_REFUSED);
    }

    boolean isProtocolSupported(String protocol) {
        return WhisperLinkUtil.isProtocolSupported(protocol);
    }

    /**
     * Decides whether an error code may be retried, and prepares that retry by side effect: it
     * revokes tokens, switches protocol, or exchanges services. The attempt cap in doConnect still
     * limits the total number of retries.
     */
    boolean isRetryNeededAndSleepIfBusy(
            TWhisperLinkTransport wpTransport, String protocol, int errorCode) {
        synchronized (this) {
            boolean performRetry = true;
            switch (errorCode) {
                // With no device (local, or never set), there are no tokens to revoke, so no
                // retry.
                case 401:
                    Log.info(TAG, "Unable to authenticate with other device, clearing tokens and retrying (once).");
                    if (device != null) {
                        revokeAuthenticationToken(device);
                        break;
                    } else {
                        performRetry = false;
                        break;
                    }
                // Example: a header of "a, b" with the current protocol "a" switches to "b" if it
                // is supported. An empty or missing header ends retrying.
                case 501:
                    String protocols = wpTransport.getResponse("x-amzn-avail-prots");
                    Log.info(TAG, "supported headers :" + protocols);

                    String newProtocol = getNextSupportedProtocol(protocols);
                    if (!StringUtil.isEmpty(newProtocol)) {
                        Log.info(
                                TAG,
                                "Specified protocol "
                                        + protocol
                                        + " is not supported, "
                                        + "attempting connection again with new protocol: "
                                        + newProtocol);
                        this.protocol = newProtocol;
                        break;
                    } else {
                        performRetry = false;
                        break;
                    }
                // Retries only when the service exchange with the device succeeds; otherwise this
                // falls through to the default and does not retry.
                case 505:
                    if (device != null) {
                        Log.info(TAG, "Service requires symmetric discovery but the local device is unknown on destination device");
                        if (ConnectionUtil.exchangeServices(device, this.getChannel())) {
                            Log.debug(TAG, "Error code is not recognized, code=" + errorCode);
                            break;
                        }
                    }
                    // fall through
                default:
                    performRetry = false;
                    Log.debug(TAG, "Error code is not recognized, code=" + errorCode);
            }
            return performRetry;
        }
    }

    /*
     * Returns true for a transport exception on a connection to the local device.
     */
    boolean isSocketExceptionForLocalConnection(Exception e) {
        return (device == null || WhisperLinkUtil.isLocalDevice(device)) && e instanceof TransportException;
    }

    /**
     * Only remote devices with TransportException types 1 or 3 qualify; these become type 1012,
     * which allows failover.
     */
    boolean isSocketExceptionForRemoteConnection(Exception e) {
        if (device != null
                && !WhisperLinkUtil.isLocalDevice(device)
                && e instanceof TransportException) {
            int type = ((TransportException) e).getType();
            return (type == 1) || (type == 3);
        }
        return false;
    }

    /**
     * Affects only an extra metric under code 1007; control flow does not depend on it.
     */
    boolean isSocketTimeout(Exception e) {
        String message = e.getMessage();
        return !StringUtil.isEmpty(message) && message.contains(SOCKET_TIMEOUT_EXCEPTION);
    }

    /** Call this if connection fails during authentication requests. */
    void revokeAuthenticationToken(Device device) {
        // Does nothing on platforms without SecureTransportFeature; the 401 retry then proceeds
        // without revoking tokens.
        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            PlatformManager.getPlatformManager()
                    .getFeature(SecureTransportFeature.class)
                    .revokeAuthTokensFor(device.getUuid());
        }
    }

    void setCallback(DeviceCallback callback) {
        synchronized (this) {
            this.device = callback.getDevice();
            this.service = callback.getCallbackService();
        }
    }

    /**
     * Stores the device as given, without the local-device normalization that initialize applies.
     */
    void setDevice(Device device) {
        synchronized (this) {
            this.device = device;
        }
    }

    void setTransport(Transport transport) {
        synchronized (this) {
            this.transport = transport;
        }
    }

    /**
     * The order matters. A type 1 route error is checked first, then the unreachable error codes
     * in the message, then local and remote socket exceptions. Only types 2 and 1012 are accepted
     * by canRecoverOnDifferentTransport, so only these lead to failover. If nothing matches, the
     * method returns normally and the caller goes on to the response code.
     */
    void throwIfNetworkError(Exception e) {
        if (isRouteUnavailable(e)) {
            throw new WPTException(1, e);
        } else if (isDeviceUnreachable(e)) {
            // Check the connectivity of the device
            WhisperLinkUtil.verifyConnectivity(Arrays.asList(device));

            throw new WPTException(2, e);
        } else if (isSocketExceptionForLocalConnection(e)) {
            if (isCallbackUnreachableForLocalConnection(e)) {
                throw new WPTException(1006, e);
            } else {
                throw new WPTException(1011, e);
            }
        } else if (isSocketExceptionForRemoteConnection(e)) {
            throw new WPTException(1012, e);
        }
    }

    /**
     * Converts the peer's response code into an exception. A code of -1 means none could be read,
     * and throwWPTException always throws, so the lines below see only real codes. The specific
     * exception is built first so that a retry can carry it as its cause.
     */
    void throwUsingResponseCode(Transport transport, String protocol, Exception e) throws RetryableException {
        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wpTransport = (TWhisperLinkTransport) transport;
            int errorCode = getResponseCode(wpTransport);
            if (errorCode == -1) {
                // Could not get an error code to throw a more specific exception
                throwWPTException(e);
            }

            // We got an error code from the Link, use that to throw a more specific exception
            WPTException wle = TWhisperLinkTransport.getWPTExceptionByErrorCode(errorCode);

            boolean performRetry =
                isRetryNeededAndSleepIfBusy(wpTransport, protocol, errorCode);
            Log.debug(
                TAG,
                "Error code obtained from response="
                + errorCode
                + ", performRetry="
                + performRetry);
            if (performRetry) {
                throw new RetryableException("Connection retry is possible", wle);
            }
            throw wle;
        }
    }

    /**
     * A WPTException with a non-zero type is rethrown unchanged. Type 0 and any other exception
     * are wrapped as type -1.
     */
    void throwWPTException(Exception e) {
        if (e instanceof WPTException && ((WPTException) e).getType() != 0) {
            throw ((WPTException) e);
        } else {
            WPTException wle = new WPTException(-1, e);
            throw wle;
        }
    }
}

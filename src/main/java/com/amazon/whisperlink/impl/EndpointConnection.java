/*
 * Wraps a ConnectionV2 built from a discovered ServiceEndpointImpl and turns a string settings map
 * into connection options before connecting. The constructor derives the device, the service
 * description and the discovered channel ids from the endpoint. connect parses CONNECT_TIMEOUT and
 * the other settings, opens the connection, and returns either the typed client or the data
 * channel client. connect and close both synchronize on this instance, so they never overlap for
 * one endpoint connection.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.thrift.ClientFactory;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperplay.ServiceEndpoint;

import java.util.List;
import java.util.Map;

/**
 * The purpose of this class is to create a connection to a remote service
 * instance based on its {@link ServiceEndpoint} reference and a class type to
 * provide the strongly-typed client API for invoking the methods of that
 * service instance.
 * 
 * @param <T> {@link Class} type describing the API interface of the target
 *            service {@link Object} proxy to be created after connection.
 * 
 * @see ServiceEndpoint
 */
public class EndpointConnection<T> {

    private static final String TAG = "EndpointConnection";
    /**
     * Zero means connect is called without a timeout argument.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 0;

    /**
     * Fallbacks used by getConnectionOptions when IDLE_TIMEOUT or READ_TIMEOUT is absent or empty.
     */
    static final int DEFAULT_IDLE_TIMEOUT = 60000;
    static final int DEFAULT_READ_TIMEOUT = 15000;

    private ConnectionV2<T> connection;

    public EndpointConnection(ServiceEndpoint endpoint, Class<T> clazz) {
        // Only ServiceEndpointImpl carries the uuid, service fields and extended info needed here,
        // so any other ServiceEndpoint type is rejected before a connection is built.
        if (endpoint instanceof ServiceEndpointImpl) {
            ServiceEndpointImpl impl = (ServiceEndpointImpl) endpoint;
            Device device = getDevice(impl);
            Description description = getDescription(impl);
            List<String> channels = getChannelIds(impl);
            ServiceEndpointImplSerializer sSerializer = new ServiceEndpointImplSerializer();
            connection = new ConnectionV2<T>(device, description, clazz, channels, sSerializer);
        } else {
            throw new IllegalArgumentException("Invalid endpoint object");
        }
    }

    private static List<String> getChannelIds(ServiceEndpointImpl impl) {
        // Channel ids come from the DISCOVERED_CHANNEL_IDS extended-info entry, converted from its
        // single string form by stringAsList.
        return ServiceEndpointImpl.stringAsList(impl.getExtendedInfo().getValue(
                ExtendedInfoImpl.DISCOVERED_CHANNEL_IDS));
    }

    /**
     * Every setting is optional: a null or empty map yields FILTERED_CHANNELS, read timeout 15000
     * and idle timeout 60000. Invalid values throw IllegalArgumentException instead of being
     * ignored.
     */
    static ConnectionOptions getConnectionOptions(@Nullable
                                                  Map<String, String> connectionSettings) {
        String fastUnreliable = null;
        String highBandwidth = null;
        String communicationChannels = null;
        String readTimeoutString = null;
        String idleTimeoutString = null;
        if (connectionSettings != null && !connectionSettings.isEmpty()) {
            fastUnreliable = connectionSettings.get("FAST_UNRELIABLE");
            highBandwidth = connectionSettings.get("HIGH_BANDWIDTH");
            communicationChannels = connectionSettings
                    .get("COMMUNICATION_CHANNELS");
            readTimeoutString = connectionSettings.get("READ_TIMEOUT");
            idleTimeoutString = connectionSettings.get("IDLE_TIMEOUT");
        }
        ConnectionOptions.Builder connectionOptionsBuilder = new ConnectionOptions.Builder();
        // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" leaves the
        // option off; FAST_UNRELIABLE=true requests a data channel without reliability.
        if (!StringUtil.isEmpty(fastUnreliable) && Boolean.valueOf(fastUnreliable)) {
            connectionOptionsBuilder.dataChannel(true);
            connectionOptionsBuilder.dataChannelReliability(false);
        }
        if (!StringUtil.isEmpty(highBandwidth) && Boolean.valueOf(highBandwidth)) {
            connectionOptionsBuilder.directAppConnection(true);
        }
        if (StringUtil.isEmpty(communicationChannels)) {
            // Set the default value of FILTERED_CHANNELS.
            communicationChannels = "FILTERED_CHANNELS";
        }
        // Only these two values are accepted; for example "ANY" throws.
        if (!"ANY_CHANNEL".equals(communicationChannels) &&
                !"FILTERED_CHANNELS".equals(communicationChannels)) {
            throw new IllegalArgumentException("Invalid communication channels: " +
                    communicationChannels);
        }
        connectionOptionsBuilder.communicationChannels(communicationChannels);
        if (!StringUtil.isEmpty(readTimeoutString)) {
            try {
                int readTimeout = Integer.parseInt(readTimeoutString);
                // This IllegalArgumentException is not caught by the NumberFormatException
                // handler, so "-5" fails with the negative-timeout message and "abc" with the
                // invalid-value message.
                if (readTimeout < 0) {
                    throw new IllegalArgumentException("Read timeout cannot be negative: " +
                            readTimeoutString);
                }
                connectionOptionsBuilder.readTimeout(readTimeout);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Invalid read timeout: " + readTimeoutString);
            }
        } else {
            connectionOptionsBuilder.readTimeout(DEFAULT_READ_TIMEOUT);
        }
        if (!StringUtil.isEmpty(idleTimeoutString)) {
            int idleTimeout;
            try {
                idleTimeout = Integer.parseInt(idleTimeoutString);
                // -1 is the only negative value accepted; ConnectionManager.startTracking does not
                // track a connection whose options carry an idle timeout of -1.
                if (idleTimeout < 0 && idleTimeout != Integer.parseInt("-1")) {
                    throw new IllegalArgumentException("Invalid idle timeout: " +
                            idleTimeoutString);
                }
                connectionOptionsBuilder.idleTimeout(idleTimeout);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Invalid idle timeout: " +
                        idleTimeoutString);
            }
        } else {
            connectionOptionsBuilder.idleTimeout(DEFAULT_IDLE_TIMEOUT);
        }
        return connectionOptionsBuilder.build();
    }

    private static Description getDescription(ServiceEndpointImpl impl) {
        return new Description(impl.getServiceId(), impl.getServiceName(), impl.getAccessLevel(),
                impl.getSecurity(), impl.getFlags(), impl.getVersion());
    }

    private static Device getDevice(ServiceEndpointImpl impl) {
        // Only the uuid comes from the endpoint; the other Device fields are set to null and 0.
        return new Device(null, impl.getUuid(), 0);
    }

    public void close() {
        synchronized (this) {
            connection.close();
        }
    }

    public T connect(Map<String, String> connectionSettings) {
        T client;
        synchronized (this) {
            // A null map or a missing CONNECT_TIMEOUT keeps the default of 0.
            String timeoutString = connectionSettings == null ? null
                    : connectionSettings.get("CONNECT_TIMEOUT");
            int timeout = DEFAULT_CONNECT_TIMEOUT;
            if (!StringUtil.isEmpty(timeoutString)) {
                try {
                    timeout = Integer.valueOf(timeoutString);
                    // Any negative value is rejected, so "-100" throws, while "0" keeps the call
                    // without a timeout.
                    if (timeout < 0 && timeout != DEFAULT_CONNECT_TIMEOUT ) {
                        throw new IllegalArgumentException(
                                String.format("Invalid connect timeout value: %s", timeoutString));
                    }
                } catch (NumberFormatException ne) {
                    throw new IllegalArgumentException(
                            String.format("Invalid connect timeout value: %s", timeoutString));
                }
            }
            ConnectionOptions connectionOptions = getConnectionOptions(connectionSettings);
            // A non-zero value such as 5000 is passed as the timeout to the two-argument connect.
            if (timeout == 0) {
                client = this.connection.connect(connectionOptions);
            } else {
                client = this.connection.connect(connectionOptions, timeout);
            }
            // When FAST_UNRELIABLE asked for a data channel, the client returned above is replaced
            // with the connection's data channel client.
            if (connectionOptions != null && connectionOptions.isDataChannelRequested()) {
                client = connection.getDataChannelClient();
            }
            // This applies to whichever client was chosen above, including the data channel
            // client.
            if (client instanceof ClientFactory.Connectable) {
                ClientFactory.Connectable connectable = (ClientFactory.Connectable) client;
                connectable.setConnection(connection);
            }
        }
        return client;
    }
}

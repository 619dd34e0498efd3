package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.impl.ServiceEndpointImpl;
import com.amazon.whisperlink.impl.ServiceEndpointImplSerializer;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPCallback;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.WPService;
import com.amazon.whisperlink.thrift.TProcessorImpl;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;
import com.amazon.whisperplay.hosting.HostingManager;
import com.amazon.whisperplay.hosting.ServiceDescription;
import com.amazon.whisperplay.hosting.ServiceListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RegistrarTransportException;
import unnamed.TProcessor;

/**
 * Implements the WhisperLink hosting manager for native services.
 */
public class HostingManagerImpl implements HostingManager {

    private static final String TAG = "HostingManagerImpl";

    /**
     * The maximum number of threads for the WPServer.
     */
    private static final int DEFAULT_MAX_THREADS = 10;

    /**
     * Tracks the currently hosted services by their service ids.
     */
    private Map<String, WPServer> sidsToServers = new HashMap<>();

    /**
     * Creates a WPServer and populates it with the provided {@code serviceAdapter}.
     *
     * @param serviceAdapter The service adapter to create the server with.
     * @return The newly created WPServer.
     */
    private WPServer buildServer(WPProcessor serviceAdapter) {
        // Each server hosts exactly one processor, is named after its service id and uses at most
        // 10 worker threads.
        WPServer server = new WPServer(new WPServer.Args(Collections.singletonList
                (serviceAdapter)).maxWorkerThreads(DEFAULT_MAX_THREADS)
                .name(serviceAdapter.getDescription().getSid()));
        return server;
    }

    /**
     * Starts the server. Returns true if successful, and false otherwise.
     */
    private boolean startServer(WPServer server) {
        // Only RegistrarTransportException is turned into false; any other exception propagates to
        // the caller.
        try {
            server.start();
            return true;
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Couldn't start WPServer", e);
            return false;
        }
    }

    /**
     * Helper method for starting a service with a pre-created WPProcessorAdapter.
     */
    private ServiceEndpoint startServiceInternal(WPProcessorAdapter serviceAdapter) {
        // The server is recorded only if it started. A second start with the same sid replaces the
        // map entry, so stopService(sid) then reaches only the latest server.
        WPServer server = buildServer(serviceAdapter);
        boolean success = startServer(server);
        String sid;
        if (success) {
            // The sid is read after the server has started, so a description replaced during
            // start, as a callback registration does, is the one used.
            sid = serviceAdapter.getDescription().getSid();
            sidsToServers.put(sid, server);
            Log.info(TAG, "starting service id: " + sid);
            ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
            builder.fromDevice(serviceAdapter.getDevice());
            builder.fromDescription(serviceAdapter.getDescription());
            ServiceEndpoint toReturn = builder.build();
            return toReturn;
        } else {
            Log.info(TAG, "unable to start service id: " + serviceAdapter.getDescription().getSid());
            return null;
        }
    }

    /**
     * Servers that are serving are disposed rather than stopped. The map is cleared even for
     * servers that were not serving.
     */
    void onPlatformNotReady() {
        Log.debug(TAG, "onPlatformNotReady");
        for (WPServer server : sidsToServers.values()) {
            if (server.isServing()) {
                server.dispose();
            }
        }
        sidsToServers.clear();
    }

    /**
     * Shutdown all of the currently started services.
     */
    public void shutDown() {
        // stopService only looks up the map and never changes it, so the loop can call it safely;
        // the map is cleared once the loop ends.
        for (Map.Entry<String, WPServer> entry : sidsToServers.entrySet()) {
            if (entry.getValue().isServing()) {
                stopService(entry.getKey());
            }
        }
        sidsToServers.clear();
    }

    /**
     * Starts the provided {@link com.amazon.whisperlink.service.Service} for remote invoke.
     *
     *
     * @param serviceDescription The {@link ServiceDescription} describing the
     *                           service to start.
     * @param type               The class of the type object that the {@code implementation} can
     *                           process.
     * @param implementation     The instance of the service that will be invoked
     *                           for remote operations.
     * @return The {@link com.amazon.whisperplay.ServiceEndpoint} for the
     * created service or null if one could not be created.
     */
    @Override
    public <T> ServiceEndpoint startService(ServiceDescription serviceDescription, Class<T> type,
                                            T implementation) throws WPNotReadyException {
        return startService(serviceDescription, type, implementation, null);
    }

    /**
     * Starts the provided Whisperplay service for remote invoke.
     *
     * @param serviceDescription The {@link ServiceDescription} describing the
     *                           service to start.
     * @param type               The class of the type object that the {@code implementation} can
     *                           process.
     * @param implementation     The instance of the WP service that will be invoked
     *                           for remote operations.
     * @param serviceListener    A {@link ServiceListener} that will be notified when
     *                           the service is started. May be null if notification
     *                           is not required.
     * @return The {@link ServiceEndpoint} for the created service.
     */
    @Override
    public <T> ServiceEndpoint startService(ServiceDescription serviceDescription, Class<T> type,
                                            T implementation, ServiceListener serviceListener) throws WPNotReadyException {
        // Throws WPNotReadyException before any server is built when the platform is not ready.
        WhisperPlayImpl.getInstance().checkWPReady();

        Description description = new Description();
        String serviceId = serviceDescription.getServiceIdentifier();
        description.setSid(serviceId);
        // Advertised services get AccessLevel.ALL; all others are HIDDEN.
        if (serviceDescription.isAdvertised()) {
            description.setAccessLevel(AccessLevel.ALL.getValue());
        } else {
            description.setAccessLevel(AccessLevel.HIDDEN.getValue());
        }

        String applicationData = serviceDescription.getApplicationData();
        if (applicationData != null) {
            description.setAppData(applicationData);
        }

        Short version = serviceDescription.getVersion();
        if (version != null) {
            description.setVersion(version);
        }

        WPProcessorAdapter adapter;
        // A null service id means a callback: its description is replaced with the registered
        // callback service once registration happens.
        if (serviceId == null) {
            adapter = new CallbackAdapter<T>(description, type, implementation, serviceListener);
        } else {
            adapter = new ServiceAdapter<T>(description, type, implementation, serviceListener);
        }
        return startServiceInternal(adapter);
    }

    /**
     * Starts the provided service for remote invoke.
     *
     *
     * @param serviceIdentifier The unique id by which the service is identified.
     * @param type               The class of the type object that the {@code implementation} can
     *                           process.
     * @param implementation     The instance of the service that will be
     *                           invoked for remote operations.
     * @return The {@link com.amazon.whisperplay.ServiceEndpoint} for the
     * created service or null if one could not be created.
     */
    @Override
    public <T> ServiceEndpoint startService(String serviceIdentifier, Class<T> type, T implementation) throws WPNotReadyException {
        return startService(serviceIdentifier, type, implementation, null);
    }

    /**
     * Starts the provided Whisperplay service for remote invoke. The description of the
     * service is loaded from the registrar via the service id.
     *
     * @param serviceIdentifier The unique id by which Service is identified.
     * @param type               The class of the type object that the {@code implementation} can
     *                           process.
     * @param implementation     The instance of the WP service that will be invoked
     *                           for remote operations.
     * @param serviceListener    A {@link ServiceListener} that will be notified when
     *                           the service is started. May be null if notification
     *                           is not required.
     * @return The {@link ServiceEndpoint} for the created service.
     */
    @Override
    public <T> ServiceEndpoint startService(String serviceIdentifier, Class<T> type, T implementation, ServiceListener serviceListener) throws WPNotReadyException {
        WhisperPlayImpl.getInstance().checkWPReady();
        // The adapter constructor throws IllegalArgumentException when the registrar has no
        // service with this id on the local device; it is not caught here.
        WPProcessorAdapter adapter = new ServiceAdapter<T>(serviceIdentifier, type, implementation, serviceListener);
        return startServiceInternal(adapter);
    }

    /**
     * Stops a service, preventing it from accepting further requests.
     *
     * @param endpoint The endpoint to stop.
     * @see ServiceEndpoint
     */
    @Override
    public void stopService(final ServiceEndpoint endpoint) {
        if (endpoint != null) {
            stopService(endpoint.getServiceId());
        } else {
            Log.warning(TAG, "tried to stop a null callbackEndpoint");
        }
    }

    /**
     * Stops a service, preventing it from accepting further requests.
     *
     * @param sid The ID of the service to stop.
     */
    @Override
    public void stopService(final String sid) {
        // The entry stays in the map after stop, so a later shutDown or onPlatformNotReady still
        // sees this server.
        WPServer server = sidsToServers.get(sid);
        if (server != null) {
            server.stop();
        } else {
            Log.warning(TAG, "tried to stop service id " + sid + " but couldn't find a matching service!");
        }
    }

    /**
     * Superclass for the adapters that adapts a WPServiceProcessor or WPCallbackProcessor
     * into a WPProcessor.
     */
    abstract class WPProcessorAdapter implements WPProcessor {
        public Object impl;
        public Description serviceDescription;
        public ServiceListener listener;
        public TProcessor thriftProcessor;

        /**
         * Only the nested adapters in this class can extend it.
         */
        private WPProcessorAdapter() {
        }

        @Override
        public final void initialize() {

        }

        @Override
        public void onServerStart() {
            if (listener != null) {
                listener.serviceStarted();
            }
        }

        @Override
        public void onServerStop() {
            if (listener != null) {
                listener.serviceStopped();
            }
        }

        @Override
        public TransportPermission allowTransport(TInternalCommunicationChannelFactory factory) {
            return TransportPermission.DEFAULT;
        }

        @Override
        public final String getDataPath(String relativePath) {
            return null;
        }

        @Override
        public final boolean isDataProvider() {
            return false;
        }

        @Override
        public int getConnectionTimeout() {
            return 0;
        }

        public abstract Device getDevice();

        @Override
        public Description getDescription() {
            // Returns a copy, so callers cannot change the description held by the adapter.
            return new Description(serviceDescription);
        }

        @Override
        public Object getProcessorImpl() {
            return impl;
        }

        @Override
        public TProcessor createProcessor() {
            // The same processor instance is returned on every call.
            return thriftProcessor;
        }
    }

    /**
     * Adapts a WPServiceProcessor to a WPProcessor.
     *
     * @param <T> The type of the implementation class.
     */
    class ServiceAdapter<T> extends WPProcessorAdapter implements WPService {

        /**
         * Field initializers run before the constructor body, so the local device is already set
         * when the second constructor queries the registrar.
         */
        private Device localDevice = WhisperLinkUtil.getLocalDevice(false);

        public ServiceAdapter(@NotNull Description description, Class<T> type, T impl,
                              ServiceListener serviceListener) {
            serviceDescription = description;
            thriftProcessor = new TProcessorImpl<T>(type, impl, new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = serviceListener;
        }

        /**
         * Loads the description declared for this id on the local device instead of taking one
         * from the caller.
         */
        public ServiceAdapter(String serviceIdentifier, Class<T> type, T impl,
                              ServiceListener serviceListener) {
            serviceDescription = getDescriptionFromRegistrar(serviceIdentifier, localDevice);
            if (serviceDescription == null) {
                throw new IllegalArgumentException(
                        String.format("Could not find service with service id %s", serviceIdentifier));
            }
            thriftProcessor = new TProcessorImpl<T>(type, impl, new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = serviceListener;
        }

        @Override
        public void register(Registrar.Iface iface, List<String> domains) {
            iface.registerService(serviceDescription, domains);
        }

        @Override
        public Device getDevice() {
            return localDevice;
        }

        private Description getDescriptionFromRegistrar(String serviceIdentifier, Device device) {
            Connection connection = null;
            try {
                connection = WhisperLinkUtil.getRegistrarConnection();
                Registrar.Iface registrar = (Registrar.Iface) connection.getClient();
                List<Description> services = registrar.getServicesByDevice(device);
                // The first description whose sid matches is returned. Only registrar transport
                // errors are caught, and the connection is closed on every path.
                for (Description description : services) {
                    if (description.getSid().equals(serviceIdentifier)) {
                        return description;
                    }
                }
            } catch (RegistrarTransportException e) {
                Log.error(TAG, "Exception when getting registrar connection:", e);
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
            Log.error(TAG, "Could not find declared service with service id " + serviceIdentifier);
            return null;
        }
    }

    /**
     * Adapts a callback implementation to a WPProcessor.
     *
     * @param <T> the type of the implementation class.
     */
    class CallbackAdapter<T> extends WPProcessorAdapter implements WPCallback {
        public DeviceCallback callbackAddress;

        public CallbackAdapter(Description description, Class<T> type, T impl,
                               ServiceListener serviceListener) {
            serviceDescription = description;
            thriftProcessor = new TProcessorImpl<T>(type, impl, new ServiceEndpointImplSerializer());
            this.impl = impl;
            this.listener = serviceListener;
        }

        @Override
        public Device getDevice() {
            // callbackAddress is null until handleCallbackRegistered runs, so this throws
            // NullPointerException before registration.
            return callbackAddress.getDevice();
        }

        @Override
        public void handleCallbackRegistered(DeviceCallback callbackAddress) {
            this.callbackAddress = callbackAddress;
            // A deep copy of the registered callback service replaces the description given at
            // construction.
            serviceDescription = this.callbackAddress.getCallbackService().deepCopy();
        }

        @Override
        public String getCallbackPrefix() {
            return null;
        }

        @Override
        public DeviceCallback getRegisteredCallback() {
            return callbackAddress;
        }

    }
}

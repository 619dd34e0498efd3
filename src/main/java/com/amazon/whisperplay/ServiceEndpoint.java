package com.amazon.whisperplay;

import java.util.Map;

/**
 * Represents a WhisperPlay service that is discovered over the network. The
 * ServiceEndpoint provides information about the service and also allows the
 * creation of clients to connect to the service specified by the endpoint.
 */
public interface ServiceEndpoint {


    /**
     * Creates a client for the service represented by this endpoint.
     * 
     * @param iface
     *            The interface that the service provides.
     * @return Client side representation of the ServiceEndpoint.
     */
    <T> T createClient(Class<T> iface);

    /**
     * The same as above, except that this also passes in a dictionary of
     * options to the WhisperPlay client runtime.
     * 
     * @param iface
     *            The interface that the service provides.
     * @param options
     *            Client options, see ClientOptions.
     * @return Client side representation of the ServiceEndpoint.
     */
    <T> T createClient(Class<T> iface, Map<String, String> options);

    /**
     * Used to release all resources held by a client proxy.
     * 
     * @param toRelease
     *            The client proxy to release
     */
    <T> void releaseClientResources(T toRelease);

    /**
     * Provides additional information that could be used to determine what
     * service a given endpoint cooresponds to.
     */
    interface ExtendedInfo {
        /** The keys for the extended service info BEGIN **/
        /**
         * The unique device serial for this device
         */
        String TCOMM_DEVICE_SERIAL = "tcommDeviceSerial";

        /**
         * The Amazon device type
         */
        String DEVICE_AMAZON_TYPE = "deviceAmazonType";

        /**
         * The Device friendly name
         */
        String DEVICE_FRIENDLY_NAME = "deviceFriendlyName";

        /**
         * Application specific data
         */
        String SERVICE_APPLICATION_DATA = "appData";
        
        /** The keys for the extended service info END **/

        /**
         * Returns the extended info for the given key
         * 
         * @param key
         *            Which piece you are looking for.
         * @return the cooresponding data.
         */
        String getValue(String key);
    }

    /**
     * Returns extra details about the device behind this endpoint. Look them up with getValue
     * using the ExtendedInfo key constants. Those keys differ from the ServiceEndpointConstants
     * keys; for example, application data is "appData" here but "appdata" there, so the two sets
     * are not interchangeable.
     */
    ExtendedInfo getExtendedInfo();

    /**
     * The id that this WhisperPlay service has been registered under
     */
    String getServiceId();


    /**
     * A UUID identifying this endpoint
     */
    String getUuid();

    /**
     * The version of the service
     */
    short getVersion();
    
    /**
     * Returns true when the service is advertised for the general
     * network to see. False otherwise.
     */
    boolean isAdvertised();
}

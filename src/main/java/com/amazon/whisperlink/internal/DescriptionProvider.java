package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

/**
 * Provides access to currently discovered services.
 */
public interface DescriptionProvider {

    /**
     * Returns a previously discovered and currently active device with
     * {@code deviceId}
     * 
     * @param deviceId
     *            device uuid
     */
    Device getDevice(String deviceId);

    /**
     * Identification of a discovered service by its identifier and
     * capabilities.
     */
    class DiscoveryRecord {
        /**
         * Unique identifier of the remote service.
         */
        String serviceIdentifier;

        /**
         * Tags describing the remote service.
         */
        String capabilities;
    }

    /**
     * Notifies the bus that a device discovered by an explorer where it is
     * visible
     * 
     * @param explorer
     *            explorer performing discovery
     * @param device
     *            description of the discovered {@link Device}
     */
    boolean deviceFound(Explorer explorer, Device device);

    /**
     * Notifies the bus that a device discovered by an explorer is no longer
     * visible
     * 
     * @param explorer
     *            explorer performing discovery
     * @param device
     *            description of the lost {@link Device}
     */
    void deviceLost(Explorer explorer, Device device);

    /**
     * Called when an explorer has finished performing a discoverable operation
     * 
     * @param explorer
     *            explorer performing discovery
     */
    void discoverableComplete(Explorer explorer);

    /**
     * Returns the cache of service updates pending broadcast.
     */
    CachedServiceUpdates getCachedServiceUpdates();

    /**
     * Returns local storage for discovered services and devices
     */
    DiscoveryStore getDiscoveryStore();

    /**
     * Notifies the bus that a network has connected
     * 
     * @param network
     *            The name of the network which connected
     */
    void onNetworkConnected(String network);

    /**
     * Notifies the bus that a network has disconnected
     * 
     * @param network
     *            The name of the network which disconnected
     */
    void onNetworkDisconnected(String network);

    /**
     * Notifies the bus that {@code explorer} has completed a search.
     * 
     * @param explorer
     *            explorer performing discovery
     */
    void searchComplete(Explorer explorer);

    /**
     * Notifies the bus that a service discovered by an explorer is available
     * 
     * @param explorer
     *            explorer performing discovery
     * @param service
     *            {@link Description} of the discovered service
     * @param device
     *            description of the discovered {@link Device} which hosts the
     *            discovered service
     */
    void serviceFound(Explorer explorer, Description service, Device device);

    /**
     * Notifies the bus that a service discovered by an explorer is no longer
     * available
     * 
     * @param explorer
     *            explorer performing discovery
     * @param service
     *            {@link Description} of the lost service
     * @param device
     *            description of the {@link Device} which hosts the
     *            lost service
     */
    void serviceLost(Explorer explorer, Description service, Device device);
}

/*
 * Declares how an application starts its services on the platform, by description or by
 * identifier, with an optional ServiceListener. Each start call returns the started endpoint, and
 * a service is stopped again either by that endpoint or by its id string.
 */
package com.amazon.whisperplay.hosting;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.WPNotReadyException;

/**
 * Hosts services of this application on the platform.
 */
public interface HostingManager {
    <T> ServiceEndpoint startService(ServiceDescription serviceDescription, Class<T> type, T implementation) throws WPNotReadyException;

    <T> ServiceEndpoint startService(ServiceDescription serviceDescription, Class<T> type, T implementation, ServiceListener serviceListener) throws WPNotReadyException;

    <T> ServiceEndpoint startService(String serviceIdentifier, Class<T> type, T implementation) throws WPNotReadyException;

    <T> ServiceEndpoint startService(String serviceIdentifier, Class<T> type, T implementation, ServiceListener serviceListener) throws WPNotReadyException;

    void stopService(ServiceEndpoint endpoint);

    void stopService(String sid);
}

package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.NotSupportedException;

/**
 * A discovery mechanism (for example mDNS) that finds remote devices and services and makes the
 * local ones discoverable. The registrar starts, stops and drives each explorer.
 */
public interface Explorer {

    /** Throws NotSupportedException when the host lacks what the explorer needs; the others still start. */
    void start(DescriptionProvider descProvider, Registrar.Iface regis, ServiceUpdate serviceUpdate)
            throws NotSupportedException;

    void stop(boolean stopDiscoverableOnly);

    void search(boolean deleteCacheFirst);

    void stopSearch();

    void makeDiscoverable();

    void stopDiscoverable();

    boolean isDiscoverable();

    boolean isEnabled();

    boolean isExplorerPrivate();

    void addDiscoveryRecord(Description description);

    void removeDiscoveryRecord(Description description);

    void announceDiscoveryRecords(ServiceUpdate update);

    void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean isReannounceInterval);

    void clearDiscoveredCache();

    void onNetworkConnected(String networkId);

    void onNetworkDisconnected(String networkId);

    String getExplorerIdentifier();

    /** The transports (channels) this explorer discovers devices on; never null. */
    String[] getAssociatedTransportIdentifiers();
}

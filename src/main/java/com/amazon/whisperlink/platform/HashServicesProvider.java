package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Description;

import java.util.List;

/**
 * A persistent cache of the services a device advertised under a hash.
 */
public interface HashServicesProvider {
    /** Stores the services under the hash; returns the row id, or -1 on failure. */
    long addHashServices(String hash, List<Description> services);

    /** The services stored under the hash, or null when there are none. */
    List<Description> getServicesByHash(String hash);

    boolean hasHash(String hash);

    /** Keeps at most {@code max} hashes, deleting the oldest. */
    void countAndPurge(int max);
}

package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.platform.authentication.DeviceAuthenticationRecord;

import java.util.Map;

/**
 * Persistent store of the authentication records of remote devices, keyed by an auth identifier.
 */
public interface AuthDataStorageProvider {
    boolean addRecord(String authIdentifier, DeviceAuthenticationRecord record);

    boolean replaceRecord(String authIdentifier, DeviceAuthenticationRecord record);

    boolean removeRecord(String authIdentifier);

    Map<String, DeviceAuthenticationRecord> getAllEntries();

    void start();

    void stop();

    boolean isStarted();
}

/*
 * Declares the authentication feature the platform can expose: converting public keys to and from
 * strings, resetting authentication data, creating and revoking access records, and handing out
 * the cloud-store device tracker.
 */
package com.amazon.whisperlink.port.android.feature;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.service.Device;

import java.security.PublicKey;

/**
 * @hide
 */
public interface AuthenticationControl extends PlatformFeature {
    PublicKey getPublicKeyFromString(String str);

    void resetAuthenticationData();

    void createTrustedAuthRecord(int i, Device device);

    String getPublicKeyString();

    CloudStoreDeviceTracker getDeviceTrackerPlugin();

    int revokeAccessRecordsFor(int i);
}

package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Lets the application give the platform the user's account and the device's name.
 */
public interface AccountSpecifier extends PlatformFeature {

    class AccountFields {
        public String account;
        public String deviceName;
    }

    void setAccountFields(AccountFields fields);
}

/*
 * Platform feature that supplies the provider for account information and the storage provider for
 * authentication data.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.platform.PlatformFeature;

public interface AuthenticationFeatures extends PlatformFeature {
    AccountInfoProvider getAccountInfoProvider();

    AuthDataStorageProvider getAuthDataStorageProvider();
}

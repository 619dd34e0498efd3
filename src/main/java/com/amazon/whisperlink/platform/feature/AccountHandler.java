/*
 * Holds the account the application sets and the local device's hint and name derived from it. It
 * also owns the storage of remote devices' authentication records and an account info provider
 * that reads the current account through a callback. setAccountFields notes whether the account
 * differs from the one last saved in preferences. A later resetAuthenticationData then drops all
 * stored records and saves the new account, so records are cleared once for each change.
 */
package com.amazon.whisperlink.platform.feature;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.core.android.AccountInfoProviderImpl;
import com.amazon.whisperlink.core.android.AuthDataStorageProviderImpl;
import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.platform.AuthDataStorageProvider;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

/**
 * The account side of the platform: the account given by the application ({@link AccountSpecifier}),
 * the account info derived from it and the stored authentication records of remote devices.
 */
public class AccountHandler implements AuthenticationFeatures, AccountSpecifier, TCommInitializer {
    private static final String TAG = "AccountHandler";
    private static final String PREFS_NAME = "AccountHandler";
    private static final String PREF_LAST_ACCOUNT = "lastAccount";

    private final Context context;
    private final Device localDevice;
    private final AuthDataStorageProvider authDataStorageProvider;
    private final AccountInfoProvider accountInfoProvider;
    /**
     * Volatile because the info provider's callback may read it on a thread other than the
     * setter's.
     */
    private volatile String account;
    /**
     * Set when the new account differs from the last saved one; cleared only by
     * resetAuthenticationData.
     */
    private volatile boolean accountChanged;

    public AccountHandler(Context context, Device localDevice) {
        this.context = context;
        this.localDevice = localDevice;
        this.authDataStorageProvider = new AuthDataStorageProviderImpl(context);
        // The callback reads the field at call time, so the provider always sees the latest
        // account.
        this.accountInfoProvider = new AccountInfoProviderImpl(context, new AccountInfoProviderImpl.AccountProvider() {
            @Override
            public String getAccountIdentifier() {
                return account;
            }
        });
    }

    @Override
    public AccountInfoProvider getAccountInfoProvider() {
        return accountInfoProvider;
    }

    @Override
    public AuthDataStorageProvider getAuthDataStorageProvider() {
        return authDataStorageProvider;
    }

    @Override
    public void setAccountFields(AccountFields fields) {
        // A null account leaves the current one as is; setting the same account again changes
        // nothing.
        if (fields.account != null && !fields.account.equals(account)) {
            account = fields.account;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Compares against the account saved at the last reset; on first use nothing is saved,
            // so any account counts as changed.
            accountChanged = !account.equals(prefs.getString(PREF_LAST_ACCOUNT, null));
            // The setter runs under the device's monitor, so it is ordered against any other block
            // that locks the same object.
            synchronized (localDevice) {
                localDevice.setAccountHint(DeviceUtil.getAccountHint(account));
            }
        }
        if (fields.deviceName != null) {
            synchronized (localDevice) {
                localDevice.setFriendlyName(fields.deviceName);
            }
        }
    }

    /**
     * Drops the stored authentication records once the account has changed: they were made for
     * the previous account.
     */
    public void resetAuthenticationData() {
        // Does nothing unless setAccountFields saw a new account since the last reset.
        if (!accountChanged) {
            return;
        }
        accountChanged = false;
        for (String id : authDataStorageProvider.getAllEntries().keySet()) {
            authDataStorageProvider.removeRecord(id);
        }
        // Saving the account only after the records are gone means a reset repeats on the next run
        // if it stops before this step.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_LAST_ACCOUNT, account).apply();
        Log.info(TAG, "Account changed, authentication data reset");
    }
}

/*
 * Derives an account token by passing the realm and challenge, the expiry time and the bytes of
 * the current account identifier to EncryptionUtil.hmacEncrypt. It checks a received token by
 * deriving the token again from the same inputs and comparing the two strings. The identifier is
 * read from the AccountProvider on every call, so a changed or removed account takes effect at
 * once. The household methods delegate to the account methods, so both give identical results.
 */
package com.amazon.whisperlink.core.android;

import android.content.Context;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.platform.AccountInfoProvider;
import com.amazon.whisperlink.util.EncryptionUtil;

public class AccountInfoProviderImpl implements AccountInfoProvider {
    private static final String TAG = "AccountInfoProviderImpl";
    private final Context ctx;
    private final AccountProvider accountProvider;

    public AccountInfoProviderImpl(Context ctx, AccountProvider accountProvider) {
        this.ctx = ctx;
        this.accountProvider = accountProvider;
    }

    @Override
    public String generateEncryptedAccountInfo(final String realm, final String challenge, final long expireTime) {
        String id = accountProvider.getAccountIdentifier();

        if (id == null) {
            // Without an account there is nothing to key with, so no token is produced.
            return null;
        }

        // String.getBytes() uses the platform default charset, so the key bytes depend on that
        // charset.
        final byte[] key = id.getBytes();

        return EncryptionUtil.hmacEncrypt(new String[]{realm, challenge}, expireTime, key);
    }

    @Override
    public String generateEncryptedHouseholdInfo(final String realm, final String challenge, final long expireTime) {
        return generateEncryptedAccountInfo(realm, challenge, expireTime);
    }

    @Override
    public String getAccountHint() {
        return DeviceUtil.getAccountHint(accountProvider.getAccountIdentifier());
    }

    @Override
    public boolean sameAccount(final String cryptograph,
                               final String realm,
                               final String challenge,
                               final long expireTime) {
        String id = accountProvider.getAccountIdentifier();

        if (id == null) {
            return false;
        }

        final byte[] key = id.getBytes();

        final String compareCryptograph = EncryptionUtil.hmacEncrypt(new String[]{realm, challenge}, expireTime, key);

        // A null received token never matches; otherwise the result is an exact string comparison
        // against the freshly derived token.
        return (cryptograph == null ? false : cryptograph.equals(compareCryptograph));
    }

    @Override
    public boolean sameHousehold(final String cryptograph,
                                 final String realm,
                                 final String challenge,
                                 final long expireTime) {
        return sameAccount(cryptograph, realm, challenge, expireTime);
    }

    /**
     * Supplies the identifier that keys every token; a null identifier means there is no account.
     */
    public interface AccountProvider{
        String getAccountIdentifier();
    }
}

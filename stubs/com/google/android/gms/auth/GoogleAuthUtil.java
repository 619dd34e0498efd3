// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth is not served; sign-in
// services are not rebuilt). It hands out an OAuth token for an account on this device: one random
// token per account, kept until clearToken drops it, so the next getToken issues a fresh one.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    public static synchronized String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        if (accountName == null)
            throw new GoogleAuthException("no account");
        String token = tokens.get(accountName);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(accountName, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }
}

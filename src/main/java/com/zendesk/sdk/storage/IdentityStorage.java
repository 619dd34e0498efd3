package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;

/** The end user's identity and the access token that the server gave it. */
public class IdentityStorage extends PreferencesStorage {

    private static final String ANONYMOUS = "anonymous";
    private static final String JWT = "jwt";
    private static final String ACCESS_TOKEN = "access_token";

    IdentityStorage(Context context, Gson gson) {
        super(context, gson, "zendesk-identity");
    }

    public Identity getIdentity() {
        Identity anonymous = read(ANONYMOUS, AnonymousIdentity.class);
        return anonymous != null ? anonymous : read(JWT, JwtIdentity.class);
    }

    /** Replaces the identity; null removes it. */
    public void storeIdentity(Identity identity) {
        write(ANONYMOUS, identity instanceof AnonymousIdentity ? identity : null);
        write(JWT, identity instanceof JwtIdentity ? identity : null);
    }

    public AccessToken getStoredAccessToken() {
        return read(ACCESS_TOKEN, AccessToken.class);
    }

    public void storeAccessToken(AccessToken accessToken) {
        write(ACCESS_TOKEN, accessToken);
    }

    /** The Authorization header value for the stored token, or null without one. */
    public String getStoredAccessTokenAsBearerToken() {
        AccessToken token = getStoredAccessToken();
        return token == null ? null : "Bearer " + token.getAccessToken();
    }
}

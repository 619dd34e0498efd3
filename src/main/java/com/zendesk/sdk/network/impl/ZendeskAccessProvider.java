/*
 * Exchanges an identity for an access token. The identity is wrapped in a request, and its runtime
 * type picks the JWT or the anonymous endpoint. On success the token is stored in identity storage
 * before it is reported. Errors go straight to the caller's callback through the pass-through base
 * class.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AuthenticationRequestWrapper;
import com.zendesk.sdk.model.access.AuthenticationResponse;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.network.AccessProvider;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.service.ZendeskCallback;

/** Asks the server for a token for the identity (JWT or anonymous) and stores it. */
class ZendeskAccessProvider implements AccessProvider {

    private final IdentityStorage identityStorage;
    private final ZendeskAccessService accessService;

    ZendeskAccessProvider(IdentityStorage identityStorage, ZendeskAccessService accessService) {
        this.identityStorage = identityStorage;
        this.accessService = accessService;
    }

    @Override
    public void getAndStoreAuthToken(Identity identity, final ZendeskCallback<AccessToken> callback) {
        ZendeskCallback<AuthenticationResponse> store = new PassThroughErrorZendeskCallback<AuthenticationResponse>(callback) {
            @Override
            public void onSuccess(AuthenticationResponse result) {
                // The token is stored before the caller hears of it, so any code the callback runs
                // already finds it in storage.
                identityStorage.storeAccessToken(result.getAuthentication());
                if (callback != null) {
                    callback.onSuccess(result.getAuthentication());
                }
            }
        };
        AuthenticationRequestWrapper request = new AuthenticationRequestWrapper(identity);
        // Any identity that is not a JwtIdentity, null included, takes the anonymous endpoint.
        if (identity instanceof JwtIdentity) {
            accessService.getAuthTokenViaJwt(request, store);
        } else {
            accessService.getAuthTokenViaAnonymous(request, store);
        }
    }
}

/*
 * Thin adapter over the Retrofit access endpoints: each method enqueues the call asynchronously
 * and bridges its result to a ZendeskCallback through RetrofitZendeskCallbackAdapter.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.AuthenticationRequestWrapper;
import com.zendesk.sdk.model.access.AuthenticationResponse;
import com.zendesk.sdk.network.AccessService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

class ZendeskAccessService {

    private final AccessService accessService;

    ZendeskAccessService(AccessService accessService) {
        this.accessService = accessService;
    }

    /**
     * Used for JWT identities; the body is the same wrapper type as in the anonymous call, and
     * only the endpoint differs.
     */
    void getAuthTokenViaJwt(AuthenticationRequestWrapper request, ZendeskCallback<AuthenticationResponse> callback) {
        accessService.getAuthToken(request).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }

    void getAuthTokenViaAnonymous(AuthenticationRequestWrapper request, ZendeskCallback<AuthenticationResponse> callback) {
        accessService.getAuthTokenForAnonymous(request).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }
}

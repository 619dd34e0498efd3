package com.zendesk.sdk.network.impl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the SDK's headers on every request: the OAuth client id, the user agent and the locale.
 * The arguments come in the order that RestModule_ProvideZendeskRequestInterceptorFactory passes.
 */
class ZendeskRequestInterceptor implements Interceptor {

    private final String oauthId;
    private final String userAgent;
    private final String localeTag;

    ZendeskRequestInterceptor(String oauthId, String userAgent, String localeTag) {
        this.oauthId = oauthId;
        this.userAgent = userAgent;
        this.localeTag = localeTag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        if (oauthId != null) {
            request.header("Client-Identifier", oauthId);
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (localeTag != null) {
            request.header("Accept-Language", localeTag);
        }
        return chain.proceed(request.build());
    }
}

package com.zendesk.sdk.network.impl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** The network interceptor for Help Center answers; with no Help Center call it passes all through. */
class HelpCenterCachingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}

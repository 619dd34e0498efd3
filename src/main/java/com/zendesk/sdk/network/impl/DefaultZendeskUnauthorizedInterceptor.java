package com.zendesk.sdk.network.impl;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.storage.SdkStorage;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * On an HTTP 401 the end user's data (identity and access token included) is no longer good: it
 * clears all user storages and the response cache. The answer still goes on to the caller.
 */
class DefaultZendeskUnauthorizedInterceptor implements Interceptor {

    private static final String LOG_TAG = "UnauthorizedInterceptor";
    private static final int HTTP_UNAUTHORIZED = 401;

    private final SdkStorage sdkStorage;
    private final Cache cache;

    DefaultZendeskUnauthorizedInterceptor(SdkStorage sdkStorage, Cache cache) {
        this.sdkStorage = sdkStorage;
        this.cache = cache;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == HTTP_UNAUTHORIZED) {
            Logger.w(LOG_TAG, "Unauthorized answer, clearing user data");
            sdkStorage.clearUserData();
            try {
                cache.evictAll();
            } catch (IOException e) {
                Logger.e(LOG_TAG, "Failed to clear the response cache", e);
            }
        }
        return response;
    }
}

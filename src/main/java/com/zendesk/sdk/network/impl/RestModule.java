/*
 * Builds the HTTP stack as @Singleton bindings: interceptors, a disk Cache, a Gson set up for the
 * API's JSON, a converter around that Gson, an OkHttpClient that chains them, and a Retrofit bound
 * to the endpoint URL. Data flows one way. The date adapter feeds Gson, Gson feeds the converter
 * factory, and the converter plus the client feed Retrofit. The client and the unauthorized
 * interceptor both take the Cache binding, so within one component they act on one store.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.storage.SdkStorage;

import dagger.Module;
import dagger.Provides;

import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


@Module
class RestModule {

    private static final String RESPONSE_CACHE_DIR = "zendesk_support_cache";
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, the most OkHttp keeps on disk before it evicts entries.
     */
    private static final int RESPONSE_CACHE_SIZE = 20 * 1024 * 1024; // 20 MB

    @Provides
    @Singleton
    ZendeskRequestInterceptor provideZendeskRequestInterceptor(String applicationId, String oauthClientId, String sdkVersion) {
        return new ZendeskRequestInterceptor(
                applicationId,
                oauthClientId,
                sdkVersion
        );
    }

    @Provides
    @Singleton
    HelpCenterCachingInterceptor provideHelpCenterCachingInterceptor() {
        return new HelpCenterCachingInterceptor();
    }

    @Provides
    @Singleton
    DefaultZendeskUnauthorizedInterceptor provideDefaultZendeskUnauthorizedInterceptor(SdkStorage sdkStorage, Cache cache) {
        return new DefaultZendeskUnauthorizedInterceptor(sdkStorage, cache);
    }

    @Provides
    @Singleton
    HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // This is read once, because the binding is a singleton, so turning logging on later does
        // not change this interceptor. HEADERS logs request and response lines and headers, but
        // not bodies.
        if (Logger.isLoggable()) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        return httpLoggingInterceptor;
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(
            DefaultZendeskUnauthorizedInterceptor defaultZendeskUnauthorizedInterceptor,
            ZendeskRequestInterceptor zendeskRequestInterceptor,
            HttpLoggingInterceptor httpLoggingInterceptor,
            HelpCenterCachingInterceptor helpCenterCachingInterceptor,
            List<ConnectionSpec> connectionSpecs,
            Cache cache
    ) {
        // Application interceptors run in the order they are added, so the unauthorized
        // interceptor sees each call first and the logger sees the request as the two before it
        // pass it on. The caching interceptor is a network interceptor, so it runs only for calls
        // that reach the network, not for responses served from the cache.
        return new OkHttpClient.Builder()
                .addInterceptor(defaultZendeskUnauthorizedInterceptor)
                .addInterceptor(zendeskRequestInterceptor)
                .addInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(helpCenterCachingInterceptor)
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionSpecs(connectionSpecs)
                .build();
    }

    @Provides
    @Singleton
    Cache provideCache(Context context) {
        return new Cache(
                context.getDir(
                        RESPONSE_CACHE_DIR,
                        Context.MODE_PRIVATE
                ),
                RESPONSE_CACHE_SIZE
        );
    }

    @Provides
    @Singleton
    TypeAdapter<Date> provideDateTypeAdapter() {
        return new ZendeskDateTypeAdapter();
    }

    @Provides
    @Singleton
    Gson provideGson(TypeAdapter<Date> dateTypeAdapter) {
        // Field names map to snake case, so createdAt becomes created_at. Listing TRANSIENT and
        // STATIC replaces Gson's default exclusions, and every Date goes through the injected
        // adapter.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapter(Date.class, dateTypeAdapter)
                .create();
    }

    @Provides
    @Singleton
    GsonConverterFactory provideGsonConverterFactory(Gson gson) {
        return GsonConverterFactory.create(gson);
    }


    @Provides
    @Singleton
    Retrofit provideRestAdapter(String endpointUrl, GsonConverterFactory converter, OkHttpClient client) {
        // Retrofit rejects a base URL whose path does not end in a slash, so endpointUrl must end
        // with one.
        return new Retrofit.Builder()
                .baseUrl(endpointUrl)
                .addConverterFactory(converter)
                .client(client)
                .build();
    }
}

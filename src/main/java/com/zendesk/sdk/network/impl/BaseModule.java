/*
 * Hands out configuration values and helper objects, each read from or built around the single
 * ApplicationScope passed to the constructor. The BaseModule_Provide…Factory classes call these
 * methods. For the factories shown here, a null result makes Preconditions.checkNotNull throw.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import okhttp3.ConnectionSpec;

class BaseModule {

    static final String ZENDESK_URL = "zendeskUrl";
    static final String OAUTH_CLIENT_ID = "oauthClientId";
    static final String APP_ID = "appId";
    static final String BASE_64_SERIALIZER = "base_64_serializer";

    static final String ZENDESK_LOCALE_TAG = "zendeskLocaleTag";
    static final String USER_AGENT_HEADER = "userAgentHeader";

    private ApplicationScope applicationScope;

    BaseModule(ApplicationScope applicationScope) {
        this.applicationScope = applicationScope;
    }

    String provideUrl() {
        return applicationScope.getUrl();
    }

    String provideOAuthtoken() {
        return applicationScope.getOAuthToken();
    }

    String provideAppId() {
        return applicationScope.getAppId();
    }

    Context provideApplicationContext() {
        return applicationScope.getApplicationContext();
    }

    /**
     * Wraps whatever serializer it is given in a ZendeskBase64Serializer. provideSerializer can
     * supply a GsonSerializer for this.
     */
    Serializer provideBase64Serializer(Serializer serializer) {
        return new ZendeskBase64Serializer(serializer);
    }

    Serializer provideSerializer(Gson gson) {
        return new GsonSerializer(gson);
    }

    /**
     * Reaches through the scope's SdkOptions to its service options, so a scope built with other
     * SdkOptions changes the connection specs handed out here.
     */
    List<ConnectionSpec> provideConnectionSpec() {
        return applicationScope.getSdkOptions().getServiceOptions().getConnectionSpecs();
    }

    /**
     * Each call makes a new DeviceInfo from the scope's application context.
     */
    DeviceInfo provideDeviceInfo() {
        return new DeviceInfo(applicationScope.getApplicationContext());
    }

    Locale provideLocale() {
        return applicationScope.getLocale();
    }

    ZendeskLocaleConverter provideZendeskLocaleConverter() {
        return new ZendeskLocaleConverter();
    }

    /**
     * The tag is built from the locale argument, not read from the scope. Passing provideLocale's
     * value converts the scope's locale.
     */
    String provideZendeskLocaleTag(ZendeskLocaleConverter converter, Locale locale) {
        return converter.toZendeskLocaleString(locale);
    }

    String provideUserAgentHeader() {
        return applicationScope.getUserAgentHeader();
    }
}

/*
 * Each blip first waits for the base provider to load the SDK configuration, then checks the
 * pathfinder flag, stamps the blip with a UTC time and the stored user id, serialises it and
 * enqueues it on the blips service. The two public methods only build the event body and hand send
 * a factory, so the request itself is made once the configuration has arrived. Configuration
 * errors pass through to the caller's callback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sends blips (page views and user actions) to the blips endpoint, serialised into its "data"
 * query, when the account's settings allow them (blips permission "pathfinder").
 */
public class BlipsProvider {

    /**
     * Sent as the version field of every blip request, beside the channel.
     */
    private static final String VERSION = "1.11.0.1";
    private static final String CHANNEL = "android";

    private final BaseProvider baseProvider;
    private final BlipsService blipsService;
    private final Locale locale;
    private final IdentityStorage identityStorage;
    private final Serializer serializer;
    private final String appId;

    /**
     * Package-private, so only code in this package can construct one.
     */
    BlipsProvider(BaseProvider baseProvider, BlipsService blipsService, Locale locale, IdentityStorage identityStorage,
                  Serializer serializer, String appId) {
        this.baseProvider = baseProvider;
        this.blipsService = blipsService;
        this.locale = locale;
        this.identityStorage = identityStorage;
        this.serializer = serializer;
        this.appId = appId;
    }

    public void sendPageView(final String url, String pageTitle, Map<String, Object> value, ZendeskCallback<Void> callback) {
        // Built at call time; the navigator language is the locale held since construction, mapped
        // to a Zendesk locale string.
        final BlipsPageView pageView = new BlipsPageView.Builder()
                .withNavigatorLanguage(new ZendeskLocaleConverter().toZendeskLocaleString(locale))
                .withPageTitle(pageTitle)
                .withValue(value)
                .build();
        // The URL goes into the request itself, not into the page view body.
        send(callback, new RequestFactory() {
            @Override
            public BlipsRequest create(String timestamp, Long userId) {
                return new BlipsPageViewRequest(url, VERSION, CHANNEL, timestamp, userId, appId, pageView);
            }
        });
    }

    public void sendUserAction(String category, String action, String label, Map<String, Object> value,
                               ZendeskCallback<Void> callback) {
        final BlipsUserAction userAction = new BlipsUserAction.Builder()
                .withCategory(category)
                .withAction(action)
                .withLabel(label)
                .withValue(value)
                .build();
        send(callback, new RequestFactory() {
            @Override
            public BlipsRequest create(String timestamp, Long userId) {
                return new BlipsUserActionRequest(VERSION, CHANNEL, timestamp, userId, appId, userAction);
            }
        });
    }

    /**
     * Defers building the request until send knows the timestamp and user id, which exist only
     * after the configuration has loaded.
     */
    private interface RequestFactory {
        BlipsRequest create(String timestamp, Long userId);
    }

    private void send(final ZendeskCallback<Void> callback, final RequestFactory factory) {
        baseProvider.configureSdk(new PassThroughErrorZendeskCallback<SdkConfiguration>(callback) {
            @Override
            public void onSuccess(SdkConfiguration config) {
                // A disabled account gets an error and nothing is sent; with a null callback the
                // blip is dropped silently.
                if (!config.getMobileSettings().isPathfinderEnabled()) {
                    if (callback != null) {
                        callback.onError(new ErrorResponseAdapter("Blips are not enabled in the account's settings"));
                    }
                    return;
                }
                // A new format per send avoids sharing a SimpleDateFormat across threads;
                // Locale.US keeps the digits ASCII, and UTC is needed because the pattern writes a
                // literal Z.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                AccessToken token = identityStorage.getStoredAccessToken();
                // Without a stored token the user id is null, and the blip is still sent.
                BlipsRequest request = factory.create(format.format(new Date()), token == null ? null : token.getUserId());
                // The adapter relays the call's success or failure to the callback.
                blipsService.send(serializer.serialize(request)).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
            }
        });
    }
}

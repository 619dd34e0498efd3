/*
 * Factory methods that wire the SDK's providers together, each taking its collaborators as
 * parameters and returning a new concrete provider. The dependencies form a chain: the settings
 * and access providers are built first and go into the base provider. That base provider is then
 * passed to the push, blips, upload, request and Help Center factories. The module has no fields,
 * so every call returns a fresh instance.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessProvider;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.PushRegistrationProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.network.SettingsHelper;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.storage.HelpCenterSessionCache;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.PushRegistrationResponseStorage;
import com.zendesk.sdk.storage.RequestSessionCache;
import com.zendesk.sdk.storage.RequestStorage;
import com.zendesk.sdk.storage.SdkSettingsStorage;

import java.util.Locale;

/** Builds the SDK's providers; the signatures are the ones its generated factories call. */
class ProviderModule {

    /**
     * The locale tag and app id are handed unchanged to the settings provider.
     */
    SdkSettingsProvider provideSdkSettingsProvider(ZendeskSdkSettingsService sdkSettingsService, String localeTag,
                                                   SdkSettingsStorage sdkSettingsStorage, String appId) {
        return new ZendeskSdkSettingsProvider(sdkSettingsService, localeTag, sdkSettingsStorage, appId);
    }

    /**
     * The provider writes each fetched token into this identity storage, and the base provider
     * reads tokens back from its own identity storage, so both should receive the same instance.
     */
    AccessProvider provideAccessProvider(IdentityStorage identityStorage, ZendeskAccessService accessService) {
        return new ZendeskAccessProvider(identityStorage, accessService);
    }

    /**
     * Settings storage and provider supply the mobile settings, identity storage supplies the
     * identity and any stored token, and the access provider fetches a token when none is stored.
     */
    BaseProvider provideZendeskBaseProvider(AccessProvider accessProvider, SdkSettingsStorage sdkSettingsStorage,
                                            IdentityStorage identityStorage, SdkSettingsProvider sdkSettingsProvider) {
        return new ZendeskBaseProvider(accessProvider, sdkSettingsStorage, identityStorage, sdkSettingsProvider);
    }

    /**
     * The returned provider gets its bearer header through baseProvider before each call and
     * stores registrations in pushStorage.
     */
    PushRegistrationProvider providePushRegistrationProvider(BaseProvider baseProvider, ZendeskPushRegistrationService pushService,
                                                             IdentityStorage identityStorage, PushRegistrationResponseStorage pushStorage) {
        return new ZendeskPushRegistrationProvider(baseProvider, pushService, pushStorage);
    }

    BlipsProvider provideZendeskBlipsProvider(BaseProvider baseProvider, BlipsService blipsService, Locale locale,
                                              IdentityStorage identityStorage, Serializer serializer, DeviceInfo deviceInfo, String appId) {
        return new BlipsProvider(baseProvider, blipsService, locale, identityStorage, serializer, appId);
    }

    /** No generated factory exists for this one; the component calls it directly. */
    UploadProvider provideUploadProvider(BaseProvider baseProvider, ZendeskUploadService uploadService) {
        return new ZendeskUploadProvider(baseProvider, uploadService);
    }

    /** Help Center: the app calls nothing of it. */
    HelpCenterProvider provideHelpCenterProvider(BaseProvider baseProvider, ZendeskHelpCenterService helpCenterService,
                                                 HelpCenterSessionCache helpCenterSessionCache, BlipsProvider blipsProvider) {
        return new HelpCenterProvider() {
        };
    }

    /**
     * The provider needs the base provider, for the bearer header and contact tags, and the
     * request service that performs the HTTP call.
     */
    RequestProvider provideRequestProvider(BaseProvider baseProvider, IdentityStorage identityStorage, ZendeskRequestService requestService,
                                           RequestStorage requestStorage, RequestSessionCache requestSessionCache,
                                           PushRegistrationResponseStorage pushStorage, Locale locale) {
        return new ZendeskRequestProvider(baseProvider, requestService);
    }

    /** Settings for the SDK's screens: the app calls nothing of it. */
    SettingsHelper injectZendeskSettingsHelper(BaseProvider baseProvider) {
        return new SettingsHelper() {
        };
    }
}

/*
 * The constructor wires a graph of providers from the one BaseModule that the builder requires,
 * and inject fills ZendeskConfig's helper from it. Values flow from BaseModule (context, app id,
 * locale, URL, OAuth token, user agent, connection specs) into the storages, then OkHttp and
 * Retrofit, then the endpoint services and providers, and last into a provider store and storage
 * store handed to the helper. The DoubleCheck wrappers build each binding on its first get and
 * return that instance afterwards, so the base provider given to push, upload, blips and request
 * providers is the one baseProvider() returns.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.zendesk.sdk.network.AccessProvider;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.PushRegistrationProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.storage.ArticleVoteStorage;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.PushRegistrationResponseStorage;
import com.zendesk.sdk.storage.RequestStorage;
import com.zendesk.sdk.storage.SdkSettingsStorage;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.sdk.storage.StorageModule;
import com.zendesk.sdk.storage.StorageModule_ProvideHelpCenterSessionCacheFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideIdentityStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvidePushDeviceIdStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideRequestSessionCacheFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideRequestStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideSdkSettingsStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideSdkStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideStorageStoreFactory;
import com.zendesk.sdk.storage.StorageStore;

import java.util.Locale;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The SDK's component for an initialised configuration, written by hand around the generated
 * factories: every binding is built once per component (the storages, the HTTP stack and the
 * providers share their instances), from the values of the {@link BaseModule}'s scope.
 */
final class DaggerSupportSdkProvidersComponent {

    /**
     * Created once in the constructor; inject only runs it, so every injected ZendeskConfig draws
     * on the same provider and storage stores.
     */
    private final MembersInjector<ZendeskConfig> zendeskConfigMembersInjector;
    private final Provider<BaseProvider> baseProvider;
    private final Provider<ZendeskUserService> zendeskUserService;

    /**
     * The other modules are created here, one each per component; only BaseModule brings in values
     * from outside.
     */
    private DaggerSupportSdkProvidersComponent(Builder builder) {
        final BaseModule base = builder.baseModule;
        final StorageModule storage = new StorageModule();
        final RestModule rest = new RestModule();
        final ServiceModule services = new ServiceModule();
        final ProviderModule providers = new ProviderModule();

        // These BaseModule bindings are not wrapped in DoubleCheck, so each get asks the module
        // again.
        final Provider<Context> context = BaseModule_ProvideApplicationContextFactory.create(base);
        final Provider<String> appId = BaseModule_ProvideAppIdFactory.create(base);
        final Provider<Locale> locale = BaseModule_ProvideLocaleFactory.create(base);
        // The locale tag is derived from the locale through the module's converter, and feeds both
        // the request interceptor and the settings provider.
        final Provider<String> localeTag = BaseModule_ProvideZendeskLocaleTagFactory.create(
                base, BaseModule_ProvideZendeskLocaleConverterFactory.create(base), locale);
        // One Gson, with the date adapter, is shared by all storages and by the Retrofit
        // converter.
        final Provider<Gson> gson = DoubleCheck.provider(RestModule_ProvideGsonFactory.create(
                rest, DoubleCheck.provider(RestModule_ProvideDateTypeAdapterFactory.create(rest))));

        // Storages
        final Provider<SdkStorage> sdkStorage = DoubleCheck.provider(StorageModule_ProvideSdkStorageFactory.create(storage));
        // The same identity storage goes to the access, base, push, blips and request providers.
        final Provider<IdentityStorage> identityStorage =
                DoubleCheck.provider(StorageModule_ProvideIdentityStorageFactory.create(storage, context, gson));
        final Provider<RequestStorage> requestStorage =
                DoubleCheck.provider(StorageModule_ProvideRequestStorageFactory.create(storage, context, gson));
        final Provider<SdkSettingsStorage> settingsStorage =
                DoubleCheck.provider(StorageModule_ProvideSdkSettingsStorageFactory.create(storage, context, gson));
        final Provider<PushRegistrationResponseStorage> pushStorage =
                DoubleCheck.provider(StorageModule_ProvidePushDeviceIdStorageFactory.create(storage, context, gson));
        // A lambda takes the place of a factory here, calling the module with the resolved context
        // and Gson.
        final Provider<ArticleVoteStorage> voteStorage =
                DoubleCheck.provider(() -> storage.provideArticleVoteStorage(context.get(), gson.get()));
        // The help center session cache is created only inside the storage store.
        final Provider<StorageStore> storageStore = DoubleCheck.provider(StorageModule_ProvideStorageStoreFactory.create(
                storage, sdkStorage, identityStorage, requestStorage, settingsStorage,
                DoubleCheck.provider(StorageModule_ProvideHelpCenterSessionCacheFactory.create(storage)), pushStorage, voteStorage));

        // HTTP
        final Provider<Cache> cache = DoubleCheck.provider(RestModule_ProvideCacheFactory.create(rest, context));
        // The client gets, in argument order, the unauthorized interceptor (over the SDK storage
        // and the cache), the request interceptor (OAuth token, user agent, locale tag), the
        // logging and help-center caching interceptors, the connection specs and the cache. Cache
        // and client are single, so the interceptor and the client share one cache.
        final Provider<OkHttpClient> client = DoubleCheck.provider(RestModule_ProvideOkHttpClientFactory.create(rest,
                DoubleCheck.provider(RestModule_ProvideDefaultZendeskUnauthorizedInterceptorFactory.create(rest, sdkStorage, cache)),
                DoubleCheck.provider(RestModule_ProvideZendeskRequestInterceptorFactory.create(rest,
                        BaseModule_ProvideOAuthtokenFactory.create(base), BaseModule_ProvideUserAgentHeaderFactory.create(base), localeTag)),
                DoubleCheck.provider(RestModule_ProvideHttpLoggingInterceptorFactory.create(rest)),
                DoubleCheck.provider(RestModule_ProvideHelpCenterCachingInterceptorFactory.create(rest)),
                BaseModule_ProvideConnectionSpecFactory.create(base), cache));
        // Every service below is created from this one Retrofit instance, over the base URL, the
        // shared Gson and the single client.
        final Provider<Retrofit> retrofit = DoubleCheck.provider(RestModule_ProvideRestAdapterFactory.create(rest,
                BaseModule_ProvideUrlFactory.create(base),
                DoubleCheck.provider(RestModule_ProvideGsonConverterFactoryFactory.create(rest, gson)), client));

        // Providers
        final Provider<SdkSettingsProvider> settingsProvider = DoubleCheck.provider(ProviderModule_ProvideSdkSettingsProviderFactory.create(
                providers,
                () -> services.provideZendeskSdkSettingsService(ServiceModule_ProvideSdkSettingsServiceFactory.create(services, retrofit).get()),
                localeTag, settingsStorage, appId));
        // The service lambdas wrap the Retrofit service in the SDK's wrapper only when the
        // provider is first built.
        final Provider<AccessProvider> accessProvider = DoubleCheck.provider(ProviderModule_ProvideAccessProviderFactory.create(
                providers, identityStorage,
                () -> services.provideZendeskAccessService(ServiceModule_ProvideAccessServiceFactory.create(services, retrofit).get())));
        // Needs the access and settings providers plus both storages; it is the one dependency
        // shared by the push, upload, blips and request providers.
        baseProvider = DoubleCheck.provider(ProviderModule_ProvideZendeskBaseProviderFactory.create(
                providers, accessProvider, settingsStorage, identityStorage, settingsProvider));
        final Provider<PushRegistrationProvider> pushProvider = DoubleCheck.provider(ProviderModule_ProvidePushRegistrationProviderFactory.create(
                providers, baseProvider,
                () -> services.provideZendeskPushRegistrationService(ServiceModule_ProvidePushRegistrationServiceFactory.create(services, retrofit).get()),
                identityStorage, pushStorage));
        // The upload service is created inside the lambda, so it first exists when the upload
        // provider is first requested.
        final Provider<UploadProvider> uploadProvider = DoubleCheck.provider(() -> providers.provideUploadProvider(baseProvider.get(),
                services.provideZendeskUploadService(ServiceModule_ProvideUploadServiceFactory.create(services, retrofit).get())));
        // The Gson-backed serializer is passed to the module's Base64 serializer binding before it
        // reaches the blips provider.
        final Provider<BlipsProvider> blipsProvider = DoubleCheck.provider(ProviderModule_ProvideZendeskBlipsProviderFactory.create(
                providers, baseProvider, ServiceModule_ProvideBlipsServiceFactory.create(services, retrofit), locale, identityStorage,
                () -> base.provideBase64Serializer(BaseModule_ProvideSerializerFactory.create(base, gson).get()),
                BaseModule_ProvideDeviceInfoFactory.create(base), appId));
        // Built on the first call to zendeskUserService(); nothing in the provider store depends
        // on it.
        zendeskUserService = DoubleCheck.provider(() -> services.provideZendeskUserService(services.provideUserService(retrofit.get())));

        // Only the request provider also receives the push storage and a request session cache.
        final Provider<RequestProvider> requestProvider = DoubleCheck.provider(ProviderModule_ProvideRequestProviderFactory.create(
                providers, baseProvider, identityStorage,
                () -> services.provideZendeskRequestService(ServiceModule_ProvideRequestServiceFactory.create(services, retrofit).get()),
                requestStorage, DoubleCheck.provider(StorageModule_ProvideRequestSessionCacheFactory.create(storage)), pushStorage, locale));

        // Getting the provider store builds all five providers together, and with them the
        // Retrofit stack.
        final Provider<ProviderStore> providerStore = DoubleCheck.provider(() -> new ProviderStore(
                settingsProvider.get(), pushProvider.get(), uploadProvider.get(), blipsProvider.get(), requestProvider.get()));
        // The helper binding itself is not wrapped in DoubleCheck, unlike the two stores it is
        // built from.
        zendeskConfigMembersInjector = ZendeskConfig_MembersInjector.create(
                ZendeskConfigModule_ProvideZendeskConfigHelperFactory.create(new ZendeskConfigModule(), providerStore, storageStore));
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Fills the config's helper through the injector made in the constructor.
     */
    void inject(ZendeskConfig zendeskConfig) {
        zendeskConfigMembersInjector.injectMembers(zendeskConfig);
    }

    /** The component's base provider (settings, identity and token for each call). */
    BaseProvider baseProvider() {
        // Same instance on every call, and the one the providers were given.
        return baseProvider.get();
    }

    /** The user endpoints; no provider of the SDK hands them out. */
    ZendeskUserService zendeskUserService() {
        return zendeskUserService.get();
    }

    static final class Builder {
        private BaseModule baseModule;

        /**
         * Must be called before build; a second call replaces the module.
         */
        Builder baseModule(BaseModule baseModule) {
            this.baseModule = baseModule;
            return this;
        }

        DaggerSupportSdkProvidersComponent build() {
            // Without a BaseModule the graph has no context, URL or locale, so build fails at once
            // with an IllegalStateException naming the module class.
            if (baseModule == null) {
                throw new IllegalStateException(BaseModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerSupportSdkProvidersComponent(this);
        }
    }
}

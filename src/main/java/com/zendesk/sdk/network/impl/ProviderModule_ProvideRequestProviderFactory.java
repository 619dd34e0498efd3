/*
 * Supplies a RequestProvider by resolving seven dependencies and passing them to
 * ProviderModule.provideRequestProvider: the base provider, identity storage, request service,
 * request storage, request session cache, push registration response storage and a Locale. The
 * module and the seven providers are captured at construction and never reassigned. Each get
 * resolves every dependency afresh in the order listed, then checks the module's result for null.
 * The static proxy offers the same module call for callers with ready values, casting the service
 * argument from Object.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.PushRegistrationResponseStorage;
import com.zendesk.sdk.storage.RequestSessionCache;
import com.zendesk.sdk.storage.RequestStorage;

import dagger.internal.Factory;

import java.util.Locale;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvideRequestProviderFactory
    implements Factory<RequestProvider> {
  private final ProviderModule module;

  private final Provider<BaseProvider> baseProvider;

  private final Provider<IdentityStorage> identityStorageProvider;

  private final Provider<ZendeskRequestService> requestServiceProvider;

  private final Provider<RequestStorage> requestStorageProvider;

  private final Provider<RequestSessionCache> requestSessionCacheProvider;

  private final Provider<PushRegistrationResponseStorage> pushStorageProvider;

  /**
   * Resolved on each get rather than once at construction, so the Locale given to the module is
   * whatever this provider returns at that moment.
   */
  private final Provider<Locale> localeProvider;

  /**
   * Assertions apply only when enabled; without them a null provider is stored and the failure
   * appears as a NullPointerException inside get.
   */
  public ProviderModule_ProvideRequestProviderFactory(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<ZendeskRequestService> requestServiceProvider,
      Provider<RequestStorage> requestStorageProvider,
      Provider<RequestSessionCache> requestSessionCacheProvider,
      Provider<PushRegistrationResponseStorage> pushStorageProvider,
      Provider<Locale> localeProvider) {
    assert module != null;
    this.module = module;
    assert baseProvider != null;
    this.baseProvider = baseProvider;
    assert identityStorageProvider != null;
    this.identityStorageProvider = identityStorageProvider;
    assert requestServiceProvider != null;
    this.requestServiceProvider = requestServiceProvider;
    assert requestStorageProvider != null;
    this.requestStorageProvider = requestStorageProvider;
    assert requestSessionCacheProvider != null;
    this.requestSessionCacheProvider = requestSessionCacheProvider;
    assert pushStorageProvider != null;
    this.pushStorageProvider = pushStorageProvider;
    assert localeProvider != null;
    this.localeProvider = localeProvider;
  }

  @Override
  public RequestProvider get() {
    // The seven get calls run left to right in the order of the module's parameters, so a provider
    // that throws stops the later ones from running; a null result throws NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.provideRequestProvider(
            baseProvider.get(),
            identityStorageProvider.get(),
            requestServiceProvider.get(),
            requestStorageProvider.get(),
            requestSessionCacheProvider.get(),
            pushStorageProvider.get(),
            localeProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RequestProvider> create(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<ZendeskRequestService> requestServiceProvider,
      Provider<RequestStorage> requestStorageProvider,
      Provider<RequestSessionCache> requestSessionCacheProvider,
      Provider<PushRegistrationResponseStorage> pushStorageProvider,
      Provider<Locale> localeProvider) {
    return new ProviderModule_ProvideRequestProviderFactory(
        module,
        baseProvider,
        identityStorageProvider,
        requestServiceProvider,
        requestStorageProvider,
        requestSessionCacheProvider,
        pushStorageProvider,
        localeProvider);
  }

  /** Proxies {@link ProviderModule#provideRequestProvider(BaseProvider, IdentityStorage, ZendeskRequestService, RequestStorage, RequestSessionCache, PushRegistrationResponseStorage, Locale)}. */
  public static RequestProvider proxyProvideRequestProvider(
      ProviderModule instance,
      BaseProvider baseProvider,
      IdentityStorage identityStorage,
      Object zendeskRequestService,
      RequestStorage requestStorage,
      RequestSessionCache requestSessionCache,
      PushRegistrationResponseStorage pushRegistrationResponseStorage,
      Locale locale) {
    // Only zendeskRequestService is cast from Object, so a value of another type throws
    // ClassCastException before the module is called; the return value is not null-checked.
    return instance.provideRequestProvider(
        baseProvider,
        identityStorage,
        (ZendeskRequestService) zendeskRequestService,
        requestStorage,
        requestSessionCache,
        pushRegistrationResponseStorage,
        locale);
  }
}

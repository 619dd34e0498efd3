/*
 * Supplies the DefaultZendeskUnauthorizedInterceptor by resolving an SdkStorage and a Cache and
 * passing both to RestModule.provideDefaultZendeskUnauthorizedInterceptor. The interceptor holds
 * whatever Cache the provider returns; if that provider is scoped, this is the same Cache the
 * OkHttpClient is built with. get resolves storage before cache on every call and rejects a null
 * result. The static proxy forwards already-resolved values without that check.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.storage.SdkStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.Cache;

import dagger.internal.Preconditions;

public final class RestModule_ProvideDefaultZendeskUnauthorizedInterceptorFactory
    implements Factory<DefaultZendeskUnauthorizedInterceptor> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideDefaultZendeskUnauthorizedInterceptorFactory.class
          .desiredAssertionStatus();

  private final RestModule module;

  private final Provider<SdkStorage> sdkStorageProvider;

  private final Provider<Cache> cacheProvider;

  public RestModule_ProvideDefaultZendeskUnauthorizedInterceptorFactory(
      RestModule module, Provider<SdkStorage> sdkStorageProvider, Provider<Cache> cacheProvider) {
    assert module != null;
    this.module = module;
    assert sdkStorageProvider != null;
    this.sdkStorageProvider = sdkStorageProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public DefaultZendeskUnauthorizedInterceptor get() {
    // Both dependencies are fetched again on every call. If the providers are unscoped, each
    // interceptor gets its own SdkStorage and Cache objects.
    return Preconditions.checkNotNull(
        module.provideDefaultZendeskUnauthorizedInterceptor(
            sdkStorageProvider.get(), cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DefaultZendeskUnauthorizedInterceptor> create(
      RestModule module, Provider<SdkStorage> sdkStorageProvider, Provider<Cache> cacheProvider) {
    return new RestModule_ProvideDefaultZendeskUnauthorizedInterceptorFactory(
        module, sdkStorageProvider, cacheProvider);
  }

  /**
   * Proxies {@link RestModule#provideDefaultZendeskUnauthorizedInterceptor(SdkStorage, Cache)}.
   */
  public static DefaultZendeskUnauthorizedInterceptor proxyProvideDefaultZendeskUnauthorizedInterceptor(
      RestModule instance, SdkStorage sdkStorage, Cache cache) {
    return instance.provideDefaultZendeskUnauthorizedInterceptor(sdkStorage, cache);
  }
}

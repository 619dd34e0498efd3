/*
 * Supplies an OkHttpClient to Dagger by reading six inputs from their providers and passing them
 * to RestModule.provideOkHttpClient. The constructor and the static create both just store the
 * module and the providers. The work happens in get(), which runs on every request for a client.
 * Inputs are fetched in a fixed order: unauthorized interceptor, request interceptor, logging
 * interceptor, caching interceptor, connection specs, then cache. A null result from the module
 * makes get() throw instead of returning it.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Preconditions;

/**
 * Keeps no built client between calls, so every get() call runs all six providers and the module
 * again.
 */
public final class RestModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Receives the six inputs from get() and produces the client.
   */
  private final RestModule module;

  private final Provider<DefaultZendeskUnauthorizedInterceptor>
      defaultZendeskUnauthorizedInterceptorProvider;

  private final Provider<ZendeskRequestInterceptor> zendeskRequestInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private final Provider<HelpCenterCachingInterceptor> helpCenterCachingInterceptorProvider;

  /**
   * Supplies the ConnectionSpec list that goes to the module as its fifth argument.
   */
  private final Provider<List<ConnectionSpec>> connectionSpecsProvider;

  /**
   * Supplies the Cache that goes to the module as its last argument.
   */
  private final Provider<Cache> cacheProvider;

  public RestModule_ProvideOkHttpClientFactory(
      RestModule module,
      Provider<DefaultZendeskUnauthorizedInterceptor> defaultZendeskUnauthorizedInterceptorProvider,
      Provider<ZendeskRequestInterceptor> zendeskRequestInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<HelpCenterCachingInterceptor> helpCenterCachingInterceptorProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<Cache> cacheProvider) {
    // These asserts run only when the JVM has assertions enabled. Without them, a null module or
    // provider is stored as is and shows up as a NullPointerException only when get() dereferences
    // it.
    assert module != null;
    this.module = module;
    assert defaultZendeskUnauthorizedInterceptorProvider != null;
    this.defaultZendeskUnauthorizedInterceptorProvider = defaultZendeskUnauthorizedInterceptorProvider;
    assert zendeskRequestInterceptorProvider != null;
    this.zendeskRequestInterceptorProvider = zendeskRequestInterceptorProvider;
    assert httpLoggingInterceptorProvider != null;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    assert helpCenterCachingInterceptorProvider != null;
    this.helpCenterCachingInterceptorProvider = helpCenterCachingInterceptorProvider;
    assert connectionSpecsProvider != null;
    this.connectionSpecsProvider = connectionSpecsProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each provider's get() is called exactly once per call, left to right in argument order,
    // before the module runs. Preconditions.checkNotNull then throws a NullPointerException
    // carrying the message below if the module returned null.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(
            defaultZendeskUnauthorizedInterceptorProvider.get(),
            zendeskRequestInterceptorProvider.get(),
            httpLoggingInterceptorProvider.get(),
            helpCenterCachingInterceptorProvider.get(),
            connectionSpecsProvider.get(),
            cacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor. It returns the factory typed only as
   * Factory<OkHttpClient>, so callers see nothing but get().
   */
  public static Factory<OkHttpClient> create(
      RestModule module,
      Provider<DefaultZendeskUnauthorizedInterceptor> defaultZendeskUnauthorizedInterceptorProvider,
      Provider<ZendeskRequestInterceptor> zendeskRequestInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<HelpCenterCachingInterceptor> helpCenterCachingInterceptorProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider,
      Provider<Cache> cacheProvider) {
    return new RestModule_ProvideOkHttpClientFactory(
        module,
        defaultZendeskUnauthorizedInterceptorProvider,
        zendeskRequestInterceptorProvider,
        httpLoggingInterceptorProvider,
        helpCenterCachingInterceptorProvider,
        connectionSpecsProvider,
        cacheProvider);
  }

  /** Proxies {@link RestModule#provideOkHttpClient(DefaultZendeskUnauthorizedInterceptor, ZendeskRequestInterceptor, HttpLoggingInterceptor, HelpCenterCachingInterceptor, List, Cache)}. */
  public static OkHttpClient proxyProvideOkHttpClient(
      RestModule instance,
      DefaultZendeskUnauthorizedInterceptor defaultZendeskUnauthorizedInterceptor,
      ZendeskRequestInterceptor zendeskRequestInterceptor,
      HttpLoggingInterceptor httpLoggingInterceptor,
      Object helpCenterCachingInterceptor,
      List<ConnectionSpec> connectionSpecs,
      Cache cache) {
    // The caching interceptor arrives as Object and is cast here, so an argument of any other type
    // throws ClassCastException. Unlike get(), the module's result is returned without passing
    // through Preconditions.checkNotNull.
    return instance.provideOkHttpClient(
        defaultZendeskUnauthorizedInterceptor,
        zendeskRequestInterceptor,
        httpLoggingInterceptor,
        (HelpCenterCachingInterceptor) helpCenterCachingInterceptor,
        connectionSpecs,
        cache);
  }
}

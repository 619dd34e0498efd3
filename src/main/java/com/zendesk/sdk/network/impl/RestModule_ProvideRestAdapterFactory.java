/*
 * Supplies a Retrofit instance to Dagger. It reads a base URL string, a GsonConverterFactory and
 * an OkHttpClient from their providers and passes them to RestModule.provideRestAdapter. The
 * factory stores only the module and the three providers and keeps no Retrofit between calls.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import dagger.internal.Preconditions;

public final class RestModule_ProvideRestAdapterFactory implements Factory<Retrofit> {
  private final RestModule module;

  /**
   * Typed only as Provider<String>, so any String binding wired here becomes the module's first
   * argument.
   */
  private final Provider<String> urlProvider;

  private final Provider<GsonConverterFactory> gsonConverterFactoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public RestModule_ProvideRestAdapterFactory(
      RestModule module,
      Provider<String> urlProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Checked only when assertions are enabled; otherwise a null is stored and fails later inside
    // get().
    assert module != null;
    this.module = module;
    assert urlProvider != null;
    this.urlProvider = urlProvider;
    assert gsonConverterFactoryProvider != null;
    this.gsonConverterFactoryProvider = gsonConverterFactoryProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Reads url, converter factory and client in that order on every call, then rejects a null
    // Retrofit with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRestAdapter(
            urlProvider.get(), gsonConverterFactoryProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor, exposing the result only as Factory<Retrofit>.
   */
  public static Factory<Retrofit> create(
      RestModule module,
      Provider<String> urlProvider,
      Provider<GsonConverterFactory> gsonConverterFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RestModule_ProvideRestAdapterFactory(
        module, urlProvider, gsonConverterFactoryProvider, okHttpClientProvider);
  }

  /** Proxies {@link RestModule#provideRestAdapter(String, GsonConverterFactory, OkHttpClient)}. */
  public static Retrofit proxyProvideRestAdapter(
      RestModule instance,
      String url,
      GsonConverterFactory gsonConverterFactory,
      OkHttpClient okHttpClient) {
    // Skips the null check that get() performs, so a null from the module reaches the caller
    // unchanged.
    return instance.provideRestAdapter(url, gsonConverterFactory, okHttpClient);
  }
}

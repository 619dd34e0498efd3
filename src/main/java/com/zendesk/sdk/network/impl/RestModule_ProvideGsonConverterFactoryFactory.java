/*
 * Wraps RestModule.provideGsonConverterFactory. get takes the Gson from its provider and returns
 * the module's converter factory, which Retrofit uses to turn response bodies into objects and
 * objects into request bodies. The converter follows that Gson's naming policy, exclusions and
 * Date adapter, so changing how JSON is read means changing the Gson binding, not this class.
 * create builds a factory from a module and a provider, and the static proxy forwards a ready Gson
 * without the null check.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.converter.gson.GsonConverterFactory;

import dagger.internal.Preconditions;

public final class RestModule_ProvideGsonConverterFactoryFactory
    implements Factory<GsonConverterFactory> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideGsonConverterFactoryFactory.class.desiredAssertionStatus();

  private final RestModule module;

  private final Provider<Gson> gsonProvider;

  public RestModule_ProvideGsonConverterFactoryFactory(
      RestModule module, Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonConverterFactory get() {
    // A new converter factory is made on each call, around whatever Gson the provider returns. The
    // result is passed to Preconditions.checkNotNull with the null message.
    return Preconditions.checkNotNull(
        module.provideGsonConverterFactory(gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GsonConverterFactory> create(
      RestModule module, Provider<Gson> gsonProvider) {
    return new RestModule_ProvideGsonConverterFactoryFactory(module, gsonProvider);
  }

  /** Proxies {@link RestModule#provideGsonConverterFactory(Gson)}. */
  public static GsonConverterFactory proxyProvideGsonConverterFactory(
      RestModule instance, Gson gson) {
    return instance.provideGsonConverterFactory(gson);
  }
}

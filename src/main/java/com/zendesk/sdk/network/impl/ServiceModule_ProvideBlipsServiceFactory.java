/*
 * Provides a BlipsService by pulling a Retrofit from its provider on each get() call and passing
 * it to ServiceModule.provideBlipsService. The module and provider are the factory's only state,
 * and no service instance is kept between calls.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvideBlipsServiceFactory implements Factory<BlipsService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideBlipsServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // These asserts are skipped unless the JVM enables assertions, leaving a null to surface later
    // in get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BlipsService get() {
    // A null from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideBlipsService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, but typed as Factory<BlipsService>.
   */
  public static Factory<BlipsService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideBlipsServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#provideBlipsService(Retrofit)}. */
  public static BlipsService proxyProvideBlipsService(
      ServiceModule instance, Retrofit restAdapter) {
    // Returns the module's result as is, skipping Preconditions.checkNotNull.
    return instance.provideBlipsService(restAdapter);
  }
}

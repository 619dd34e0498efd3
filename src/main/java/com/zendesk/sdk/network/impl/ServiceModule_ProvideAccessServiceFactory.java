/*
 * Hands Dagger an AccessService. It takes a Retrofit from its provider and passes it to
 * ServiceModule.provideAccessService, which creates the interface implementation from that
 * Retrofit. The factory stores only the module and that one provider and holds no result between
 * calls.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvideAccessServiceFactory implements Factory<AccessService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideAccessServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // Checked only when assertions are enabled; otherwise nulls are stored and fail at get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AccessService get() {
    // Asks the provider for a Retrofit on every call. If the module returns null, it throws a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideAccessService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccessService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideAccessServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#provideAccessService(Retrofit)}. */
  public static AccessService proxyProvideAccessService(
      ServiceModule instance, Retrofit restAdapter) {
    // Calls the module directly, without the Preconditions.checkNotNull step used in get().
    return instance.provideAccessService(restAdapter);
  }
}

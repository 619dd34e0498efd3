/*
 * Gives Dagger a RequestService by handing the Retrofit from its provider to
 * ServiceModule.provideRequestService, which creates the interface from it. The factory holds just
 * the module and one provider and rebuilds the service on every get() call.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvideRequestServiceFactory
    implements Factory<RequestService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideRequestServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // Enforced only with assertions enabled; otherwise a null is kept and fails inside get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RequestService get() {
    // Calls the provider once per call, then throws a NullPointerException with the message below
    // if the module returned null.
    return Preconditions.checkNotNull(
        module.provideRequestService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor.
   */
  public static Factory<RequestService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideRequestServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#provideRequestService(Retrofit)}. */
  public static RequestService proxyProvideRequestService(
      ServiceModule instance, Retrofit restAdapter) {
    // Calls the module directly and bypasses Preconditions.checkNotNull.
    return instance.provideRequestService(restAdapter);
  }
}

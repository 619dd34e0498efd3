/*
 * Produces a PushRegistrationService. Each get() call pulls a Retrofit from the stored provider
 * and passes it to ServiceModule.providePushRegistrationService, which has the Retrofit create the
 * interface. The factory keeps only the module and that provider, so it caches nothing. A null
 * service from the module is turned into an exception rather than returned.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.PushRegistrationService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvidePushRegistrationServiceFactory
    implements Factory<PushRegistrationService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvidePushRegistrationServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // Only enforced when assertions are on; a null otherwise slips through until get() runs.
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PushRegistrationService get() {
    // The Retrofit is read anew on each call; a null result triggers a NullPointerException with
    // the message below.
    return Preconditions.checkNotNull(
        module.providePushRegistrationService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static form of the constructor, returned as Factory<PushRegistrationService>.
   */
  public static Factory<PushRegistrationService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvidePushRegistrationServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#providePushRegistrationService(Retrofit)}. */
  public static PushRegistrationService proxyProvidePushRegistrationService(
      ServiceModule instance, Retrofit restAdapter) {
    // Uses the given Retrofit directly, without the Preconditions.checkNotNull step applied in get().
    return instance.providePushRegistrationService(restAdapter);
  }
}

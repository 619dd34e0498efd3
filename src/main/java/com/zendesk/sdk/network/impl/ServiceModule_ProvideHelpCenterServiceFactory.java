/*
 * Yields a HelpCenterService to Dagger. It reads a Retrofit from the stored provider and gives it
 * to ServiceModule.provideHelpCenterService, which asks the Retrofit to create the interface. Only
 * the module and the provider are kept, so every get() repeats the whole path.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvideHelpCenterServiceFactory
    implements Factory<HelpCenterService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideHelpCenterServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // Runs only with assertions enabled; otherwise a null module or provider is stored and fails
    // at get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HelpCenterService get() {
    // Fetches a new Retrofit from the provider per call and throws a NullPointerException with
    // this message when the module returns null.
    return Preconditions.checkNotNull(
        module.provideHelpCenterService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor.
   */
  public static Factory<HelpCenterService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideHelpCenterServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#provideHelpCenterService(Retrofit)}. */
  public static HelpCenterService proxyProvideHelpCenterService(
      ServiceModule instance, Retrofit restAdapter) {
    // Goes straight to the module and does not pass through Preconditions.checkNotNull.
    return instance.provideHelpCenterService(restAdapter);
  }
}

/*
 * Supplies an SdkSettingsService. On each get() call it takes a Retrofit from the stored provider
 * and passes it to ServiceModule.provideSdkSettingsService, which asks the Retrofit to create the
 * interface. Nothing but the module and the provider is stored, so no result is reused.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.SdkSettingsService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvideSdkSettingsServiceFactory
    implements Factory<SdkSettingsService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideSdkSettingsServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // These checks disappear unless assertions are enabled, in which case a null would fail only
    // at get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SdkSettingsService get() {
    // Gets a Retrofit on every call; a null module result is rejected with a NullPointerException
    // carrying this message.
    return Preconditions.checkNotNull(
        module.provideSdkSettingsService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds the factory exactly as the constructor does.
   */
  public static Factory<SdkSettingsService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideSdkSettingsServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#provideSdkSettingsService(Retrofit)}. */
  public static SdkSettingsService proxyProvideSdkSettingsService(
      ServiceModule instance, Retrofit restAdapter) {
    // Returns the module's result without the Preconditions.checkNotNull step that get() uses.
    return instance.provideSdkSettingsService(restAdapter);
  }
}

/*
 * Supplies an UploadService. It takes a Retrofit from its provider and passes it to
 * ServiceModule.provideUploadService, which creates the interface implementation from it. The
 * factory stores only the module and that provider, so each get() call repeats the lookup and
 * creation.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.UploadService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ServiceModule_ProvideUploadServiceFactory implements Factory<UploadService> {
  private final ServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ServiceModule_ProvideUploadServiceFactory(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    // Active only when assertions are enabled; otherwise nulls are stored and fail later at get().
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UploadService get() {
    // A fresh Retrofit is read per call, and a null from the module raises a NullPointerException
    // with the message below.
    return Preconditions.checkNotNull(
        module.provideUploadService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor.
   */
  public static Factory<UploadService> create(
      ServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ServiceModule_ProvideUploadServiceFactory(module, retrofitProvider);
  }

  /** Proxies {@link ServiceModule#provideUploadService(Retrofit)}. */
  public static UploadService proxyProvideUploadService(
      ServiceModule instance, Retrofit restAdapter) {
    // Goes directly to the module, skipping Preconditions.checkNotNull.
    return instance.provideUploadService(restAdapter);
  }
}

/*
 * Supplies a BlipsProvider by resolving seven dependencies and passing them to
 * ProviderModule.provideZendeskBlipsProvider. The seven are a BaseProvider, BlipsService, Locale,
 * IdentityStorage, Serializer, DeviceInfo and an app id string. Each get resolves every provider
 * again in argument order and throws a NullPointerException if the module returns null. The static
 * proxy calls the module directly, without that check.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.storage.IdentityStorage;

import dagger.internal.Factory;

import java.util.Locale;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvideZendeskBlipsProviderFactory implements Factory<BlipsProvider> {
  private static final boolean $assertionsOff =
      !ProviderModule_ProvideZendeskBlipsProviderFactory.class.desiredAssertionStatus();

  private final ProviderModule module;

  private final Provider<BaseProvider> baseProvider;

  private final Provider<BlipsService> blipsServiceProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<IdentityStorage> identityStorageProvider;

  private final Provider<Serializer> serializerProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<String> appIdProvider;

  public ProviderModule_ProvideZendeskBlipsProviderFactory(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<BlipsService> blipsServiceProvider,
      Provider<Locale> localeProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<Serializer> serializerProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<String> appIdProvider) {
    // Every field must be non-null. These asserts enforce that only when assertions are on; with
    // them off, a null provider shows up as a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert baseProvider != null;
    this.baseProvider = baseProvider;
    assert blipsServiceProvider != null;
    this.blipsServiceProvider = blipsServiceProvider;
    assert localeProvider != null;
    this.localeProvider = localeProvider;
    assert identityStorageProvider != null;
    this.identityStorageProvider = identityStorageProvider;
    assert serializerProvider != null;
    this.serializerProvider = serializerProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert appIdProvider != null;
    this.appIdProvider = appIdProvider;
  }

  @Override
  public BlipsProvider get() {
    // Providers are called left to right in the module method's parameter order, so any side
    // effects happen in that order. A null from a provider is passed through to the module
    // unchanged; only the module's own null result is rejected.
    return Preconditions.checkNotNull(
        module.provideZendeskBlipsProvider(
            baseProvider.get(),
            blipsServiceProvider.get(),
            localeProvider.get(),
            identityStorageProvider.get(),
            serializerProvider.get(),
            deviceInfoProvider.get(),
            appIdProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BlipsProvider> create(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<BlipsService> blipsServiceProvider,
      Provider<Locale> localeProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<Serializer> serializerProvider,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<String> appIdProvider) {
    // Builds a new factory around the same provider objects; no values are fetched at this point.
    return new ProviderModule_ProvideZendeskBlipsProviderFactory(
        module,
        baseProvider,
        blipsServiceProvider,
        localeProvider,
        identityStorageProvider,
        serializerProvider,
        deviceInfoProvider,
        appIdProvider);
  }

  /** Proxies {@link ProviderModule#provideZendeskBlipsProvider}. */
  public static BlipsProvider proxyProvideZendeskBlipsProvider(
      ProviderModule instance,
      BaseProvider baseProvider,
      Object blipsService,
      Locale locale,
      IdentityStorage identityStorage,
      Object serializer,
      DeviceInfo deviceInfo,
      String appId) {
    // blipsService and serializer arrive typed as Object and are cast here. Passing any other type
    // throws ClassCastException before the module runs, and the module's result is returned even
    // if it is null.
    return instance.provideZendeskBlipsProvider(
        baseProvider,
        (BlipsService) blipsService,
        locale,
        identityStorage,
        (Serializer) serializer,
        deviceInfo,
        appId);
  }
}

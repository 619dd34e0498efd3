/*
 * Supplies an SdkSettingsProvider by resolving a ZendeskSdkSettingsService, a locale tag string,
 * an SdkSettingsStorage and an app id string, then passing them to
 * ProviderModule.provideSdkSettingsProvider. The providers are captured once and queried on every
 * get, and the result is checked for null. The static proxy makes the same call from values the
 * caller supplies.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.storage.SdkSettingsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvideSdkSettingsProviderFactory
    implements Factory<SdkSettingsProvider> {
  private final ProviderModule module;

  private final Provider<ZendeskSdkSettingsService> sdkSettingsServiceProvider;

  private final Provider<String> localeTagProvider;

  private final Provider<SdkSettingsStorage> sdkSettingsStorageProvider;

  /**
   * Shares the type Provider<String> with localeTagProvider, so swapping the two in a call to the
   * constructor or create compiles but hands the module the app id as the locale tag.
   */
  private final Provider<String> appIdProvider;

  public ProviderModule_ProvideSdkSettingsProviderFactory(
      ProviderModule module,
      Provider<ZendeskSdkSettingsService> sdkSettingsServiceProvider,
      Provider<String> localeTagProvider,
      Provider<SdkSettingsStorage> sdkSettingsStorageProvider,
      Provider<String> appIdProvider) {
    assert module != null;
    this.module = module;
    assert sdkSettingsServiceProvider != null;
    this.sdkSettingsServiceProvider = sdkSettingsServiceProvider;
    assert localeTagProvider != null;
    this.localeTagProvider = localeTagProvider;
    assert sdkSettingsStorageProvider != null;
    this.sdkSettingsStorageProvider = sdkSettingsStorageProvider;
    assert appIdProvider != null;
    this.appIdProvider = appIdProvider;
  }

  @Override
  public SdkSettingsProvider get() {
    // Each call resolves all four providers in this order and invokes the module again; a null
    // result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSdkSettingsProvider(
            sdkSettingsServiceProvider.get(),
            localeTagProvider.get(),
            sdkSettingsStorageProvider.get(),
            appIdProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SdkSettingsProvider> create(
      ProviderModule module,
      Provider<ZendeskSdkSettingsService> sdkSettingsServiceProvider,
      Provider<String> localeTagProvider,
      Provider<SdkSettingsStorage> sdkSettingsStorageProvider,
      Provider<String> appIdProvider) {
    return new ProviderModule_ProvideSdkSettingsProviderFactory(
        module,
        sdkSettingsServiceProvider,
        localeTagProvider,
        sdkSettingsStorageProvider,
        appIdProvider);
  }

  /** Proxies {@link ProviderModule#provideSdkSettingsProvider(ZendeskSdkSettingsService, String, SdkSettingsStorage, String)}. */
  public static SdkSettingsProvider proxyProvideSdkSettingsProvider(
      ProviderModule instance,
      Object zendeskSdkSettingsService,
      String localeTag,
      SdkSettingsStorage sdkSettingsStorage,
      String appId) {
    // The Object argument is cast to ZendeskSdkSettingsService, so a different type throws
    // ClassCastException; localeTag and appId pass through unchecked, and their positions must not
    // be swapped since both are strings.
    return instance.provideSdkSettingsProvider(
        (ZendeskSdkSettingsService) zendeskSdkSettingsService, localeTag, sdkSettingsStorage, appId);
  }
}

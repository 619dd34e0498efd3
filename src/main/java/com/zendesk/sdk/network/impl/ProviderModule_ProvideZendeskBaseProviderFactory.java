/*
 * Supplies a BaseProvider by pulling an AccessProvider, SdkSettingsStorage, IdentityStorage and
 * SdkSettingsProvider from their injected providers and handing them to
 * ProviderModule.provideZendeskBaseProvider. The constructor, or create, stores the module and the
 * four providers. get then resolves the providers in that fixed order on each call and rejects a
 * null result with a NullPointerException. proxyProvideZendeskBaseProvider bypasses both the
 * providers and the null check, and calls the module directly with values the caller already
 * holds.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessProvider;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.SdkSettingsStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvideZendeskBaseProviderFactory implements Factory<BaseProvider> {
  private static final boolean $assertionsOff =
      !ProviderModule_ProvideZendeskBaseProviderFactory.class.desiredAssertionStatus();

  private final ProviderModule module;

  private final Provider<AccessProvider> accessProvider;

  private final Provider<SdkSettingsStorage> sdkSettingsStorageProvider;

  private final Provider<IdentityStorage> identityStorageProvider;

  private final Provider<SdkSettingsProvider> sdkSettingsProvider;

  public ProviderModule_ProvideZendeskBaseProviderFactory(
      ProviderModule module,
      Provider<AccessProvider> accessProvider,
      Provider<SdkSettingsStorage> sdkSettingsStorageProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<SdkSettingsProvider> sdkSettingsProvider) {
    // These asserts run only when the JVM has assertions enabled. With them off, a null module or
    // provider is stored as is and fails later, with a NullPointerException, when get is called.
    assert module != null;
    this.module = module;
    assert accessProvider != null;
    this.accessProvider = accessProvider;
    assert sdkSettingsStorageProvider != null;
    this.sdkSettingsStorageProvider = sdkSettingsStorageProvider;
    assert identityStorageProvider != null;
    this.identityStorageProvider = identityStorageProvider;
    assert sdkSettingsProvider != null;
    this.sdkSettingsProvider = sdkSettingsProvider;
  }

  @Override
  public BaseProvider get() {
    // Every call fetches all four dependencies again and calls the module again. This class keeps
    // no instance, so any single-instance behaviour has to come from whoever wraps it. The result
    // is passed to Preconditions.checkNotNull with the null message.
    return Preconditions.checkNotNull(
        module.provideZendeskBaseProvider(
            accessProvider.get(),
            sdkSettingsStorageProvider.get(),
            identityStorageProvider.get(),
            sdkSettingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only calls the constructor, so it has the same null rules and returns
   * a new factory on every call.
   */
  public static Factory<BaseProvider> create(
      ProviderModule module,
      Provider<AccessProvider> accessProvider,
      Provider<SdkSettingsStorage> sdkSettingsStorageProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<SdkSettingsProvider> sdkSettingsProvider) {
    return new ProviderModule_ProvideZendeskBaseProviderFactory(
        module,
        accessProvider,
        sdkSettingsStorageProvider,
        identityStorageProvider,
        sdkSettingsProvider);
  }

  /** Proxies {@link ProviderModule#provideZendeskBaseProvider(AccessProvider, SdkSettingsStorage, IdentityStorage, SdkSettingsProvider)}. */
  public static BaseProvider proxyProvideZendeskBaseProvider(
      ProviderModule instance,
      AccessProvider accessProvider,
      SdkSettingsStorage sdkSettingStorage,
      IdentityStorage identityStorage,
      SdkSettingsProvider sdkSettingsProvider) {
    // Unlike get, this passes a null returned by the module straight back to the caller.
    return instance.provideZendeskBaseProvider(
        accessProvider, sdkSettingStorage, identityStorage, sdkSettingsProvider);
  }
}

/*
 * Builds a SettingsHelper on demand by passing a BaseProvider, resolved at call time, to
 * ProviderModule.injectZendeskSettingsHelper. The module and provider are fixed at construction.
 * get makes the module call and rejects a null result, while the static proxy makes the same call
 * without that check.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.SettingsHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_InjectZendeskSettingsHelperFactory
    implements Factory<SettingsHelper> {
  private final ProviderModule module;

  private final Provider<BaseProvider> baseProvider;

  public ProviderModule_InjectZendeskSettingsHelperFactory(
      ProviderModule module, Provider<BaseProvider> baseProvider) {
    assert module != null;
    this.module = module;
    assert baseProvider != null;
    this.baseProvider = baseProvider;
  }

  @Override
  public SettingsHelper get() {
    return Preconditions.checkNotNull(
        module.injectZendeskSettingsHelper(baseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsHelper> create(
      ProviderModule module, Provider<BaseProvider> baseProvider) {
    return new ProviderModule_InjectZendeskSettingsHelperFactory(module, baseProvider);
  }

  /** Proxies {@link ProviderModule#injectZendeskSettingsHelper(BaseProvider)}. */
  public static SettingsHelper proxyInjectZendeskSettingsHelper(
      ProviderModule instance, BaseProvider baseProvider) {
    return instance.injectZendeskSettingsHelper(baseProvider);
  }
}

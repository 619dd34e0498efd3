/*
 * Supplies an AccessProvider built by ProviderModule from an IdentityStorage and a
 * ZendeskAccessService. The constructor or create only captures the two providers. get resolves
 * identity storage first, then the access service, passes them to the module and rejects a null
 * result.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessProvider;
import com.zendesk.sdk.storage.IdentityStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvideAccessProviderFactory implements Factory<AccessProvider> {
  private final ProviderModule module;

  private final Provider<IdentityStorage> identityStorageProvider;

  private final Provider<ZendeskAccessService> zendeskAccessServiceProvider;

  /**
   * With assertions disabled these checks are skipped, so a null provider is stored and fails only
   * as a NullPointerException on the first get.
   */
  public ProviderModule_ProvideAccessProviderFactory(
      ProviderModule module,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<ZendeskAccessService> zendeskAccessServiceProvider) {
    assert module != null;
    this.module = module;
    assert identityStorageProvider != null;
    this.identityStorageProvider = identityStorageProvider;
    assert zendeskAccessServiceProvider != null;
    this.zendeskAccessServiceProvider = zendeskAccessServiceProvider;
  }

  @Override
  public AccessProvider get() {
    return Preconditions.checkNotNull(
        module.provideAccessProvider(
            identityStorageProvider.get(), zendeskAccessServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccessProvider> create(
      ProviderModule module,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<ZendeskAccessService> zendeskAccessServiceProvider) {
    return new ProviderModule_ProvideAccessProviderFactory(
        module, identityStorageProvider, zendeskAccessServiceProvider);
  }

  /**
   * Proxies {@link ProviderModule#provideAccessProvider(IdentityStorage, ZendeskAccessService)}.
   */
  public static AccessProvider proxyProvideAccessProvider(
      ProviderModule instance,
      IdentityStorage identityStorage,
      Object zendeskAccessService) {
    // The Object argument is cast to ZendeskAccessService, so any other type throws
    // ClassCastException here; unlike get, the result is not checked for null.
    return instance.provideAccessProvider(identityStorage, (ZendeskAccessService) zendeskAccessService);
  }
}

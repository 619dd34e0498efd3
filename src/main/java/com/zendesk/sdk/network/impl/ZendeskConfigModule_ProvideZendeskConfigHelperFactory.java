/*
 * Supplies ZendeskConfigHelper objects for dependency injection by delegating to
 * ZendeskConfigModule.provideZendeskConfigHelper. The constructor keeps the module and two
 * providers, one for ProviderStore and one for StorageStore. Each get() then pulls fresh values
 * from both providers and hands them to the module. create() is a static shortcut for the
 * constructor, while proxyProvideZendeskConfigHelper calls the module with stores the caller
 * already holds.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.storage.StorageStore;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ZendeskConfigModule_ProvideZendeskConfigHelperFactory implements Factory<ZendeskConfigHelper> {
  /**
   * Set once when the class loads, from the inverse of desiredAssertionStatus; true means
   * assertions are disabled for this class and the constructor's null checks are skipped.
   */
  private static final boolean $assertionsOff;
  private final ZendeskConfigModule module;
  private final Provider<ProviderStore> providerStoreProvider;
  private final Provider<StorageStore> storageStoreProvider;
  
  static {
    boolean z;
    if (!ZendeskConfigModule_ProvideZendeskConfigHelperFactory.class.desiredAssertionStatus()) {
      z = true;
    } else {
      z = false;
    }
    $assertionsOff = z;
  }
  
  public ZendeskConfigModule_ProvideZendeskConfigHelperFactory(ZendeskConfigModule module, Provider<ProviderStore> providerStoreProvider, Provider<StorageStore> storageStoreProvider) {
    // A null argument raises AssertionError only when assertions are enabled; otherwise the null
    // is stored and get() later throws NullPointerException when it dereferences it.
    if (!$assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!$assertionsOff && providerStoreProvider == null) {
      throw new AssertionError();
    }
    this.providerStoreProvider = providerStoreProvider;
    if (!$assertionsOff && storageStoreProvider == null) {
      throw new AssertionError();
    }
    this.storageStoreProvider = storageStoreProvider;
  }
  
  @Override
  public ZendeskConfigHelper get() {
    // Each call asks the module again with current values from both providers. The result and the
    // message are passed to Preconditions.checkNotNull, and the cast restores the type.
    return (ZendeskConfigHelper)Preconditions.checkNotNull(this.module.provideZendeskConfigHelper(this.providerStoreProvider.get(), this.storageStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  /**
   * Builds a new factory on every call; nothing is cached or shared between the factories it
   * returns.
   */
  public static Factory<ZendeskConfigHelper> create(ZendeskConfigModule module, Provider<ProviderStore> providerStoreProvider, Provider<StorageStore> storageStoreProvider) {
    return new ZendeskConfigModule_ProvideZendeskConfigHelperFactory(module, providerStoreProvider, storageStoreProvider);
  }

  /**
   * Unlike get(), returns the module's result directly without passing it through Preconditions.checkNotNull.
   */
  public static ZendeskConfigHelper proxyProvideZendeskConfigHelper(ZendeskConfigModule instance, ProviderStore providerStore, StorageStore storageStore) {
    return instance.provideZendeskConfigHelper(providerStore, storageStore);
  }
}

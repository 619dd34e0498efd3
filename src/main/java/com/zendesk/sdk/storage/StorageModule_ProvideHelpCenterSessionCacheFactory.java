/*
 * Supplies a HelpCenterSessionCache to Dagger by delegating to
 * StorageModule.provideHelpCenterSessionCache. get() rejects a null result, while the static proxy
 * returns whatever the module gives.
 */
package com.zendesk.sdk.storage;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideHelpCenterSessionCacheFactory
  implements Factory<HelpCenterSessionCache> {
  /**
   * True when assertions are disabled for this class. In that case the constructor's null check is
   * skipped, and a null module only fails at the first get().
   */
  private static final boolean assertionsOff;
  private final StorageModule module;

  static {
    assertionsOff = !StorageModule_ProvideHelpCenterSessionCacheFactory.class.desiredAssertionStatus();
  }

  public StorageModule_ProvideHelpCenterSessionCacheFactory(StorageModule module) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  public static Factory<HelpCenterSessionCache> create(StorageModule module) {
    return new StorageModule_ProvideHelpCenterSessionCacheFactory(module);
  }

  public static HelpCenterSessionCache proxyProvideHelpCenterSessionCache(StorageModule instance) {
    return instance.provideHelpCenterSessionCache();
  }

  @Override
  public HelpCenterSessionCache get() {
    return Preconditions.checkNotNull(module.provideHelpCenterSessionCache(),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

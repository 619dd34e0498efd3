/*
 * Serves a RequestSessionCache by calling StorageModule.provideRequestSessionCache on every get(),
 * with no caching of its own, and throws with the shown message if that call yields null.
 */
package com.zendesk.sdk.storage;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideRequestSessionCacheFactory
  implements Factory<RequestSessionCache> {
  private static final boolean assertionsOff;
  private final StorageModule module;

  static {
    assertionsOff = !StorageModule_ProvideRequestSessionCacheFactory.class.desiredAssertionStatus();
  }

  /**
   * With assertions enabled, a null module is rejected here at construction rather than when get()
   * first runs.
   */
  public StorageModule_ProvideRequestSessionCacheFactory(StorageModule module) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  public static Factory<RequestSessionCache> create(StorageModule module) {
    return new StorageModule_ProvideRequestSessionCacheFactory(module);
  }

  public static RequestSessionCache proxyProvideRequestSessionCache(StorageModule instance) {
    return instance.provideRequestSessionCache();
  }

  @Override
  public RequestSessionCache get() {
    return Preconditions.checkNotNull(module.provideRequestSessionCache(),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

/*
 * Serves SdkStorage by forwarding each get() to StorageModule.provideSdkStorage and throwing with
 * the shown message if it returns null. The static proxy forwards the same call without that
 * check.
 */
package com.zendesk.sdk.storage;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideSdkStorageFactory implements Factory<SdkStorage> {
  private static final boolean assertionsOff;
  private final StorageModule module;

  static {
    // The assertion status decides whether the constructor rejects a null module. With assertions
    // off, the null is stored and fails only when get() dereferences it.
    assertionsOff = !StorageModule_ProvideSdkStorageFactory.class.desiredAssertionStatus();
  }

  public StorageModule_ProvideSdkStorageFactory(StorageModule module) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  public static Factory<SdkStorage> create(StorageModule module) {
    return new StorageModule_ProvideSdkStorageFactory(module);
  }

  public static SdkStorage proxyProvideSdkStorage(StorageModule instance) {
    return instance.provideSdkStorage();
  }

  @Override
  public SdkStorage get() {
    return Preconditions.checkNotNull(module.provideSdkStorage(),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

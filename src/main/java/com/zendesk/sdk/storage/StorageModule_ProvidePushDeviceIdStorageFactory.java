/*
 * Supplies a PushRegistrationResponseStorage to Dagger through
 * StorageModule.providePushDeviceIdStorage, so the type served and the module method carry
 * different names. The factory keeps the module and providers for Context and Gson. Each get()
 * resolves both providers, passes them in, and rejects a null result with the message shown.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class StorageModule_ProvidePushDeviceIdStorageFactory
  implements Factory<PushRegistrationResponseStorage> {
  /**
   * Fixed at class initialisation. When assertions are off for this class, a null module or
   * provider is stored as is and surfaces as a NullPointerException on the first get().
   */
  private static final boolean assertionsOff;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final StorageModule module;

  static {
    assertionsOff = !StorageModule_ProvidePushDeviceIdStorageFactory.class.desiredAssertionStatus();
  }

  public StorageModule_ProvidePushDeviceIdStorageFactory(StorageModule module,
                                                         Provider<Context> contextProvider,
                                                         Provider<Gson> gsonProvider) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!assertionsOff && contextProvider == null) {
      throw new AssertionError();
    }
    this.contextProvider = contextProvider;
    if (!assertionsOff && gsonProvider == null) {
      throw new AssertionError();
    }
    this.gsonProvider = gsonProvider;
  }

  public static Factory<PushRegistrationResponseStorage> create(StorageModule module,
                                                                Provider<Context> contextProvider,
                                                                Provider<Gson> gsonProvider) {
    return new StorageModule_ProvidePushDeviceIdStorageFactory(module,
        contextProvider,
        gsonProvider
    );
  }

  /**
   * Static entry that bypasses the providers and the null check, returning exactly what the module
   * returns.
   */
  public static PushRegistrationResponseStorage proxyProvidePushDeviceIdStorage(
      StorageModule instance, Context context, Gson gson) {
    return instance.providePushDeviceIdStorage(context, gson);
  }

  @Override
  public PushRegistrationResponseStorage get() {
    return Preconditions.checkNotNull(
        module.providePushDeviceIdStorage(contextProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

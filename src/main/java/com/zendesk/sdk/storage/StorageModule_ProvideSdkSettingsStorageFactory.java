/*
 * Supplies SdkSettingsStorage to Dagger by delegating to StorageModule.provideSdkSettingsStorage
 * with a Context and a Gson drawn from providers. The instance form checks its inputs at
 * construction, resolves the providers afresh on every get(), and refuses a null result. The
 * static proxy does the same delegation with caller-supplied values and no result check.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideSdkSettingsStorageFactory
  implements Factory<SdkSettingsStorage> {
  /**
   * Set once from the class's assertion status; it decides whether the constructor's null guards
   * run.
   */
  private static final boolean assertionsOff;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final StorageModule module;

  static {
    assertionsOff = !StorageModule_ProvideSdkSettingsStorageFactory.class.desiredAssertionStatus();
  }

  /**
   * With assertions off nothing is checked here, so a null provider is stored and only fails with
   * a NullPointerException when get() calls it.
   */
  public StorageModule_ProvideSdkSettingsStorageFactory(StorageModule module,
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

  public static Factory<SdkSettingsStorage> create(StorageModule module,
                                                   Provider<Context> contextProvider,
                                                   Provider<Gson> gsonProvider) {
    return new StorageModule_ProvideSdkSettingsStorageFactory(module,
        contextProvider,
        gsonProvider
    );
  }

  public static SdkSettingsStorage proxyProvideSdkSettingsStorage(StorageModule instance,
                                                                  Context context,
                                                                  Gson gson) {
    return instance.provideSdkSettingsStorage(context, gson);
  }

  @Override
  public SdkSettingsStorage get() {
    // contextProvider.get() runs before gsonProvider.get(), following Java's left-to-right
    // argument evaluation.
    return Preconditions.checkNotNull(
        module.provideSdkSettingsStorage(contextProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

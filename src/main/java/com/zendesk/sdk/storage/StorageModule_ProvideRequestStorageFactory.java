/*
 * Produces a RequestStorage for Dagger by combining the StorageModule with providers for Context
 * and Gson. When assertions are on, construction checks each argument in order: module, then
 * context, then gson. get() then resolves both providers on each call and forwards them to
 * provideRequestStorage, turning a null result into a failure with the shown message.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideRequestStorageFactory implements Factory<RequestStorage> {
  /**
   * Negation of desiredAssertionStatus, so the guards in the constructor do nothing unless
   * assertions are enabled for this class.
   */
  private static final boolean assertionsOff;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final StorageModule module;

  static {
    assertionsOff = !StorageModule_ProvideRequestStorageFactory.class.desiredAssertionStatus();
  }

  public StorageModule_ProvideRequestStorageFactory(StorageModule module,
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

  public static Factory<RequestStorage> create(StorageModule module,
                                               Provider<Context> contextProvider,
                                               Provider<Gson> gsonProvider) {
    return new StorageModule_ProvideRequestStorageFactory(module, contextProvider, gsonProvider);
  }

  /**
   * Lets callers that already hold a Context and a Gson reach the module method directly; a null
   * return passes through unchecked.
   */
  public static RequestStorage proxyProvideRequestStorage(StorageModule instance,
                                                          Context context,
                                                          Gson gson) {
    return instance.provideRequestStorage(context, gson);
  }

  @Override
  public RequestStorage get() {
    return Preconditions.checkNotNull(
        module.provideRequestStorage(contextProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

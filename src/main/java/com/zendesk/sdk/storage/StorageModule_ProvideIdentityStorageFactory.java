/*
 * Builds an IdentityStorage for Dagger from a StorageModule plus providers for Context and Gson.
 * The constructor stores the three collaborators, and create() wraps it for callers that want a
 * Factory. Each get() pulls a Context and a Gson from the providers and hands them to
 * provideIdentityStorage, failing with the shown message if the module returns null.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideIdentityStorageFactory implements Factory<IdentityStorage> {
  /**
   * Computed once at class load from desiredAssertionStatus, so the null checks in the constructor
   * run only when assertions are enabled for this class.
   */
  private static final boolean assertionsOff;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final StorageModule module;

  static {
    assertionsOff = !StorageModule_ProvideIdentityStorageFactory.class.desiredAssertionStatus();
  }

  public StorageModule_ProvideIdentityStorageFactory(StorageModule module,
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

  public static Factory<IdentityStorage> create(StorageModule module,
                                                Provider<Context> contextProvider,
                                                Provider<Gson> gsonProvider) {
    return new StorageModule_ProvideIdentityStorageFactory(module,
        contextProvider,
        gsonProvider
    );
  }

  /**
   * Calls the module directly with values the caller already holds; unlike get(), it applies no
   * null check to the result.
   */
  public static IdentityStorage proxyProvideIdentityStorage(StorageModule instance,
                                                            Context context,
                                                            Gson gson) {
    return instance.provideIdentityStorage(context, gson);
  }

  @Override
  public IdentityStorage get() {
    // The providers are asked on every call, Context first, and nothing is cached in this factory.
    return Preconditions.checkNotNull(
        module.provideIdentityStorage(contextProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

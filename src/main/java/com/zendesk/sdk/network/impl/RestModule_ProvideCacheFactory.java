/*
 * Supplies the OkHttp Cache by taking a Context from its provider and passing it to
 * RestModule.provideCache, throwing a NullPointerException if the result is null. Every get builds
 * a new Cache object on the same private directory, so keeping a single instance depends on the
 * scoping around this factory. proxyProvideCache calls the module directly, with no null check.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.Cache;

import dagger.internal.Preconditions;

public final class RestModule_ProvideCacheFactory implements Factory<Cache> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideCacheFactory.class.desiredAssertionStatus();

  private final RestModule module;

  private final Provider<Context> contextProvider;

  public RestModule_ProvideCacheFactory(RestModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    return Preconditions.checkNotNull(
        module.provideCache(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache> create(RestModule module, Provider<Context> contextProvider) {
    return new RestModule_ProvideCacheFactory(module, contextProvider);
  }

  /** Proxies {@link RestModule#provideCache(Context)}. */
  public static Cache proxyProvideCache(RestModule instance, Context context) {
    return instance.provideCache(context);
  }
}

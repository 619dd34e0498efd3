/*
 * Supplies Gson by resolving the Date TypeAdapter from its provider and passing it to
 * RestModule.provideGson. That method builds a new instance with snake-case field names and the
 * adapter registered for Date. get rejects a null result with a NullPointerException;
 * proxyProvideGson takes an adapter the caller already holds and skips that check.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import dagger.internal.Factory;

import java.util.Date;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class RestModule_ProvideGsonFactory implements Factory<Gson> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideGsonFactory.class.desiredAssertionStatus();

  private final RestModule module;

  private final Provider<TypeAdapter<Date>> dateTypeAdapterProvider;

  public RestModule_ProvideGsonFactory(
      RestModule module, Provider<TypeAdapter<Date>> dateTypeAdapterProvider) {
    assert module != null;
    this.module = module;
    assert dateTypeAdapterProvider != null;
    this.dateTypeAdapterProvider = dateTypeAdapterProvider;
  }

  @Override
  public Gson get() {
    // The adapter is fetched on every call, so with an unscoped provider each new Gson gets its
    // own adapter.
    return Preconditions.checkNotNull(
        module.provideGson(dateTypeAdapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(
      RestModule module, Provider<TypeAdapter<Date>> dateTypeAdapterProvider) {
    return new RestModule_ProvideGsonFactory(module, dateTypeAdapterProvider);
  }

  /** Proxies {@link RestModule#provideGson(TypeAdapter)}. */
  public static Gson proxyProvideGson(RestModule instance, TypeAdapter<Date> dateTypeAdapter) {
    return instance.provideGson(dateTypeAdapter);
  }
}

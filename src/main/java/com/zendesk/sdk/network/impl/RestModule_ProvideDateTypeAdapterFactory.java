/*
 * Supplies the Date TypeAdapter that Gson uses by calling RestModule.provideDateTypeAdapter, which
 * needs no inputs. The module constructs a new ZendeskDateTypeAdapter each time, so repeated get
 * calls return distinct adapters. get throws a NullPointerException if the module returns null,
 * while proxyProvideDateTypeAdapter returns the module's result unchecked.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.TypeAdapter;

import dagger.internal.Factory;

import java.util.Date;

import dagger.internal.Preconditions;

public final class RestModule_ProvideDateTypeAdapterFactory implements Factory<TypeAdapter<Date>> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideDateTypeAdapterFactory.class.desiredAssertionStatus();

  private final RestModule module;

  public RestModule_ProvideDateTypeAdapterFactory(RestModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public TypeAdapter<Date> get() {
    return Preconditions.checkNotNull(
        module.provideDateTypeAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TypeAdapter<Date>> create(RestModule module) {
    return new RestModule_ProvideDateTypeAdapterFactory(module);
  }

  /** Proxies {@link RestModule#provideDateTypeAdapter()}. */
  public static TypeAdapter<Date> proxyProvideDateTypeAdapter(RestModule instance) {
    return instance.provideDateTypeAdapter();
  }
}

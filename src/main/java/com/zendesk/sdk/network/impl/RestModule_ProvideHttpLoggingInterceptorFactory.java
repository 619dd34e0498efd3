/*
 * Supplies the HttpLoggingInterceptor by calling RestModule.provideHttpLoggingInterceptor, whose
 * level is HEADERS or NONE depending on Logger.isLoggable at the moment of the call. Each get
 * builds a new interceptor and reads that flag again, so the level is fixed per instance. A null
 * result throws a NullPointerException, while proxyProvideHttpLoggingInterceptor returns the
 * module's result unchecked.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Preconditions;

public final class RestModule_ProvideHttpLoggingInterceptorFactory
    implements Factory<HttpLoggingInterceptor> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideHttpLoggingInterceptorFactory.class.desiredAssertionStatus();

  private final RestModule module;

  public RestModule_ProvideHttpLoggingInterceptorFactory(RestModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return Preconditions.checkNotNull(
        module.provideHttpLoggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpLoggingInterceptor> create(RestModule module) {
    return new RestModule_ProvideHttpLoggingInterceptorFactory(module);
  }

  /** Proxies {@link RestModule#provideHttpLoggingInterceptor()}. */
  public static HttpLoggingInterceptor proxyProvideHttpLoggingInterceptor(RestModule instance) {
    return instance.provideHttpLoggingInterceptor();
  }
}

/*
 * Supplies the HelpCenterCachingInterceptor that the OkHttpClient installs as a network
 * interceptor. It does so by calling RestModule.provideHelpCenterCachingInterceptor, which takes
 * no inputs and builds a new interceptor on each call. get throws a NullPointerException if the
 * module returns null. create wraps a module in a new factory, and
 * proxyProvideHelpCenterCachingInterceptor calls the module with no null check.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class RestModule_ProvideHelpCenterCachingInterceptorFactory
    implements Factory<HelpCenterCachingInterceptor> {
  private static final boolean $assertionsOff =
      !RestModule_ProvideHelpCenterCachingInterceptorFactory.class.desiredAssertionStatus();

  private final RestModule module;

  public RestModule_ProvideHelpCenterCachingInterceptorFactory(RestModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HelpCenterCachingInterceptor get() {
    return Preconditions.checkNotNull(
        module.provideHelpCenterCachingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HelpCenterCachingInterceptor> create(RestModule module) {
    return new RestModule_ProvideHelpCenterCachingInterceptorFactory(module);
  }

  /** Proxies {@link RestModule#provideHelpCenterCachingInterceptor()}. */
  public static HelpCenterCachingInterceptor proxyProvideHelpCenterCachingInterceptor(
      RestModule instance) {
    return instance.provideHelpCenterCachingInterceptor();
  }
}

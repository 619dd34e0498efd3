/*
 * Supplies the OkHttp connection specs by calling BaseModule.provideConnectionSpec each time get
 * runs.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import okhttp3.ConnectionSpec;

public final class BaseModule_ProvideConnectionSpecFactory
    implements Factory<List<ConnectionSpec>> {
  private final BaseModule module;

  public BaseModule_ProvideConnectionSpecFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public List<ConnectionSpec> get() {  
    // The list comes from the scope's SdkOptions service options. If those give null, checkNotNull
    // throws here, while proxyProvideConnectionSpec passes the null through to its caller.
    return Preconditions.checkNotNull(
        module.provideConnectionSpec(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<List<ConnectionSpec>> create(BaseModule module) {
    return new BaseModule_ProvideConnectionSpecFactory(module);
  }

  /** Proxies {@link BaseModule#provideConnectionSpec()}. */
  public static List<ConnectionSpec> proxyProvideConnectionSpec(BaseModule instance) {
    return instance.provideConnectionSpec();
  }
}

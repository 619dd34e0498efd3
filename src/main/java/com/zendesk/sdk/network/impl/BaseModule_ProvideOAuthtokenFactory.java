/*
 * Supplies the OAuth token string by calling BaseModule.provideOAuthtoken on each get.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideOAuthtokenFactory implements Factory<String> {
  private final BaseModule module;

  public BaseModule_ProvideOAuthtokenFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {  
    // The token is whatever the scope was built with. A null one makes checkNotNull throw with
    // this message, while proxyProvideOAuthtoken returns it unchecked.
    return Preconditions.checkNotNull(
        module.provideOAuthtoken(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(BaseModule module) {
    return new BaseModule_ProvideOAuthtokenFactory(module);
  }

  /** Proxies {@link BaseModule#provideOAuthtoken()}. */
  public static String proxyProvideOAuthtoken(BaseModule instance) {
    return instance.provideOAuthtoken();
  }
}

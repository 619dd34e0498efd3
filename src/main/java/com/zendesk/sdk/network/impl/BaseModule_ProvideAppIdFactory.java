/*
 * Supplies the app id by asking BaseModule.provideAppId on each get and rejecting a null result.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideAppIdFactory implements Factory<String> {
  private final BaseModule module;

  public BaseModule_ProvideAppIdFactory(BaseModule module) {
    // This assert only runs when assertions are enabled. Otherwise a null module fails only when
    // get is first called.
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {  
    // A null app id makes checkNotNull throw a NullPointerException with this message.
    // proxyProvideAppId skips that check.
    return Preconditions.checkNotNull(
        module.provideAppId(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(BaseModule module) {
    return new BaseModule_ProvideAppIdFactory(module);
  }

  /** Proxies {@link BaseModule#provideAppId()}. */
  public static String proxyProvideAppId(BaseModule instance) {
    return instance.provideAppId();
  }
}

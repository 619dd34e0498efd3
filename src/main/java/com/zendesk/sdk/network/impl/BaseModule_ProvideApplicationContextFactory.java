/*
 * Supplies the Android application Context by calling BaseModule.provideApplicationContext on each
 * get.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final BaseModule module;

  public BaseModule_ProvideApplicationContextFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    // The module hands back the scope's context without any check, so a scope built with a null
    // context fails here with this message. The proxy method below returns null instead.
    return Preconditions.checkNotNull(
        module.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(BaseModule module) {
    return new BaseModule_ProvideApplicationContextFactory(module);
  }

  /** Proxies {@link BaseModule#provideApplicationContext()}. */
  public static Context proxyProvideApplicationContext(BaseModule instance) {
    return instance.provideApplicationContext();
  }
}

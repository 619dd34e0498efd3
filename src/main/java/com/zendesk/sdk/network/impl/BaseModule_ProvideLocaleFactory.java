/*
 * Supplies the configured Locale by calling BaseModule.provideLocale on each get.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Locale;

public final class BaseModule_ProvideLocaleFactory implements Factory<Locale> {
  private final BaseModule module;

  public BaseModule_ProvideLocaleFactory(BaseModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Locale get() {  
    // The locale comes from the scope. It defaults to the JVM default locale, but a null set
    // through the Builder fails here. proxyProvideLocale returns that null without checking.
    return Preconditions.checkNotNull(
        module.provideLocale(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Locale> create(BaseModule module) {
    return new BaseModule_ProvideLocaleFactory(module);
  }

  /** Proxies {@link BaseModule#provideLocale()}. */
  public static Locale proxyProvideLocale(BaseModule instance) {
    return instance.provideLocale();
  }
}

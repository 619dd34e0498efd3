/*
 * Produces the locale tag string for Dagger by fetching a ZendeskLocaleConverter and a Locale from
 * their providers on each get() and passing both to the module's provideZendeskLocaleTag. The two
 * providers are resolved fresh on every call, so the tag follows the current Locale the locale
 * provider supplies. A null tag is rejected.
 */
package com.zendesk.sdk.network.impl;

import dagger.internal.Factory;

import java.util.Locale;

import dagger.internal.Preconditions;

public final class BaseModule_ProvideZendeskLocaleTagFactory implements Factory<String> {
  public BaseModule_ProvideZendeskLocaleTagFactory(
      BaseModule module,
      javax.inject.Provider<ZendeskLocaleConverter> converterProvider,
      javax.inject.Provider<Locale> localeProvider) {  
    assert module != null;
    this.module = module;
    assert converterProvider != null;
    this.converterProvider = converterProvider;
    assert localeProvider != null;
    this.localeProvider = localeProvider;
  }

  @Override
  public String get() {  
    // Both providers are queried before the module runs, converter first, then locale. A null tag
    // from the module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideZendeskLocaleTag(
            converterProvider.get(), localeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  private final BaseModule module;
  private final javax.inject.Provider<ZendeskLocaleConverter> converterProvider;
  private final javax.inject.Provider<Locale> localeProvider;

  public static Factory<String> create(
      BaseModule module,
      javax.inject.Provider<ZendeskLocaleConverter> converterProvider,
      javax.inject.Provider<Locale> localeProvider) {  
    return new BaseModule_ProvideZendeskLocaleTagFactory(module, converterProvider, localeProvider);
  }

  /** Proxies {@link BaseModule#provideZendeskLocaleTag(ZendeskLocaleConverter,Locale)}. */
  public static String proxyProvideZendeskLocaleTag(BaseModule instance, Object converter, Locale locale) { 
    return instance.provideZendeskLocaleTag((ZendeskLocaleConverter) converter, locale);
  }
}

/*
 * Supplies a HelpCenterProvider by resolving four dependencies, a BaseProvider, a
 * ZendeskHelpCenterService, a HelpCenterSessionCache and a BlipsProvider, and handing them to
 * ProviderModule.provideHelpCenterProvider. The providers are held for the life of the factory and
 * queried again on every get, so the factory keeps no built instance between calls. The static
 * proxy builds the same object from values the caller already has.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.storage.HelpCenterSessionCache;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvideHelpCenterProviderFactory implements Factory<HelpCenterProvider> {
  private final ProviderModule module;
  private final Provider<BaseProvider> baseProvider;
  private final Provider<ZendeskHelpCenterService> helpCenterServiceProvider;
  private final Provider<HelpCenterSessionCache> helpCenterSessionCacheProvider;
  private final Provider<BlipsProvider> blipsProvider;

  /**
   * With assertions disabled, a null provider is kept and only fails with NullPointerException
   * when get dereferences it.
   */
  public ProviderModule_ProvideHelpCenterProviderFactory(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<ZendeskHelpCenterService> helpCenterServiceProvider,
      Provider<HelpCenterSessionCache> helpCenterSessionCacheProvider,
      Provider<BlipsProvider> blipsProvider) {  
    assert module != null;
    this.module = module;
    assert baseProvider != null;
    this.baseProvider = baseProvider;
    assert helpCenterServiceProvider != null;
    this.helpCenterServiceProvider = helpCenterServiceProvider;
    assert helpCenterSessionCacheProvider != null;
    this.helpCenterSessionCacheProvider = helpCenterSessionCacheProvider;
    assert blipsProvider != null;
    this.blipsProvider = blipsProvider;
  }

  @Override
  public HelpCenterProvider get() {    
    // Arguments are evaluated left to right, so the base provider is resolved before the service,
    // cache and blips provider; a null module result throws NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(
        module.provideHelpCenterProvider(baseProvider.get(), helpCenterServiceProvider.get(), helpCenterSessionCacheProvider.get(), blipsProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HelpCenterProvider> create(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<ZendeskHelpCenterService> helpCenterServiceProvider,
      Provider<HelpCenterSessionCache> helpCenterSessionCacheProvider,
      Provider<BlipsProvider> blipsProvider) {
    return new ProviderModule_ProvideHelpCenterProviderFactory(module, baseProvider, helpCenterServiceProvider, helpCenterSessionCacheProvider, blipsProvider);
  }


  /** Proxies {@link ProviderModule#provideHelpCenterProvider(BaseProvider, ZendeskHelpCenterService, HelpCenterSessionCache, BlipsProvider)}. */
  public static HelpCenterProvider proxyProvideHelpCenterProvider(
      ProviderModule instance,
      BaseProvider baseProvider, 
      Object zendeskHelpCenterService,
      HelpCenterSessionCache helpCenterSessionCache, 
      Object blipsProvider) {      
        // The two Object arguments are cast to ZendeskHelpCenterService and BlipsProvider, so a
        // value of another type throws ClassCastException; the result is returned without a null
        // check.
        return instance.provideHelpCenterProvider(baseProvider, (ZendeskHelpCenterService) zendeskHelpCenterService, helpCenterSessionCache, (BlipsProvider) blipsProvider);    
  }
}

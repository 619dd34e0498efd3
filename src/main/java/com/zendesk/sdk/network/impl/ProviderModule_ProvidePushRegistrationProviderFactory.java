/*
 * Supplies a PushRegistrationProvider by resolving a BaseProvider, a
 * ZendeskPushRegistrationService, an IdentityStorage and a PushRegistrationResponseStorage and
 * passing them to ProviderModule.providePushRegistrationProvider. Construction, directly or
 * through create, only captures the module and the four providers, and no dependency is resolved
 * until get. Every get resolves all four again and calls the module anew, so whether a dependency
 * is shared across calls depends on its provider, not on this class. The static proxy performs the
 * same module call for a caller that already holds the values.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.PushRegistrationProvider;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.PushRegistrationResponseStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ProviderModule_ProvidePushRegistrationProviderFactory implements Factory<PushRegistrationProvider> {
  private final ProviderModule module;
  private final Provider<BaseProvider> baseProvider;
  private final Provider<ZendeskPushRegistrationService> pushRegistrationServiceProvider;
  private final Provider<IdentityStorage> identityStorageProvider;
  private final Provider<PushRegistrationResponseStorage> pushRegistrationResponseStorageProvider;

  /**
   * The asserts are checked only when assertions are enabled, so they catch a null argument during
   * development but not in a run without them.
   */
  public ProviderModule_ProvidePushRegistrationProviderFactory(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<ZendeskPushRegistrationService> pushRegistrationServiceProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<PushRegistrationResponseStorage> pushRegistrationResponseStorageProvider) {  
    assert module != null;
    this.module = module;
    assert baseProvider != null;
    this.baseProvider = baseProvider;
    assert pushRegistrationServiceProvider != null;
    this.pushRegistrationServiceProvider = pushRegistrationServiceProvider;
    assert identityStorageProvider != null;
    this.identityStorageProvider = identityStorageProvider;
    assert pushRegistrationResponseStorageProvider != null;
    this.pushRegistrationResponseStorageProvider = pushRegistrationResponseStorageProvider;
  }

  @Override
  public PushRegistrationProvider get() {    
    // Calling get twice makes two module calls and eight provider lookups; a null module result
    // throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePushRegistrationProvider(baseProvider.get(), pushRegistrationServiceProvider.get(), identityStorageProvider.get(), pushRegistrationResponseStorageProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PushRegistrationProvider> create(
      ProviderModule module,
      Provider<BaseProvider> baseProvider,
      Provider<ZendeskPushRegistrationService> pushRegistrationServiceProvider,
      Provider<IdentityStorage> identityStorageProvider,
      Provider<PushRegistrationResponseStorage> pushRegistrationResponseStorageProvider) {
    return new ProviderModule_ProvidePushRegistrationProviderFactory(module, baseProvider, pushRegistrationServiceProvider, identityStorageProvider, pushRegistrationResponseStorageProvider);
  }


  /** Proxies {@link ProviderModule#providePushRegistrationProvider(BaseProvider, ZendeskPushRegistrationService, IdentityStorage, PushRegistrationResponseStorage)}. */
  public static PushRegistrationProvider proxyProvidePushRegistrationProvider(
      ProviderModule instance,
      BaseProvider baseProvider, 
      Object zendeskPushRegistrationService,
      IdentityStorage identityStorage, 
      PushRegistrationResponseStorage pushRegistrationResponseStorage) {      
        // Only the service argument is typed Object and cast, so passing anything but a
        // ZendeskPushRegistrationService throws ClassCastException; no null check is applied to
        // the result.
        return instance.providePushRegistrationProvider(baseProvider, (ZendeskPushRegistrationService) zendeskPushRegistrationService, identityStorage, pushRegistrationResponseStorage);    
  }
}

/*
 * Assembles the StorageStore from seven storage components by delegating to
 * StorageModule.provideStorageStore. The constructor holds a provider for each component, and
 * create() exposes the same wiring as a Factory. get() resolves every provider on each call before
 * handing the results to the module, so any scoping a component has comes from its provider, not
 * from this class. A null StorageStore from the module becomes a failure with the shown message,
 * while the static proxy takes ready-made components and returns the module's result unchecked.
 */
package com.zendesk.sdk.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class StorageModule_ProvideStorageStoreFactory implements Factory<StorageStore> {
  /**
   * Derived from desiredAssertionStatus at class load. When true, every constructor guard below is
   * skipped, and a null argument is only noticed when get() dereferences it.
   */
  private static final boolean assertionsOff;
  private final Provider<ArticleVoteStorage> articleVoteStorageProvider;
  private final Provider<HelpCenterSessionCache> helpCenterSessionCacheProvider;
  private final Provider<IdentityStorage> identityStorageProvider;
  /**
   * The module whose provideStorageStore does the actual assembly; the providers only supply its
   * inputs.
   */
  private final StorageModule module;
  private final Provider<PushRegistrationResponseStorage> pushRegistrationResponseStorageProvider;
  private final Provider<RequestStorage> requestStorageProvider;
  private final Provider<SdkSettingsStorage> sdkSettingsStorageProvider;
  private final Provider<SdkStorage> sdkStorageProvider;

  static {
    assertionsOff = !StorageModule_ProvideStorageStoreFactory.class.desiredAssertionStatus();
  }

  /**
   * Each argument is guarded just before it is stored, in parameter order. With assertions
   * enabled, the first null argument aborts construction with an AssertionError, so no partly
   * filled factory is ever returned.
   */
  public StorageModule_ProvideStorageStoreFactory(StorageModule module,
                                                  Provider<SdkStorage> sdkStorageProvider,
                                                  Provider<IdentityStorage> identityStorageProvider,
                                                  Provider<RequestStorage> requestStorageProvider,
                                                  Provider<SdkSettingsStorage> sdkSettingsStorageProvider,
                                                  Provider<HelpCenterSessionCache> helpCenterSessionCacheProvider,
                                                  Provider<PushRegistrationResponseStorage> pushRegistrationResponseStorageProvider,
                                                  Provider<ArticleVoteStorage> articleVoteStorageProvider) {
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
    if (!assertionsOff && sdkStorageProvider == null) {
      throw new AssertionError();
    }
    this.sdkStorageProvider = sdkStorageProvider;
    if (!assertionsOff && identityStorageProvider == null) {
      throw new AssertionError();
    }
    this.identityStorageProvider = identityStorageProvider;
    if (!assertionsOff && requestStorageProvider == null) {
      throw new AssertionError();
    }
    this.requestStorageProvider = requestStorageProvider;
    if (!assertionsOff && sdkSettingsStorageProvider == null) {
      throw new AssertionError();
    }
    this.sdkSettingsStorageProvider = sdkSettingsStorageProvider;
    if (!assertionsOff && helpCenterSessionCacheProvider == null) {
      throw new AssertionError();
    }
    this.helpCenterSessionCacheProvider = helpCenterSessionCacheProvider;
    if (!assertionsOff && pushRegistrationResponseStorageProvider == null) {
      throw new AssertionError();
    }
    this.pushRegistrationResponseStorageProvider =
        pushRegistrationResponseStorageProvider;
    if (!assertionsOff && articleVoteStorageProvider == null) {
      throw new AssertionError();
    }
    this.articleVoteStorageProvider =
        articleVoteStorageProvider;
  }

  /**
   * Parameters go to the constructor in the same positions. Every provider has a distinct type
   * argument, so passing two of them in the wrong slots would not compile.
   */
  public static Factory<StorageStore> create(StorageModule module,
                                             Provider<SdkStorage> sdkStorageProvider,
                                             Provider<IdentityStorage> identityStorageProvider,
                                             Provider<RequestStorage> requestStorageProvider,
                                             Provider<SdkSettingsStorage> sdkSettingsStorageProvider,
                                             Provider<HelpCenterSessionCache> helpCenterSessionCacheProvider,
                                             Provider<PushRegistrationResponseStorage> pushRegistrationResponseStorageProvider,
                                             Provider<ArticleVoteStorage> articleVoteStorageProvider) {
    return new StorageModule_ProvideStorageStoreFactory(module,
        sdkStorageProvider,
        identityStorageProvider,
        requestStorageProvider,
        sdkSettingsStorageProvider,
        helpCenterSessionCacheProvider,
        pushRegistrationResponseStorageProvider,
        articleVoteStorageProvider
    );
  }

  /**
   * Mirrors get() for callers that already hold all seven components. They are passed in the
   * module's order, and the result is not null-checked.
   */
  public static StorageStore proxyProvideStorageStore(StorageModule instance,
                                                      SdkStorage sdkStorage,
                                                      IdentityStorage identityStorage,
                                                      RequestStorage requestStorage,
                                                      SdkSettingsStorage sdkSettingsStorage,
                                                      HelpCenterSessionCache helpCenterSessionCache,
                                                      PushRegistrationResponseStorage pushRegistrationResponseStorage,
                                                      ArticleVoteStorage articleVoteStorage) {
    return instance.provideStorageStore(sdkStorage,
        identityStorage,
        requestStorage,
        sdkSettingsStorage,
        helpCenterSessionCache,
        pushRegistrationResponseStorage,
        articleVoteStorage
    );
  }

  @Override
  public StorageStore get() {
    // Java evaluates the arguments left to right, so the providers are asked in this order:
    // SdkStorage, IdentityStorage, RequestStorage, SdkSettingsStorage, HelpCenterSessionCache,
    // PushRegistrationResponseStorage, ArticleVoteStorage. If one throws, the later providers are
    // never called and the module is not invoked.
    return Preconditions.checkNotNull(
        module.provideStorageStore(sdkStorageProvider.get(),
            identityStorageProvider.get(),
            requestStorageProvider.get(),
            sdkSettingsStorageProvider.get(),
            helpCenterSessionCacheProvider.get(),
            pushRegistrationResponseStorageProvider.get(),
            articleVoteStorageProvider.get()
        ),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}

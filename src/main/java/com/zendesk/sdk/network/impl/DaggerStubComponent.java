/*
 * Each inject builds a fresh set of storages, each given a null context and a new Gson, wraps them
 * in a storage store, pairs that with a provider store of nulls, and injects ZendeskConfig's
 * helper through a provider lambda that builds the helper from those two stores. Nothing is shared
 * between calls.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.Gson;
import com.zendesk.sdk.storage.StorageModule;
import com.zendesk.sdk.storage.StorageModule_ProvideHelpCenterSessionCacheFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideIdentityStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvidePushDeviceIdStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideRequestStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideSdkSettingsStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideSdkStorageFactory;
import com.zendesk.sdk.storage.StorageModule_ProvideStorageStoreFactory;
import com.zendesk.sdk.storage.StorageStore;

/**
 * The SDK's component before init: storages without a context (they keep and read nothing) and no
 * providers. It runs in ZendeskConfig's constructor, so it touches neither a context nor the network.
 */
final class DaggerStubComponent {

    /**
     * Takes no modules, since the stub needs nothing from the host app.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * Every call creates new storages and a new Gson, separate from those of the initialised
     * component.
     */
    void inject(ZendeskConfig zendeskConfig) {
        StorageModule storage = new StorageModule();
        Gson gson = new Gson();
        StorageStore storageStore = StorageModule_ProvideStorageStoreFactory.proxyProvideStorageStore(storage,
                StorageModule_ProvideSdkStorageFactory.proxyProvideSdkStorage(storage),
                StorageModule_ProvideIdentityStorageFactory.proxyProvideIdentityStorage(storage, null, gson),
                StorageModule_ProvideRequestStorageFactory.proxyProvideRequestStorage(storage, null, gson),
                StorageModule_ProvideSdkSettingsStorageFactory.proxyProvideSdkSettingsStorage(storage, null, gson),
                StorageModule_ProvideHelpCenterSessionCacheFactory.proxyProvideHelpCenterSessionCache(storage),
                StorageModule_ProvidePushDeviceIdStorageFactory.proxyProvidePushDeviceIdStorage(storage, null, gson),
                storage.provideArticleVoteStorage(null, gson));
        // All five provider slots are null, since this component builds no HTTP stack to make them
        // on.
        ProviderStore providerStore = new ProviderStore(null, null, null, null, null);
        // The helper is built inside the provider lambda, from the null provider store and the
        // context-free storage store.
        ZendeskConfig_MembersInjector.injectZendeskConfigHelper(zendeskConfig,
                () -> ZendeskConfigModule_ProvideZendeskConfigHelperFactory.proxyProvideZendeskConfigHelper(
                        new ZendeskConfigModule(), providerStore, storageStore));
    }

    static final class Builder {
        DaggerStubComponent build() {
            return new DaggerStubComponent();
        }
    }
}

package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.storage.StorageStore;

/** What a component injects into {@link ZendeskConfig}: its providers and its storages. */
class ZendeskConfigHelper {

    private final ProviderStore providerStore;
    private final StorageStore storageStore;

    ZendeskConfigHelper(ProviderStore providerStore, StorageStore storageStore) {
        this.providerStore = providerStore;
        this.storageStore = storageStore;
    }

    ProviderStore getProviderStore() {
        return providerStore;
    }

    StorageStore getStorageStore() {
        return storageStore;
    }
}

/*
 * Factory that bundles the provider store and the storage store into a new ZendeskConfigHelper on
 * each call.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.storage.StorageStore;

class ZendeskConfigModule {

    ZendeskConfigHelper provideZendeskConfigHelper(ProviderStore providerStore, StorageStore storageStore) {
        return new ZendeskConfigHelper(providerStore, storageStore);
    }
}

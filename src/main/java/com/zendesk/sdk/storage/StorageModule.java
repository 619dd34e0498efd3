/*
 * Factory methods that build a new storage or session cache on every call, plus one that bundles
 * seven of them into a StorageStore. Nothing here keeps the instances, so a storage is shared only
 * if the caller calls each provider once and passes that same result on.
 */
package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

/** Builds the SDK's storages (wired by the hand-written components in network.impl). */
public class StorageModule {

    /**
     * A new, empty SdkStorage; no user storage is registered with it in this method.
     */
    SdkStorage provideSdkStorage() {
        return new SdkStorage();
    }

    HelpCenterSessionCache provideHelpCenterSessionCache() {
        return new HelpCenterSessionCache();
    }

    RequestSessionCache provideRequestSessionCache() {
        return new RequestSessionCache();
    }

    IdentityStorage provideIdentityStorage(Context context, Gson gson) {
        return new IdentityStorage(context, gson);
    }

    RequestStorage provideRequestStorage(Context context, Gson gson) {
        return new RequestStorage(context, gson);
    }

    SdkSettingsStorage provideSdkSettingsStorage(Context context, Gson gson) {
        return new SdkSettingsStorage(context, gson);
    }

    PushRegistrationResponseStorage providePushDeviceIdStorage(Context context, Gson gson) {
        return new PushRegistrationResponseStorage(context, gson);
    }

    /** No generated factory exists for this one; the components call it directly. */
    public ArticleVoteStorage provideArticleVoteStorage(Context context, Gson gson) {
        return new ArticleVoteStorage(context, gson);
    }

    /**
     * The arguments go to the StorageStore constructor in the same order; the RequestSessionCache
     * built above is not among them.
     */
    StorageStore provideStorageStore(SdkStorage sdkStorage, IdentityStorage identityStorage, RequestStorage requestStorage,
                                     SdkSettingsStorage sdkSettingsStorage, HelpCenterSessionCache helpCenterSessionCache,
                                     PushRegistrationResponseStorage pushStorage, ArticleVoteStorage voteStorage) {
        return new StorageStore(sdkStorage, identityStorage, requestStorage, sdkSettingsStorage,
                helpCenterSessionCache, pushStorage, voteStorage);
    }
}

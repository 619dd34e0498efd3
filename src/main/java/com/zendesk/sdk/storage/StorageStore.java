/*
 * Receives the storages once through its package-private constructor, keeps them in final fields
 * and returns the same instances from its getters, so every holder of this store reaches the same
 * storage of each kind.
 */
package com.zendesk.sdk.storage;

/** All the SDK's storages. */
public class StorageStore {

    private final SdkStorage sdkStorage;
    private final IdentityStorage identityStorage;
    private final RequestStorage requestStorage;
    private final SdkSettingsStorage sdkSettingsStorage;
    /**
     * Held but given no getter, so it is reachable only from inside this class.
     */
    private final HelpCenterSessionCache helpCenterSessionCache;
    private final PushRegistrationResponseStorage pushStorage;
    private final ArticleVoteStorage voteStorage;

    /**
     * Package-private, so only code in this package, such as StorageModule, can build one; each
     * argument is stored as given, null included.
     */
    StorageStore(SdkStorage sdkStorage, IdentityStorage identityStorage, RequestStorage requestStorage,
                 SdkSettingsStorage sdkSettingsStorage, HelpCenterSessionCache helpCenterSessionCache,
                 PushRegistrationResponseStorage pushStorage, ArticleVoteStorage voteStorage) {
        this.sdkStorage = sdkStorage;
        this.identityStorage = identityStorage;
        this.requestStorage = requestStorage;
        this.sdkSettingsStorage = sdkSettingsStorage;
        this.helpCenterSessionCache = helpCenterSessionCache;
        this.pushStorage = pushStorage;
        this.voteStorage = voteStorage;
    }

    public SdkStorage sdkStorage() {
        return sdkStorage;
    }

    public IdentityStorage identityStorage() {
        return identityStorage;
    }

    public RequestStorage requestStorage() {
        return requestStorage;
    }

    public SdkSettingsStorage sdkSettingsStorage() {
        return sdkSettingsStorage;
    }

    public PushRegistrationResponseStorage pushStorage() {
        return pushStorage;
    }

    public ArticleVoteStorage voteStorage() {
        return voteStorage;
    }
}

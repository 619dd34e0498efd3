package com.zendesk.sdk.storage;

/** A store of the end user's data, cleared when the end user changes or the server refuses them. */
public interface UserStorage {

    void clearUserData();
}

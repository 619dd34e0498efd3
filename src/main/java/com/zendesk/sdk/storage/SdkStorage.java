package com.zendesk.sdk.storage;

import java.util.LinkedHashSet;
import java.util.Set;

/** Knows every user storage, to clear them all at once. */
public class SdkStorage {

    private final Set<UserStorage> userStorages = new LinkedHashSet<>();

    public void registerUserStorage(UserStorage userStorage) {
        userStorages.add(userStorage);
    }

    public void clearUserData() {
        for (UserStorage userStorage : userStorages) {
            userStorage.clearUserData();
        }
    }
}

package com.zendesk.sdk.network;

import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.service.ZendeskCallback;

/** Exchanges the end user's identity for an access token, and stores the token. */
public interface AccessProvider {

    void getAndStoreAuthToken(Identity identity, ZendeskCallback<AccessToken> callback);
}

package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ZendeskCallback;

/** Support requests of the end user. */
public interface RequestProvider {

    /** Sends a new request; the callback gets it back with the server's id. */
    void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback);
}

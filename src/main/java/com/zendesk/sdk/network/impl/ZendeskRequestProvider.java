/*
 * Creates a support request once configureSdk succeeds. The account's contact tags from the mobile
 * settings are merged into the request's tags. The request is then posted with the bearer header,
 * and the server's copy goes to the callback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.CreateRequestWrapper;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

/** Sends the end user's requests as the current identity, with the account's contact tags added. */
class ZendeskRequestProvider implements RequestProvider {

    private final BaseProvider baseProvider;
    private final ZendeskRequestService requestService;

    ZendeskRequestProvider(BaseProvider baseProvider, ZendeskRequestService requestService) {
        this.baseProvider = baseProvider;
        this.requestService = requestService;
    }

    @Override
    public void createRequest(final CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        baseProvider.configureSdk(new PassThroughErrorZendeskCallback<SdkConfiguration>(callback) {
            @Override
            public void onSuccess(SdkConfiguration config) {
                // Account tags come first and the caller's follow, with duplicates kept: settings
                // ["a"] and request ["a","b"] give ["a","a","b"].
                List<String> tags = new ArrayList<>(config.getMobileSettings().getContactZendeskTags());
                // Null request tags leave just the account tags.
                if (request.getTags() != null) {
                    tags.addAll(request.getTags());
                }
                // The caller's CreateRequest is changed in place, so its tags hold the merged list
                // after the call.
                request.setTags(tags);
                requestService.createRequest(config.getBearerAuthorizationHeader(), new CreateRequestWrapper(request),
                        new PassThroughErrorZendeskCallback<CreateRequestWrapper>(callback) {
                            @Override
                            public void onSuccess(CreateRequestWrapper result) {
                                if (callback != null) {
                                    callback.onSuccess(result.getRequest());
                                }
                            }
                        });
            }
        });
    }
}

/*
 * Adapter over the request endpoint: createRequest sends the wrapped request with the
 * Authorization header value, enqueues it and turns the Retrofit result into a ZendeskCallback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.CreateRequestWrapper;
import com.zendesk.sdk.network.RequestService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

class ZendeskRequestService {

    private final RequestService requestService;

    ZendeskRequestService(RequestService requestService) {
        this.requestService = requestService;
    }

    void createRequest(String header, CreateRequestWrapper request, ZendeskCallback<CreateRequestWrapper> callback) {
        requestService.createRequest(header, request).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }
}

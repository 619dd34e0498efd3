package com.zendesk.sdk.network.impl;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

/** A step of a chain of calls: its own success is handled by the subclass, an error goes on to the caller's callback. */
abstract class PassThroughErrorZendeskCallback<T> extends ZendeskCallback<T> {

    private final ZendeskCallback<?> callback;

    PassThroughErrorZendeskCallback(ZendeskCallback<?> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(ErrorResponse error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}

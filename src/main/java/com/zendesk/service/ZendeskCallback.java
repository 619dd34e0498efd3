package com.zendesk.service;

/** The result of an asynchronous SDK call: a value, or an error. */
public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}

package com.zendesk.service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit answer to a {@link ZendeskCallback}: a 2xx answer's body to onSuccess, any
 * other answer or a failed call to onError. A null callback is allowed and gets nothing.
 */
public class RetrofitZendeskCallbackAdapter<T> implements Callback<T> {

    private final ZendeskCallback<T> callback;

    public RetrofitZendeskCallbackAdapter(ZendeskCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (callback == null) {
            return;
        }
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            callback.onError(new ErrorResponseAdapter(response.code() + " " + response.message(), response.code()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (callback != null) {
            callback.onError(new ErrorResponseAdapter(String.valueOf(t.getMessage())));
        }
    }
}

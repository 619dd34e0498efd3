/*
 * Retrofit endpoint that sends one payload as the data query parameter of a GET request, with an
 * empty response body expected.
 */
package com.zendesk.sdk.network.impl;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

interface BlipsService {

    @GET("/embeddable_blip")
    Call<Void> send(@Query("data") String data);

}

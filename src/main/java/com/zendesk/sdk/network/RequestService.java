/*
 * Declares the Retrofit POST that creates a support request; the caller supplies the Authorization
 * header value and the wrapped request as JSON body.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.CreateRequestWrapper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** The request endpoints. */
public interface RequestService {

    /**
     * The answer comes back in the same wrapper type, so its request carries the id the server
     * gave it.
     */
    @POST("/api/mobile/requests.json")
    Call<CreateRequestWrapper> createRequest(
            @Header("Authorization") String auth,
            @Body CreateRequestWrapper request
    );
}

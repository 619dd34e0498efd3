/*
 * Retrofit interface that posts an authentication request wrapper and returns a call yielding an
 * authentication response, with one endpoint for JWT identities and one for anonymous ones.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.access.AuthenticationRequestWrapper;
import com.zendesk.sdk.model.access.AuthenticationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccessService {

    @POST("/access/sdk/jwt")
    Call<AuthenticationResponse> getAuthToken(
        @Body AuthenticationRequestWrapper requestWrapper
    );

    @POST("/access/sdk/anonymous")
    Call<AuthenticationResponse> getAuthTokenForAnonymous(
        @Body AuthenticationRequestWrapper requestWrapper
    );


}

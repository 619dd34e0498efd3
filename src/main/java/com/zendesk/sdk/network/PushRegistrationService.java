/*
 * Retrofit interface for device push registration: a POST sends the registration wrapper and a
 * DELETE removes a device, both carrying the caller-supplied Authorization header value.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.push.PushRegistrationRequestWrapper;
import com.zendesk.sdk.model.push.PushRegistrationResponseWrapper;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PushRegistrationService {

    @POST("/api/mobile/push_notification_devices.json")
    Call<PushRegistrationResponseWrapper> registerDevice(
            @Header("Authorization") String requestBearerToken,
            @Body PushRegistrationRequestWrapper data
    );

    /**
     * The identifier replaces {id} in the path; the response has no body, hence Call<Void>.
     */
    @DELETE("/api/mobile/push_notification_devices/{id}.json")
    Call<Void> unregisterDevice(
            @Header("Authorization") String requestBearerToken,
            @Path("id") String identifier
    );

}

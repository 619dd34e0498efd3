package com.zendesk.sdk.network;

import com.zendesk.sdk.model.settings.MobileSettings;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * API service for mobile settings.
 */
public interface SdkSettingsService {

    /**
     * Given the application Id, return the current mobile settings registered for the app.
     *
     * @param applicationId The unique id for a given application
     * @return MobileSettings for supplied applicationId
     */
    @GET("/api/mobile/sdk/settings/{applicationId}.json")
    Call<MobileSettings> getSettings(
            @Path("applicationId") String applicationId
    );
}

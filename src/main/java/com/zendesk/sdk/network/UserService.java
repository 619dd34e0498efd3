package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.UserFieldRequest;
import com.zendesk.sdk.model.request.UserFieldResponse;
import com.zendesk.sdk.model.request.UserResponse;
import com.zendesk.sdk.model.request.UserTagRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Service to get and set users and tags for the current user
 *
 */
public interface UserService {

    /**
     * Get the user and tags for logged in user.
     *
     * @return user
     */
    @GET("/api/mobile/users/me.json")
    Call<UserResponse> getUser(
            @Header("Authorization") String auth
    );

    /**
     * Set the user fields for the authenticated user.
     *
     * @param request The user fields to be set on the user.
     * @return user
     */
    @PUT("/api/mobile/users/me.json")
    Call<UserResponse> setUserFields(
            @Header("Authorization") String auth,
            @Body UserFieldRequest request
    );

    /**
     * Add tags for this user.
     *
     * @param request The list of tags for this user
     * @return The updated list of tags
     */
    @POST("/api/mobile/user_tags.json")
    Call<UserResponse> addTags(
            @Header("Authorization") String auth,
            @Body UserTagRequest request
    );

    /**
     * Delete tags for this user.
     *
     * @param tags The tags to delete.
     * @return The updated list of tags
     */
    @DELETE("/api/mobile/user_tags/destroy_many.json")
    Call<UserResponse> deleteTags(
            @Header("Authorization") String auth,
            @Query("tags") String tags
    );

    /**
     * Get all user fields definitions.
     *
     * @return The user field definitions.
     */
    @GET("/api/mobile/user_fields.json")
    Call<UserFieldResponse> getUserFields(
            @Header("Authorization") String auth
    );
}

/*
 * Declares the Retrofit calls for attachments: one posts a file body to the mobile uploads
 * endpoint and one deletes an earlier upload by its token.
 */
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.UploadResponseWrapper;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API service for uploading attachments.
 *
 * Delete an upload if it's no longer needed.
 *
 */
public interface UploadService {

    /**
     * The file name goes in the query string and the raw RequestBody goes in the request body. The
     * auth string is sent unchanged as the Authorization header.
     */
    @POST("/api/mobile/uploads.json")
    Call<UploadResponseWrapper> uploadAttachment(
            @Header("Authorization") String auth,
            @Query("filename") String filename,
            @Body RequestBody file
    );

    /**
     * The token fills the {token} path segment. The reply carries no body, so the call is typed
     * Call<Void>.
     */
    @DELETE("/api/mobile/uploads/{token}.json")
    Call<Void> deleteAttachment(
            @Header("Authorization") String auth,
            @Path("token") String attachmentToken
    );
}

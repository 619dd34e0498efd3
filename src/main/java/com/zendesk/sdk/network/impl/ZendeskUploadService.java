/*
 * Builds the HTTP calls that delete and upload attachments through UploadService. Each call is
 * enqueued asynchronously, with its Retrofit callback adapted to the caller's ZendeskCallback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.UploadResponseWrapper;
import com.zendesk.sdk.network.UploadService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;


class ZendeskUploadService {

    private static final String LOG_TAG = "ZendeskUploadService";

    private final UploadService uploadService;

    /**
     * Creates a Zendesk Upload Service.
     *
     * @param uploadService an upload service implementation
     */
    public ZendeskUploadService(final UploadService uploadService) {
        this.uploadService = uploadService;
    }

    void deleteAttachment(String token, String attachmentToken, ZendeskCallback<Void> callback) {
        uploadService.deleteAttachment(token, attachmentToken).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }

    /**
     * The whole file becomes the request body, typed with the given MIME string. OkHttp's
     * MediaType.parse returns null for a string it cannot parse, and the body then carries no
     * content type.
     */
    void uploadAttachment(String token, String fileName, File file, String mimeType, ZendeskCallback<UploadResponseWrapper> callback) {
        MediaType mediaType = MediaType.parse(mimeType);

        final RequestBody requestBody = RequestBody.create(mediaType, file);

        uploadService.uploadAttachment(token, fileName, requestBody).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }
}

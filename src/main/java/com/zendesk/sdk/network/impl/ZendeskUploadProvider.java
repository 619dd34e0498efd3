/*
 * Uploads and deletes attachments for callers. It first gets an SdkConfiguration from the
 * BaseProvider, then passes that configuration's bearer authorization header to
 * ZendeskUploadService. Each operation is two chained asynchronous calls, and the service request
 * is made only after configureSdk succeeds. Only the success steps are written here.
 * PassThroughErrorZendeskCallback is given the caller's callback at both stages.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.model.request.UploadResponseWrapper;
import com.zendesk.sdk.network.BaseProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ZendeskCallback;

import java.io.File;

class ZendeskUploadProvider implements UploadProvider {

    private static final String LOG_TAG = "ZendeskUploadProvider";

    private final BaseProvider baseProvider;
    private final ZendeskUploadService uploadService;

    /**
     * Creates a Zendesk Upload Provider.
     *
     * @param baseProvider  a BaseProvider implementation for Access token retrieval.
     * @param uploadService an upload service implementation.
     */
    ZendeskUploadProvider(final BaseProvider baseProvider, final ZendeskUploadService uploadService) {
        this.baseProvider = baseProvider;
        this.uploadService = uploadService;
    }

    @Override
    public void deleteAttachment(final String token, final ZendeskCallback<Void> callback) {
        baseProvider.configureSdk(new PassThroughErrorZendeskCallback<SdkConfiguration>(callback) {
            @Override
            public void onSuccess(SdkConfiguration result) {
                uploadService.deleteAttachment(result.getBearerAuthorizationHeader(), token, new PassThroughErrorZendeskCallback<Void>(callback) {
                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void uploadAttachment(final String fileName, final File file, final String mimeType, final ZendeskCallback<UploadResponse> callback) {
        baseProvider.configureSdk(new PassThroughErrorZendeskCallback<SdkConfiguration>(callback) {
            @Override
            public void onSuccess(SdkConfiguration result) {
                uploadService.uploadAttachment(result.getBearerAuthorizationHeader(), fileName, file, mimeType, new PassThroughErrorZendeskCallback<UploadResponseWrapper>(callback) {
                    @Override
                    public void onSuccess(UploadResponseWrapper result) {
                        if (callback != null) {
                            callback.onSuccess(result.getUpload());
                        }
                    }
                });
            }
        });
    }

}

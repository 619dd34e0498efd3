/*
 * Issues the settings request for an application id through SdkSettingsService and enqueues it
 * asynchronously. RetrofitZendeskCallbackAdapter adapts the Retrofit callback to the caller's
 * ZendeskCallback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.SdkSettingsService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

class ZendeskSdkSettingsService {

    private final SdkSettingsService sdkSettingsService;

    ZendeskSdkSettingsService(SdkSettingsService sdkSettingsService) {
        this.sdkSettingsService = sdkSettingsService;
    }

    public void getSettings(String applicationId, ZendeskCallback<MobileSettings> callback) {
        sdkSettingsService.getSettings(applicationId).enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }
}

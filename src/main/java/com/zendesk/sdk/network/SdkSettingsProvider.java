package com.zendesk.sdk.network;

import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.service.ZendeskCallback;

/** Fetches the account's mobile settings from the server and stores them. */
public interface SdkSettingsProvider {

    void getSettings(ZendeskCallback<SafeMobileSettings> callback);
}

package com.zendesk.sdk.network;

import com.zendesk.sdk.model.SdkConfiguration;
import com.zendesk.service.ZendeskCallback;

/** Gets what every call to the server needs: the settings and the end user's access token. */
public interface BaseProvider {

    void configureSdk(ZendeskCallback<SdkConfiguration> callback);
}

package com.zendesk.sdk.model;

import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.settings.SafeMobileSettings;

/** What a call to the server needs: the end user's access token and the account's settings. */
public class SdkConfiguration {

    private final AccessToken accessToken;
    private final SafeMobileSettings mobileSettings;

    public SdkConfiguration(AccessToken accessToken, SafeMobileSettings mobileSettings) {
        this.accessToken = accessToken;
        this.mobileSettings = mobileSettings;
    }

    /** The value of the Authorization header. */
    public String getBearerAuthorizationHeader() {
        return "Bearer " + accessToken.getAccessToken();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public SafeMobileSettings getMobileSettings() {
        return mobileSettings;
    }
}

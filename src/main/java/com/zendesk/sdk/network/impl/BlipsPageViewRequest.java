/*
 * Page-view request that adds a URL and a BlipsPageView to the shared fields that BlipsRequest
 * holds.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.annotations.SerializedName;

class BlipsPageViewRequest extends BlipsRequest {

    @SerializedName("pageView")
    private BlipsPageView pageView;
    private String url;

    BlipsPageViewRequest(String url, String version, String channel, String timestamp,
                         Long userId, String appId, BlipsPageView pageView) {

        // The common fields go to BlipsRequest, and schemaVersion keeps its fixed default there.
        super(version, channel, timestamp, userId, appId);

        this.url = url;
        this.pageView = pageView;
    }

    BlipsPageView getPageView() {
        return pageView;
    }

    String getUrl() {
        return url;
    }

}

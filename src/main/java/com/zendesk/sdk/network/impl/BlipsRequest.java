/*
 * Base for the request payloads, holding the fields shared by the page-view and user-action
 * requests, which subclasses set only through this constructor. Getters expose the values but
 * nothing changes them after construction.
 */
package com.zendesk.sdk.network.impl;

import com.google.gson.annotations.SerializedName;

abstract class BlipsRequest {

    @SerializedName("schemaVersion")
    protected String schemaVersion = "1";

    @SerializedName("appId")
    protected String appId;

    protected String version;
    protected String channel;
    protected String timestamp;

    /**
     * Boxed Long, so a request may carry no user id at all.
     */
    @SerializedName("userId")
    protected Long userId;

    BlipsRequest(String version, String channel, String timestamp, Long userId, String appId) {

        this.version = version;
        this.channel = channel;
        this.timestamp = timestamp;
        this.userId = userId;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    String getChannel() {
        return channel;
    }

    String getSchemaVersion() {
        return schemaVersion;
    }

    String getTimestamp() {
        return timestamp;
    }

    Long getUserId() {
        return userId;
    }

    String getVersion() {
        return version;
    }
}

package com.zendesk.sdk.network.impl;

import com.google.gson.annotations.SerializedName;

/**
 * Request payload that attaches one BlipsUserAction to the shared fields that BlipsRequest holds.
 */
class BlipsUserActionRequest extends BlipsRequest {

    @SerializedName("userAction")
    private BlipsUserAction userAction;

    BlipsUserActionRequest(String version, String channel, String timestamp, Long userId,
                           String appId, BlipsUserAction userAction) {

        // The common fields are handled by BlipsRequest, and schemaVersion stays at its default of
        // "1".
        super(version, channel, timestamp, userId, appId);

        this.userAction = userAction;
    }

    BlipsUserAction getUserAction() {
        return userAction;
    }
}

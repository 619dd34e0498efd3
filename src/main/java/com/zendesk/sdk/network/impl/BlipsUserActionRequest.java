package com.zendesk.sdk.network.impl;

import unnamed.ftm;

class BlipsUserActionRequest extends BlipsRequest {

    @ftm(a = "userAction")
    private BlipsUserAction userAction;

    BlipsUserActionRequest(String version, String channel, String timestamp, Long userId,
                           String appId, BlipsUserAction userAction) {

        super(version, channel, timestamp, userId, appId);

        this.userAction = userAction;
    }

    BlipsUserAction getUserAction() {
        return userAction;
    }
}

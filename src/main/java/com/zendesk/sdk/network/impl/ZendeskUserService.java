/*
 * Forwards user, user-field and tag requests to UserService. Each call is enqueued asynchronously,
 * and RetrofitZendeskCallbackAdapter adapts its result to the caller's ZendeskCallback. No method
 * here builds authorization itself: every one takes the header from the caller and passes it
 * through unchanged.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.UserFieldRequest;
import com.zendesk.sdk.model.request.UserFieldResponse;
import com.zendesk.sdk.model.request.UserResponse;
import com.zendesk.sdk.model.request.UserTagRequest;
import com.zendesk.sdk.network.UserService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

class ZendeskUserService {

    private final UserService userService;

    ZendeskUserService(final UserService userService) {
        this.userService = userService;
    }

    /**
     * Sends the field values held in userFieldRequest and reports the resulting user as a
     * UserResponse.
     */
    void setUserFields(final String bearerAuth, final UserFieldRequest userFieldRequest, final ZendeskCallback<UserResponse> callback) {
        userService.setUserFields(bearerAuth, userFieldRequest).enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(callback));
    }

    void getUser(String authHeader, final ZendeskCallback<UserResponse> callback) {
        userService.getUser(authHeader).enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(callback));
    }

    void getUserFields(String authHeader, final ZendeskCallback<UserFieldResponse> callback) {
        userService.getUserFields(authHeader).enqueue(new RetrofitZendeskCallbackAdapter<UserFieldResponse>(callback));
    }

    void addTags(String authHeader, final UserTagRequest tagRequest, final ZendeskCallback<UserResponse> callback) {
        userService.addTags(authHeader, tagRequest).enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(callback));
    }

    /**
     * Unlike addTags, which sends a UserTagRequest, this passes the tags to remove through as one
     * unchanged string.
     */
    void deleteTags(String authHeader, final String tags, final ZendeskCallback<UserResponse> callback) {
        userService.deleteTags(authHeader, tags).enqueue(new RetrofitZendeskCallbackAdapter<UserResponse>(callback));
    }
}

/*
 * Builds the network services in two steps. Eight methods ask a Retrofit to create implementations
 * of service interfaces, and seven others each wrap one such interface in a Zendesk-prefixed class
 * through its constructor. Data thus flows from Retrofit to interface to wrapper, so a wrapper can
 * only be made after its interface exists. BlipsService is the only created interface with no
 * wrapper method here.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.AccessService;
import com.zendesk.sdk.network.HelpCenterService;
import com.zendesk.sdk.network.PushRegistrationService;
import com.zendesk.sdk.network.RequestService;
import com.zendesk.sdk.network.SdkSettingsService;
import com.zendesk.sdk.network.UploadService;
import com.zendesk.sdk.network.UserService;

import retrofit2.Retrofit;

/**
 * Has no fields, so its methods share no state and depend only on their arguments.
 */
class ServiceModule {

    AccessService provideAccessService(Retrofit restAdapter) {
        // Each provide*Service method below just passes its interface class to create on the given
        // Retrofit and adds no setup of its own.
        return restAdapter.create(AccessService.class);
    }

    /**
     * Unlike the other created interfaces, this one has no matching wrapper method below.
     */
    BlipsService provideBlipsService(Retrofit restAdapter) {
        return restAdapter.create(BlipsService.class);
    }

    HelpCenterService provideHelpCenterService(Retrofit restAdapter) {
        return restAdapter.create(HelpCenterService.class);
    }

    PushRegistrationService providePushRegistrationService(Retrofit restAdapter) {
        return restAdapter.create(PushRegistrationService.class);
    }

    RequestService provideRequestService(Retrofit restAdapter) {
        return restAdapter.create(RequestService.class);
    }

    SdkSettingsService provideSdkSettingsService(Retrofit restAdapter) {
        return restAdapter.create(SdkSettingsService.class);
    }

    UploadService provideUploadService(Retrofit restAdapter) {
        return restAdapter.create(UploadService.class);
    }

    UserService provideUserService(Retrofit restAdapter) {
        return restAdapter.create(UserService.class);
    }

    /**
     * Each wrapper method hands its argument straight to the constructor without a null check, so
     * a null interface reaches the wrapper unchanged.
     */
    ZendeskAccessService provideZendeskAccessService(AccessService accessService) {
        return new ZendeskAccessService(accessService);
    }

    ZendeskHelpCenterService provideZendeskHelpCenterService(HelpCenterService helpCenterService) {
        return new ZendeskHelpCenterService(helpCenterService);
    }

    ZendeskPushRegistrationService provideZendeskPushRegistrationService(PushRegistrationService pushRegistrationService) {
        return new ZendeskPushRegistrationService(pushRegistrationService);
    }

    ZendeskRequestService provideZendeskRequestService(RequestService requestService) {
        return new ZendeskRequestService(requestService);
    }

    ZendeskSdkSettingsService provideZendeskSdkSettingsService(SdkSettingsService sdkSettingsService) {
        return new ZendeskSdkSettingsService(sdkSettingsService);
    }

    ZendeskUploadService provideZendeskUploadService(UploadService uploadService) {
        return new ZendeskUploadService(uploadService);
    }

    ZendeskUserService provideZendeskUserService(UserService userService) {
        return new ZendeskUserService(userService);
    }
}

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
 * Creates the network service interfaces from a Retrofit, then wraps each one in its Zendesk
 * class. Each wrapper constructor takes only the matching interface.
 */
class ServiceModule {

    AccessService provideAccessService(Retrofit restAdapter) {
        // Each provide*Service method below just passes its interface class to a on the given
        // Retrofit and adds no setup of its own.
        return restAdapter.a(AccessService.class);
    }

    BlipsService provideBlipsService(Retrofit restAdapter) {
        return restAdapter.a(BlipsService.class);
    }

    HelpCenterService provideHelpCenterService(Retrofit restAdapter) {
        return restAdapter.a(HelpCenterService.class);
    }

    PushRegistrationService providePushRegistrationService(Retrofit restAdapter) {
        return restAdapter.a(PushRegistrationService.class);
    }

    RequestService provideRequestService(Retrofit restAdapter) {
        return restAdapter.a(RequestService.class);
    }

    SdkSettingsService provideSdkSettingsService(Retrofit restAdapter) {
        return restAdapter.a(SdkSettingsService.class);
    }

    UploadService provideUploadService(Retrofit restAdapter) {
        return restAdapter.a(UploadService.class);
    }

    UserService provideUserService(Retrofit restAdapter) {
        return restAdapter.a(UserService.class);
    }

    /**
     * The wrapper methods build a new instance on every call and cache nothing, so any sharing has
     * to come from how they are bound.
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

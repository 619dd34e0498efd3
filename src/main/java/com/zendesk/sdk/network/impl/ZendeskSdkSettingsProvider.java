/*
 * Fetches the SDK's mobile settings for one application id, wraps them in SafeMobileSettings,
 * saves them to settings storage and passes them to the caller. The network call is delegated to
 * ZendeskSdkSettingsService. Only the success path is written here. Failure handling is left to
 * PassThroughErrorZendeskCallback, which is given the caller's callback.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.sdk.network.SdkSettingsProvider;
import com.zendesk.sdk.storage.SdkSettingsStorage;
import com.zendesk.service.ZendeskCallback;

class ZendeskSdkSettingsProvider implements SdkSettingsProvider {

    private static final String LOG_TAG = "ZendeskSdkSettingsProvider";

    private final ZendeskSdkSettingsService settingsService;
    /**
     * Each fetched result's Help Center locale is compared with this tag to decide whether to log
     * a warning.
     */
    private final String localeTag;
    private final SdkSettingsStorage sdkSettingsStorage;
    private final String applicationId;

    /**
     * Creates a new Zendesk Sdk Settings Provider
     *  @param settingsService   the settings service
     * @param localeTag     The locale tag
     * @param settingsStorage a settings storage implementation
     * @param applicationId the application id
     */
    ZendeskSdkSettingsProvider(ZendeskSdkSettingsService settingsService, String localeTag, SdkSettingsStorage settingsStorage, String applicationId) {
        this.settingsService = settingsService;
        this.localeTag = localeTag;
        this.sdkSettingsStorage = settingsStorage;
        this.applicationId = applicationId;
    }

    @Override
    public void getSettings(final ZendeskCallback<SafeMobileSettings> callback) {

        settingsService.getSettings(applicationId, new PassThroughErrorZendeskCallback<MobileSettings>(callback) {
            @Override
            public void onSuccess(MobileSettings result) {

                Logger.d(LOG_TAG, "Successfully retrieved SDK Settings");
                SafeMobileSettings safeSettings = new SafeMobileSettings(result);

                // True when the tag differs from the settings' Help Center locale, for example tag
                // "fr" against "en". Only a warning is logged, and the settings are still stored
                // and returned.
                boolean isHelpCenterSupportedLocale = !localeTag.equals(safeSettings.getHelpCenterLocale());
                if (isHelpCenterSupportedLocale) {
                    Logger.w(LOG_TAG, "No support for %s, Help Center is %s in your application settings",
                            localeTag,
                            safeSettings.isHelpCenterEnabled());
                }

                sdkSettingsStorage.setStoredSettings(safeSettings);

                if (callback != null) {
                    Logger.d(LOG_TAG, "Calling back with successful result");
                    callback.onSuccess(safeSettings);
                }
            }
        });

    }
}

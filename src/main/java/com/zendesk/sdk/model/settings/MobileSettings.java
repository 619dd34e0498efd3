/*
 * Holds the account and SDK settings groups, and each getter substitutes a freshly built empty
 * group when its field is null, so callers never receive null from it.
 */
package com.zendesk.sdk.model.settings;

public class MobileSettings {

    private AccountSettings account;
    private SdkSettings sdk;

    public AccountSettings getAccountSettings() {
        if (this.account == null) {
            return new AccountSettings();
        } else {
            return this.account;
        }
    }

    public SdkSettings getSdkSettings() {
        if (this.sdk == null) {
            return new SdkSettings();
        } else {
            return this.sdk;
        }
    }


}

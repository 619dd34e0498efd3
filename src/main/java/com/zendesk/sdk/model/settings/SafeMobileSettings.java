/*
 * Wraps a possibly null MobileSettings and answers single questions about it, such as the
 * authentication type, contact tags, help center locale and state, attachment limits and feature
 * flags, by walking the nested settings with a null check at each level. Missing values fall back
 * to null, an empty list, an empty string, zero or false instead of throwing. Private helpers
 * fetch the attachment, authentication and conversations groups, and several public methods reuse
 * them.
 */
package com.zendesk.sdk.model.settings;

import com.zendesk.sdk.model.access.AuthenticationType;
import com.zendesk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SafeMobileSettings {
    /**
     * May be null; every accessor that reads nested settings tests it before walking further.
     */
    private final MobileSettings mobileSettings;

    public SafeMobileSettings(MobileSettings mobileSettings) {
        this.mobileSettings = mobileSettings;
    }

    private AttachmentSettings getAttachmentSettings() {
        // MobileSettings.getAccountSettings substitutes an empty group for null, so the checks
        // that decide the result are on the wrapper itself and on the attachment settings.
        return mobileSettings != null && mobileSettings.getAccountSettings() != null
                && mobileSettings.getAccountSettings().getAttachmentSettings() != null
                ? mobileSettings.getAccountSettings().getAttachmentSettings() : null;
    }

    private AuthenticationType getAuthenticationTypeSetting() {
        return mobileSettings != null && mobileSettings.getSdkSettings() != null
                && mobileSettings.getSdkSettings().getAuthentication() != null
                ? mobileSettings.getSdkSettings().getAuthentication() : null;
    }

    private ConversationsSettings getConversationsSettings() {
        return mobileSettings != null && mobileSettings.getSdkSettings() != null
                && mobileSettings.getSdkSettings().getConversationsSettings() != null
                ? mobileSettings.getSdkSettings().getConversationsSettings() : null;
    }

    public AuthenticationType getAuthenticationType() {
        return getAuthenticationTypeSetting();
    }

    public List<String> getContactZendeskTags() {
        // Falls back to a new empty list when any level is missing or the tags list is empty, so
        // an empty tag list and absent settings look the same to callers.
        return mobileSettings != null && mobileSettings.getSdkSettings() != null
                && mobileSettings.getSdkSettings().getContactUsSettings() != null
                && CollectionUtils.isNotEmpty(mobileSettings.getSdkSettings().getContactUsSettings().getTags())
                ? mobileSettings.getSdkSettings().getContactUsSettings().getTags() : new ArrayList<String>();
    }

    public String getHelpCenterLocale() {
        HelpCenterSettings helpCenterSettings = getHelpCenterSettings();
        // An absent help center group or locale yields the empty string rather than null.
        return helpCenterSettings != null && helpCenterSettings.getLocale() != null
                ? helpCenterSettings.getLocale() : "";
    }

    public HelpCenterSettings getHelpCenterSettings() {
        return mobileSettings != null && mobileSettings.getSdkSettings() != null
                && mobileSettings.getSdkSettings().getHelpCenterSettings() != null
                ? mobileSettings.getSdkSettings().getHelpCenterSettings() : null;
    }

    /**
     * Returns the max attachment size
     * @return max size, or zero if not set
     */
    public long getMaxAttachmentSize() {
        final AttachmentSettings attachmentSettings = getAttachmentSettings();
        return attachmentSettings != null ? attachmentSettings.getMaxAttachmentSize() : 0L;
    }

    /**
     * Returns the MobileSettings object that backs this SafeMobileSettings.
     * @return the MobileSettings object that backs this instance. May be null.
     */
    public MobileSettings getMobileSettings() {
        return this.mobileSettings;
    }


    public boolean hasHelpCenterSettings() {
        return getHelpCenterSettings() != null;
    }

    public boolean isAttachmentsEnabled() {
        final AttachmentSettings attachmentSettings = getAttachmentSettings();
        // Attachments count as enabled only when the settings exist and report enabled; absent
        // attachment settings mean disabled.
        return attachmentSettings != null && attachmentSettings.isEnabled();
    }

    public boolean isConversationsEnabled() {
        final ConversationsSettings conversationsSettings = getConversationsSettings();
        return conversationsSettings != null && conversationsSettings.isEnabled();
    }

    public boolean isHelpCenterEnabled() {
        HelpCenterSettings helpCenterSettings = getHelpCenterSettings();
        return helpCenterSettings != null && helpCenterSettings.isEnabled();
    }

    public boolean isPathfinderEnabled() {
        // No null check on getSdkSettings is needed because MobileSettings returns an empty
        // SdkSettings when its own field is null; false results when the wrapper, the blips
        // settings or the permissions are missing.
        return (this.mobileSettings != null
                && this.mobileSettings.getSdkSettings().getBlipsSettings() != null
                && this.mobileSettings.getSdkSettings().getBlipsSettings().getBlipsPermissions() != null)
                && this.mobileSettings.getSdkSettings().getBlipsSettings().getBlipsPermissions().isPathfinder();
    }

    public boolean isTicketFormSupportAvailable() {

        // True only when every level is present and the ticket form settings report availability;
        // any missing level gives false.
        return (this.mobileSettings != null
                && this.mobileSettings.getSdkSettings() != null
                && this.mobileSettings.getSdkSettings().getTicketFormSettings() != null)
                && this.mobileSettings.getSdkSettings().getTicketFormSettings().isAvailable();
    }
}

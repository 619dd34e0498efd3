/*
 * Holds the SDK-side settings groups behind getters; authentication is kept as a raw string and
 * converted on each read, and the update time is handed out as a copy.
 */
package com.zendesk.sdk.model.settings;

import com.zendesk.sdk.model.access.AuthenticationType;

import java.io.Serializable;
import java.util.Date;

public class SdkSettings implements Serializable {
    private String authentication;
    private BlipsSettings blips;
    private ContactUsSettings contactUs;
    private HelpCenterSettings helpCenter;
    private TicketFormSettings ticketForms;
    private ConversationsSettings conversations;
    private Date updatedAt;

    /**
     * Conversion happens on every call, so a changed string field is reflected the next time this
     * is read.
     */
    public AuthenticationType getAuthentication() {
        return AuthenticationType.getAuthType(this.authentication);
    }

    public BlipsSettings getBlipsSettings() {
        return blips;
    }

    public ContactUsSettings getContactUsSettings() {
        return this.contactUs;
    }

    public ConversationsSettings getConversationsSettings() {
        return this.conversations;
    }

    public HelpCenterSettings getHelpCenterSettings() {
        return this.helpCenter;
    }

    public TicketFormSettings getTicketFormSettings() { return this.ticketForms; }

    public Date getUpdatedAt() {
        // Returns a new Date so callers cannot change the stored timestamp; a missing timestamp
        // stays null.
        return (updatedAt == null) ? null : new Date(updatedAt.getTime());
    }
}

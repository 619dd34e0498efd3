/*
 * Builds, once in the constructor, a text that compares the authentication type the settings
 * expect with the identity held locally. getLogMessage only returns that stored text. Line one
 * names the expected type, line two says whether an identity exists, and line three, present only
 * with an identity, names its kind.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.AuthenticationType;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;

class AuthenticationLoggerHelper {

    private final String logMessage;

    AuthenticationLoggerHelper(AuthenticationType expectedAuthenticationType, Identity identity) {
        //Builds a string to illustrate the authentication that's expected and the authentication in storage
        final StringBuilder messageBuilder = new StringBuilder(160);

        messageBuilder.append("The expected type of authentication is ");
        // A null expected type means settings are likely missing, so the text adds a hint to check
        // that they were downloaded.
        if (expectedAuthenticationType == null) {
            messageBuilder.append("null.");
            messageBuilder.append(" Check that settings have been downloaded.");
        } else {
            if (expectedAuthenticationType == AuthenticationType.ANONYMOUS) {
                messageBuilder.append("anonymous.");
            } else if (expectedAuthenticationType == AuthenticationType.JWT) {
                messageBuilder.append("jwt.");
            }
        }
        messageBuilder.append('\n');

        // For example, JWT expected and no identity gives "The expected type of authentication is
        // jwt.\nThe local identity is not present.\n".
        messageBuilder.append("The local identity is");
        if (identity == null) {
            messageBuilder.append(" not");
        }
        messageBuilder.append(" present.\n");

        // An identity that is neither an AnonymousIdentity nor a JwtIdentity is reported as
        // unknown.
        if (identity != null) {
            messageBuilder.append("The local identity is ");
            if (identity instanceof AnonymousIdentity) {
                messageBuilder.append("anonymous.");
            } else if (identity instanceof JwtIdentity) {
                messageBuilder.append("jwt.");
            } else {
                messageBuilder.append("unknown.");
            }
        }

        logMessage = messageBuilder.toString();
    }

    public String getLogMessage() {
        return logMessage;
    }
}

/*
 * Decides whether a caller may use a service, from the service's description and the caller's
 * version, and asks the platform whether a package belongs to an Amazon application.
 * checkServiceDescription returns SUCCESS when no check applies and NOT_AUTHORIZED when the
 * service requires encryption. It throws when the caller's version is too low. When the service
 * requires authentication and nothing here rejects it, it returns null, which the caller must
 * treat as undecided rather than as SUCCESS.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Nullable;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.feature.AmazonAccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.AuthenticationFeature;

public class AuthenticationUtil {
    private static final String TAG = "AuthenticationUtil";

    public static AuthenticationFeature.AuthResult checkServiceDescription(Description serviceDescription, int serviceVersion) {
        if (serviceDescription == null) {
            Log.debug(TAG, "checkServiceDescription: Service description is null");
            // A null description is let through as success rather than rejected.
            return new AuthenticationFeature.AuthResult(AuthenticationFeature.AuthResultCode.SUCCESS, 0);
        }
        // The version check runs only when a minimum is set, and before the access-level check, so
        // an outdated caller fails even for an open service; e.g. version 2 against minimum 3
        // throws with code 601.
        if (serviceDescription.isSetMinSupportedVersion() && serviceVersion < serviceDescription.getMinSupportedVersion()) {
            Log.debug(TAG, "Service version provided [" + serviceVersion + "] is lesser than minimum supported version for the service [" + serviceDescription.getMinSupportedVersion() + "] for " + serviceDescription.sid);
            throw new WPTException(601, "Service version provided [" + serviceVersion + "] is lesser than minimum supported version for the service [" + serviceDescription.getMinSupportedVersion() + "] for " + serviceDescription.sid);
        } else if (!WhisperLinkUtil.serviceRequiresAuthentication(serviceDescription.accessLevel)) {
            Log.debug(TAG, "checkServiceDescription: Service " + serviceDescription.sid + " not require authentication.");
            return new AuthenticationFeature.AuthResult(AuthenticationFeature.AuthResultCode.SUCCESS, 0);
        } else {
            Log.debug(TAG, "checkServiceDescription: Service " + serviceDescription.sid + " requires authentication, validating service access level.");
            if (WhisperLinkUtil.serviceRequiresEncryption(serviceDescription)) {
                Log.info(TAG, "Service level encryption is not supported in this version, failing authentication.");
                return new AuthenticationFeature.AuthResult(AuthenticationFeature.AuthResultCode.NOT_AUTHORIZED, 0);
            }
            // Null here means authentication is required but no result was decided, distinct from
            // both SUCCESS and NOT_AUTHORIZED.
            return null;
        }
    }

    public static boolean isAmazonApp(@Nullable String packageName) {
        // If the platform has no AmazonAccessLevel feature, every package name, null included, is
        // reported as not an Amazon application.
        AmazonAccessLevel accessLevel = PlatformManager.getPlatformManager().getFeature(AmazonAccessLevel.class);
        if (accessLevel != null) {
            return accessLevel.isAmazonApplication(packageName);
        }
        return false;
    }
}

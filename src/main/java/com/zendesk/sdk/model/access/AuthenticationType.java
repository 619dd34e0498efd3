package com.zendesk.sdk.model.access;

/** The kind of identity that the account's SDK settings expect. */
public enum AuthenticationType {
    ANONYMOUS("anonymous"),
    JWT("jwt");

    private final String authType;

    AuthenticationType(String authType) {
        this.authType = authType;
    }

    /** The type for a settings value, or null for an unknown one. */
    public static AuthenticationType getAuthType(String authType) {
        for (AuthenticationType type : values()) {
            if (type.authType.equals(authType)) {
                return type;
            }
        }
        return null;
    }
}

package com.zendesk.sdk.model.access;

/** An end user known by a JWT that the host app's own server signed. */
public class JwtIdentity implements Identity {

    private final String token;

    public JwtIdentity(String jwtUserIdentifier) {
        this.token = jwtUserIdentifier;
    }

    public String getJwtUserIdentifier() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JwtIdentity && (token == null ? ((JwtIdentity) o).token == null : token.equals(((JwtIdentity) o).token));
    }

    @Override
    public int hashCode() {
        return token == null ? 0 : token.hashCode();
    }
}

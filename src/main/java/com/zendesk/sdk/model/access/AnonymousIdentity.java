package com.zendesk.sdk.model.access;

import java.util.UUID;

/**
 * An end user known by an optional email and name; the server tells devices apart by the SDK
 * GUID. Two identities are equal when their email and name are.
 */
public class AnonymousIdentity implements Identity {

    private String sdkGuid;
    private String email;
    private String name;

    private AnonymousIdentity() {
    }

    public String getSdkGuid() {
        return sdkGuid;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /** A new GUID, for a changed end user. */
    public void reloadGuid() {
        sdkGuid = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AnonymousIdentity that = (AnonymousIdentity) o;
        return (email == null ? that.email == null : email.equals(that.email))
                && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return 31 * (email == null ? 0 : email.hashCode()) + (name == null ? 0 : name.hashCode());
    }

    public static class Builder {
        private String email;
        private String name;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Identity build() {
            AnonymousIdentity identity = new AnonymousIdentity();
            identity.email = email;
            identity.name = name;
            identity.reloadGuid();
            return identity;
        }
    }
}

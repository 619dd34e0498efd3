package com.zendesk.sdk.model.access;

/** Who the end user is to the Zendesk server: {@link AnonymousIdentity} or {@link JwtIdentity}. */
public interface Identity {
}

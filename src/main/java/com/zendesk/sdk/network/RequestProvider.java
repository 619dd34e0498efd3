package com.zendesk.sdk.network;

/** Support requests of the end user (used by the contact screen, which is not built yet). */
public interface RequestProvider {
}

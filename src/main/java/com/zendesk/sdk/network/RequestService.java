package com.zendesk.sdk.network;

/** Request endpoints (used by the contact screen, which is not built yet). */
public interface RequestService {
}

package com.zendesk.sdk.network;

/** Help Center content (no part of the app calls into it). */
public interface HelpCenterProvider {
}

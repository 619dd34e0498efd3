package com.zendesk.sdk.storage;

/** Help Center state kept for the running session. */
public class HelpCenterSessionCache {
}

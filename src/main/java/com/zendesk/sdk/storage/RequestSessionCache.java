package com.zendesk.sdk.storage;

/** Request state kept for the running session. */
public class RequestSessionCache {
}

package com.zendesk.sdk.network;

/** Receives the SDK's usage events (no part of the app reports any). */
public interface ZendeskTracker {
}

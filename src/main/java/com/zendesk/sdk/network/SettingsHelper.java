package com.zendesk.sdk.network;

/** Loads settings for the SDK's screens (no part of the app calls into it). */
public interface SettingsHelper {
}

package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.ZendeskTracker;

/** The tracker before init: drops every event. */
class NoOpTracker implements ZendeskTracker {
}

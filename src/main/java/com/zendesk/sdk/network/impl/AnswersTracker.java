package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.ZendeskTracker;

/** The tracker that init installs (the app reports no events to it). */
class AnswersTracker implements ZendeskTracker {
}

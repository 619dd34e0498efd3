package com.zendesk.sdk.network;

/** Help Center endpoints (none is called). */
public interface HelpCenterService {
}

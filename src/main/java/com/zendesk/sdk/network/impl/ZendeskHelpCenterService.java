package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterService;

/** Wraps the Help Center endpoints (none is called). */
class ZendeskHelpCenterService {

    ZendeskHelpCenterService(HelpCenterService helpCenterService) {
    }
}

package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.RequestService;

/** Wraps the request endpoints (used by the contact screen, which is not built yet). */
class ZendeskRequestService {

    ZendeskRequestService(RequestService requestService) {
    }
}

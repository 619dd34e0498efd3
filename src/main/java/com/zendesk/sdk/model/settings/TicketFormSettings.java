package com.zendesk.sdk.model.settings;

import java.io.Serializable;

/** Whether ticket forms are available. */
public class TicketFormSettings implements Serializable {

    private boolean available;

    public boolean isAvailable() {
        return available;
    }
}

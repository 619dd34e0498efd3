package com.zendesk.sdk.feedback;

import java.io.Serializable;
import java.util.List;

/** What the host app puts on the requests sent from the contact screen. */
public interface ZendeskFeedbackConfiguration extends Serializable {

    String getRequestSubject();

    List<String> getTags();
}

package com.zendesk.sdk.feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * A copy of another configuration's values, so that it can travel as an Intent extra even when
 * the original (an anonymous class, say) can't be serialised.
 */
public class WrappedZendeskFeedbackConfiguration implements ZendeskFeedbackConfiguration {

    private final String requestSubject;
    private final ArrayList<String> tags;

    public WrappedZendeskFeedbackConfiguration(ZendeskFeedbackConfiguration configuration) {
        this.requestSubject = configuration.getRequestSubject();
        this.tags = configuration.getTags() == null ? new ArrayList<String>() : new ArrayList<>(configuration.getTags());
    }

    @Override
    public String getRequestSubject() {
        return requestSubject;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }
}

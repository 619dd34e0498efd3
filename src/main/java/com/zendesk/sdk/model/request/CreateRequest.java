package com.zendesk.sdk.model.request;

import java.util.List;

/**
 * A support request (ticket) from the end user: {"request": {"subject", "comment": {"body"},
 * "tags", "custom_fields", "ticket_form_id"}}; the server answers with its id.
 */
public class CreateRequest {

    private String id;
    private String subject;
    private Comment comment;
    private List<String> tags;
    private List<CustomField> customFields;
    private Long ticketFormId;

    public CreateRequest(String subject, String description, List<String> tags, List<CustomField> customFields, Long ticketFormId) {
        this.subject = subject;
        this.comment = new Comment(description);
        this.tags = tags;
        this.customFields = customFields;
        this.ticketFormId = ticketFormId;
    }

    public String getId() {
        return id;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    private static class Comment {
        private final String body;

        Comment(String body) {
            this.body = body;
        }
    }
}

package com.zendesk.sdk.model.request;

import java.util.List;
import java.util.Map;

/** The end user as the server has it: {"user": {"id", "tags", "user_fields"}}. */
public class UserResponse {

    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private Long id;
        private List<String> tags;
        private Map<String, String> userFields;

        public Long getId() {
            return id;
        }

        public List<String> getTags() {
            return tags;
        }

        public Map<String, String> getUserFields() {
            return userFields;
        }
    }
}

package com.zendesk.sdk.model.request;

import java.util.List;

/** The user fields that the account defines: {"user_fields": [{"key", "title"}]}. */
public class UserFieldResponse {

    private List<UserField> userFields;

    public List<UserField> getUserFields() {
        return userFields;
    }

    public static class UserField {
        private String key;
        private String title;

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }
}

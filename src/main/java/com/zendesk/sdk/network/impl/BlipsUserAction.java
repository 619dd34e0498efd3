/*
 * Immutable user-action payload with category, action, label and a free-form value map, built only
 * through its public nested Builder and carried by BlipsUserActionRequest. equals and hashCode use
 * all four fields null-safely, and toString prints them all for logging.
 */
package com.zendesk.sdk.network.impl;

import java.util.Map;

class BlipsUserAction {

    private String category;

    private String action;

    private String label;

    /**
     * Held by reference, so the caller's map and this object share later changes to it.
     */
    private Map<String, Object> value;

    /**
     * Takes a snapshot of the builder's fields at build time. Later builder calls do not reach
     * objects that were already built.
     */
    private BlipsUserAction(Builder builder) {
        this.category = builder.category;
        this.action = builder.action;
        this.label = builder.label;
        this.value = builder.value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BlipsUserAction that = (BlipsUserAction) o;
        // Fields are compared in declaration order and the method stops at the first mismatch. Two
        // nulls count as equal.
        if (category != null ? !category.equals(that.category) : that.category != null) {
            return false;
        }
        if (action != null ? !action.equals(that.action) : that.action != null) {
            return false;
        }
        if (label != null ? !label.equals(that.label) : that.label != null) {
            return false;
        }
        return value != null ? value.equals(that.value) : that.value == null;
    }

    String getAction() {
        return action;
    }

    String getCategory() {
        return category;
    }

    String getLabel() {
        return label;
    }

    Map<String, Object> getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Follows the same field order as equals. With only category "a" set, the result is 97,
        // and each of the next three steps multiplies by 31 and adds 0, giving 97*29791=2889727.
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Every field is wrapped in single quotes, including the map, which prints through its own
        // toString. A null field shows as 'null'.
        return "BlipsUserAction{" +
                "category='" + category + '\'' +
                ", action='" + action + '\'' +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    public static class Builder {

        private String category;

        private String action;

        private String label;

        private Map<String, Object> value;

        /**
         * Can be called with no setters used, which yields an action whose fields are all null.
         */
        public BlipsUserAction build() {
            return new BlipsUserAction(this);
        }

        /**
         * Seeds the builder from an existing action, sharing its map, so a copy can be changed
         * with the with* methods. A null argument throws NullPointerException.
         */
        public Builder from(BlipsUserAction userAction) {
            this.category = userAction.category;
            this.action = userAction.action;
            this.label = userAction.label;
            this.value = userAction.value;
            return this;
        }

        public Builder withAction(final String action) {
            this.action = action;
            return this;
        }

        public Builder withCategory(final String category) {
            this.category = category;
            return this;
        }

        public Builder withLabel(final String label) {
            this.label = label;
            return this;
        }

        public Builder withValue(final Map<String, Object> value) {
            this.value = value;
            return this;
        }
    }
}

/*
 * Immutable page-view payload built only through its nested Builder, holding a navigator language,
 * a page title and a free-form value map. It is nested inside BlipsPageViewRequest when that
 * request is serialized with Gson. equals and hashCode compare all three fields null-safely, so
 * two views built from the same inputs are interchangeable as map keys or in sets.
 */
package com.zendesk.sdk.network.impl;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

class BlipsPageView {

    @SerializedName("navigatorLanguage")
    private String navigatorLanguage;

    @SerializedName("pageTitle")
    private String pageTitle;

    /**
     * The map is stored by reference. Changes made later to the map handed to the Builder are
     * visible through getValue() and affect equals and hashCode.
     */
    private Map<String, Object> value;

    /**
     * Copies the builder's current fields, so a Builder can be changed and built again without
     * affecting views it already produced.
     */
    private BlipsPageView(Builder builder) {
        this.navigatorLanguage = builder.navigatorLanguage;
        this.pageTitle = builder.pageTitle;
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
        BlipsPageView that = (BlipsPageView) o;
        // Each field counts as equal when both sides are null or when equals holds, so a null
        // title matches only another null title.
        if (navigatorLanguage != null ? !navigatorLanguage.equals(that.navigatorLanguage) : that.navigatorLanguage != null) {
            return false;
        }
        if (pageTitle != null ? !pageTitle.equals(that.pageTitle) : that.pageTitle != null) {
            return false;
        }
        return value != null ? value.equals(that.value) : that.value == null;
    }

    String getNavigatorLanguage() {
        return navigatorLanguage;
    }

    String getPageTitle() {
        return pageTitle;
    }

    Map<String, Object> getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // The 31-multiplier chain agrees with equals. With only pageTitle "a" set, the result is
        // 0, then 31*0+97=97, then 31*97+0=3007.
        int result = navigatorLanguage != null ? navigatorLanguage.hashCode() : 0;
        result = 31 * result + (pageTitle != null ? pageTitle.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    static class Builder {

        private String navigatorLanguage;

        private String pageTitle;

        private Map<String, Object> value;

        BlipsPageView build() {
            return new BlipsPageView(this);
        }

        /**
         * Copies all three fields from an existing view, sharing its map reference, so the view
         * can be changed field by field and rebuilt. A null view throws NullPointerException.
         */
        public Builder from(BlipsPageView view) {
            this.navigatorLanguage = view.navigatorLanguage;
            this.pageTitle = view.pageTitle;
            this.value = view.value;
            return this;
        }

        Builder withNavigatorLanguage(final String navigatorLanguage) {
            this.navigatorLanguage = navigatorLanguage;
            return this;
        }

        Builder withPageTitle(final String pageTitle) {
            this.pageTitle = pageTitle;
            return this;
        }

        Builder withValue(final Map<String, Object> value) {
            this.value = value;
            return this;
        }
    }
}

/*
 * Holds one app's SDK configuration: context, URL, app id, token, stage, locale, COPPA flag,
 * SdkOptions, ticket form id, custom fields and user agent header. All fields are final and are
 * set only from the nested Builder. The Builder's first constructor fills defaults and detects the
 * stage; its setters then override single values before build. newBuilder goes the other way: it
 * seeds a Builder from an existing scope so a changed scope can be built while the original stays
 * as it is.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.SdkOptions;
import com.zendesk.sdk.util.StageDetectionUtil;
import com.zendesk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ApplicationScope {

    private static final String LOG_TAG = "ApplicationScope";

    private final String appId;
    private final Context applicationContext;
    private final String url;
    private final String oAuthToken;
    private final boolean developmentMode;
    private final Locale locale;
    private final boolean coppaEnabled;
    private final SdkOptions sdkOptions;
    private final Long ticketFormId;
    private final String userAgentHeader;

    private final List<CustomField> customFields;

    /**
     * Copies every builder value into final fields. The scope never reads the builder again, and
     * the builder's setters replace fields rather than change them, so later setter calls don't
     * reach a scope that is already built.
     */
    private ApplicationScope(Builder builder) {
        this.applicationContext = builder.applicationContext;
        this.url = builder.url;
        this.appId = builder.appId;
        this.oAuthToken = builder.oAuthToken;
        this.locale = builder.locale;
        this.coppaEnabled = builder.coppaEnabled;
        this.developmentMode = builder.developmentMode;
        this.sdkOptions = builder.sdkOptions;
        this.ticketFormId = builder.ticketFormId;
        this.customFields = builder.customFields;
        this.userAgentHeader = builder.userAgentHeader;
    }

    public boolean isDevelopmentMode() {
        return developmentMode;
    }

    public String getUrl() {
        return url;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public String getAppId() {
        return appId;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isCoppaEnabled() {
        return coppaEnabled;
    }

    public SdkOptions getSdkOptions() {
        return sdkOptions;
    }

    /**
     * Returns the result of CollectionUtils.copyOf rather than the stored list. The copying
     * Builder constructor reads custom fields through this getter too.
     */
    public List<CustomField> getCustomFields() {
        return CollectionUtils.copyOf(customFields);
    }

    public Long getTicketFormId() {
        return ticketFormId;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getUserAgentHeader() {
        return userAgentHeader;
    }

    /**
     * Each call makes a fresh Builder holding this scope's current values, so two callers changing
     * settings get independent builders.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    static class Builder {
        private final Context applicationContext;

        private final String url;

        private final String oAuthToken;

        private final String appId;

        private final boolean developmentMode;

        private Locale locale;

        private boolean coppaEnabled;

        private SdkOptions sdkOptions;

        private Long ticketFormId;

        private List<CustomField> customFields;

        private String userAgentHeader;

        /**
         * These four values are fixed for the builder's lifetime. Everything else starts at a
         * default: the JVM default locale, COPPA off, DefaultSdkOptions, no ticket form id, an
         * empty custom field list and an empty user agent header.
         */
        Builder(Context applicationContext, String url, String appId, String oAuthToken) {
            this.applicationContext = applicationContext;
            this.url = url;
            this.appId = appId;
            this.oAuthToken = oAuthToken;

            // Starts at true so that a throwing StageDetectionUtil leaves the scope in development
            // mode. The failure is only logged at debug level and is not rethrown.
            boolean devMode = true;

            try {
                devMode = StageDetectionUtil.isDebug(applicationContext);
            } catch (Exception e) {
                Logger.d(LOG_TAG, "Unable to detect stage");
            }

            this.developmentMode = devMode;

            this.locale = Locale.getDefault();
            this.coppaEnabled = false;
            this.sdkOptions = new DefaultSdkOptions();
            this.ticketFormId = null;
            this.customFields = new ArrayList<>();
            this.userAgentHeader = "";
        }

        /**
         * Seeds every value from an existing scope, including the stage decided when that scope
         * was first built, so stage detection does not run again. The COPPA flag is read straight
         * from the field and the rest through getters.
         */
        Builder(ApplicationScope applicationScope) {
            this.applicationContext = applicationScope.getApplicationContext();
            this.url = applicationScope.getUrl();
            this.appId = applicationScope.getAppId();
            this.oAuthToken = applicationScope.getOAuthToken();
            this.developmentMode = applicationScope.isDevelopmentMode();
            this.locale = applicationScope.getLocale();
            this.coppaEnabled = applicationScope.coppaEnabled;
            this.sdkOptions = applicationScope.getSdkOptions();
            this.ticketFormId = applicationScope.getTicketFormId();
            this.customFields = applicationScope.getCustomFields();
            this.userAgentHeader = applicationScope.getUserAgentHeader();
        }

        Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        Builder coppa(boolean enabled) {
            this.coppaEnabled = enabled;
            return this;
        }

        Builder sdkOptions(SdkOptions sdkOptions) {
            this.sdkOptions = sdkOptions;
            return this;
        }

        Builder ticketFormId(Long ticketFormId) {
            this.ticketFormId = ticketFormId;
            return this;
        }

        Builder customFields(List<CustomField> customFields) {
            // The list is passed through CollectionUtils.ensureEmpty before it is stored, and
            // later feeds getCustomFields.
            this.customFields = CollectionUtils.ensureEmpty(customFields);
            return this;
        }

        Builder userAgentHeader(String userAgentHeader) {
            this.userAgentHeader = userAgentHeader;
            return this;
        }

        /**
         * May be called more than once. Each call makes a separate scope from the builder's
         * current values.
         */
        ApplicationScope build() {
            return new ApplicationScope(this);
        }
    }
}

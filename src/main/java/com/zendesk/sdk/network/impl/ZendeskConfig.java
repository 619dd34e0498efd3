package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.model.settings.SafeMobileSettings;
import com.zendesk.sdk.network.SdkOptions;
import com.zendesk.sdk.network.ZendeskTracker;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.sdk.storage.StorageStore;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.CollectionUtils;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton holding the runtime configuration of the Zendesk SDK.
 *
 * <p>Call {@link #init(Context, String, String, String)} with a context, the Zendesk URL,
 * the application id and the OAuth client id before using the SDK.</p>
 */
public enum ZendeskConfig {

    /** Singleton instance */
    INSTANCE;

    /**
     * Upper bound checked with >= in suffixWouldMakeHeaderTooLong, so a header that gains a suffix
     * must end up at most 1023 characters.
     */
    public static final int HEADER_SUFFIX_MAX_LENGTH = 1024;

    private static final String LOG_TAG = "ZendeskConfiguration";
    private static final String SLASH = "/";

    /**
     * Package-private so the generated members injector can assign it. It is replaced whenever
     * initApplicationScope or initWithStubs injects.
     */
    ZendeskConfigHelper zendeskConfigHelper;

    private ApplicationScope applicationScope;
    private ZendeskTracker tracker;
    /**
     * Set to true only after init() receives a valid configuration. initWithStubs sets it back to
     * false.
     */
    private boolean initialised;
    // user agent header suffixes added by integration providers, appended when building the header
    private List<Pair<String, String>> uaHeaderSuffixes;

    /**
     * Starts with stub dependencies; the SDK is not initialised until
     * {@link #init(Context, String, String, String)} succeeds.
     */
    ZendeskConfig() {
        // Stubs are injected here so applicationScope and zendeskConfigHelper are non-null before
        // init(), and the getters work from the start.
        initWithStubs();
    }

    /**
     * The header joins name and value with a slash and puts each suffix on the same header line. A
     * slash or StringUtils.LINE_SEPARATOR in either half is therefore rejected.
     */
    private boolean suffixContainsInvalidCharacter(Pair<String, String> suffix) {
        return suffix.first.contains(SLASH) ||
                suffix.second.contains(SLASH) ||
                suffix.first.contains(StringUtils.LINE_SEPARATOR) ||
                suffix.second.contains(StringUtils.LINE_SEPARATOR);
    }

    private boolean suffixWouldMakeHeaderTooLong(final Pair<String, String> suffix) {
        // Example: ("ActionBarIntegration", "1.0") gives " ActionBarIntegration/1.0", which is 1 +
        // 20 + 1 + 3 = 25 characters.
        final String suffixString = String.format(" %s/%s", suffix.first, suffix.second);
        // the current UA header can be null
        final int uaHeaderLength = getUserAgentHeader() == null ? 0 : getUserAgentHeader().length();
        // The current header already contains earlier suffixes, so the limit applies to the
        // running total. A 1000-character header plus a 25-character suffix is 1025 and is
        // rejected.
        return suffixString.length() >= HEADER_SUFFIX_MAX_LENGTH ||
                (uaHeaderLength + suffixString.length()) >= HEADER_SUFFIX_MAX_LENGTH;
    }

    /**
     * <b>INTERNAL</b><br><br>
     *
     * To be used by integration providers only.
     *
     * <p>Appends a name/value pair to the user agent header, so that integration providers can
     * identify themselves in requests made by the SDK:</p>
     *
     * <pre><code>
     * {@code
     * Pair<String,String> headerSuffix = new Pair<>("ActionBarIntegration", SDK_VERSION_NAME);
     * ZendeskConfig.INSTANCE.addUserAgentHeaderSuffix(headerSuffix);
     * }
     * </code></pre>
     *
     * <p>The Pair's left and right values cannot contain any sort of new line character or forward
     * slash, and the resulting header must be shorter than {@link #HEADER_SUFFIX_MAX_LENGTH}</p>
     *
     * @param suffix Key value pair representing your application
     * @return <code>true</code> if successfully added, <code>false</code> if unsuccessfully added
     */
    boolean addUserAgentHeaderSuffix(Pair<String, String> suffix) {
        // Checked first because the later checks call contains on both halves of the pair.
        if (suffix == null || suffix.first == null || suffix.second == null) {
            Logger.e(LOG_TAG, "User agent header suffix must be a valid non-null name-value pair. Suffix not added.");
            return false;
        }

        if (suffixContainsInvalidCharacter(suffix)) {
            Logger.e(LOG_TAG, "Neither element of the suffix Pair can contain a slash or a new line character. " +
                    "Suffix not added.");
            return false;
        }

        if (suffixWouldMakeHeaderTooLong(suffix)) {
            Logger.e(LOG_TAG, "Header must be less than " + HEADER_SUFFIX_MAX_LENGTH + " characters. Suffix not added.");
            return false;
        }

        // Created lazily. init() and reset() set it back to null, so suffixes do not survive
        // either call.
        if (uaHeaderSuffixes == null) {
            uaHeaderSuffixes = new ArrayList<Pair<String, String>>(1);
        }

        // Duplicates are not filtered: adding the same pair twice appends it twice.
        uaHeaderSuffixes.add(suffix);

        // re-initialise the SDK in order to build the new user agent header
        final String newUAHeader = buildUserAgentHeader();
        // The scope is replaced through newBuilder rather than edited. initApplicationScope then
        // re-injects every dependency, so the new header reaches everything built from BaseModule.
        initApplicationScope(applicationScope
                .newBuilder()
                .userAgentHeader(newUAHeader)
                .build());

        return true;
    }

    private String buildUserAgentHeader() {
        final String buildType = applicationScope.isDevelopmentMode() ? "Development" : "Production";
        final StringBuilder uaHeaderBuilder = new StringBuilder(String.format(
                Locale.US,
                "Zendesk-SDK/%s Android/%d Env/%s",
                "1.11.0.1",
                Build.VERSION.SDK_INT,
                buildType));

        // Suffixes are appended in insertion order.
        if (CollectionUtils.isNotEmpty(uaHeaderSuffixes)) {
            for (Pair<String, String> s : uaHeaderSuffixes) {
                uaHeaderBuilder.append(String.format(Locale.US, " %s/%s", s.first, s.second));
            }
        }

        return uaHeaderBuilder.toString();
    }

    /**
     * <b>INTERNAL</b><br><br>
     *
     * To be used by integration providers only.
     *
     * <p>This is the complementary method to {@link #addUserAgentHeaderSuffix(Pair)}: it removes
     * all previously added suffixes and rebuilds the user agent header.</p>
     */
    void clearUserAgentHeaderSuffixes() {
        // Also works when no suffix was ever added. The header is rebuilt either way and returns
        // to its base form.
        if (uaHeaderSuffixes != null) {
            uaHeaderSuffixes.clear();
        }
        final String newUAHeader = buildUserAgentHeader();
        initApplicationScope(applicationScope
                .newBuilder()
                .userAgentHeader(newUAHeader)
                .build());
    }

    String getUserAgentHeader() {
        return applicationScope.getUserAgentHeader();
    }

    public StorageStore storage() {
        return zendeskConfigHelper.getStorageStore();
    }

    /**
     * Returns the mobile settings stored by the SDK.
     *
     * @return The stored {@link SafeMobileSettings} or a default settings object if no settings were
     * available.
     */
    public SafeMobileSettings getMobileSettings() {
        // The default is built on each call and is never stored.
        SafeMobileSettings mobileSettings = this.zendeskConfigHelper.getStorageStore().sdkSettingsStorage().getStoredSettings();
        if (mobileSettings == null) {
            mobileSettings = new SafeMobileSettings(new MobileSettings());
        }
        return mobileSettings;
    }

    public void enablePushWithIdentifier(final String deviceIdentifier, final ZendeskCallback<PushRegistrationResponse> callback) {
        // Push calls require init(). Before that, a non-null callback gets an error and a null
        // callback means nothing happens.
        if (initialised) {
            this.zendeskConfigHelper.getProviderStore().pushRegistrationProvider().registerDeviceWithIdentifier(deviceIdentifier, getDeviceLocale(), callback);
        } else if (callback != null) {
            callback.onError(new ErrorResponseAdapter("Zendesk not initialized, skipping enablePush()"));
        }
    }

    public void enablePushWithUAChannelId(final String uaChannelId, final ZendeskCallback<PushRegistrationResponse> callback) {
        if (initialised) {
            this.zendeskConfigHelper.getProviderStore().pushRegistrationProvider().registerDeviceWithUAChannelId(uaChannelId, getDeviceLocale(), callback);
        } else if (callback != null) {
            callback.onError(new ErrorResponseAdapter("Zendesk not initialized, skipping enablePush()"));
        }
    }

    public void disablePush(final String deviceIdentifier, final ZendeskCallback<Void> callback) {
        if (initialised) {
            this.zendeskConfigHelper.getProviderStore().pushRegistrationProvider().unregisterDevice(deviceIdentifier, callback);
        } else if (callback != null) {
            callback.onError(new ErrorResponseAdapter("Zendesk not initialized, skipping disablePush()"));
        }
    }

    public ZendeskTracker getTracker() {
        // Never returns null. A new NoOpTracker is created on each call while no tracker is
        // installed.
        return (tracker == null) ? new NoOpTracker() : tracker;
    }

    void installTracker(ZendeskTracker tracker) {
        this.tracker = tracker;
    }

    public List<CustomField> getCustomFields() {
        return applicationScope.getCustomFields();
    }

    public Long getTicketFormId() {
        return applicationScope.getTicketFormId();
    }

    /**
     * Determines if an identity has been set with the {@link #setIdentity(Identity)} method.
     *
     * @return If the current identity isn't null.
     */
    @SuppressWarnings("unused")
    public boolean isAuthenticationAvailable() {
        return this.zendeskConfigHelper.getStorageStore().identityStorage().getIdentity() != null;
    }

    /**
     * Used by developers to identify mobile applications which aim to fall under the
     * provisions of US Children's Online Privacy Protection Act (COPPA).
     *
     * @return <code>true</code> if you are identifying the services as a COPPA service, or <code>false</code> otherwise
     * @deprecated {@link #isCoppaEnabled()} is part of an API that has been deprecated in favor of anonymous identities provided by
     * {@link com.zendesk.sdk.model.access.AnonymousIdentity}
     */
    @Deprecated
    @SuppressWarnings("unused")
    public boolean isCoppaEnabled() {
        return applicationScope.isCoppaEnabled();
    }

    /**
     * Controls whether the SDK operates under the US Children's Online Privacy Protection Act.
     *
     * <p>
     * If Coppa is enabled after initialisation and the current anonymous identity has an email or
     * name, the SDK clears all user data and sets a new empty Anonymous Identity.
     * </p>
     *
     * @param enableCoppa Indicates that you comply with the COPPA and the SDK should operate under these guidelines.
     * @deprecated {@link #setCoppaEnabled(boolean)} is part of an API that has been deprecated in favor of anonymous identities provided by
     * {@link com.zendesk.sdk.model.access.AnonymousIdentity}
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setCoppaEnabled(boolean enableCoppa) {

        // Anonymisation happens only after init() and only when enabling. Disabling never restores
        // cleared data. User data is cleared here first, so it is gone even if setIdentity sees
        // the new anonymous identity as equal to the stored one and skips its own clearing.
        if (initialised && enableCoppa && identityNeedsAnonymisation()) {
            // Clear user data and the current identity if it is controlled by the end user.
            Logger.w(LOG_TAG, "COPPA enabled, current identity anonymised and user data has been cleared.");
            storage().sdkStorage().clearUserData();
            setIdentity(new AnonymousIdentity.Builder().build());
        }

        // The flag is stored on whatever scope is current, including the stub scope before init().
        initApplicationScope(applicationScope
                .newBuilder()
                .coppa(enableCoppa)
                .build());

    }

    /**
     * @return Application identifier associated with the Zendesk instance
     */
    public String getApplicationId() {
        return applicationScope.getAppId();
    }

    /**
     * @return The OAuth client generated by Zendesk Support
     */
    public String getOauthClientId() {
        return applicationScope.getOAuthToken();
    }

    /**
     * @return The URL associated with the Zendesk instance
     */
    public String getZendeskUrl() {
        return applicationScope.getUrl();
    }

    /**
     * @return The current set device locale for the Configuration
     */
    Locale getDeviceLocale() {
        return applicationScope.getLocale();
    }

    public SdkOptions getSdkOptions() {
        return applicationScope.getSdkOptions();
    }


    /**
     * Tears down the SDK: clears the user data and the stored settings, then reverts to
     * uninitialised stub dependencies.
     */
    void reset(Context context) {

        Logger.d(LOG_TAG, "Tearing down ZendeskConfig");

        // The header is not rebuilt here. initWithStubs creates a scope without one.
        uaHeaderSuffixes = null;

        // Clear identity and clear persisted caches which depend upon Zendesk SDK static credentials
        // for network communication.
        storage().sdkStorage().clearUserData();
        // Must run before initWithStubs: storage() reads the currently injected helper, so
        // clearing afterwards would clear the stub storage instead.
        storage().sdkSettingsStorage().deleteStoredSettings();

        initWithStubs();
    }

    /**
     * Sets the device locale manually and requests new settings. Has no effect before the SDK
     * has been initialised.
     *
     * @param deviceLocale Locale that the device is set to
     */
    public void setDeviceLocale(Locale deviceLocale) {
        if (initialised) {
            initApplicationScope(applicationScope
                    .newBuilder()
                    .locale(deviceLocale)
                    .build());

            // Reset locale and request new settings.
            Logger.d(LOG_TAG, "Locale has been overridden, requesting new settings.");
            // Issued after the scope with the new locale has been injected, so the freshly built
            // provider makes the request. The null callback means the result is not awaited.
            zendeskConfigHelper.getProviderStore().sdkSettingsProvider().getSettings(null);
        } else {
            Logger.w(
                    LOG_TAG,
                    "Locale cannot be set before SDK has been initialised. init() must be called before setDeviceLocale().");
        }
    }

    /**
     * Initializer for SDK. Builds an {@link ApplicationScope} from the minimal configuration
     * and passes it to {@link #initApplicationScope(ApplicationScope)}.
     *
     * <p>The application context is kept by the SDK, so the context does not have to be passed
     * in again later.</p>
     *
     * <p>If the SDK is already initialised, only the user agent header is rebuilt. If the
     * configuration is invalid, an error is logged and the SDK stays uninitialised.</p>
     *
     * @param context Application context, passed in to be able to access persisted Settings.
     * @param zendeskUrl The Zendesk URL associated with the Zendesk instance
     * @param applicationId Application identifier associated with the Zendesk instance
     * @param oauthClientId The OAuth client generated by Zendesk Support
     */
    public void init(
            final Context context,
            final String zendeskUrl,
            final String applicationId,
            final String oauthClientId)
    {
        // Runs on every call, including the already-initialised path. Suffixes added before a call
        // to init() are therefore dropped.
        uaHeaderSuffixes = null;

        // A second call ignores the new context, URL and ids. Only the header is rebuilt, and it
        // no longer has any suffixes.
        if (initialised) {
            Logger.i(LOG_TAG, "ZendeskConfig is already initialised, skipping reinitialisation.");

            initApplicationScope(applicationScope
                    .newBuilder()
                    .userAgentHeader(buildUserAgentHeader())
                    .build());

            return;
        }

        // All three strings must pass StringUtils.hasLength, and the context must be non-null, for
        // init() to succeed.
        final boolean isUrlValid = StringUtils.hasLength(zendeskUrl);
        final boolean isAppIdValid = StringUtils.hasLength(applicationId);
        final boolean isClientIdValid = StringUtils.hasLength(oauthClientId);

        // Ensure that the minimum configuration has been provided.
        if (context != null && isUrlValid && isAppIdValid && isClientIdValid) {
            // set default tracker
            installTracker(new AnswersTracker());

            // initialise the SDK
            initApplicationScope(new ApplicationScope.Builder(context.getApplicationContext(), zendeskUrl, applicationId, oauthClientId)
                    .userAgentHeader(buildUserAgentHeader())
                    .build());
            // Values set through the setters before init() are not carried over, because the scope
            // above comes from a new builder rather than from the current scope. The flag is set
            // only after that scope has been injected.
            initialised = true;
        } else {
            // An invalid configuration is not thrown. The exception exists only to be logged, the
            // log shows which of the four checks passed as booleans, and the SDK stays on stubs.
            final ConfigurationRuntimeException exception = new ConfigurationRuntimeException("Could not validate minimal configuration");
            Logger.e(LOG_TAG, "Invalid configuration provided | Context: %b | Url: %b | Application Id: %b | OauthClientId: %b", exception, context != null, isUrlValid, isAppIdValid, isClientIdValid);
        }
    }

    /**
     * @return <code>true</code> if the SDK has been initialised properly, or <code>false</code> if it hasn't.
     */
    public boolean isInitialized() {
        return initialised;
    }

    /**
     * This method sets the profile information of a contact who can be associated with this device.
     * User data is cleared when a previously stored identity is cleared or changed.
     *
     * @param identity End user identity.
     */
    public void setIdentity(final Identity identity) {
        final IdentityStorage persistedStorage = this.zendeskConfigHelper.getStorageStore().identityStorage();
        final Identity previousIdentity = this.zendeskConfigHelper.getStorageStore().identityStorage().getIdentity();

        // First identity: no user data is cleared, and the argument is stored even if it is null.
        // The scope is rebuilt unchanged only to re-inject dependencies.
        if (previousIdentity == null) {
            Logger.d(LOG_TAG, "No previous identity set, storing identity");

            // Initialise the first identity to be stored
            persistedStorage.storeIdentity(identity);
            initApplicationScope(applicationScope.newBuilder().build());
            return;
        }

        final boolean wasCleared = identity == null;
        // A null identity sets both flags. An equal identity sets neither, and then nothing is
        // stored and no GUID is reloaded.
        final boolean isNewUser = !previousIdentity.equals(identity);

        // Only clear caches if the previous identity was not null.
        if (wasCleared || isNewUser) {

            Logger.d(LOG_TAG, String.format(Locale.US, "Clearing user data. End user cleared: %s, end user changed: %s", wasCleared, isNewUser));

            // Clear caches only if there was an end user
            this.zendeskConfigHelper.getStorageStore().sdkStorage().clearUserData();

            // Store the new identity
            if (identity != null) {
                // When identity is null, user data is cleared but nothing new is stored. A
                // non-null anonymous identity gets a fresh GUID before it is stored.
                Logger.d(LOG_TAG, "Identity has changed, storing new identity");

                // Need to generate a new GUID in the case of Anonymous identities
                if (identity instanceof AnonymousIdentity) {
                    ((AnonymousIdentity) identity).reloadGuid();
                }

                persistedStorage.storeIdentity(identity);
                initApplicationScope(applicationScope.newBuilder().build());
            }
        }
    }

    /**
     * Use this method to set custom fields which will be added to all tickets created via the
     * ticket form whilst using the support SDK.
     *
     * @param customFields List of custom fields which should be added to all tickets
     */
    public void setCustomFields(List<CustomField> customFields) {
        // Each setter replaces the whole scope and re-injects every dependency. Setters also work
        // before init(), but init() then discards the values.
        initApplicationScope(applicationScope.newBuilder().customFields(customFields).build());
    }

    public void setTicketFormId(Long ticketFormId) {
        initApplicationScope(applicationScope.newBuilder().ticketFormId(ticketFormId).build());
    }

    /**
     * Sets SdkOptions. SdkOptions are used to modify Zendesk's Help Center
     * and View a Request UI behavior.
     *
     * @see SdkOptions
     * @param sdkOptions options to set to sdk
     */
    public void setSdkOptions(SdkOptions sdkOptions) {
        initApplicationScope(applicationScope.newBuilder().sdkOptions(sdkOptions).build());
    }

    /**
     * Stores the given scope, injects the dependencies built from it and registers the user storages.
     *
     * @param applicationScope the {@link ApplicationScope} to use
     */
    private void initApplicationScope(final ApplicationScope applicationScope) {
        // Registration is repeated on every rebuild, against the sdkStorage of the freshly
        // injected helper. initWithStubs never registers user storages.
        this.applicationScope = applicationScope;

        // Create a module with application scoped dependencies
        DaggerSupportSdkProvidersComponent.builder()
                .baseModule(new BaseModule(applicationScope))
                .build()
                .inject(this);

        // Register storage modules
        SdkStorage sdkStorage = this.zendeskConfigHelper.getStorageStore().sdkStorage();
        sdkStorage.registerUserStorage(this.zendeskConfigHelper.getStorageStore().identityStorage());
        sdkStorage.registerUserStorage(this.zendeskConfigHelper.getStorageStore().requestStorage());
        sdkStorage.registerUserStorage(this.zendeskConfigHelper.getStorageStore().pushStorage());
        sdkStorage.registerUserStorage(this.zendeskConfigHelper.getStorageStore().voteStorage());
    }

    /**
     * The stub scope has a null context and empty URL and ids. The flag is reset last.
     */
    private void initWithStubs() {
        // Default settings
        this.applicationScope = new ApplicationScope.Builder(null, "", "", "")
                .build();

        // Inject stub dependencies
        DaggerStubComponent.builder()
                .build()
                .inject(this);

        this.initialised = false;
    }

    /**
     * Allows developers / injection modules to retrieve all Zendesk support providers.
     *
     * @return The store containing all providers
     */
    public ProviderStore provider() {
        return this.zendeskConfigHelper.getProviderStore();
    }

    /**
     * Determines if the end user's current identity should be anonymised or not. Only an
     * anonymous identity with an email or a name needs to be anonymised.
     *
     * @return Whether or not the identity needs to be anonymised
     */
    private boolean identityNeedsAnonymisation() {
        // Only an anonymous identity with a non-empty email or name needs anonymising. A null or
        // non-anonymous identity returns false.
        Identity currentIdentity = storage().identityStorage().getIdentity();
        if (currentIdentity == null) {
            Logger.w(LOG_TAG, "Cannot anonymise a null identity.");
            return false;
        } else if (currentIdentity instanceof AnonymousIdentity) {
            final AnonymousIdentity anonymousIdentity = (AnonymousIdentity) currentIdentity;
            return StringUtils.hasLength(anonymousIdentity.getEmail()) || StringUtils.hasLength(anonymousIdentity.getName());
        }

        Logger.d(LOG_TAG, "Identity is not anonymous, no anonymisation is required");
        return false;
    }

}

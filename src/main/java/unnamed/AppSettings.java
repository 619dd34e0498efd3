/*
 * Keeps the app's settings in Prefs behind static getters and setters, and caches three cloud
 * clients and one sound config in static fields that the store and unlink methods reset to null.
 * Setting values are mirrored to a per-user Firestore document named after the package.
 * syncSettingsToFirebase uploads the local values and registers SettingsEventListener, which
 * writes remote changes back into Prefs. Cloud account links are mirrored in the Realtime Database
 * by syncAccount: an entry is pushed when an account is linked and deleted when it is unlinked,
 * with type 1 for Dropbox, 2 for OneDrive and 3 for Google Drive. Several setters also send a
 * local broadcast, start a media scan or reschedule work, so other components react to the change.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valreVel.cloudPlayer.App;
import com.valreVel.cloudPlayer.MediaLibraryService;
import com.valreVel.cloudPlayer.R;
import com.valreVel.podcast.PodcastUpdateService;
import com.google.android.exoplayer2.audio.SuperSoundProcessor;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.zendesk.sdk.model.access.AnonymousIdentity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Central store for user settings on top of Prefs. Setters that go through storeInt,
 * storeBoolean, storeString or storeStringSet also push the value to Firebase. Setters that call
 * Prefs directly stay on this device only.
 */
public class AppSettings {
    /**
     * Copied from App once, when the class loads. It decides the size of screenKeys, whether the
     * podcasts screen exists, and the defaults that read it.
     */
    public static final boolean fullVersion;
    static {
        fullVersion = App.fullVersion;
    }

    /**
     * Parallel to screenTitleIds, so the same index gives a screen's key and its title. The full
     * version has 10 entries, with podcasts at index 8 and videos at 9. Otherwise there are 9
     * entries and videos sits at index 8.
     */
    public static final String[] screenKeys;
    public static final int[] screenTitleIds;

    /**
     * Keys synced through Firestore, each mapped to how its value is read from and written to
     * Prefs. String[] marks a string set that travels as a list. SettingsEventListener applies
     * only these keys, so a setter that syncs a key missing here uploads it but never receives it
     * back.
     */
    public static final HashMap<String, Class> settingTypes = new HashMap<>();

    /**
     * Built lazily by getGoogleDriveAccount and reset to null by unlinkGoogleDrive, so the next
     * get builds it again from prefs.
     */
    private static GoogleDriveClient googleDriveAccount = null;
    /**
     * Built lazily from the stored tokens. It is dropped when new tokens arrive through
     * handleOneDriveAuthIntent and when the account is unlinked.
     */
    private static OneDriveClient oneDriveAccount = null;
    /**
     * Built on first use and cleared whenever the stored token changes or the account is unlinked,
     * so the next get makes a client with the current token.
     */
    private static DbxClientV2 dropboxAccount = null;
    /**
     * Parsed once from the SuperSoundConfig pref and replaced directly by setSuperSoundConfig, so
     * reads after the first never parse JSON again.
     */
    private static SuperSoundProcessor.Config superSoundConfig = null;




    static {
        // The array size must match the number of assignments below; adding a screen means
        // changing both sizes and keeping screenTitleIds in step.
        screenKeys = new String[fullVersion ? 10 : 9];
        screenTitleIds = new int[screenKeys.length];
        int i = 0;
        screenKeys[i] = "albums";
        screenTitleIds[i] = R.string.albums_title;
        ++i;
        screenKeys[i] = "artists";
        screenTitleIds[i] = R.string.artists_title;
        ++i;
        screenKeys[i] = "playlists";
        screenTitleIds[i] = R.string.playlists_title;
        ++i;
        screenKeys[i] = "folders";
        screenTitleIds[i] = R.string.browser_title;
        ++i;
        screenKeys[i] = "songs";
        screenTitleIds[i] = R.string.songs_title;
        ++i;
        screenKeys[i] = "genres";
        screenTitleIds[i] = R.string.genres_title;
        ++i;
        screenKeys[i] = "composers";
        screenTitleIds[i] = R.string.composers_title;
        ++i;
        screenKeys[i] = "radio";
        screenTitleIds[i] = R.string.radio_title;
        ++i;
        if (fullVersion) {
            screenKeys[i] = "podcasts";
            screenTitleIds[i] = R.string.podcasts_title;
            ++i;
        }
        screenKeys[i] = "videos";
        screenTitleIds[i] = R.string.videos_title;

        // Every key here is uploaded by syncSettingsToFirebase when set locally, and applied by
        // SettingsEventListener when it arrives from Firestore.
        settingTypes.put("DownloadArtwork", Boolean.class);
        settingTypes.put("StreamingCache", Integer.class);
        settingTypes.put("LockPlayer", Boolean.class);
        settingTypes.put("DefaultScreen", String.class);
        settingTypes.put("EnabledScreens", String[].class);
        settingTypes.put("AppTheme", String.class);
        settingTypes.put("GridColumnsP", Integer.class);
        settingTypes.put("GridColumnsL", Integer.class);
        settingTypes.put("PortraitLock", Boolean.class);
        settingTypes.put("DefaultToListView", Boolean.class);
        settingTypes.put("FlatGrid", Boolean.class);
        settingTypes.put("GaplessPlayback", Boolean.class);
        settingTypes.put("LoudnessNorm", Boolean.class);
        settingTypes.put("RespectAudioDucking", Boolean.class);
        settingTypes.put("RespectAudioFocus", Boolean.class);
        settingTypes.put("HeadsetAutoplay", Boolean.class);
        settingTypes.put("BluetoothAutoplay", Boolean.class);
        settingTypes.put("LastFmScrobble", Boolean.class);
        settingTypes.put("Bookmarking", Boolean.class);
        settingTypes.put("BookmarkThreshold", Integer.class);
        settingTypes.put("PodcastDownloadCount", Integer.class);
        settingTypes.put("PodcastRefreshInterval", Integer.class);
    }

    /**
     * The base URL of an outside service (cloud APIs and their sign-in pages), stored under
     * "Url:" + its usual URL; unset, the usual URL itself.
     */
    public static String getServiceUrl(Context context, String url) {
        return Prefs.getCachedString(context, "Url:" + url, url);
    }

    public static boolean isDefaultToListView(Context context) {
        return Prefs.getCachedBoolean(context, "DefaultToListView", false);
    }

    public static float getPlaybackSpeed(Context context) {
        return Prefs.getCachedFloat(context, "PlaybackSpeed", 1.0f);
    }

    /**
     * Without equalizer access a new default config is built on every call, and neither the pref
     * nor the cache is touched. With access, the JSON is parsed once and cached, and a missing
     * pref or a null parse result falls back to the default build.
     */
    public static SuperSoundProcessor.Config getSuperSoundConfig(Context context) {
        if (!PremiumUtils.hasEqualizer(context))
            return new SuperSoundProcessor.Config.Builder().build();
        if (superSoundConfig == null) {
            String configJson = Prefs.getCachedString(context, "SuperSoundConfig", null);
            superSoundConfig = configJson != null ? SuperSoundProcessor.Config.fromJson(configJson) : null;
            if (superSoundConfig == null)
                superSoundConfig = new SuperSoundProcessor.Config.Builder().build();
        }
        return superSoundConfig;
    }

    public static boolean isEqEnabled(Context context) {
        // Goes through getSuperSoundConfig, so a user without equalizer access sees the default
        // config's flag.
        SuperSoundProcessor.Config config = getSuperSoundConfig(context);
        return config != null ? config.isEqEnabled(): false;
    }

    public static boolean isDownloadArtwork(Context context) {
        return Prefs.getCachedBoolean(context, "DownloadArtwork", false);
    }

    public static int getStreamingCache(Context context) {
        // Defaults to 100 until setStreamingCache stores a value; the unit is whatever the cache
        // code reading it expects.
        return Prefs.getCachedInt(context, "StreamingCache", 100);
    }

    public static boolean isArtworkEnabled(Context context) {
        // On Wi-Fi artwork is always allowed; the DownloadArtwork setting only matters on other
        // connections.
        return NetUtils.isWifiConnected(context) || isDownloadArtwork(context);
    }

    public static boolean isLastFmScrobbleEnabled(Context context) {
        // Runs only while the pref is unset. If any of the listed scrobbler packages is installed,
        // the setting is turned on and persisted through setLastFmScrobble, which also syncs it,
        // so this check never runs again. If none is installed, the pref stays unset and the
        // package check repeats on every call.
        if (!Prefs.isPrefSetOrCached(context, "LastFmScrobble")) {
            final String[] pkgs = new String[]{"fm.last.android", "com.adam.aslfms", "fr.outadev.lastfm.scrobb"};
            for (String pkg : pkgs) {
                if (SystemUtils.isPackageInstalled(context, pkg)) {
                    setLastFmScrobble(context, true);
                    return true;
                }
            }
        }
        return Prefs.getCachedBoolean(context, "LastFmScrobble", false);
    }

    public static boolean isRespectAudioDucking(Context context) {
        return Prefs.getCachedBoolean(context, "RespectAudioDucking", true);
    }

    public static boolean isRespectAudioFocus(Context context) {
        return Prefs.getCachedBoolean(context, "RespectAudioFocus", true);
    }

    public static boolean isHeadsetAutoplay(Context context) {
        return Prefs.getCachedBoolean(context, "HeadsetAutoplay", false);
    }

    public static boolean isBluetoothAutoplay(Context context) {
        return Prefs.getCachedBoolean(context, "BluetoothAutoplay", false);
    }

    public static boolean isBookmarking(Context context) {
        return Prefs.getCachedBoolean(context, "Bookmarking", true);
    }

    public static int getBookmarkThreshold(Context context) {
        return Prefs.getCachedInt(context, "BookmarkThreshold", 10);
    }

    public static boolean isDropboxLinked(Context context) {
        // Both prefs must exist. storeDropboxToken and storeAccount write the "oauth2:" marker as
        // the key and the token as the secret.
        return Prefs.getCachedString(context, "DropboxAccessKey", null) != null
                && Prefs.getCachedString(context, "DropboxAccessSecret", null) != null;
    }

    public static void unlinkDropbox(Context context) {
        // The remote entry is removed by user id, and only when one is stored; the Firebase work
        // finishes asynchronously after the prefs below are cleared. DropboxUserId is not among
        // the removed keys, so it survives an unlink.
        String userId = getDropboxUserId(context);
        if (!TextUtils.isEmpty(userId))
            syncAccount(new CloudAccount(1, userId), true);
        Prefs.removeKeys(context, new String[] {"DropboxAccessKey", "DropboxAccessSecret", "DropboxAccountName"});
        dropboxAccount = null;
    }

    public static DbxClientV2 getDropboxAccount(Context context) {
        if (dropboxAccount == null) {
            String dropboxAccessKey = Prefs.getCachedString(context, "DropboxAccessKey", null);
            String dropboxAccessSecret = Prefs.getCachedString(context, "DropboxAccessSecret", null);
            if (TextUtils.isEmpty(dropboxAccessKey) || TextUtils.isEmpty(dropboxAccessSecret))
                return null;
            // Only when the key holds the "oauth2:" marker is the stored secret used as the token;
            // any other key makes the client use "." as its token.
            String accessToken = dropboxAccessKey.equals("oauth2:") ? dropboxAccessSecret : ".";
            // The SDK's OkHttp3 requestor is wrapped in DropboxRequestor, so every API and content
            // call goes through the host override below. The client is then cached until the token
            // or link changes.
            dropboxAccount = new DbxClientV2(DbxRequestConfig.newBuilder("CloudPlayer")
                    .withHttpRequestor(new DropboxRequestor(context, new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())))
                    .build(), accessToken);
        }
        return dropboxAccount;
    }

    /** Sends the SDK's requests to the Dropbox hosts that the service URL settings give. */
    private static class DropboxRequestor extends HttpRequestor {
        private final Context context;
        private final HttpRequestor requestor;

        DropboxRequestor(Context context, HttpRequestor requestor) {
            this.context = context;
            this.requestor = requestor;
        }

        private String url(String url) {
            for (String host : new String[] {"https://api.dropboxapi.com/", "https://content.dropboxapi.com/"})
                if (url.startsWith(host))
                    return getServiceUrl(context, host) + url.substring(host.length());
            return url;
        }

        /**
         * Each HTTP verb only rewrites the URL and delegates to the wrapped requestor; headers and
         * responses are passed through untouched.
         */
        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return requestor.doGet(url(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPost(url(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPut(url(url), headers);
        }
    }

    public static String getDropboxAccountName(Context context) {
        return Prefs.getCachedString(context, "DropboxAccountName", null);
    }

    public static String getDropboxUserId(Context context) {
        return Prefs.getCachedString(context, "DropboxUserId", null);
    }




    public static boolean isOneDriveLinked(Context context) {
        // The refresh token alone decides whether the account counts as linked; the access token
        // and expiry may be missing.
        String token = Prefs.getCachedString(context, "OneDriveRefreshToken", null);
        return token != null;
    }

    public static OneDriveClient getOneDriveAccount(Context context) {
        if (oneDriveAccount == null) {
            // Expiry defaults to -1 and the access token to null when they were never stored.
            // OneDriveClient gets them as they are.
            String token = Prefs.getCachedString(context, "OneDriveRefreshToken", null);
            String accessToken = Prefs.getCachedString(context, "OneDriveAccessToken", null);
            long expires = Prefs.getCachedLong(context, "OneDriveExpires", -1);
            boolean useGraph = Prefs.getCachedBoolean(context, "OneDriveGraphApi", false);
            // With no refresh token the cache stays null and null is returned, so a later call
            // tries again after tokens arrive.
            if (token != null)
                oneDriveAccount = new OneDriveClient(context, token, accessToken, expires, useGraph);
        }
        return oneDriveAccount;
    }

    public static String getOneDriveAccountName(Context context) {
        return Prefs.getCachedString(context, "OneDriveAccountName", null);
    }

    public static String getOneDriveUserId(Context context) {
        return Prefs.getCachedString(context, "OneDriveUserId", null);
    }

    public static void unlinkOneDrive(Context context) {
        // OneDriveUserId is not removed below, so the id stays after an unlink while the tokens,
        // expiry, API flag and name are cleared.
        String userId = getOneDriveUserId(context);
        if (!TextUtils.isEmpty(userId))
            syncAccount(new CloudAccount(2, userId), true);
        Prefs.removeKeys(context, new String[] {"OneDriveRefreshToken", "OneDriveAccessToken", "OneDriveExpires", "OneDriveGraphApi", "OneDriveAccountName"});
        oneDriveAccount = null;
    }

    public static boolean isGoogleDriveLinked(Context context) {
        return Prefs.getCachedBoolean(context, "GoogleDriveLinked", false);
    }

    public static String getGoogleDriveUserId(Context context) {
        return Prefs.getCachedString(context, "GoogleDriveUserId", null);
    }

    /**
     * Needs both the linked flag and a stored user id. Either one missing returns null without
     * caching, so the client is built once both exist.
     */
    public static GoogleDriveClient getGoogleDriveAccount(Context context) {
        if (googleDriveAccount == null) {
            if (isGoogleDriveLinked(context)) {
                String userId = Prefs.getCachedString(context, "GoogleDriveUserId", null);
                if (userId != null)
                    googleDriveAccount = new GoogleDriveClient(context, userId);
            }
        }
        return googleDriveAccount;
    }

    /**
     * A stored column count always wins. Otherwise, on API 17 and newer, a copy of the current
     * configuration is given width and height for the requested orientation, and cover_columns is
     * read from resources for that configuration. This gives each orientation the count its
     * resource qualifiers define, even while the device is held the other way.
     */
    private static int getGridColumns(Context context, String key, boolean isLandscape) {
        int defaultColumns = isLandscape ? 3 : 2;
        int columns = defaultColumns;

        if (Prefs.isPrefSetOrCached(context, key))
            columns = Prefs.getCachedInt(context, key, defaultColumns);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.content.res.Configuration config = context.getResources().getConfiguration();
            android.content.res.Configuration newConfig = new android.content.res.Configuration();
            newConfig.setTo(config);
            // For example, a 400x700 dp screen asked for landscape gets screenWidthDp 700 and
            // screenHeightDp 400, whatever its current orientation.
            int smallerWidth = Math.min(config.screenWidthDp, config.screenHeightDp);
            int greaterWidth = Math.max(config.screenWidthDp, config.screenHeightDp);
            newConfig.screenHeightDp = isLandscape ? smallerWidth : greaterWidth;
            newConfig.screenWidthDp = isLandscape ? greaterWidth : smallerWidth;
            Context newContext = context.createConfigurationContext(newConfig);
            columns = newContext.getResources().getInteger(R.integer.cover_columns);
        }
        // Below API 17 with nothing stored, the plain defaults of 3 columns in landscape and 2 in
        // portrait remain.
        return columns;
    }

    public static int getGridColumnsLandscape(Context context) {
        return getGridColumns(context, "GridColumnsL", true);
    }

    public static int getGridColumnsPortrait(Context context) {
        return getGridColumns(context, "GridColumnsP", false);
    }

    public static int getGridColumns(Context context) {
        // Chooses the landscape or portrait count from the orientation the resources report right
        // now.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? getGridColumnsLandscape(context) : getGridColumnsPortrait(context);
    }

    /**
     * One cursor pref per Dropbox account id, so several accounts can keep separate change
     * cursors.
     */
    private static String getDropboxCursorKey(String accountId) {
        return "DropboxCursor-" + accountId;
    }

    public static void setPlaybackSpeed(Context context, float newSpeed) {
        // Written straight to Prefs, so playback speed stays on this device and is never synced.
        Prefs.putFloat(context, "PlaybackSpeed", newSpeed);
    }

    public static void setPodcastDownloadCount(Context context, int newCount) {
        storeInt(context, "PodcastDownloadCount", newCount);
    }

    /**
     * Both orientations are stored and synced as separate keys, each with its own Firestore write.
     */
    public static void setGridColumns(Context context, int newColumnsP, int newColumnsL) {
        storeInt(context, "GridColumnsP", newColumnsP);
        storeInt(context, "GridColumnsL", newColumnsL);
    }

    /**
     * Persists the JSON and swaps the cached config before broadcasting, so a receiver that calls
     * getSuperSoundConfig on "SuperSoundConfigChanged" gets the new config. The config is not
     * synced to Firestore.
     */
    public static void setSuperSoundConfig(Context context, SuperSoundProcessor.Config newConfig) {
        Prefs.putString(context, "SuperSoundConfig", newConfig.toJson());
        superSoundConfig = newConfig;

        final Intent intent = new Intent("SuperSoundConfigChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void setUserEmail(Context context, String newEmail) {
        Prefs.putString(context, "UserEmail", newEmail);
    }

    /**
     * The local write happens first and always. syncSetting may then return without doing
     * anything, and the pref still keeps the new value.
     */
    private static void storeInt(Context context, String key, int value) {
        Prefs.putInt(context, key, value);
        syncSetting(context, key, value);
    }

    /**
     * A null token removes the pref, so getGoogleDriveChangeToken returns null for that account
     * afterwards.
     */
    public static void setGoogleDriveChangeToken(Context context, String account, Long changeToken) {
        String key = getGoogleDriveChangeKey(account);
        if (changeToken == null)
            Prefs.removePref(context, key);
        else
            Prefs.putLong(context, key, changeToken);
    }

    /**
     * Only users with the monthly pass who are signed in have their settings synced; for anyone
     * else this returns silently. The value is merged into users/{uid}/settings/{package}, so the
     * document's other fields are kept. A failed write is only logged, and nothing retries it.
     */
    private static void syncSetting(Context context, final String key, final Object value) {
        if (!PremiumUtils.hasTwistPassMonthly(context))
            return;
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser user = auth.getCurrentUser();
        if (user == null)
            return;
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        FirebaseFirestore.getInstance().collection("users").document(user.getUid()).collection("settings").document(context.getPackageName()).set(values, SetOptions.merge()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (!task.isSuccessful())
                    Log.e("Settings", "Could not store setting", task.getException());
                return null;
            }
        });
    }

    public static void storeDropboxToken(final Context context, final String userId, final String token) {
        // A non-null token replaces the stored marker and secret and drops the cached client. An
        // empty string is stored too, but it is not synced below.
        if (token != null) {
            Prefs.putString(context, "DropboxAccessKey", "oauth2:");
            Prefs.putString(context, "DropboxAccessSecret", token);
            dropboxAccount = null;
        }
        // The account is mirrored only when both the user id and the token are non-empty.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            CloudAccount account = new CloudAccount(1, userId);
            account.accessToken = token;
            syncAccount(account, false);
        }
    }

    /**
     * The set is turned into a list because Firestore stores arrays, not sets;
     * SettingsEventListener turns it back into a HashSet.
     */
    private static void storeStringSet(Context context, String key, Set<String> values) {
        Prefs.putStringSet(context, key, values);
        syncSetting(context, key, Arrays.asList(values.toArray()));
    }

    public static void setEnabledScreens(Context context, Set<String> enabledScreens) {
        // The old set is read before the store, so only a change that turns on a videos screen
        // that was off starts a media scan.
        Set<String> oldScreens = getEnabledScreens(context);
        storeStringSet(context, "EnabledScreens", enabledScreens);

        if (!oldScreens.contains("videos") && enabledScreens.contains("videos"))
            MediaLibraryService.startScan(context, false);
    }

    /**
     * Restores a cloud link in prefs from a CloudAccount, without writing anything to Firebase.
     * Dropbox needs an access token and OneDrive a refresh token, and without one only an error is
     * logged. Google Drive needs just the user id, and any other type value is ignored.
     */
    public static void storeAccount(Context context, CloudAccount account) {
        if (TextUtils.isEmpty(account.userid)) {
            Log.e("SettingsUtils", "storeAccount: null userid");
            return;
        }
        switch (account.type) {
            case 1: { // Dropbox
                String token = account.getAccessToken();
                if (!TextUtils.isEmpty(token)) {
                    Prefs.putString(context, "DropboxUserId", account.userid);
                    Prefs.putString(context, "DropboxAccessKey", "oauth2:");
                    Prefs.putString(context, "DropboxAccessSecret", token);
                    // The cached client is dropped so that the next getDropboxAccount call uses
                    // the token just stored.
                    dropboxAccount = null;
                } else
                    Log.e("SettingsUtils", "storeAccount: missing token for Dropbox");
                break;
            }
            case 2: { // OneDrive
                String token = account.getRefreshToken();
                if (!TextUtils.isEmpty(token)) {
                    Prefs.putString(context, "OneDriveUserId", account.userid);
                    Prefs.putString(context, "OneDriveRefreshToken", token);
                    Prefs.putBoolean(context,  "OneDriveGraphApi", true);
                } else
                    Log.e("SettingsUtils", "storeAccount: missing token for OneDrive");
                break;
            }
            case 3: { // Google Drive
                Prefs.putString(context, "GoogleDriveUserId", account.userid);
                Prefs.putBoolean(context, "GoogleDriveLinked", true);
                break;
            }
        }
    }

    public static void setRememberShuffle(Context context, boolean enabled) {
        Prefs.putBoolean(context, "RememberShuffle", enabled);
    }

    /**
     * Reads the user's account children of the same type once. When adding, an existing entry with
     * the same userid stops the method and otherwise a new child is pushed. When removing, the
     * first child with that userid is deleted. With no signed-in user nothing happens, and unlike
     * syncSetting there is no pass check. Failures are only logged.
     */
    private static void syncAccount(CloudAccount account, final boolean remove) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null)
            return;
        final String uid = user.getUid();
        DatabaseReference accounts = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("accounts");
        accounts.orderByChild("type").equalTo(account.type).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot accountRef: dataSnapshot.getChildren()) {
                    // With remove set, the first child with the same userid is deleted, and the
                    // loop stops there. Only one entry is removed per call.
                    if (remove) {
                        CloudAccount remoteAccount = accountRef.getValue(CloudAccount.class);
                        if (remoteAccount != null && account.userid.equals(remoteAccount.userid)) {
                            accountRef.getRef().setValue(null);
                            return;
                        }
                        continue;
                    }
                    // A child with the same type and userid means the account is already mirrored,
                    // so no duplicate is pushed.
                    if (accountRef.child("type").getValue(Integer.class).equals(account.type)) {
                        CloudAccount remoteAccount = accountRef.getValue(CloudAccount.class);
                        if (account.userid.equals(remoteAccount.userid))
                            return;
                    }
                }
                // A removal that found no matching child ends here, with nothing written.
                if (remove)
                    return;
                // Each account is a new child, stored in its encrypted map form.
                accounts.push().setValue(account.toMap(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference ref) {
                        if (databaseError != null)
                            Log.e("AppSettings", "Error while adding account to Firebase: " + databaseError.getMessage());
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("AppSettings", "Could not add account to Firebase: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Both tokens must be present, or false is returned and the prefs stay untouched. Expiry is -1
     * when the extra is missing.
     */
    public static boolean handleOneDriveAuthIntent(Context applicationContext, Intent data) {
        String refreshToken = data.getStringExtra("refresh_token");
        String accessToken = data.getStringExtra("access_token");
        long expires = data.getLongExtra("expires", -1);
        if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(accessToken)) {
            Prefs.putString(applicationContext, "OneDriveRefreshToken", refreshToken);
            Prefs.putString(applicationContext, "OneDriveAccessToken", accessToken);
            Prefs.putLong(applicationContext, "OneDriveExpires", expires);
            Prefs.putBoolean(applicationContext,  "OneDriveGraphApi", true);
            // Dropping the cached client makes the next getOneDriveAccount build one with these
            // tokens.
            oneDriveAccount = null;
            // Syncing needs a user id that is already stored. When it is missing here,
            // setOneDriveUserId mirrors the account later, because by then the refresh token is
            // stored.
            String userId = getOneDriveUserId(applicationContext);
            if (!TextUtils.isEmpty(userId)) {
                CloudAccount account = new CloudAccount(2, userId);
                account.refreshToken = refreshToken;
                syncAccount(account, false);
            }
            return true;
        } else
            return false;
    }

    /**
     * Expects menu_items in the same order as the full screen list. For example, with 10 names a
     * to j the copy keeps a to i, and the last slot is then overwritten with j, giving a to h
     * followed by j.
     */
    public static String[] getScreenNames(Context context) {
        final String[] screenNames = context.getResources().getStringArray(R.array.menu_items);
        if (fullVersion)
            return screenNames;
        // Remove podcasts from the list.
        String[] names = Arrays.copyOf(screenNames, screenNames.length - 1);
        names[names.length - 1] = screenNames[screenNames.length - 1];
        return names;
    }

    public static String getGoogleDriveAccountName(Context context) {
        return Prefs.getCachedString(context, "GoogleDriveAccountName", null);
    }

    /**
     * Only the name and the linked flag are removed. GoogleDriveUserId stays, and the remote entry
     * is deleted only when that id is non-empty.
     */
    public static void unlinkGoogleDrive(Context context) {
        String userId = getGoogleDriveUserId(context);
        if (!TextUtils.isEmpty(userId))
            syncAccount(new CloudAccount(3, userId), true);
        Prefs.removeKeys(context, new String[] {"GoogleDriveAccountName", "GoogleDriveLinked"});
        googleDriveAccount = null;
    }

    public static boolean isCloudLinked(Context context) {
        return isDropboxLinked(context) || isOneDriveLinked(context) || isGoogleDriveLinked(context);
    }

    /**
     * Each unlink clears its own prefs and cached client and queues its remote removal. A cloud
     * scan is then started.
     */
    public static void unlinkAllAccounts(Context context) {
        unlinkGoogleDrive(context);
        unlinkOneDrive(context);
        unlinkDropbox(context);
        MediaLibraryService.startCloudScan(context, null, 1);
    }

    public static boolean isAllPlayInstalled(Context context) {
        return SystemUtils.isPackageInstalled(context, "com.qualcomm.qce.allplay.jukebox") ||
                SystemUtils.isPackageInstalled(context, "com.qualcomm.qce.allplay.radio") ||
                SystemUtils.isPackageInstalled(context, "com.alcatel.allplay.musicbox");
    }

    public static boolean isAllPlayEnabled(Context context) {
        // An explicit AllPlaySupport pref always wins. Without one, support follows whether any of
        // the listed AllPlay packages is installed.
        return Prefs.isPrefSetOrCached(context, "AllPlaySupport") ? Prefs.getCachedBoolean(context, "AllPlaySupport", false) : isAllPlayInstalled(context);
    }

    /**
     * Run at start and on each sign-in or sign-out (App). The listening of the user before ends;
     * a paid signed-in user's settings document is then listened to and uploaded.
     */
    public static void syncSettingsToFirebase(final Context context) {
        // The earlier listener is always removed first. That way signing out or losing the pass
        // stops updates, and repeated calls never stack listeners.
        if (settingsRegistration != null) {
            settingsRegistration.remove();
            settingsRegistration = null;
        }
        if (!PremiumUtils.hasTwistPassMonthly(context))
            return;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null)
            return;
        // The same users/{uid}/settings/{package} path that syncSetting writes to.
        final DocumentReference settingsRef = FirebaseFirestore.getInstance().collection("users").document(user.getUid()).collection("settings").document(context.getPackageName());
        // Listens to the whole settings collection. SettingsEventListener then skips every
        // document whose id is not this package name.
        settingsRegistration = settingsRef.getParent().addSnapshotListener(new SettingsEventListener(context));
        // When the FirebaseSettingsSync pref is true, the method only listens and uploads no local
        // values.
        if (Prefs.getCachedBoolean(context, "FirebaseSettingsSync", false)) {
            return;
        }
        // The remote document is read first, only so the code can see whether it already has
        // SyncTime. Local values are then merged over it. A failed read skips both the upload and
        // the broadcast.
        settingsRef.get().continueWith(new Continuation<DocumentSnapshot, Void>() {
            @Override
            public Void then(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    final DocumentSnapshot dataSnapshot = task.getResult();
                    final HashMap<String, Object> settings = new HashMap<>();
                    // Unset prefs are left out, so their defaults stay in effect.
                    for (String key : settingTypes.keySet()) {
                        if (!Prefs.isPrefSetOrCached(context, key))
                            continue;
                        Class clazz = settingTypes.get(key);
                        if (clazz.equals(String.class))
                            settings.put(key, Prefs.getCachedString(context, key, ""));
                        else if (clazz.equals(String[].class))
                            settings.put(key, Arrays.asList(Prefs.getCachedStringSet(context, key, new HashSet<String>()).toArray()));
                        else if (clazz.equals(Boolean.class))
                            settings.put(key, Prefs.getCachedBoolean(context, key, false));
                        else if (clazz.equals(Integer.class))
                            settings.put(key, Prefs.getCachedInt(context, key, 0));
                    }
                    // SyncTime is set from the server clock only the first time, so later uploads
                    // keep the original value.
                    if (!dataSnapshot.contains("SyncTime")) {
                        settings.put("SyncTime", FieldValue.serverTimestamp());
                    }
                    // The merge keeps remote keys that are not in this map. The result of the
                    // write is not checked.
                    settingsRef.set(settings, SetOptions.merge());
                    // let the app apply the synced settings
                    Bundle bundle = new Bundle();
                    // The broadcast carries exactly the uploaded map, without the SyncTime entry's
                    // value being resolved.
                    bundle.putSerializable("settings", settings);
                    Intent intent = new Intent("SyncSettings");
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return null;
            }
        });
    }

    /**
     * The active snapshot listener, or null when settings are not being listened to.
     */
    private static ListenerRegistration settingsRegistration;

    /**
     * Brings this app's settings document, as it changes here or on another device, into prefs: each
     * synced key by its type in settingTypes.
     */
    static class SettingsEventListener implements EventListener<QuerySnapshot> {
        private final Context context;

        SettingsEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
            if (error != null) {
                Log.e("Settings", "settings onEvent error", error);
                return;
            }
            for (DocumentChange change : value.getDocumentChanges()) {
                DocumentSnapshot doc = change.getDocument();
                if (change.getType() == DocumentChange.Type.REMOVED || !doc.getId().equals(context.getPackageName()))
                    continue;
                for (String key : settingTypes.keySet()) {
                    // doc.getData() is read again for each key; each value is looked up by the
                    // same key names the upload used.
                    Object setting = doc.getData().get(key);
                    Class clazz = settingTypes.get(key);
                    if (setting == null)
                        continue;
                    if (clazz.equals(String.class))
                        Prefs.putString(context, key, (String) setting);
                    else if (clazz.equals(String[].class))
                        Prefs.putStringSet(context, key, new HashSet<String>((List<String>) setting));
                    else if (clazz.equals(Boolean.class))
                        Prefs.putBoolean(context, key, (Boolean) setting);
                    else if (clazz.equals(Integer.class))
                        Prefs.putInt(context, key, ((Number) setting).intValue());
                }
            }
        }
    }

    private static String getOneDriveChangeKey(String accountId) {
        return "OneDriveChangeToken-" + accountId;
    }

    /**
     * The interval is stored before the update is rescheduled, so the schedule is worked out from
     * the new value.
     */
    public static void setPodcastRefreshInterval(Context context, int newInterval) {
        storeInt(context, "PodcastRefreshInterval", newInterval);
        PodcastUpdateService.scheduleUpdate(context);
    }

    public static void setUserName(Context context, String newName) {
        Prefs.putString(context, "UserName", newName);
    }

    /**
     * A null cursor removes the pref, so getDropboxCursor returns null and the account's change
     * listing starts without a cursor.
     */
    public static void setDropboxCursor(Context context, String account, String cursor) {
        String key = getDropboxCursorKey(account);
        if (cursor == null)
            Prefs.removePref(context, key);
        else
            Prefs.putString(context, key, cursor);
    }

    private static void storeBoolean(Context context, String key, boolean value) {
        Prefs.putBoolean(context, key, value);
        syncSetting(context, key, value);
    }

    public static void setFlatGrid(Context context, boolean isFlat) {
        storeBoolean(context, "FlatGrid", isFlat);
    }

    public static boolean isRememberShuffle(Context context) {
        return Prefs.getCachedBoolean(context, "RememberShuffle", false);
    }

    private static String getGoogleDriveChangeKey(String accountId) {
        return "GoogleDriveChangeToken-" + accountId;
    }

    public static boolean isFlatGridEnabled(Context context) {
        // The stored choice only takes effect with premium access. Without it this returns false,
        // even though the pref stays true.
        return Prefs.getCachedBoolean(context, "FlatGrid", false) && PremiumUtils.hasPremiumAccess(context);
    }

    /**
     * Stored, and synced when possible, before the broadcast, so receivers of
     * "StreamingCacheSizeChanged" read the new size.
     */
    public static void setStreamingCache(Context context, int streamingCache) {
        storeInt(context, "StreamingCache", streamingCache);

        final Intent intent = new Intent("StreamingCacheSizeChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Choosing videos as the default screen starts a media scan, like enabling the videos screen
     * in setEnabledScreens. The choice is also logged as an analytics event.
     */
    public static void setDefaultScreen(Context context, String defaultScreen) {
        storeString(context, "DefaultScreen", defaultScreen);
        if ("videos".equals(defaultScreen))
            MediaLibraryService.startScan(context, false);

        final Bundle bundle = new Bundle();
        bundle.putString("name", defaultScreen);
        App.logEvent(context, "dt_default_screen_set", bundle);
    }

    public static void setOneDriveCursor(Context context, String accountId, String cursor) {
        String key = getOneDriveChangeKey(accountId);
        if (cursor == null)
            Prefs.removePref(context, key);
        else
            Prefs.putString(context, key, cursor);
    }

    /**
     * Only the LoudnessNorm flag is synced. The loudness values go into the sound config, which
     * stays local: the listed values when the setting is on, and all zeros when it is off. Without
     * equalizer access, the default config is the one copied and stored.
     */
    public static void setLoudnessNorm(Context context, boolean isLoudnessNorm) {
        storeBoolean(context, "LoudnessNorm", isLoudnessNorm);
        SuperSoundProcessor.Config.Builder builder = new SuperSoundProcessor.Config.Builder(getSuperSoundConfig(context));
        setSuperSoundConfig(context, builder.setLoudness(isLoudnessNorm ? -16 : 0, isLoudnessNorm ? 11 : 0, isLoudnessNorm ? -1.5 : 0).build());
        if (isLoudnessNorm)
            App.logEvent(context, "dt_loudness_enabled");
    }

    public static boolean isLoudnessNormEnabled(Context context) {
        // Needs both the stored flag and loudness normalization access.
        return Prefs.getCachedBoolean(context, "LoudnessNorm", false) && PremiumUtils.hasLoudnessNormalization(context);
    }

    public static void setBookmarkThreshold(Context context, int bookmarkThreshold) {
        storeInt(context, "BookmarkThreshold", bookmarkThreshold);
    }

    public static void setAppTheme(Context context, String theme) {
        storeString(context, "AppTheme", theme);
    }

    private static void storeString(Context context, String key, String value) {
        Prefs.putString(context, key, value);
        syncSetting(context, key, value);
    }

    public static void setGaplessPlayback(Context context, boolean enable) {
        storeBoolean(context, "GaplessPlayback", enable);
    }

    public static boolean isGaplessPlayback(Context context) {
        // Gapless playback defaults to on, but it only counts as enabled with premium access.
        return Prefs.getCachedBoolean(context, "GaplessPlayback", true) && PremiumUtils.hasPremiumAccess(context);
    }

    public static void setDropboxAccountName(Context context, String accountName) {
        Prefs.putString(context, "DropboxAccountName", accountName);
    }

    public static void setLockPlayer(Context context, boolean lockPlayer) {
        storeBoolean(context, "LockPlayer", lockPlayer);
    }

    /**
     * The full version skips the premium check. Other builds need premium access as well as the
     * stored flag.
     */
    public static boolean isLockPlayerEnabled(Context context) {
        return Prefs.getCachedBoolean(context, "LockPlayer", false) &&
                (App.fullVersion || PremiumUtils.hasPremiumAccess(context));
    }

    /**
     * Unlike setOneDriveUserId and setGoogleDriveUserId, storing the Dropbox id does not mirror
     * the account; that happens in storeDropboxToken when a token arrives with the id.
     */
    public static void setDropboxUserId(Context context, String newUserId) {
        if (newUserId == null)
            Prefs.removePref(context, "DropboxUserId");
        else
            Prefs.putString(context, "DropboxUserId", newUserId);
    }

    public static void setAirSyncEnabled(Context context, boolean enable) {
        // Stored locally only, and only turning it on is logged as an event.
        Prefs.putBoolean(context, "AirSyncEnabled", enable);
        if (enable)
            App.logEvent(context, "dt_airsync_enabled");
    }

    public static String getDropboxCursor(Context context, String account) {
        return Prefs.getCachedString(context, getDropboxCursorKey(account), null);
    }

    public static void setPlaylistAutoImport(Context context, boolean enable) {
        Prefs.putBoolean(context, "PlaylistAutoImport", enable);
    }

    public static int getPodcastDownloadCount(Context context) {
        // One download is the default until setPodcastDownloadCount stores another count.
        return Prefs.getCachedInt(context, "PodcastDownloadCount", 1);
    }

    public static void setOneDriveAccountName(Context context, String accountName) {
        Prefs.putString(context, "OneDriveAccountName", accountName);
    }

    public static void setLocalMediaImport(Context context, boolean localMediaImport) {
        Prefs.putBoolean(context, "LocalMediaImport", localMediaImport);
    }

    public static int getPodcastRefreshInterval(Context context) {
        // Twelve is the default until setPodcastRefreshInterval stores another value; the unit is
        // whatever PodcastUpdateService expects.
        return Prefs.getCachedInt(context, "PodcastRefreshInterval", 12);
    }

    /**
     * A null id only removes the pref. A new id is mirrored only when a refresh token is already
     * stored, and that covers the case where handleOneDriveAuthIntent ran before the id was known.
     */
    public static void setOneDriveUserId(Context context, String newUserId) {
        if (newUserId == null)
            Prefs.removePref(context, "OneDriveUserId");
        else {
            Prefs.putString(context, "OneDriveUserId", newUserId);
            String token = Prefs.getCachedString(context, "OneDriveRefreshToken", null);
            if (!TextUtils.isEmpty(token)) {
                CloudAccount account = new CloudAccount(2, newUserId);
                account.refreshToken = token;
                syncAccount(account, false);
            }
        }
    }

    public static void setDownloadedOnly(Context context, boolean downloadedOnly) {
        Prefs.putBoolean(context, "DownloadedOnly", downloadedOnly);
    }

    public static String getOneDriveCursor(Context context, String account) {
        return Prefs.getCachedString(context, getOneDriveChangeKey(account), null);
    }

    public static void setPortraitLock(Context context, boolean lock) {
        storeBoolean(context, "PortraitLock", lock);
    }

    public static boolean isAirSyncEnabled(Context context) {
        return Prefs.getCachedBoolean(context, "AirSyncEnabled", true) && PremiumUtils.hasAirSync(context);
    }

    /**
     * A null id removes only the id. The linked flag stays, so getGoogleDriveAccount returns null
     * because it needs both. A non-null id marks the account linked and mirrors it at once, since
     * Google Drive accounts carry no token.
     */
    public static void setGoogleDriveUserId(Context context, String newUserId) {
        if (newUserId == null)
            Prefs.removePref(context, "GoogleDriveUserId");
        else {
            Prefs.putString(context, "GoogleDriveUserId", newUserId);
            Prefs.putBoolean(context, "GoogleDriveLinked", true);
            syncAccount(new CloudAccount(3, newUserId), false);
        }
    }

    public static void setDefaultToListView(Context context, boolean defaultToListView) {
        storeBoolean(context, "DefaultToListView", defaultToListView);
        // These three keys are removed on every call, whatever the new value is.
        Prefs.removeKeys(context, new String[] {"AlbumsListView", "ArtistsListView", "PlaylistsListView"});
    }

    public static boolean isPlaylistAutoImport(Context context) {
        return Prefs.getCachedBoolean(context, "PlaylistAutoImport", false);
    }

    public static Long getGoogleDriveChangeToken(Context context, String account) {
        String key = getGoogleDriveChangeKey(account);
        // Returns null when the pref is unset; the 0 default is never returned, because the key is
        // checked first.
        return !Prefs.isPrefSetOrCached(context, key) ? null : Prefs.getCachedLong(context, key, 0);
    }

    /**
     * The default depends on the storage permission. Before Android M permissions are granted at
     * install, so the default is true; later it is true only when read access is granted. This
     * read uses Prefs.getBoolean rather than the cached form the other getters use.
     */
    public static boolean isLocalMediaImportEnabled(Context context) {
        boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return Prefs.getBoolean(context, "LocalMediaImport", granted);
    }

    /**
     * Returns false when the state already matches, and then nothing is stored or broadcast.
     * Otherwise a copy with the new flag is saved through setSuperSoundConfig, which broadcasts
     * it, and true is returned.
     */
    public static boolean setEqEnabled(Context context, boolean enable) {
        SuperSoundProcessor.Config config = getSuperSoundConfig(context);
        if (config == null || config.isEqEnabled() == enable)
            return false;
        setSuperSoundConfig(context, new SuperSoundProcessor.Config.Builder(config).setEqEnabled(enable).build());
        if (enable)
            App.logEvent(context, "dt_eq_enabled");
        return true;
    }

    public static void setGoogleDriveAccountName(Context context, String accountName) {
        Prefs.putString(context, "GoogleDriveAccountName", accountName);
    }

    public static void setDownloadArtwork(Context context, boolean downloadArtwork) {
        storeBoolean(context, "DownloadArtwork", downloadArtwork);
    }

    public static boolean isDownloadedOnly(Context context) {
        return Prefs.getCachedBoolean(context, "DownloadedOnly", false);
    }

    public static String getUserEmail(Context context) {
        return Prefs.getCachedString(context, "UserEmail", null);
    }

    public static void setLastFmScrobble(Context context, boolean enable) {
        storeBoolean(context, "LastFmScrobble", enable);
    }

    public static String getUserName(Context context) {
        return Prefs.getCachedString(context, "UserName", null);
    }

    public static void setRespectAudioDucking(Context context, boolean enable) {
        storeBoolean(context, "RespectAudioDucking", enable);
    }

    /**
     * Email and name are added only when stored, so a user with neither gets an identity without
     * identifiers.
     */
    public static AnonymousIdentity getAnonymousIdentity(Context context) {
        AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
        String email = getUserEmail(context);
        String name = getUserName(context);
        if (email != null)
            builder.withEmailIdentifier(email);
        if (name != null)
            builder.withNameIdentifier(name);
        return (AnonymousIdentity) builder.build();
    }

    public static void setRespectAudioFocus(Context context, boolean enable) {
        storeBoolean(context, "RespectAudioFocus", enable);
    }

    public static void setHeadsetAutoplay(Context context, boolean enable) {
        storeBoolean(context, "HeadsetAutoplay", enable);
    }

    public static void setBluetoothAutoplay(Context context, boolean enable) {
        storeBoolean(context, "BluetoothAutoplay", enable);
    }

    public static void setBookmarking(Context context, boolean enabled) {
        storeBoolean(context, "Bookmarking", enabled);
    }

    public static String getDefaultScreen(Context context) {
        return Prefs.getCachedString(context, "DefaultScreen", "albums");
    }

    public static void setAllPlaySupport(Context context, boolean enabled) {
        Prefs.putBoolean(context, "AllPlaySupport", enabled);
        if (enabled)
            AllPlayManager.start(context);
        else
            AllPlayManager.stop(context);
    }

    public static Set<String> getEnabledScreens(Context context) {
        // A stored set is returned as it is, even if it is empty.
        Set<String> enabledScreens = Prefs.getCachedStringSet(context, "EnabledScreens", null);
        if (enabledScreens != null)
            return enabledScreens;
        // By default all screens are enabled, except for the last (videos) one when not the full version
        return new HashSet<>(Arrays.asList(Arrays.copyOf(screenKeys, screenKeys.length - (App.fullVersion ? 0 : 1))));
    }

    public static boolean isVideosEnabled(Context context) {
        Set<String> enabledScreens = AppSettings.getEnabledScreens(context);
        String defaultScreen = AppSettings.getDefaultScreen(context);
        // Videos also counts as enabled when it is the default screen, even if it is missing from
        // the enabled set.
        return enabledScreens.contains("videos") || "videos".equals(defaultScreen);
    }

    public static String getAppTheme(Context context) {
        // With no stored theme, the full version starts dark and other builds start light.
        return Prefs.getCachedString(context, "AppTheme", App.fullVersion ? "dark" : "light");
    }

    /**
     * Any other stored name returns null, and the caller must handle that case.
     */
    public static Integer getAppThemeResId(Context context) {
        final String theme = getAppTheme(context);
        if ("light".equals(theme))
            return R.style.MusicTheme_Light;
        if ("dark".equals(theme))
            return R.style.MusicTheme_Dark;
        if ("black".equals(theme))
            return R.style.MusicTheme_Black;
        if ("red".equals(theme))
            return R.style.MusicTheme_Dark_Red;
        if ("blue".equals(theme))
            return R.style.MusicTheme_Dark_Blue;
        return null;
    }

    public static boolean isDarkTheme(Context context) {
        final String theme = getAppTheme(context);
        // Only dark and black count as dark here, even though red and blue map to Dark styles in
        // getAppThemeResId.
        return "dark".equals(theme) || "black".equals(theme);
    }

    public static boolean isPortraitLock(Context context) {
        // Stored through storeBoolean and listed in settingTypes, so this value can arrive from
        // another device through SettingsEventListener.
        return Prefs.getCachedBoolean(context, "PortraitLock", false);
    }
}

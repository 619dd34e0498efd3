/*
 * Talks to the OneDrive web APIs for one account. It builds the OAuth sign-in intent, turns auth
 * codes and refresh tokens into access tokens, and makes drive requests with them. Token responses
 * go through parseTokenResponse into an Intent of extras, and storeTokens copies those into the
 * accessToken, refreshToken and expiresAt fields that every request reads. Each blocking drive
 * method first compares expiresAt with the clock and calls refreshToken() when it has passed.
 * getChanges reads one page of delta changes and writes the kept files, folder links and
 * continuation tokens back into the ItemPathResolver, which must be passed in again on the next
 * call to continue. Business accounts use Graph endpoints with @odata links; the others use the
 * consumer API with a delta token query parameter.
 */
package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.valreVel.storage.OneDriveActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveClient {
    private static final Logger LOG = LoggerFactory.getLogger("OneDriveClient");

    /**
     * Carries the delta state between getChanges calls (paging link, delta token, parent links,
     * items, trashed ids) through fields inherited from FileTree; getPath delegates to resolvePath
     * with "root" as the top id.
     */
    public static class ItemPathResolver extends FileTree<DriveItem, String> {
        @Override
        public String getPath(String itemId) {
            return resolvePath(itemId, "root");
        }
    }

    /**
     * Parsed from the body of the "drive" endpoint. The constructor throws JSONException when
     * owner.user.id or quota total/remaining is absent, and both callers treat that as a failed
     * fetch.
     */
    public static class DriveInfo {
        public String userId = null;
        public String userDisplayName = null;

        /**
         * -1 marks "unknown"; a constructor that does not throw always overwrites both from the
         * quota object.
         */
        public long totalSpace = -1;
        public long remainingSpace = -1;

        public DriveInfo(final String json) throws JSONException {
            JSONObject result = new JSONObject(json);
            JSONObject owner = result.getJSONObject("owner").getJSONObject("user");
            userId = owner.getString("id");
            userDisplayName = owner.optString("displayName");
            // A missing or empty display name falls back to the literal "OneDrive".
            if (TextUtils.isEmpty(userDisplayName)) userDisplayName = "OneDrive";
            JSONObject quota = result.getJSONObject("quota");
            totalSpace = quota.getLong("total");
            remainingSpace = quota.getLong("remaining");
        }

        @Override
        public String toString() {
            return "DriveInfo { userId=" + userId + ", userDisplayName=[" + userDisplayName + "], totalSpace=" + totalSpace + ", " +
                    "remainingSpace=" + remainingSpace + "}";
        }
    }

    public interface DriveInfoListener {
        void onSuccess(DriveInfo info);

        void onError();
    }

    public interface TokenListener {
        void onSuccess(Intent intent);

        void onError();
    }

    /**
     * Package-private callback used only by the asynchronous refreshAccessToken.
     */
    interface RefreshListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Non-static inner class so that getContent can reach the enclosing client's getItemContentUri
     * and its current tokens.
     */
    public class DriveItem {
        public String id = null;
        public String name = null;
        public String parentId = null;
        /**
         * Items built by getChanges always have a real size, because entries without "size" are
         * skipped there.
         */
        public long size = -1;
        public String mimeType = null;
        public MediaMetadataCompat metadata = null;

        private String parentPath = null;
        private long lastModified = 0;

        public DriveItem(String id, String name, String parentId, long size, String mimeType, MediaMetadataCompat metadata) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
            this.size = size;
            this.mimeType = mimeType;
            this.metadata = metadata;
        }

        /**
         * Returns the redirect target of the content request with no extra headers, or null when
         * the token refresh or the request fails.
         */
        public Pair<Uri, Map<String, String>> getContent() {
            Uri uri = getItemContentUri(id);
            if (uri == null)
                return null;
            return new Pair<>(uri, null);
        }
    }

    private Context context = null;

    private String refreshToken = null;
    private String accessToken = null;

    /**
     * Epoch milliseconds after which accessToken counts as expired; -1 makes the first request
     * refresh before it runs.
     */
    private long expiresAt = -1;

    /**
     * Chooses both the API base in getApiBase and the token endpoint and body format used for
     * refreshes.
     */
    private boolean isBusinessAccount;

    public OneDriveClient(Context context, String refreshToken, String accessToken, long expiresAt, boolean isBusiness) {
        this.context = context;
        this.expiresAt = expiresAt;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        isBusinessAccount = isBusiness;
    }

    /**
     * Builds an intent for OneDriveActivity whose data is the authorize URL for the
     * authorization-code flow; scanFlags is attached only when nonzero, so the re-login
     * notification built in refreshToken (which passes 0) carries no extra.
     */
    private static Intent buildAuthIntent(Context context, int scanFlags) {
        Intent intent = new Intent(context, OneDriveActivity.class);
        String scope = "files.readwrite offline_access";
        // Uri.encode turns the spaces, slashes and colons into percent escapes, so the scope and
        // the redirect each stay a single query value; getServiceUrl supplies the base that
        // "authorize?" is appended to.
        String url = String.format(AppSettings.getServiceUrl(context, "https://login.microsoftonline.com/common/oauth2/v2.0/") + "authorize?"
                        + "client_id=%s"
                        + "&scope=%s"
                        + "&response_type=code"
                        + "&redirect_uri=%s"
                , "YOUR_CLIENT_ID"
                , Uri.encode("https://graph.microsoft.com/" + scope)
                , Uri.encode("https://login.microsoftonline.com/common/oauth2/nativeclient")
        );
        intent.setData(Uri.parse(url));
        if (scanFlags != 0) intent.putExtra("scanFlags", scanFlags);
        return intent;
    }

    public static void startAuthActivity(Activity activity, int scanFlags, int requestCode) {
        activity.startActivityForResult(buildAuthIntent(activity, scanFlags), requestCode);
    }

    /**
     * Static and asynchronous: it posts the code to the token endpoint and hands the parsed token
     * Intent to the listener without touching any client instance, so the caller must pass those
     * extras on to create or update a client.
     */
    public static void exchangeAuthCode(Context context, final String authCode, final TokenListener listener) {
        new HttpRequest2(context, AppSettings.getServiceUrl(context, "https://login.microsoftonline.com/common/oauth2/v2.0/"), 1).post("token", null, "application/x-www-form-urlencoded", "client_id=" + Uri.encode("YOUR_CLIENT_ID") + "&redirect_uri=" + Uri.encode("https://login.microsoftonline.com/common/oauth2/nativeclient") + "&code=" + Uri.encode(authCode) + "&grant_type=authorization_code", new HttpRequest2.HttpCallback() {
            @Override
            public void onResponse(HttpRequest2.HttpResponse2 response) {
                if (response != null && response.isSuccessful()) {
                    Intent intent = parseTokenResponse(response.getBody());
                    if (intent != null)
                        listener.onSuccess(intent);
                    else
                        listener.onError();
                } else {
                    LOG.error("error exchanging auth code for token" + (response != null ? (" " + response.statusCode) : ""));
                    listener.onError();
                }
            }
        });
    }

    /**
     * Replaces all three shared token fields at once; a missing "expires" extra yields -1, which
     * forces another refresh on the next request.
     */
    private void storeTokens(Intent intent) {
        refreshToken = intent.getStringExtra("refresh_token");
        accessToken = intent.getStringExtra("access_token");
        expiresAt = intent.getLongExtra("expires", -1);
    }

    /**
     * Copies the token JSON into Intent extras and turns expires_in into an absolute deadline 30
     * seconds early. For example, expires_in "3600" at time T gives T + 3,570,000 ms. A missing
     * field or a non-numeric expires_in throws and the method returns null.
     */
    private static Intent parseTokenResponse(final String responseText) {
        try {
            Intent intent = new Intent();

            JSONObject result = new JSONObject(responseText);
            long ts = System.currentTimeMillis();
            long expiresIn = Long.parseLong(result.getString("expires_in"));

            intent.putExtra("refresh_token", result.getString("refresh_token"));
            intent.putExtra("access_token", result.getString("access_token"));
            intent.putExtra("token_type", result.getString("token_type"));
            intent.putExtra("expires", ts + (expiresIn - 30) * 1000);
            intent.putExtra("scope", result.getString("scope"));
            return intent;
        } catch (Exception ex) {
            LOG.error("error parsing token response", ex);
        }
        return null;
    }

    // returns the location the item content request redirects to
    public Uri getItemContentUri(String itemId) {
        // An expired token triggers a blocking refreshToken() first. With retries disabled, one
        // request is made, and only a redirect counts as success; any other status, including 200,
        // returns null.
        if (expiresAt > System.currentTimeMillis() || refreshToken()) {
            HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
            httpRequest.setAccessToken(accessToken);
            httpRequest.setRetries(0);
            HttpRequest2.HttpResponse2 response = httpRequest.get("drive/items/" + Uri.encode(itemId) + "/content");
            if (response != null && response.isRedirect()) {
                return Uri.parse(response.location);
            }

            LOG.error("item content error" + (response != null ? (" " + response.statusCode) : ""));
            return null;
        }
        LOG.error("getUri: error refreshing token");
        return null;

    }

    /**
     * Business accounts use Graph under /me/ and the others use the consumer API; every relative
     * "drive/..." path in this class is resolved against this base.
     */
    private String getApiBase() {
        return AppSettings.getServiceUrl(context, isBusinessAccount
                ? "https://graph.microsoft.com/v1.0/me/"
                : "https://api.onedrive.com/v1.0/");
    }

    /**
     * Both forms URL-encode the current refreshToken. The business form targets the v2 token
     * endpoint with the native-client redirect, and the other form uses the consumer client fields
     * and the desktop redirect expected by the consumer token endpoint.
     */
    public String buildRefreshBody() {
        return isBusinessAccount
                ? ("client_id=" + Uri.encode("YOUR_CLIENT_ID")
                + "&redirect_uri=" + Uri.encode("https://login.microsoftonline.com/common/oauth2/nativeclient")
                + "&refresh_token=" + Uri.encode(refreshToken)
                + "&grant_type=refresh_token")
                : ("client_id=" + "YOUR_LIVE_CLIENT_ID"
                + "&redirect_uri=" + Uri.encode("https://login.live.com/oauth20_desktop.srf")
                + "&client_secret=" + "YOUR_LIVE_CLIENT_SECRET"
                + "&refresh_token=" + Uri.encode(refreshToken)
                + "&grant_type=refresh_token");
    }

    /**
     * Asynchronous form of getDriveInfo. The request is wrapped in a Runnable so that it runs at
     * once when the token is still valid, or from refreshAccessToken's onSuccess after new tokens
     * are stored; a failed refresh reports onError without sending the request.
     */
    public void fetchDriveInfo(final DriveInfoListener listener) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
                httpRequest.setAccessToken(accessToken);

                httpRequest.getAsync("drive", new HttpRequest2.HttpCallback() {
                    @Override
                    public void onResponse(HttpRequest2.HttpResponse2 response) {
                        if (response != null && response.isSuccessful()) {
                            DriveInfo info = null;
                            try {
                                info = new DriveInfo(response.getBody());
                            } catch (Exception ex) {
                                LOG.error("error parsing driveInfo response", ex);
                            }

                            if (info != null)
                                listener.onSuccess(info);
                            else
                                listener.onError();
                        } else {
                            LOG.error("error getting drive info" + (response != null ? (" " + response.statusCode) : ""));
                            listener.onError();
                        }
                    }
                });
            }
        };

        if (expiresAt > System.currentTimeMillis())
            runnable.run();
        else {
            refreshAccessToken(new RefreshListener() {
                @Override
                public void onSuccess() {
                    runnable.run();
                }

                @Override
                public void onFailure() {
                    listener.onError();
                }
            });
        }

    }

    /**
     * Asynchronous refresh. Tokens are stored only after AppSettings.handleOneDriveAuthIntent
     * accepts the parsed Intent; otherwise the old tokens stay in place and onFailure is reported.
     * Unlike refreshToken, it never posts the sign-in notification.
     */
    public void refreshAccessToken(final RefreshListener listener) {
        String body = buildRefreshBody();
        String path = isBusinessAccount ? "token" : "oauth20_token.srf";
        String base = AppSettings.getServiceUrl(context, isBusinessAccount ? "https://login.microsoftonline.com/common/oauth2/v2.0/" : "https://login.live.com/");
        new HttpRequest2(context, base, 1).post(path, null, "application/x-www-form-urlencoded", body,
                new HttpRequest2.HttpCallback() {
                    @Override
                    public void onResponse(HttpRequest2.HttpResponse2 response) {
                        if (response != null && response.isSuccessful()) {
                            Intent intent = parseTokenResponse(response.getBody());
                            if (intent != null && AppSettings.handleOneDriveAuthIntent(context, intent)) {
                                storeTokens(intent);
                                listener.onSuccess();
                            } else {
                                LOG.error("invalid token response");
                                listener.onFailure();
                            }
                        } else {
                            LOG.error("error refreshing access token" + (response != null ? (" " + response.statusCode) : ""));
                            listener.onFailure();
                        }
                    }

                }
        );
    }


    /**
     * Fetches one delta page and returns true after replacing the tree's items, trashed ids,
     * parent links and tokens. Every false return happens before those assignments, so a failed
     * call leaves the tree as it was.
     */
    public boolean getChanges(ItemPathResolver tree, List<String> exts, List<String> excludedDirs) {
        if (expiresAt > System.currentTimeMillis() || refreshToken()) {
            String responseText;

            HttpRequest2.HttpResponse2 response;
            if (isBusinessAccount) {

                // Resumes the current round from nextLink if one is stored, else from the saved
                // deltaLink URL, used as a full request base; with neither, it starts a full delta
                // from the root.
                String url = tree.nextLink != null ? tree.nextLink : tree.largestChangeId;
                if (!TextUtils.isEmpty(url)) {
                    HttpRequest2 req = new HttpRequest2(context, url, 1);
                    req.setAccessToken(accessToken);
                    response = req.execute();
                } else {
                    HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
                    httpRequest.setAccessToken(accessToken);
                    response = httpRequest.get("drive/root/delta");
                }

                if (response == null || !response.isSuccessful()) {
                    LOG.error("delta error" + (response != null ? (" " + response.statusCode) : ""));

                    // On HTTP 410 the stored link is dropped and a fresh root delta is requested,
                    // which lists the whole drive again; any other failure ends the call with
                    // false.
                    if (response != null && response.statusCode == 410) {
                        LOG.warn("retrying delta request without change token");
                        HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
                        httpRequest.setAccessToken(accessToken);
                        response = httpRequest.get("drive/root/delta");

                    } else
                        return false;

                    if (response == null || !response.isSuccessful()) {
                        LOG.error("delta retry error" + (response != null ? (" " + response.statusCode) : ""));
                        return false;
                    }
                }


            } else {
                HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
                httpRequest.setAccessToken(accessToken);
                QueryParams qp = QueryParams.create();
                // With no stored token the consumer request starts a full enumeration.
                if (tree.largestChangeId != null)
                    qp.put("token", tree.largestChangeId);
                response = httpRequest.get("drive/root/view.delta", qp);

                if (response == null || !response.isSuccessful()) {
                    LOG.error("delta error" + (response != null ? (" " + response.statusCode) : ""));

                    if (response == null || response.statusCode != 410)
                        return false;

                    // Removing the token and reusing the same request object turns the retry into
                    // a full enumeration.
                    qp.remove("token");

                    LOG.warn("retrying delta request without change token");
                    response = httpRequest.get("drive/root/view.delta", qp);

                    if (response == null || !response.isSuccessful()) {
                        LOG.error("delta retry error" + (response != null ? (" " + response.statusCode) : ""));
                        return false;
                    }
                }
            }

            responseText = response.getBody();

            String newDeltaToken;

            ArrayList<DriveItem> newItems = new ArrayList<>();
            ArrayList<String> newTrashedIds = new ArrayList<>();
            // Reuses the map from earlier pages so folders seen before still resolve; it is
            // mutated in place and stored back at the end.
            HashMap<String, Pair<String, String>> parentLinks = tree.parentLinks != null ? tree.parentLinks : new HashMap<String, Pair<String, String>>();
            String nextLink;

            try {
                JSONObject result = new JSONObject(responseText);

                // The business branch stores the deltaLink URL, which optString turns into "" on
                // pages that carry only a nextLink, and the empty value then falls through to a
                // fresh delta once paging ends. The consumer branch requires @delta.token, and its
                // absence fails the whole call through the catch.
                if (isBusinessAccount)
                    newDeltaToken = result.optString("@odata.deltaLink");
                else
                    newDeltaToken = result.getString("@delta.token");

                JSONArray values = result.getJSONArray("value");
                for (int i = 0; i < values.length(); ++i) {
                    JSONObject value = values.getJSONObject(i);

                    String id = value.getString("id");
                    String name = value.optString("name", null);
                    JSONObject parentRef = value.optJSONObject("parentReference");
                    String parentId = parentRef != null ? parentRef.optString("id") : null;

                    // Folders are never returned as items; they only add id → (name, parentId)
                    // links used for path resolution, and only when both name and parent are
                    // known.
                    if (value.has("folder")) {
                        if (name != null && parentId != null) {
                            parentLinks.put(id, new Pair<>(name, parentId));
                        }
                    } else {
                        // Deleted files are recorded by id alone, without a type check.
                        if (value.has("deleted")) {
                            newTrashedIds.add(id);
                        } else {
                            // The file's own id, lowercased, is matched against excludedDirs.
                            if (excludedDirs.contains(id.toLowerCase()))
                                continue;

                            boolean okType;
                            // A nameless entry passes the type check, but the name check below
                            // still keeps it out of newItems.
                            if (name == null) {
                                LOG.info("missing name: " + value.toString(4));
                                okType = true;
                            } else {
                                String ext = PathInfo.getFileExtension(name);
                                // Kept only when PathInfo finds an extension that exts contains; a
                                // name without an extension gives null and is dropped.
                                okType = ext != null && exts.contains(ext);
                            }
                            if (okType) {
                                long size = value.optLong("size", -1);
                                // Needs a size and a name, and drops names starting with "." such
                                // as dot-files.
                                if (size != -1 && name != null && !name.startsWith(".")) {
                                    MediaMetadataCompat metadata = null;
                                    JSONObject audio = value.optJSONObject("audio");
                                    // Metadata is built only when an "audio" facet exists.
                                    // optString returns "" for missing text and optLong returns 0
                                    // for missing numbers, so these checks leave out absent or
                                    // zero fields.
                                    if (audio != null) {
                                        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                                        String s = audio.optString("album");
                                        if (!TextUtils.isEmpty(s))
                                            builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM, s);
                                        s = audio.optString("albumArtist");
                                        if (!TextUtils.isEmpty(s))
                                            builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, s);
                                        s = audio.optString("artist");
                                        if (!TextUtils.isEmpty(s))
                                            builder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, s);

                                        s = audio.optString("composers");
                                        if (!TextUtils.isEmpty(s))
                                            builder.putText(MediaMetadataCompat.METADATA_KEY_COMPOSER, s);

                                        long n = audio.optLong("disc");
                                        if (n > 0)
                                            builder.putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, n);

                                        n = audio.optLong("duration");
                                        if (n > 0) {
                                            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, n);
                                        }

                                        s = audio.optString("genre");
                                        if (!TextUtils.isEmpty(s))
                                            builder.putText(MediaMetadataCompat.METADATA_KEY_GENRE, s);

                                        s = audio.optString("title");
                                        if (!TextUtils.isEmpty(s))
                                            builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, s);

                                        n = audio.optLong("track");
                                        if (n > 0)
                                            builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, n);

                                        n = audio.optLong("year");
                                        if (n > 0)
                                            builder.putLong(MediaMetadataCompat.METADATA_KEY_YEAR, n);

                                        metadata = builder.build();
                                    }

                                    JSONObject fileRef = value.optJSONObject("file");
                                    // When the file facet lacks mimeType, optString gives "".
                                    String mimeType = fileRef != null ? fileRef.optString("mimeType") : null;

                                    newItems.add(new DriveItem(id, name, parentId, size, mimeType, metadata));
                                }
                            }
                        }
                    }
                }

                // null on the last page; it is stored in tree.nextLink so that the next business
                // call continues paging.
                nextLink = result.optString("@odata.nextLink", null);

                if (values.length() == 0)
                    LOG.info("done (0 items left)");

            } catch (Exception ex) {
                LOG.error("error parsing delta response", ex);
                return false;
            }

            // look up the paths of parents that this response did not include
            for (DriveItem item : newItems) {
                if (item.parentId != null && !parentLinks.containsKey(item.parentId)) {
                    // Each unknown parent costs one blocking getItemPath request. A successful
                    // lookup is put into parentLinks with the full path and a null parent id, so
                    // later items with the same parent skip the request, while a failed (null)
                    // lookup is tried again for each such item.
                    String name = item.parentId != null ? getItemPath(item.parentId) : null;
                    if (name != null)
                    {
                        parentLinks.put(item.parentId, new Pair<>(name, (String) null));
                    }
                }
            }

            // The tree's state is swapped only after the whole page parsed without error.
            tree.parentLinks = parentLinks;
            tree.items = newItems;
            tree.trashedIds = newTrashedIds;
            tree.largestChangeId = newDeltaToken;
            tree.nextLink = nextLink;

            return true;
        } else
            LOG.error("changes: error refreshing token");
        return false;
    }

    /**
     * Blocking refresh that returns true only when the response parses and
     * handleOneDriveAuthIntent accepts it, in which case the tokens are stored. An HTTP 400
     * additionally posts a notification that reopens the sign-in flow.
     */
    public boolean refreshToken() {
        String body = buildRefreshBody();
        String path = isBusinessAccount ? "token" : "oauth20_token.srf";
        String base = AppSettings.getServiceUrl(context, isBusinessAccount ? "https://login.microsoftonline.com/common/oauth2/v2.0/" : "https://login.live.com/");
        HttpRequest2.HttpResponse2 response = new HttpRequest2(context, base, 1).post(path, null, "application/x-www-form-urlencoded", body);

        if (response != null && response.isSuccessful()) {
            Intent intent = parseTokenResponse(response.getBody());
            if (intent != null && AppSettings.handleOneDriveAuthIntent(context, intent)) {
                storeTokens(intent);
                return true;
            } else {
                LOG.error("invalid token response");
                return false;
            }
        } else
            LOG.error("error refreshing access token" + (response != null ? (" " + response.statusCode) : ""));

        // the stored login is no longer accepted, ask the user to sign in again
        if (response != null && response.statusCode == 400) {
            Intent intent = buildAuthIntent(context, 0);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification notification = new NotificationCompat.Builder(context, "general")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle((CharSequence) context.getString(R.string.toast_cloud_storage_login_needed, context.getString(R.string.onedrive)))
                    .setContentText(context.getString(R.string.lbl_press_to_configure))
                    .setContentIntent(pendingIntent)
                    .setPriority(1)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    .setShowWhen(true)
                    .build();

            // A fixed id means repeated failures replace one notification instead of stacking new
            // ones.
            NotificationManagerCompat.from(context).notify(67554999, notification);
        }
        return false;
    }

    /**
     * A 404 counts as success, so deleting an item that is already gone still returns true.
     */
    public boolean deleteItem(String itemId) {

        if (expiresAt > System.currentTimeMillis() || refreshToken()) {
            HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
            httpRequest.setAccessToken(accessToken);
            HttpRequest2.HttpResponse2 response = httpRequest.delete("drive/items/" + Uri.encode(itemId));

            if (response == null || (!response.isSuccessful() && response.statusCode != 404)) {
                LOG.error("item delete error" + (response != null ? (" " + response.statusCode) : ""));
                return false;
            } else
                return true;
        } else
            LOG.error("delete: error refreshing token");
        return false;
    }

    /**
     * Blocking; returns null when the refresh, the request or DriveInfo parsing fails.
     */
    public DriveInfo getDriveInfo() {
        if (expiresAt > System.currentTimeMillis() || refreshToken()) {
            HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
            httpRequest.setAccessToken(accessToken);
            HttpRequest2.HttpResponse2 response = httpRequest.get("drive");

            if (response != null && response.isSuccessful()) {
                try {
                    return new DriveInfo(response.getBody());
                } catch (Exception ex) {
                    LOG.error("error parsing driveInfo response", ex);
                }
            } else {
                LOG.error("error getting drive info" + (response != null ? (" " + response.statusCode) : ""));
            }
        }
        return null;
    }

    /**
     * Returns a path relative to the drive root, built from parentReference.path. For example,
     * name "a.mp3" with path "/drive/root:/Music/My%20Band" gives sub "/Music/My%20Band" and the
     * result "Music/My Band/a.mp3", while path "/drive/root:" gives just "a.mp3". An item without
     * parentReference yields "root" only when its name is "root", and any other path shape is
     * logged and returns null.
     */
    public String getItemPath(String itemId) {
        if (expiresAt > System.currentTimeMillis() || refreshToken()) {
            HttpRequest2 httpRequest = new HttpRequest2(context, getApiBase(), 1);
            httpRequest.setAccessToken(accessToken);
            HttpRequest2.HttpResponse2 response = httpRequest.get("drive/items/" + Uri.encode(itemId));

            if (response != null && response.isSuccessful()) {
                String name;
                try {
                    JSONObject result = new JSONObject(response.getBody());
                    name = result.getString("name");
                    JSONObject parentRef = result.optJSONObject("parentReference");
                    if (parentRef == null) {
                        if ("root".equals(name))
                            return name;
                        return null;
                    }


                    String path = parentRef.getString("path");
                    if (path.startsWith("/drive/root:")) {
                        String sub = path.substring("/drive/root:".length());
                        if (sub.length() == 0) {
                            return name;
                        } else if (sub.startsWith("/")) {
                            return Uri.decode(sub.substring(1)) + "/" + name;
                        } else
                            LOG.info("getItemPath: unhandled path=" + path);
                    } else
                        LOG.info("getItemPath: unhandled path=" + path);

                } catch (Exception ex) {
                    LOG.error("getItemPath: error parsing response", ex);
                }
            } else {
                LOG.error("getItemPath error" + (response != null ? (" " + response.statusCode) : ""));
            }
        } else
            LOG.error("getItemPath: error refreshing token");
        return null;
    }


}

/*
 * Calls the Drive v2 REST API for one account. It first gets an OAuth token through
 * GoogleAuthUtil, then sends HttpRequest2 requests to a base URL that AppSettings may replace.
 * fetchChanges reads one page of the change feed into a DriveFileTree: matching files, trashed ids
 * and folder parent links. Any ancestor folders still unknown after that are fetched one at a time
 * through getFileInfo. fetchChanges, trashFile, getFileInfo and getDownloadUri fetch tokens and do
 * network work on the calling thread. getTokenAsync and fetchAbout use a worker thread and a
 * Handler, and deliver their results through listener callbacks.
 */
package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import unnamed.HttpRequest2.HttpCallback;
import unnamed.HttpRequest2.HttpResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDriveClient
{
    private final static Logger log = LoggerFactory.getLogger("GoogleDriveClient");

    private String accountName = null;
    private Context context = null;

    /**
     * Account summary parsed from the "about" response. The constructor throws JSONException if
     * the name or any of the four quota fields is absent.
     */
    public static class DriveAbout
    {
        public String name;
        public long quotaTotal;
        public long quotaUsed;
        public long quotaUsedAggregate;
        public long quotaUsedInTrash;

        protected DriveAbout(String text) throws JSONException
        {
            JSONObject object = new JSONObject(text);
            name = object.getString("name");
            quotaTotal = object.getLong("quotaBytesTotal");
            quotaUsed = object.getLong("quotaBytesUsed");
            quotaUsedAggregate = object.getLong("quotaBytesUsedAggregate");
            quotaUsedInTrash = object.getLong("quotaBytesUsedInTrash");
        }

        @Override
        public String toString()
        {
            return String.format("About { name=[%s] quotaBytesTotal=%d quotaBytesUsedAggregate=%d }", name, quotaTotal, quotaUsedAggregate);
        }
    }

    /**
     * A non-folder file kept by fetchChanges. parentId is only the first of the file's parents,
     * and fileSize is always taken from the response, because entries without a size are dropped
     * before one of these is built.
     */
    public static class DriveFile
    {
        public DriveFile(String fileId, String title, String parentId, long fileSize)
        {
            this.fileId = fileId;
            this.title = title;
            this.parentId = parentId;
            this.fileSize = fileSize;
        }

        public String fileId;
        public String title;
        public String parentId;
        public long fileSize = -1;
    }

    /**
     * Paths are resolved with "My Drive" as the default root, so a file under that folder gets a
     * path such as "/Music/a.mp3" rather than "/My Drive/Music/a.mp3".
     */
    public static class DriveFileTree extends FileTree<DriveFile, Long>
    {
        @Override
        public String getPath(final String item_id)
        {
            return resolvePath(item_id, "My Drive");
        }
    }

    public GoogleDriveClient(Context context, String accountName)
    {
        this.context = context;
        this.accountName = accountName;
    }

    public interface TokenListener
    {
        void onToken(String token);
        void onError(final Exception e);
    }

    /**
     * Asks for the full Drive scope. If the user has to approve access, the consent activity is
     * started as a new task, because the context need not be an Activity. The exception is then
     * rethrown, so this attempt still fails and the caller must try again after consent.
     */
    private String fetchToken() throws Exception
    {
        try {
            return GoogleAuthUtil.getToken(context, accountName, "oauth2:https://www.googleapis.com/auth/drive", null);
        }
        catch (UserRecoverableAuthException authEx) {
            Intent intent = authEx.getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            throw authEx;
        }
    }

    /**
     * Collapses every token failure, consent-required cases included, into a logged null. Callers
     * test the result for null or empty before using it.
     */
    private String tryFetchToken()
    {
        try {
            return fetchToken();
        }
        catch (Exception e) {
            log.error("error getting token", e);
            return null;
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one, and the callbacks run on that thread. An empty token is reported as onError(null),
     * so listeners must accept a null exception.
     */
    public void getTokenAsync(final TokenListener callback)
    {
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run()
            {
                try {
                    final String token = fetchToken();
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (TextUtils.isEmpty(token))
                                callback.onError(null);
                            else
                                callback.onToken(token);
                        }
                    });
                }
                catch (final Exception e) {
                    log.error("getTokenAsync error", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            callback.onError(e);
                        }
                    });
                }
            }
        }.start();
    }

    public interface AboutListener
    {
        void onSuccess(DriveAbout about);
        void onFailure();
    }

    /**
     * Chains the async token fetch with an async GET of "about". A token error, an HTTP error and
     * a parse error all end in onFailure with no details.
     */
    public void fetchAbout(final AboutListener listener)
    {
        getTokenAsync(new TokenListener()
        {
            @Override
            public void onError(Exception e)
            {
                listener.onFailure();
            }

            @Override
            public void onToken(String token)
            {
                HttpRequest2 request  = new HttpRequest2(context, AppSettings.getServiceUrl(context, "https://www.googleapis.com/drive/v2/"), 1);
                request.setAccessToken(token);
                request.getAsync("about", new HttpCallback()
                {
                    @Override
                    public void onResponse(HttpResponse2 response)
                    {
                        if (response == null || !response.isSuccessful()) {
                            log.error("about error" + (response != null ? " " + response.statusCode : ""));
                            listener.onFailure();
                            return;
                        }

                        DriveAbout about = null;
                        try {
                            about = new DriveAbout(response.getBody());
                        }
                        catch (Exception e) {
                            log.error("error parsing about response", e);
                            listener.onFailure();
                            return;
                        }

                        listener.onSuccess(about);
                    }
                });
            }
        });
    }

    /**
     * Fills parentLinks with every ancestor of parentId, calling getFileInfo for each folder not
     * already in the map; each such call is a blocking request. Example: F is known as ("A", G)
     * but G is not, and G's info is ("My Drive", null). The walk stores G and stops, because the
     * parent is now null. A failed lookup also stops the walk and leaves the chain partial.
     */
    public void resolvePath(String parentId, HashMap<String, Pair<String,String>> parentLinks)
    {
        if (parentId == null)
            return;

        do {
            Pair<String,String> pair = null;

            if (parentLinks.containsKey(parentId))
                pair = parentLinks.get(parentId);
            else
                pair = getFileInfo(parentId);

            if (pair == null)
                return;

            parentLinks.put(parentId, pair);
            parentId = pair.second;
        } while (parentId != null);
    }

    /**
     * Call this repeatedly while fileTree.hasNextLink() is true. When nextLink is set, it is
     * followed as given and startChangeId is ignored. On a token, HTTP or parse failure it returns
     * false and leaves fileTree unchanged. On success it replaces items, trashedIds,
     * largestChangeId and nextLink, and adds new folder links to the existing map.
     */
    public boolean fetchChanges(DriveFileTree fileTree, List<String> exts, List<String> excluded_ids)
    {
        final String token = tryFetchToken();
        if (TextUtils.isEmpty(token))
            return false;

        HttpResponse2 response = null;
        if (fileTree.nextLink != null) {
            HttpRequest2 request = new HttpRequest2(context, fileTree.nextLink, 1);
            request.setAccessToken(token);
            response = request.execute();
        }
        else {
            QueryParams params = QueryParams.create();
            if (fileTree.largestChangeId != null)
                params.put("startChangeId", String.valueOf(fileTree.largestChangeId));
            params.put("maxResults", "200");
            HttpRequest2 request  = new HttpRequest2(context, AppSettings.getServiceUrl(context, "https://www.googleapis.com/drive/v2/"), 1);
            request.setAccessToken(token);
            response = request.get("changes", params);
        }

        if (response == null || !response.isSuccessful()) {
            log.error("changes error" + (response != null ? " " + response.statusCode : ""));
            // On a 401 the cached token is cleared, so the next tryFetchToken asks the service for
            // a fresh one instead of reusing the rejected one.
            if (response != null && response.statusCode == 401) {
                try {
                    GoogleAuthUtil.clearToken(context, token);
                }
                catch (Exception e) {
                    log.error("error clearing token", e);
                }
            }
            return false;
        }
        
        long largestChangeId;
        ArrayList<DriveFile> files = new ArrayList<DriveFile>();
        ArrayList<String> trashedFileIds = new ArrayList<String>();
        // Reuses the tree's map, so folders learned on earlier pages still resolve paths for files
        // on this page.
        final HashMap<String,Pair<String,String>> parentLinks = fileTree.parentLinks != null ? fileTree.parentLinks : new HashMap<String,Pair<String,String>>();
        String nextLink = null;

        try {
            JSONObject respObj = new JSONObject(response.getBody());
            final JSONArray items = respObj.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject change = items.getJSONObject(i);
                // A deleted change has no file object, only a fileId, so it goes straight to the
                // trashed list.
                if (change.has("deleted") && change.getBoolean("deleted")) {
                    String fileId = change.optString("fileId");
                    if (fileId != null)
                        trashedFileIds.add(fileId);
                    continue;
                }

                JSONObject file = change.getJSONObject("file");
                String id = file.getString("id");

                if (file.has("explicitlyTrashed") && file.getBoolean("explicitlyTrashed")) {
                    trashedFileIds.add(id);
                    continue;
                }

                JSONObject labels = file.optJSONObject("labels");
                if (labels != null && labels.has("trashed") && labels.getBoolean("trashed")) {
                    trashedFileIds.add(id);
                    continue;
                }

                String title = file.getString("title");
                String mime_type = file.optString("mimeType");

                String parent_id = null;
                JSONArray parents = file.optJSONArray("parents");
                if (parents != null && parents.length() > 0) {
                    // only care about first parent
                    JSONObject first_parent = parents.getJSONObject(0);
                    parent_id = first_parent.optString("id");
                }

                // Folders are recorded only as parent links and never become items. A folder
                // without a parent gets no entry here, which is how path walks end.
                if ("application/vnd.google-apps.folder".equals(mime_type)) {
                    if (parent_id != null)
                        parentLinks.put(id, new Pair<String,String>(title, parent_id));
                    continue;
                }

                // The id is lowercased before the lookup, so excluded_ids must hold lowercase ids
                // to match.
                if (excluded_ids.contains(id.toLowerCase()))
                    continue;

                // The extension must appear in exts exactly as PathInfo.getFileExtension returns
                // it. Titles that yield no extension are skipped.
                String file_ext = PathInfo.getFileExtension(title);
                if (file_ext == null || !exts.contains(file_ext))
                    continue;

                // discard files that don't have a file size
                long fileSize = file.optLong("fileSize", -1L);
                if (fileSize == -1)
                    continue;

                files.add(new DriveFile(id, title, parent_id, fileSize));
            }

            // largestChangeId is required: if it is missing, the whole page counts as a parse
            // failure and fetchChanges returns false.
            largestChangeId = respObj.getLong("largestChangeId");
            // The null fallback makes nextLink null on the last page, which is what ends paging
            // through hasNextLink().
            nextLink = respObj.optString("nextLink", null);
        }
        catch (Exception e) {
            log.error("error parsing changes response", e);
            return false;
        }

        // Runs after the whole page is parsed, so folders listed anywhere on this page are known
        // before any network lookups for missing ancestors.
        for (DriveFile item : files)
            resolvePath(item.parentId, parentLinks);

        fileTree.parentLinks = parentLinks;
        fileTree.items = files;
        fileTree.trashedIds = trashedFileIds;
        // Stored one past the largest id seen, so the next feed request starts after it. For
        // example, 500 becomes startChangeId 501. That value is used only once nextLink is null
        // again.
        fileTree.largestChangeId = Long.valueOf(largestChangeId) + 1;
        fileTree.nextLink = nextLink;

        return true;
    }

    /**
     * The token goes into the URL as the access_token query parameter, so the second element of
     * the pair, which would hold extra request headers, is null. Returns null if no token can be
     * fetched.
     */
    public Pair<Uri, Map<String, String>> getDownloadUri(String fileId)
    {
        final String token = tryFetchToken();
        if (token == null) {
            log.error("getUri: error getting token");
            return null;
        }

        String url = AppSettings.getServiceUrl(context, "https://www.googleapis.com/drive/v2/") + "files/" + Uri.encode(fileId) + "?alt=media&access_token=" + Uri.encode(token);
        return new Pair(Uri.parse(url), null);
    }

    /**
     * A 404 counts as success, so a file that is already gone is reported as trashed.
     */
    public boolean trashFile(String fileId)
    {
        final String token = tryFetchToken();
        if (TextUtils.isEmpty(token))
            return false;

        HttpRequest2 request = new HttpRequest2(context, AppSettings.getServiceUrl(context, "https://www.googleapis.com/drive/v2/"), 1);
        request.setAccessToken(token);
        HttpResponse2 response = request.post("files/" + Uri.encode(fileId) + "/trash");
        if (response == null || (!response.isSuccessful() && response.statusCode != 404)) {
            log.error("trash error" + (response != null ? " " + response.statusCode : ""));
            return false;
        }

        return true;
    }

    /**
     * Returns (title, first parent id). A response with no "parents" array makes getJSONArray
     * throw, so the result is null. An empty array gives a null parent id, which ends the walk in
     * resolvePath.
     */
    public Pair<String,String> getFileInfo(String fileId)
    {
        final String token = tryFetchToken();
        if (TextUtils.isEmpty(token))
            return null;

        HttpRequest2 request = new HttpRequest2(context, AppSettings.getServiceUrl(context, "https://www.googleapis.com/drive/v2/"), 1);
        request.setAccessToken(token);
        HttpResponse2 response = request.get("files/" + Uri.encode(fileId));
        if (response == null || !response.isSuccessful()) {
            log.error("get file error" + (response != null ? " " + response.statusCode : ""));
            return null;
        }

        String title = null;
        String parentId = null;

        try {
            JSONObject respObj = new JSONObject(response.getBody());
            title = respObj.getString("title");
            JSONArray parents = respObj.getJSONArray("parents");
            if (parents.length() > 0)
                parentId = parents.getJSONObject(0).optString("id");
        }
        catch (Exception e) {
            log.error("getFile: error parsing response", e);
            return null;
        }

        return new Pair<String,String>(title, parentId);
    }
}

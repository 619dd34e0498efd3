/*
 * Fetches podcast listings from two remote services and records them locally: category pages come
 * from a catalog API whose query strings carry a hash signature, while free-text searches go to
 * the iTunes search endpoint. Both paths pass the parsed JSON "results" array to
 * PodcastProviderUtil.storePodcasts, together with the id of a search-history row that upsertRow
 * finds or creates for the category id or search terms. Network and parse failures are logged and
 * turned into sentinel return values rather than exceptions.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valreVel.providers.NGPodcastStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastDirectory {

    /**
     * Decoded once at class load; appendSignature hashes the query text wrapped between this
     * prefix and signingSuffix.
     */
    public static final String signingPrefix = ConstantDecoder
            .decode("MjkyOTUwZTAtMThjMy00ZDk0LWE2NWYtMDEzY2UwMmRiZWMz\n");
    public static final String signingSuffix = ConstantDecoder
            .decode("MTBlNmEzY2UtY2UyNS00ZDk1LWE2ODYtMjIzMTVkN2VhODJh\n");

    /**
     * Returns -1 when the request or its JSON body fails, 0 when the body lacks the expected keys,
     * and otherwise the number of results left after this page, floored at 0. For total 120, start
     * 40 and 20 results read, 120 - 20 - 40 = 60 remain.
     */
    public static int getRemainingCategoryCount(Context context, int category, Integer startVal,
            Integer totalResultsVal) {
        int result = -1;
        ContentResolver resolver = context.getContentResolver();

        final StringBuilder data = new StringBuilder();
        data.append("catid=");
        data.append(category);

        if (startVal != null) {
            data.append("&start=");
            data.append(startVal);
        }

        if (totalResultsVal != null) {
            data.append("&per_page=");
            data.append(totalResultsVal);
        }

        // Signing has to come after every parameter and before the path insert, so the hash covers
        // only the query parameters and not "category?".
        appendSignature(data);
        data.insert(0, "category?");
        JSONObject jobj = executeApiCall(context, data.toString());

        if (jobj != null) {
            JSONArray json;
            int total;
            int start;
            try {
                json = jobj.getJSONArray("results");
                total = jobj.getInt("total");
                start = jobj.getInt("start");

            } catch (JSONException e) {
                Log.e("PodcastDirectory", "Couldn't parse server results", e);
                return 0;
            }
            // Results are stored before the count is computed, tied to the history row keyed by
            // the category id as text.
            PodcastProviderUtil.storePodcasts(context, json,
                    upsertRow(resolver, "CategoryId", "" + category));
            int itemsRead = json.length();
            result = total - itemsRead - start;

            if (result < 0)
                result = 0;
        }
        return result;
    }

    /**
     * Returns 0 on success, including when nothing matched, and -10 on a failed request or
     * unreadable JSON; at most 200 results are requested.
     */
    public static int searchPodcasts(Context context, String terms, Integer startVal,
            Integer totalResultsVal) {
        HttpRequest2 webGet = new HttpRequest2(context, AppSettings.getServiceUrl(context, "https://itunes.apple.com/"));
        QueryParams queryParams = QueryParams.create();
        queryParams.put("media", "podcast");
        queryParams.put("limit", "200");
        queryParams.put("term", terms);
        HttpRequest2.HttpResponse2 response = webGet.get("search", queryParams);
        if (response != null && response.isSuccessful()) {

            try {
                JSONObject jobj = new JSONObject(response.getBody());
                JSONArray json = jobj.getJSONArray("results");
                // An empty result list skips storing, so no history row is created or touched for
                // a search with no hits.
                if (json.length() > 0) {
                    PodcastProviderUtil.storePodcasts(context, json,
                            upsertRow(context.getContentResolver(), "SearchTerms", terms));
                }
            } catch (Exception e) {
                Log.e("PodcastDirectory", "json error", e);
                return -10;
            }
        } else {
            Log.e("PodcastDirectory", "error searching podcasts"
                    + (response != null ? " " + response.statusCode : ""));
            return -10;
        }
        return 0;

    }

    /**
     * Looks up the history row whose given column equals value; a found row only gets SearchTime
     * refreshed, otherwise a row is inserted with the column and the time. The returned id comes
     * from the query for a found row, from the last path segment of the inserted URI otherwise, or
     * is -1 when the insert returns no URI.
     */
    public static long upsertRow(ContentResolver resolver, String columnName, String value) {
        ContentValues cv = new ContentValues();
        cv.put("SearchTime", Long.valueOf(System.currentTimeMillis()));

        String where = columnName + "=?";
        Uri searchUri = NGPodcastStore.SearchHistoryColumns.searchHistoryUri();
        Cursor c = resolver.query(searchUri, new String[] {
            "_id"
        }, where, new String[] {
            value
        }, null);
        long id = -1;
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            id = c.getLong(0);
            resolver.update(NGPodcastStore.SearchHistoryColumns.searchHistoryItemUri(id), cv,
                    null, null);
        } else {
            cv.put(columnName, value);
            Uri res = resolver.insert(NGPodcastStore.SearchHistoryColumns.searchHistoryUri(), cv);

            id = res != null ? Long.parseLong(res.getLastPathSegment()) : -1L;
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    private static JSONObject executeApiCall(final Context context, final String path) {

        return executeJsonCommand(context, path, AppSettings.getServiceUrl(context, "https://cf.catalog.example/api/v1/podcasts/"));
    }


    /**
     * Returns null for no response, a non-success status or a body that is not a JSON object, so
     * callers need only a null check.
     */
    private static JSONObject executeJsonCommand(final Context context, final String path,
            final String altBaseURL) {
        JSONObject jobj = null;
        HttpRequest2 webGet = new HttpRequest2(context, altBaseURL + path);
        HttpRequest2.HttpResponse2 response = webGet.execute();
        if (response != null && response.isSuccessful()) {
            try {
                jobj = new JSONObject(response.getBody());
            } catch (JSONException e) {
                Log.e("PodcastDirectory", "json error", e);
                return null;
            }
        } else {
            Log.e("PodcastDirectory", "executeJSONCommand "
                    + (response == null ? "null result" : "http error " + response.statusCode));
            return null;
        }
        return jobj;

    }

    // Appends "&h=" with a hash of the query wrapped in the signing prefix and suffix.
    private static void appendSignature(StringBuilder strBfr) {
        // The hash is taken over the query as built so far, so anything appended after this call
        // is not covered by it.
        StringBuilder signVal = new StringBuilder();
        signVal.append(signingPrefix);
        signVal.append(strBfr.toString());
        signVal.append(signingSuffix);

        byte[] hashBytes = signVal.toString().getBytes();
        String hash = CryptoUtils.hashBytes(hashBytes);

        strBfr.append("&h=");
        strBfr.append(hash);
    }

}

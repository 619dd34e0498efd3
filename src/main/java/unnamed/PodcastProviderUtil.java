/*
 * Stores podcast search results in the NGPodcastStore content provider. storePodcasts splits the
 * JSON entries into updates, for feed URLs already stored, and inserts. searchId decides how rows
 * are tagged: a value of zero or more links podcasts to that search through the directory table,
 * -2 marks them featured, and -3 adds new ones with no tag. The related-podcast helpers look up
 * both podcasts by FeedUrl and add a pair row to the related table when that pair is not yet
 * present. getCategories builds a fixed category array once and returns it to every caller.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.valreVel.providers.NGPodcastStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PodcastProviderUtil
{
    /**
     * Filled once inside getCategories under the class lock, then shared by every caller.
     */
    private static CategoryInfo[] categories = null;

    /**
     * Pairs a category id with its icon and title resource ids. The ids are passed through exactly
     * as listed in getCategories.
     */
    public static final class CategoryInfo
    {
        public CategoryInfo(int id, int iconResId, int titleResId)
        {
            this.id = id;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
        }

        public int id;
        public int iconResId;
        public int titleResId;
    }

    /**
     * Maps null and any capitalisation of "unknown" to "" and returns other text unchanged. For
     * example, "Unknown" gives "" and "Author A" gives "Author A".
     */
    public static String emptyIfUnknown(String text)
    {
        return (text != null && !"unknown".equalsIgnoreCase(text)) ? text : "";
    }

    /**
     * A relation row can hold the podcast in either column, so each row yields the id from the
     * other column. Example: asking for 3, row (7,3) gives 7 and row (3,9) gives 9. Returns null
     * when the cursor is null or the query throws. relatePodcasts treats null as "insert nothing".
     */
    private static Long[] queryRelatedIds(ContentResolver resolver, long podcastId)
    {
        Uri uri = NGPodcastStore.RelatedPodcastColumns.relatedPodcastUri(podcastId);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                // Sized from getCount, so the array holds exactly one slot for each row read.
                Long[] podcastIds = new Long[cursor.getCount()];

                int idx = 0;
                int podcast1Index = cursor.getColumnIndex("Podcast1Id");
                int podcast2Index = cursor.getColumnIndex("Podcast2Id");

                while (cursor.moveToNext()) {
                    long podcast1Id = cursor.getLong(podcast1Index);
                    long podcast2Id = cursor.getLong(podcast2Index);

                    podcastIds[idx++] = podcast1Id == podcastId ? podcast2Id : podcast1Id;
                }

                return podcastIds;
            }
        }
        catch (Exception e) {
            Log.e("NGPodcastProviderUtil", "error getting related podcast ids", e);
        }
        finally {
            MiscUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Rejects -1 ids and self-pairs before touching the provider. A row is added only when
     * podcast2Id is missing from the ids returned for podcast1Id. The row is written as
     * (podcast1Id, podcast2Id) in the order given.
     */
    private static void relatePodcasts(Context context, long podcast1Id, long podcast2Id)
    {
        if (podcast1Id == -1 || podcast2Id == -1)
            throw new IllegalArgumentException("invalid podcast id(s)");
        else if (podcast1Id == podcast2Id)
            throw new IllegalArgumentException("podcast ids cannot be the same");

        final ContentResolver resolver = context.getContentResolver();

        Long[] relatedIds = queryRelatedIds(resolver, podcast1Id);
        if (relatedIds != null && !Arrays.asList(relatedIds).contains(podcast2Id)) {
            Uri uri = NGPodcastStore.RelatedPodcastColumns.relatedPodcastsUri();
            ContentValues v = new ContentValues();
            v.put("Podcast1Id", podcast1Id);
            v.put("Podcast2Id", podcast2Id);
            resolver.insert(uri, v);
        }

    }

    /**
     * Both the feed and each related feed must already be stored, or an IllegalStateException is
     * thrown. Rows inserted before the throw stay in place. Related entries without a feed_url, or
     * equal to the feed itself, are skipped. tmpArgs is reused as the single selection argument
     * for each lookup.
     */
    private static void relateFeedPodcasts(Context context, String podcastFeedUrl, JSONArray relatedPodcasts)
    {
        long podcastId = -1;
        String[] tmpArgs = new String[1];

        Uri podcastUri = NGPodcastStore.PodcastColumns.podcastsUri();

        tmpArgs[0] = podcastFeedUrl;
        podcastId = ContentUtils.queryLong(context, podcastUri, "_id",
                                           "FeedUrl=?", tmpArgs, null, -1);
        if (podcastId == -1) {
            throw new IllegalStateException("podcast is missing");
        }

        for (int i = 0; i < relatedPodcasts.length(); i++) {
            JSONObject podcast = relatedPodcasts.optJSONObject(i);
            if (podcast == null)
                continue;

            final String feedUrl = podcast.optString("feed_url");
            if (TextUtils.isEmpty(feedUrl)) {
                Log.e("NGPodcastProviderUtil", "missing feed_url: " + podcast.toString());
                continue;
            }

            // skip the podcast itself if in related podcasts
            if (feedUrl.equals(podcastFeedUrl))
                continue;

            tmpArgs[0] = feedUrl;
            long relatedPodcastId = ContentUtils.queryLong(context, podcastUri, "_id",
                                                      "FeedUrl=?", tmpArgs, null, -1);
            if (relatedPodcastId == -1) {
                throw new IllegalStateException("related podcast is missing");
            }

            relatePodcasts(context, podcastId, relatedPodcastId);
        }
    }

    /**
     * Looks up each entry's feed URL one query at a time, queues rows that already exist for the
     * searchId-specific update and queues new rows for one bulk insert. Existing rows never get
     * their title, description or image rewritten. Entries lacking a feed URL or title are logged
     * and skipped.
     */
    public static void storePodcasts(Context context, JSONArray podcasts, final long searchId)
    {
        final int numPodcasts = podcasts.length();
        final List<Long> updatePodcastIds = new ArrayList<Long>();
        final List<ContentValues> insertValues = new ArrayList<ContentValues>(numPodcasts);
        final Map<String, JSONArray> relatedPodcasts = new HashMap<String, JSONArray>(); // feed_url -> array of related podcast JSON objects
        final String[] tmpArgs = new String[1];

        final ContentResolver resolver = context.getContentResolver();

        // build our update/insert arrays
        //
        for (int i = 0; i < numPodcasts; i++) {
            JSONObject podcast = podcasts.optJSONObject(i);
            if (podcast == null)
                continue;

            // Accepts two key spellings per field: "feed_url" is tried first, and "feedUrl" is the
            // fallback. The same pattern holds for title, image and author below.
            final String feedUrl = podcast.optString("feed_url", podcast.optString("feedUrl"));
            if (TextUtils.isEmpty(feedUrl)) {
                Log.e("NGPodcastProviderUtil", "missing feed_url: " + podcast.toString());
                continue;
            }

            final String title = podcast.optString("title", podcast.optString("collectionName"));
            if (TextUtils.isEmpty(title)) {
                Log.e("NGPodcastProviderUtil", "missing title: " + podcast.toString());
                continue;
            }

            // check if we already have this podcast. if so, only queue it for an update
            //
            tmpArgs[0] = feedUrl;
            long existingPodcastId = ContentUtils.queryLong(context, NGPodcastStore.PodcastColumns.podcastsUri(),
                                                            "_id",
                                                            "FeedUrl=?",
                                                            tmpArgs, null, -1);
            if (existingPodcastId != -1) {
                Log.d("NGPodcastProviderUtil", "updating podcast: " + title);
                updatePodcastIds.add(existingPodcastId);
                continue;
            }

            // set insert values
            //
            ContentValues cv = new ContentValues();
            cv.put("Title", title);
            cv.put("Description", podcast.optString("description"));
            cv.put("ImageUri", podcast.optString("image_url", podcast.optString("artworkUrl600")));
            cv.put("FeedUrl", feedUrl);

            // The Author column is left unset when the value is empty or "unknown", rather than
            // storing an empty string.
            String author = emptyIfUnknown(podcast.optString("author", podcast.optString("artistName")));
            if (author.length() > 0) {
                cv.put("Author", author);
            }

            // Any other negative searchId besides -2 and -3, for example -1, inserts the row with
            // neither a SearchId nor the Featured flag.
            if (searchId >= 0) {
                Log.d("NGPodcastProviderUtil", "inserting podcast: " + title);
                cv.put("SearchId", searchId);
            }
            else if (searchId == -2) {
                Log.d("NGPodcastProviderUtil", "inserting featured podcast: " + title);
                cv.put("Featured", 1);
            }
            else if (searchId == -3) {
                Log.d("NGPodcastProviderUtil", "inserting related podcast: " + title);
            }

            insertValues.add(cv);
        }

        // bulk update existing podcasts
        //
        if (updatePodcastIds.size() > 0) {
            // if not featured or related, link with this search id in directory
            //
            if (searchId >= 0) {
                ArrayList<ContentValues> directoryUpdates = new ArrayList<ContentValues>();

                Uri directoryUri = NGPodcastStore.DirectoryColumns.directoryUri();

                // check if this podcast is already related to this search.
                //
                for (int i = 0; i < updatePodcastIds.size(); i++) {
                    long podcastId = updatePodcastIds.get(i);
                    // Each existing podcast gets its own query, so a podcast already linked to
                    // this search is not given a second directory row.
                    long existingDirectoryId = ContentUtils.queryLong(context, directoryUri,
                                                                      "_id",
                                                                      "SearchId=? AND PodcastId=?",
                                                                      new String[] { String.valueOf(searchId), String.valueOf(podcastId)},
                                                                      null, -1);
                    // if not, queue it up
                    if (existingDirectoryId == -1) {
                        ContentValues values = new ContentValues(2);
                        values.put("SearchId", searchId);
                        values.put("PodcastId", podcastId);
                        directoryUpdates.add(values);
                    }
                }

                if (directoryUpdates.size() > 0) {
                    int numUpdated = resolver.bulkInsert(directoryUri, directoryUpdates.toArray(new ContentValues[directoryUpdates.size()]));
                    Log.d("NGPodcastProviderUtil", "updated " + numUpdated + " podcasts");
                }
            }
            // update as featured
            //
            else if (searchId == -2) {
                ContentValues values = new ContentValues(1);
                values.put("Featured", 1);
                // The ids are longs, so they join into the clause without quoting. For example,
                // ids [4, 9] give "_id IN (4,9)".
                String whereClause = BaseColumns._ID + " IN (" + TextUtils.join(",", updatePodcastIds) + ")";
                int numUpdated = resolver.update(NGPodcastStore.PodcastColumns.podcastsUri(), values, whereClause, null);
                Log.d("NGPodcastProviderUtil", "updated " + numUpdated + " podcasts with featured flag");
            }
            // if related, do nothing
        }

        // bulk insert new podcasts
        //
        if (insertValues.size() > 0) {
            // The count logged is whatever the provider's bulkInsert reports.
            int numInserted = resolver.bulkInsert(NGPodcastStore.PodcastColumns.podcastsUri(), insertValues.toArray(new ContentValues[insertValues.size()]));
            Log.d("NGPodcastProviderUtil", "inserted " + numInserted + " podcasts");
        }

        // relate all podcasts in list
        //
        if (relatedPodcasts.size() > 0) {
            // Each entry relates its feed to the podcasts listed with it and is then removed
            // through the iterator. A throw from relateFeedPodcasts stops the loop, and the
            // remaining entries stay in the map.
            Iterator<Map.Entry<String, JSONArray>> i = relatedPodcasts.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, JSONArray> entry = i.next();
                String feedUrl = entry.getKey();
                JSONArray podcastRelatedPodcasts = entry.getValue();
                relateFeedPodcasts(context, feedUrl, podcastRelatedPodcasts);
                i.remove();
            }
        }
    }

    /**
     * Builds the array once under the class lock, in the order listed, and returns the same array
     * instance on every later call. Changes a caller makes to it are seen by all callers.
     */
    public static CategoryInfo[] getCategories()
    {
        synchronized (PodcastProviderUtil.class) {
            if (categories == null) {
                List<CategoryInfo> categoriesList = new ArrayList<CategoryInfo>();
                categoriesList.add(new CategoryInfo(1301, R.drawable.ic_podcasts_category_arts, R.string.arts));
                categoriesList.add(new CategoryInfo(1321, R.drawable.ic_podcasts_category_business, R.string.business));
                categoriesList.add(new CategoryInfo(1303, R.drawable.ic_podcasts_category_comedy, R.string.comedy));
                categoriesList.add(new CategoryInfo(1304, R.drawable.ic_podcasts_category_education, R.string.education));
                categoriesList.add(new CategoryInfo(1323, R.drawable.ic_podcasts_category_fiction, R.string.fiction));
                categoriesList.add(new CategoryInfo(1325, R.drawable.ic_podcasts_category_government, R.string.government));
                categoriesList.add(new CategoryInfo(1307, R.drawable.ic_podcasts_category_health, R.string.health_fitness));
                categoriesList.add(new CategoryInfo(1305, R.drawable.ic_podcasts_category_hobbies, R.string.hobbies));
                categoriesList.add(new CategoryInfo(1310, R.drawable.ic_podcasts_category_kids, R.string.kids_family));
                categoriesList.add(new CategoryInfo(1311, R.drawable.ic_podcasts_category_major_local, R.string.major_local));
                categoriesList.add(new CategoryInfo(1314, R.drawable.ic_podcasts_category_music, R.string.music));
                categoriesList.add(new CategoryInfo(1315, R.drawable.ic_podcasts_category_news, R.string.news));
                categoriesList.add(new CategoryInfo(1324, R.drawable.ic_podcasts_category_nonfiction, R.string.nonfiction));
                categoriesList.add(new CategoryInfo(1316, R.drawable.ic_podcasts_category_religion, R.string.religion));
                categoriesList.add(new CategoryInfo(1318, R.drawable.ic_podcasts_category_science, R.string.science));
                categoriesList.add(new CategoryInfo(1309, R.drawable.ic_podcasts_category_tv_and_movies, R.string.tv_and_movies));
                categories = categoriesList.toArray(new CategoryInfo[categoriesList.size()]);
            }
        }

        return categories;
    }
}

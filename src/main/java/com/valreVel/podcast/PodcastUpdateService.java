/*
 * Keeps subscribed podcast feeds in NGPodcastStore current. onHandleIntent takes one intent at a
 * time on the IntentService worker thread and hands it to a static helper. Every handled intent
 * ends with scheduleUpdate, whose alarm sends ACTION_UPDATE_SUBSCRIBED_PODCASTS back to this
 * service. A feed goes through fetchFeed, then podcastValues for the podcast row and storeEpisodes
 * for the episode rows still missing. The LastUpdate and NextUpdate values written on each update,
 * successful or not, are what scheduleUpdate reads to choose the next alarm time.
 */
package com.valreVel.podcast;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.rometools.rome.feed.synd.SyndEnclosure;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.feed.synd.SyndImage;
import com.rometools.rome.io.SyndFeedInput;
import com.valreVel.cloudPlayer.DownloadService;
import com.valreVel.providers.NGPodcastStore;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.StringReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.ContentUtils;
import unnamed.CryptoUtils;
import unnamed.HttpRequest2;
import unnamed.MiscUtils;
import unnamed.StorageUtils;

/**
 * Subscribes to podcast feeds and keeps them up to date: each feed is fetched with HttpRequest2,
 * parsed with ROME and written to NGPodcastStore. Episodes are downloaded through DownloadService.
 */
public class PodcastUpdateService extends IntentService {
    private static final Logger log = LoggerFactory.getLogger("PodcastUpdateService");

    public static final String ACTION_UPDATE_FEED = "com.valreVel.podcast.update_feed";
    public static final String ACTION_UPDATE_SUBSCRIBED_PODCASTS = "com.valreVel.podcast.update_subscribed_podcasts";
    public static final String ACTION_DOWNLOAD_EPISODE = "com.valreVel.podcast.download_episode";
    public static final String ACTION_SUBSCRIBE = "com.valreVel.podcast.subscribe";
    public static final String ACTION_UNSUBSCRIBE = "com.valreVel.podcast.unsubscribe";

    public PodcastUpdateService() {
        super("PodcastUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent returns before the alarm is rescheduled.
        if (intent == null) return;
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_UPDATE_FEED.equals(action)) {
            // Updating a single podcast leaves new episodes unmarked unless the sender sets
            // mark_new, and it queues no downloads. A missing podcast_id extra becomes -1.
            updateFeed(context, intent.getLongExtra("podcast_id", -1), intent.getBooleanExtra("mark_new", false));
        } else if (ACTION_UPDATE_SUBSCRIBED_PODCASTS.equals(action)) {
            // Without podcast_id, every subscribed podcast is updated. Here mark_new defaults to
            // true, as in the alarm's own intent, so the update also queues automatic downloads.
            updateSubscribedPodcasts(context, intent.getLongExtra("podcast_id", -1), intent.getBooleanExtra("mark_new", true));
        } else if (ACTION_DOWNLOAD_EPISODE.equals(action)) {
            // Each listed episode is queued with true as DownloadService's flag. A missing array
            // queues nothing.
            long[] episodeIds = intent.getLongArrayExtra("episode_ids");
            if (episodeIds != null)
                for (long episodeId : episodeIds)
                    DownloadService.startEpisodeDownload(context, episodeId, true);
        } else if (ACTION_SUBSCRIBE.equals(action)) {
            // Each URL is subscribed in turn. A failure for one URL, returned as -1, does not stop
            // the rest.
            ArrayList<String> urls = intent.getStringArrayListExtra("podcast_urls");
            if (urls != null)
                for (String url : urls)
                    subscribe(context, url);
        } else if (ACTION_UNSUBSCRIBE.equals(action)) {
            unsubscribe(context, intent.getStringExtra("podcast_url"));
        }
        // Runs after every action, including an unknown one, so subscription changes and new
        // NextUpdate values move the alarm at once.
        scheduleUpdate(context);
    }

    /**
     * Sets the alarm that updates the subscribed podcasts (new episodes marked new, then auto-downloaded) at the
     * earliest of their NextUpdate times, no later than their last update and the refresh interval now set;
     * without subscriptions it is cancelled. Called at the app's start, when the interval changes, and after
     * each of this service's jobs.
     */
    public static void scheduleUpdate(Context context) {
        Intent intent = new Intent(context, PodcastUpdateService.class).setAction(ACTION_UPDATE_SUBSCRIBED_PODCASTS).putExtra("mark_new", true);
        // Request code 0 and an equal intent give the same PendingIntent each time. Because of
        // this, set replaces the earlier alarm and cancel finds it.
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The setting is in hours and is multiplied as a long: 6 gives 21,600,000 ms.
        long interval = AppSettings.getPodcastRefreshInterval(context) * 3600000L;
        long next = Long.MAX_VALUE;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(NGPodcastStore.PodcastColumns.subscribedPodcastsUri(),
                    new String[]{"LastUpdate", "NextUpdate"}, "SubscriptionCount> 0", null, null);
            // Each row offers the earlier of its NextUpdate and its LastUpdate plus the interval.
            // With a 6-hour interval, LastUpdate 1,000 and NextUpdate 30,000,000 give 21,601,000.
            // The smallest value over all rows wins, so the podcast due first sets the alarm.
            while (c != null && c.moveToNext())
                next = Math.min(next, Math.min(c.getLong(1), c.getLong(0) + interval));
        } finally {
            MiscUtils.closeCursor(c);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Long.MAX_VALUE remains only when no subscribed row (or no cursor) came back. RTC_WAKEUP
        // wakes the device at that wall-clock time, and a time already past fires at once.
        if (next == Long.MAX_VALUE) alarmManager.cancel(operation);
        else alarmManager.set(AlarmManager.RTC_WAKEUP, next, operation);
    }

    /** The podcast's id, or -1 when the feed can't be fetched or parsed. */
    public static long subscribe(Context context, String feedUrl) {
        // An empty or null URL is refused before any lookup.
        if (TextUtils.isEmpty(feedUrl)) return -1;
        ContentResolver resolver = context.getContentResolver();
        // An existing podcast row with the same FeedUrl is reused, so subscribing twice never
        // creates a second podcast.
        long podcastId = ContentUtils.queryLong(context, NGPodcastStore.PodcastColumns.podcastsUri(), "_id", "FeedUrl=?", new String[]{feedUrl}, null, -1);
        if (podcastId == -1) {
            SyndFeed feed = fetchFeed(context, feedUrl);
            if (feed == null) return -1;
            ContentValues values = podcastValues(context, feed);
            values.put("FeedUrl", feedUrl);
            Uri uri = resolver.insert(NGPodcastStore.PodcastColumns.podcastsUri(), values);
            if (uri == null) return -1;
            podcastId = Long.parseLong(uri.getLastPathSegment());
            // The first fetch stores its episodes with markNew false. The back catalogue is
            // therefore neither marked new nor picked up by the automatic downloads, which take
            // only IsNew rows.
            storeEpisodes(context, podcastId, feed, false);
        } else if (!updateFeed(context, podcastId, false)) {
            log.warn("subscribing to " + feedUrl + " with its stored episodes");
        }
        // A subscription row is added only when the podcast has none, so a repeated subscribe
        // keeps one row and its first DateAdded.
        if (ContentUtils.queryCount(context, NGPodcastStore.SubscriptionColumns.podcastSubscriptionsUri(podcastId), null, null) == 0) {
            ContentValues values = new ContentValues(2);
            values.put("PodcastId", podcastId);
            values.put("DateAdded", System.currentTimeMillis());
            resolver.insert(NGPodcastStore.SubscriptionColumns.subscriptionsUri(), values);
        }
        return podcastId;
    }

    /** Drops the subscription; the provider's clean-up removes a podcast that nothing else keeps. */
    public static void unsubscribe(Context context, String feedUrl) {
        // Every subscription row of the podcast is deleted. An unknown URL changes nothing.
        long podcastId = ContentUtils.queryLong(context, NGPodcastStore.PodcastColumns.podcastsUri(), "_id", "FeedUrl=?", new String[]{feedUrl}, null, -1);
        if (podcastId != -1)
            context.getContentResolver().delete(NGPodcastStore.SubscriptionColumns.podcastSubscriptionsUri(podcastId), null, null);
    }

    /**
     * Fetches the podcast's feed and adds the episodes not stored yet, marked new when markNew.
     * False when the podcast, its feed or the feed's XML can't be had.
     */
    public static boolean updateFeed(Context context, long podcastId, boolean markNew) {
        Uri podcastUri = NGPodcastStore.PodcastColumns.podcastUri(podcastId);
        // A missing podcast row yields no FeedUrl, so the method returns false before any network
        // use.
        String feedUrl = ContentUtils.queryString(context, podcastUri, "FeedUrl", null, null, null, null);
        if (feedUrl == null) return false;
        SyndFeed feed = fetchFeed(context, feedUrl);
        if (feed == null) return false;
        // The podcast row is rewritten first, which also moves LastUpdate and NextUpdate forward.
        // Only then are the missing episodes added.
        context.getContentResolver().update(podcastUri, podcastValues(context, feed), null, null);
        storeEpisodes(context, podcastId, feed, markNew);
        return true;
    }

    /** Updates one subscribed podcast (or all with -1), then queues the new episodes to download. */
    private static void updateSubscribedPodcasts(Context context, long podcastId, boolean markNew) {
        // With -1, every podcast that has a subscription is updated. Otherwise only the given id
        // is updated, and only if it is subscribed.
        ArrayList<Long> podcastIds = ContentUtils.queryLongs(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(),
                "_id", podcastId != -1 ? "SubscriptionCount> 0 AND _id=" + podcastId : "SubscriptionCount> 0", null, null);
        if (podcastIds == null) return;
        int downloadCount = AppSettings.getPodcastDownloadCount(context);
        for (long id : podcastIds) {
            if (!updateFeed(context, id, markNew)) {
                // A feed that can't be had is tried again after the refresh interval, not at once.
                long now = System.currentTimeMillis();
                // Both times are moved so that scheduleUpdate's minimum for this row becomes now
                // plus the interval, rather than the old NextUpdate, which is already past.
                ContentValues values = new ContentValues(2);
                values.put("LastUpdate", now);
                values.put("NextUpdate", now + AppSettings.getPodcastRefreshInterval(context) * 3600000L);
                context.getContentResolver().update(NGPodcastStore.PodcastColumns.podcastUri(id), values, null, null);
                continue;
            }
            // Downloads follow only marked updates with a positive download count, so a count of 0
            // turns them off.
            if (!markNew || downloadCount <= 0) continue;
            // Takes the newest episodes that are still new and not yet downloaded, capped by the
            // limit parameter. With a count of 3 and 5 such episodes, the 3 latest are queued.
            ArrayList<Long> newEpisodes = ContentUtils.queryLongs(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id).buildUpon()
                    .appendQueryParameter("limit", String.valueOf(downloadCount)).build(),
                    "_id", "IsNew!=0 AND Location IS NULL", null, "PublicationDate DESC");
            // These are queued with false as DownloadService's flag, unlike the explicit download
            // action, which passes true.
            if (newEpisodes != null)
                for (long episodeId : newEpisodes)
                    DownloadService.startEpisodeDownload(context, episodeId, false);
        }
    }

    /**
     * Keeps at most the podcast download count of automatic (not pinned) downloads per podcast,
     * the newest ones; the files of the others are deleted and their episodes lose the Location.
     */
    public static void enforceAutoDownloadLimit(Context context) {
        // A negative setting counts as 0, which removes every unpinned download.
        int limit = Math.max(AppSettings.getPodcastDownloadCount(context), 0);
        ContentResolver resolver = context.getContentResolver();
        // Only podcasts that have downloads are visited.
        ArrayList<Long> podcastIds = ContentUtils.queryLongs(context, NGPodcastStore.PodcastColumns.podcastsUri(), "_id", "DownloadedCount> 0", null, null);
        if (podcastIds == null) return;
        for (long podcastId : podcastIds) {
            Cursor c = null;
            try {
                c = resolver.query(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId), new String[]{"_id", "Location"},
                        "Location IS NOT NULL AND Pinned=0", null, "PublicationDate DESC");
                if (c == null) continue;
                // i counts rows in PublicationDate DESC order, so the first limit rows, the
                // newest, are kept. With limit 2 and 5 downloaded episodes, rows 2 to 4 lose their
                // files.
                for (int i = 0; c.moveToNext(); i++) {
                    if (i < limit) continue;
                    // The query leaves out pinned episodes, so they are never deleted and never
                    // count toward the limit.
                    StorageUtils.deleteFile(new File(c.getString(1)));
                    ContentValues values = new ContentValues(1);
                    values.putNull("Location");
                    // A null Location is what the other queries here read as not downloaded.
                    resolver.update(NGPodcastStore.EpisodeColumns.episodeUri(c.getLong(0)), values, null, null);
                }
            } finally {
                MiscUtils.closeCursor(c);
            }
        }
    }

    /**
     * A feed's credential as stored in the podcast's Username/Password columns (AES, Base64), under
     * a random key drawn once for this install and kept in the app's private preferences.
     */
    public static String encryptCredential(Context context, String value) {
        // Null in gives null out. Any failure is logged and also returns null.
        if (value == null) return null;
        try {
            return Base64.encodeToString(CryptoUtils.encryptAes(credentialKey(context), value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            log.error("error encrypting credential", e);
            return null;
        }
    }

    public static String decryptCredential(Context context, String value) {
        if (value == null) return null;
        try {
            // Reverses encryptCredential: Base64 without line breaks, then AES with the same
            // install key, then UTF-8.
            return new String(CryptoUtils.decryptAes(credentialKey(context), Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            log.error("error decrypting credential", e);
            return null;
        }
    }

    /**
     * Synchronized so that two first calls cannot each draw and store a different key.
     */
    private static synchronized byte[] credentialKey(Context context) throws Exception {
        SharedPreferences sp = context.getSharedPreferences("PodcastUpdateService", 0);
        String key = sp.getString("credential_key", null);
        // The key is drawn on first use only; later calls decode the stored one.
        if (key == null) {
            // 16 random bytes make a 128-bit AES key.
            byte[] rgb = new byte[16];
            new SecureRandom().nextBytes(rgb);
            key = Base64.encodeToString(rgb, Base64.NO_WRAP);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next call already sees the key.
            sp.edit().putString("credential_key", key).apply();
        }
        return Base64.decode(key, Base64.NO_WRAP);
    }

    private static SyndFeed fetchFeed(Context context, String feedUrl) {
        // Three retries are set on the request. A null response is treated like an unsuccessful
        // one.
        HttpRequest2.HttpResponse2 response = new HttpRequest2(context, feedUrl).setRetries(3).execute();
        if (response == null || !response.isSuccessful()) {
            log.error("error fetching " + feedUrl + (response != null ? ": http " + response.statusCode : ""));
            return null;
        }
        try {
            // SyndFeedInput reads RSS or Atom from the whole response body. Any parse error yields
            // null, which callers take as a failed update.
            return new SyndFeedInput().build(new StringReader(response.getBody()));
        } catch (Exception e) {
            log.error("error parsing " + feedUrl, e);
            return null;
        }
    }

    /**
     * Returns the first foreign element whose local name matches, whatever its namespace, so an
     * iTunes tag or another namespace's tag of that name both qualify. Returns null for no markup,
     * no match or a missing attribute.
     */
    private static String foreignValue(List<Element> markup, String name, String attribute) {
        if (markup != null)
            for (Element element : markup)
                if (name.equals(element.getName()))
                    return attribute != null ? element.getAttributeValue(attribute) : element.getTextTrim();
        return null;
    }

    private static ContentValues podcastValues(Context context, SyndFeed feed) {
        ContentValues values = new ContentValues();
        values.put("Title", feed.getTitle());
        values.put("Description", feed.getDescription());
        // RSS has no channel author of its own: the iTunes "author" element stands for it.
        String author = !TextUtils.isEmpty(feed.getAuthor()) ? feed.getAuthor() : foreignValue(feed.getForeignMarkup(), "author", null);
        // Author and ImageUri are written only when found, so an update never blanks a stored
        // value.
        if (!TextUtils.isEmpty(author))
            values.put("Author", author);
        values.put("Link", feed.getLink());
        // The feed's "image href" (iTunes) first, its standard image as the fallback.
        String imageUrl = foreignValue(feed.getForeignMarkup(), "image", "href");
        SyndImage image = feed.getImage();
        if (TextUtils.isEmpty(imageUrl) && image != null)
            imageUrl = image.getUrl();
        if (!TextUtils.isEmpty(imageUrl))
            values.put("ImageUri", imageUrl);
        // Each successful update sets NextUpdate one refresh interval ahead, for scheduleUpdate to
        // read.
        long now = System.currentTimeMillis();
        values.put("LastUpdate", now);
        values.put("NextUpdate", now + AppSettings.getPodcastRefreshInterval(context) * 3600000L);
        return values;
    }

    /** "1:02:03", "62:03" or "3723" seconds, in ms; 0 when absent or unreadable. */
    static long parseDuration(String text) {
        if (TextUtils.isEmpty(text)) return 0;
        long seconds = 0;
        try {
            // Each colon-separated part multiplies the total so far by 60 before adding itself:
            // "1:02:03" goes 1, 62, 3723, giving 3,723,000 ms. A part like "03.5" is cut to 3 by
            // the cast.
            for (String part : text.trim().split(":"))
                seconds = seconds * 60 + (long) Double.parseDouble(part);
        } catch (NumberFormatException e) {
            // Any unreadable part makes the whole duration 0.
            return 0;
        }
        return seconds * 1000;
    }

    private static void storeEpisodes(Context context, long podcastId, SyndFeed feed, boolean markNew) {
        ArrayList<ContentValues> inserts = new ArrayList<>();
        for (SyndEntry entry : feed.getEntries()) {
            List<SyndEnclosure> enclosures = entry.getEnclosures();
            // Only the first enclosure is used. An entry whose first enclosure has no URL is left
            // out.
            if (enclosures == null || enclosures.isEmpty() || TextUtils.isEmpty(enclosures.get(0).getUrl())) continue;
            SyndEnclosure enclosure = enclosures.get(0);
            String sourceUri = enclosure.getUrl();
            // SourceUri identifies an episode within its podcast. An episode already stored is
            // skipped unchanged, so its IsNew and Location survive every update.
            if (ContentUtils.queryCount(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(podcastId), "SourceUri=?", new String[]{sourceUri}) > 0)
                continue;
            ContentValues values = new ContentValues();
            values.put("PodcastId", podcastId);
            values.put("Title", entry.getTitle());
            if (entry.getDescription() != null)
                values.put("Description", entry.getDescription().getValue());
            values.put("SourceUri", sourceUri);
            values.put("Guid", entry.getUri());
            values.put("Type", enclosure.getType());
            values.put("Size", enclosure.getLength());
            // Duration comes from the foreign "duration" element and is 0 when that element is
            // absent.
            values.put("Duration", parseDuration(foreignValue(entry.getForeignMarkup(), "duration", null)));
            if (entry.getPublishedDate() != null)
                values.put("PublicationDate", entry.getPublishedDate().getTime());
            // IsNew follows the caller: false on a first subscribe, true on the alarm's update.
            values.put("IsNew", markNew);
            inserts.add(values);
        }
        // All new rows go in one bulkInsert, and a feed with nothing new makes no provider call.
        if (!inserts.isEmpty())
            context.getContentResolver().bulkInsert(NGPodcastStore.EpisodeColumns.episodesUri(), inserts.toArray(new ContentValues[0]));
    }
}

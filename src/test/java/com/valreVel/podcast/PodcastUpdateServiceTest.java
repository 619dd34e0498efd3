/*
 * Tests PodcastUpdateService and PodcastDirectory against a local PodcastServer, whose URL
 * replaces both directory base URLs in prefs. setUp creates the service once. handle builds an
 * action intent with one extra and calls onHandleIntent straight on the test thread, so provider
 * rows and started-service intents can be checked right after. feed builds RSS whose items get
 * falling publication days, so item order is newest first. The tests cover subscribing and
 * unsubscribing with orphan clean-up, feeds that fail to parse, updates that mark new episodes and
 * queue downloads, user downloads, the download limit, credential encryption, directory search and
 * categories, the refresh alarm set at app start, and when a failed fetch is tried again.
 */
package com.valreVel.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.podcast.server.PodcastServer;
import com.valreVel.cloudPlayer.App;
import com.valreVel.cloudPlayer.DownloadService;
import com.valreVel.cloudPlayer.HomeActivity;
import com.valreVel.providers.NGPodcastProvider;
import com.valreVel.providers.NGPodcastStore;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSettings;
import unnamed.ContentUtils;
import unnamed.PodcastDirectory;
import unnamed.Prefs;

/** Subscriptions, feed updates, downloads' limit and the directory, against the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PodcastUpdateServiceTest {
    private Context context;
    private ContentResolver resolver;
    private PodcastServer server;
    private PodcastUpdateService service;

    /** An RSS feed with its iTunes image and one item per enclosure name, newest first. */
    public static String feed(String title, String author, String image, String... items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
                + "<title>" + title + "</title><link>http://example.com/</link><description>About " + title + "</description>"
                + "<itunes:author>" + author + "</itunes:author><itunes:image href=\"" + image + "\"/>");
        // Item i gets the day 9 - i after a literal 0, so items 0 to 8 fall on days 09 down to 01:
        // earlier items are newer.
        for (int i = 0; i < items.length; i++)
            sb.append("<item><title>Episode ").append(items[i]).append("</title><guid>").append(items[i]).append("</guid>")
                    .append("<pubDate>Mon, 0").append(9 - i).append(" Mar 2020 10:00:00 GMT</pubDate>")
                    .append("<itunes:duration>1:02:03</itunes:duration>")
                    .append("<enclosure url=\"http://127.0.0.1:1/files/").append(items[i]).append(".mp3\" length=\"1234\" type=\"audio/mpeg\"/></item>");
        return sb.append("</channel></rss>").toString();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The prefs cache is cleared before the URLs are written, so no earlier test's values are
        // read.
        Prefs.cache.clear();
        server = new PodcastServer(0);
        Prefs.putString(context, "Url:https://itunes.apple.com/", server.url());
        // Both directory base URLs point at the local server through their Url: keys.
        Prefs.putString(context, "Url:https://cf.catalog.example/api/v1/podcasts/", server.url());
        // The service is only created. Tests call onHandleIntent themselves, so the work runs on
        // the test thread.
        service = Robolectric.buildService(PodcastUpdateService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void handle(String action, String name, Object value) {
        Intent intent = new Intent(context, PodcastUpdateService.class).setAction(action);
        // Each supported extra is put under its own type. A value of any other type, or null, adds
        // no extra.
        if (value instanceof ArrayList) intent.putStringArrayListExtra(name, (ArrayList<String>) value);
        else if (value instanceof Long) intent.putExtra(name, (Long) value);
        else if (value instanceof String) intent.putExtra(name, (String) value);
        service.onHandleIntent(intent);
    }

    private void subscribe(String... urls) {
        // The URLs are copied into an ArrayList because putStringArrayListExtra takes that type.
        handle("com.valreVel.podcast.subscribe", "podcast_urls", new ArrayList<>(Arrays.asList(urls)));
    }

    /** The provider's worker (notifications, orphan clean-up) runs what it has queued. */
    private static void runProviderWorker() {
        // Finds the provider's worker by thread name and advances its clock by one second, which
        // runs tasks it has delayed as well as queued.
        for (Looper looper : ShadowLooper.getAllLoopers())
            if ("NGPodcastProvider".equals(looper.getThread().getName()))
                shadowOf(looper).idleFor(Duration.ofSeconds(1));
    }

    private List<String> strings(Uri uri, String column, String selection, String sortOrder) {
        List<String> values = new ArrayList<>();
        // No selection arguments are passed, so any selection must be a complete literal.
        Cursor c = resolver.query(uri, new String[]{column}, selection, null, sortOrder);
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    private long podcastId(String feedUrl) {
        // Returns -1 when no podcast row has that feed URL.
        return ContentUtils.queryLong(context, NGPodcastStore.PodcastColumns.podcastsUri(), "_id", "FeedUrl=?", new String[]{feedUrl}, null, -1);
    }

    @Test
    public void subscribeStoresPodcastAndEpisodesAndUnsubscribeRemovesThem() throws Exception {
        // Item b is listed first and gets the later day, so it is the newest episode.
        String url = server.putFeed("news", feed("The Daily", "Newsroom", "http://127.0.0.1:1/art.png", "b", "a"));
        subscribe(url);

        long id = podcastId(url);
        Cursor c = resolver.query(NGPodcastStore.PodcastColumns.subscribedPodcastsUri(),
                new String[]{"_id", "FullTitle", "Title", "TitlePrefix", "ImageUri", "Author", "EpisodeCount", "LastUpdate"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(id, c.getLong(0));
        assertEquals("The Daily", c.getString(1));
        // A leading "The " is split off as TitlePrefix, with its trailing space, leaving Daily as
        // the title.
        assertEquals("Daily", c.getString(2));
        assertEquals("The ", c.getString(3));
        assertEquals("http://127.0.0.1:1/art.png", c.getString(4));
        assertEquals("Newsroom", c.getString(5));
        assertEquals(2, c.getInt(6));
        assertTrue(c.getLong(7) > 0);
        c.close();

        c = resolver.query(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id),
                new String[]{"FullTitle", "PodcastTitle", "PublicationDate", "Duration", "Type", "Size", "IsNew"}, null, null, "PublicationDate DESC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Episode b", c.getString(0));
        assertEquals("The Daily", c.getString(1));
        // The epoch milliseconds of item b's pubDate, which is parsed as GMT.
        assertEquals(1583748000000L, c.getLong(2));
        // 1:02:03 → 3723 s → 3723000 ms.
        assertEquals(3723000L, c.getLong(3));
        assertEquals("audio/mpeg", c.getString(4));
        assertEquals(1234, c.getLong(5));
        // Episodes found when subscribing are not marked new, unlike those that a later update
        // adds.
        assertEquals(0, c.getInt(6));
        c.close();

        handle("com.valreVel.podcast.unsubscribe", "podcast_url", url);
        // The subscription is gone at once, but the podcast row stays until the clean-up.
        assertEquals(0, ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), null, null));
        // the podcast, now kept by nothing, goes with the clean-up of the database's next opening
        Robolectric.setupContentProvider(NGPodcastProvider.class, NGPodcastStore.authority);
        ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.podcastsUri(), null, null);
        runProviderWorker();
        assertEquals(0, ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.podcastsUri(), null, null));
        assertEquals(0, ContentUtils.queryCount(context, NGPodcastStore.EpisodeColumns.episodesUri(), null, null));
    }

    @Test
    public void feedThatIsNotXmlSubscribesNothing() throws Exception {
        // The rss and channel elements are never closed, so the feed does not parse.
        String url = server.putFeed("broken", "<rss><channel><title>Broken</title>");
        subscribe(url);
        assertEquals(-1, podcastId(url));
        assertEquals(0, ContentUtils.queryCount(context, NGPodcastStore.SubscriptionColumns.subscriptionsUri(), null, null));
    }

    @Test
    public void updateAddsNewEpisodesMarkedNewAndQueuesTheirDownloads() throws Exception {
        String url = server.putFeed("show", feed("Show", "Host", "http://127.0.0.1:1/a.png", "one"));
        subscribe(url);
        long id = podcastId(url);
        // The feed now holds two episodes that were not there before, above the known one.
        server.putFeed("show", feed("Show", "Host", "http://127.0.0.1:1/a.png", "three", "two", "one"));
        // A download count of 1 means only the newest new episode should be queued.
        AppSettings.setPodcastDownloadCount(context, 1);

        handle("com.valreVel.podcast.update_subscribed_podcasts", "podcast_id", id);

        assertEquals(Arrays.asList("Episode three", "Episode two"), strings(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id),
                "Title", "IsNew!=0", "PublicationDate DESC"));
        assertEquals(3, ContentUtils.queryCount(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id), null, null));
        // the download count's newest new episode goes to the download service
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips any started service whose action is not the episode download until a download
        // intent is found.
        while (started != null && !DownloadService.ACTION_DOWNLOAD_PODCAST_EPISODE.equals(started.getAction()))
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        long newest = ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id), "_id", "Title='Episode three'", null, null, -1);
        assertEquals(newest, started.getLongExtra("episode_id", -1));
        // The default is true, so a missing extra fails this check.
        assertEquals(false, started.getBooleanExtra("user_initiated", true));
        // No further service start is queued, so only one download was requested.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void chosenEpisodesGoToTheDownloadServiceAsUserDownloads() {
        // The ids go as a long array, and each one should become its own download intent in the
        // same order.
        Intent intent = new Intent(context, PodcastUpdateService.class).setAction("com.valreVel.podcast.download_episode")
                .putExtra("episode_ids", new long[]{7, 9});
        service.onHandleIntent(intent);
        for (long id : new long[]{7, 9}) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.ACTION_DOWNLOAD_PODCAST_EPISODE, started.getAction());
            assertEquals(id, started.getLongExtra("episode_id", -1));
            // The default is false here, so only an explicit true passes.
            assertTrue(started.getBooleanExtra("user_initiated", false));
        }
    }

    @Test
    public void autoDownloadLimitKeepsNewestUnpinnedDownloads() throws Exception {
        String url = server.putFeed("limit", feed("Limit", "Host", "http://127.0.0.1:1/a.png", "c", "b", "a"));
        subscribe(url);
        long id = podcastId(url);
        List<File> files = new ArrayList<>();
        // All three episodes get an empty file and a Location, in order newest (c) to oldest (a),
        // and only a is pinned.
        for (String name : new String[]{"c", "b", "a"}) {
            File file = new File(context.getFilesDir(), name + ".mp3");
            new FileOutputStream(file).close();
            files.add(file);
            ContentValues values = new ContentValues();
            values.put("Location", file.getPath());
            values.put("Pinned", name.equals("a"));
            resolver.update(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id), values, "Title=?", new String[]{"Episode " + name});
        }
        AppSettings.setPodcastDownloadCount(context, 1);

        // With a limit of 1, the newest unpinned episode c keeps its file. b loses both file and
        // Location, and a keeps its file because it is pinned, despite being oldest.
        PodcastUpdateService.enforceAutoDownloadLimit(context);

        assertEquals(Arrays.asList("Episode c", "Episode a"), strings(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id),
                "Title", "Location IS NOT NULL", "PublicationDate DESC"));
        assertTrue(files.get(0).exists());
        assertTrue(!files.get(1).exists());
        assertTrue(files.get(2).exists());
    }

    @Test
    public void credentialsAreStoredEncrypted() {
        // The stored form must differ from the plain text and decrypt back to it.
        String stored = PodcastUpdateService.encryptCredential(context, "secret");
        assertNotEquals("secret", stored);
        assertEquals("secret", PodcastUpdateService.decryptCredential(context, stored));
        // Text that encryptCredential did not produce decrypts to null, with no exception.
        assertNull(PodcastUpdateService.decryptCredential(context, "not encrypted"));
        // the key is this install's own: with another install's preferences the value can't be read
        context.getSharedPreferences("PodcastUpdateService", 0).edit().clear().commit();
        assertNotEquals("secret", PodcastUpdateService.decryptCredential(context, stored));
    }

    @Test
    public void directorySearchAndCategoryResultsCanBeSubscribed() throws Exception {
        // The trailing number files each feed under a category id on the server, and 1315 is the
        // category queried below.
        String jazz = server.putFeed("jazz", feed("Jazz Hour", "Radio Host", "http://127.0.0.1:1/j.png", "x"), 1314);
        server.putFeed("talk", feed("Talk Show", "Someone", "http://127.0.0.1:1/t.png", "y"), 1315);

        // 0 from a search that succeeded. The results are stored in the directory table under
        // their search terms.
        assertEquals(0, PodcastDirectory.searchPodcasts(context, "jazz", null, null));
        assertEquals(Arrays.asList("Jazz Hour"), strings(NGPodcastStore.DirectoryColumns.directoryUri(), "FullTitle", "SearchTerms='jazz'", null));

        // The category's podcasts are stored with their CategoryId, and 0 comes back here.
        assertEquals(0, PodcastDirectory.getRemainingCategoryCount(context, 1315, 0, 25));
        assertEquals(Arrays.asList("Talk Show"), strings(NGPodcastStore.DirectoryColumns.directoryUri(), "FullTitle", "CategoryId='1315'", null));

        subscribe(jazz);
        // Subscribing to a feed found in the directory raises its SubscriptionCount from the
        // directory row.
        assertEquals(Arrays.asList("1"), strings(NGPodcastStore.DirectoryColumns.directoryUri(), "SubscriptionCount", "SearchTerms='jazz'", null));
        assertEquals(Arrays.asList("Jazz Hour"), strings(NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), "FullTitle", null, null));
    }

    @Test
    public void directoryFailureIsReported() {
        // With the server stopped, search reports -10 and the category fetch reports -1.
        server.stop();
        assertEquals(-10, PodcastDirectory.searchPodcasts(context, "jazz", null, null));
        assertEquals(-1, PodcastDirectory.getRemainingCategoryCount(context, 1301, 0, 25));
    }

    @Test
    public void theAppsStartSetsTheRefreshAlarmWhoseUpdateMarksNewEpisodesAndDownloadsThem() throws Exception {
        String url = server.putFeed("daily", feed("Daily", "Host", "http://127.0.0.1:1/a.png", "one"));
        subscribe(url);
        long id = podcastId(url);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // as after a reboot, no alarm is left
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        App.skipFirstLaunch = true;
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            // The launcher activity is found through the manifest instead of by name, and setting
            // it up runs the app-start path that sets the alarm.
            String name = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
            Robolectric.buildActivity(Class.forName(name).asSubclass(HomeActivity.class), launcher.setClassName(context, name)).setup();
        } finally {
            // The static flag is reset in finally, so a failed setup cannot leak it into other
            // tests.
            App.skipFirstLaunch = false;
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires at the podcast's stored NextUpdate.
        assertEquals(ContentUtils.queryLong(context, NGPodcastStore.PodcastColumns.podcastUri(id), "NextUpdate", null, null, null, -1), alarm.triggerAtTime);
        // a shorter refresh interval brings it forward
        AppSettings.setPodcastRefreshInterval(context, 1);
        alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(ContentUtils.queryLong(context, NGPodcastStore.PodcastColumns.podcastUri(id), "LastUpdate", null, null, null, -1) + 3600000L, alarm.triggerAtTime);

        server.putFeed("daily", feed("Daily", "Host", "http://127.0.0.1:1/a.png", "two", "one"));
        AppSettings.setPodcastDownloadCount(context, 1);
        // Runs the intent saved in the alarm's PendingIntent, as if the alarm had fired.
        service.onHandleIntent(shadowOf(alarm.operation).getSavedIntent());
        // Only the episode added since the subscription is marked new.
        assertEquals(Arrays.asList("Episode two"), strings(NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id), "Title", "IsNew!=0", null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !DownloadService.ACTION_DOWNLOAD_PODCAST_EPISODE.equals(started.getAction()))
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ContentUtils.queryLong(context, NGPodcastStore.EpisodeColumns.podcastEpisodesUri(id), "_id", "Title='Episode two'", null, null, -1),
                started.getLongExtra("episode_id", -1));
    }

    @Test
    public void aFeedThatCannotBeFetchedIsTriedAgainAfterTheRefreshIntervalNotAtOnce() {
        String url = server.putFeed("late", feed("Late", "Host", "http://127.0.0.1:1/l.png", "one"));
        subscribe(url);
        long id = podcastId(url);
        // last updated days ago, and now the feed can't be had
        ContentValues past = new ContentValues();
        past.put("LastUpdate", 1000L);
        // Both times are a few seconds after the epoch, long past, so an update is due.
        past.put("NextUpdate", 2000L);
        resolver.update(NGPodcastStore.PodcastColumns.podcastUri(id), past, null, null);
        server.stop();
        long start = System.currentTimeMillis();
        handle(PodcastUpdateService.ACTION_UPDATE_SUBSCRIBED_PODCASTS, "podcast_id", -1L);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A trigger time at or before the start would mean an alarm due at once; it must lie in
        // the future.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > start);
    }
}

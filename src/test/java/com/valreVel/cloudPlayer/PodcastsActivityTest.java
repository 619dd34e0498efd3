/*
 * Exercises the podcasts screen's import path end to end against a local feed server. Two feeds
 * are served, and an OPML file is written to the cache directory listing them with a feed-less
 * folder outline between them. The screen's import menu item must then launch a GET_CONTENT
 * picker, whose result the test answers with that file. Subscriptions are written through the
 * update service, which the test starts by hand for each subscribe intent until the store holds
 * two subscriptions or the poll limit runs out.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.podcast.server.PodcastServer;
import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.podcast.PodcastUpdateServiceTest;
import com.valreVel.providers.NGPodcastStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ContentUtils;
import unnamed.Prefs;

/** The podcasts screen's OPML import: the picked file's outlines become subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class PodcastsActivityTest {
    private Context context;
    private PodcastServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The prefs cache is static and survives between tests, so it is emptied before each one.
        Prefs.cache.clear();
        // A server per test, stopped in tearDown so it does not outlive the test.
        server = new PodcastServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void importedOpmlOutlinesBecomeSubscriptions() throws Exception {
        // The returned string is the address used both as the outline's xmlUrl and in the final
        // query's filter.
        String jazz = server.putFeed("jazz", PodcastUpdateServiceTest.feed("Jazz Hour", "Host", "http://127.0.0.1:1/j.png", "x"));
        String talk = server.putFeed("talk", PodcastUpdateServiceTest.feed("Talk Show", "Host", "http://127.0.0.1:1/t.png", "y"));
        File opml = new File(context.getCacheDir(), "subscriptions.opml");
        // The middle outline has no xmlUrl, so a correct import yields exactly two subscriptions,
        // not three.
        Files.write(opml.toPath(), ("<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>Mine</title></head><body>"
                + "<outline text=\"Jazz\" type=\"rss\" xmlUrl=\"" + jazz + "\"/><outline text=\"Folder\"/>"
                + "<outline text=\"Talk\" type=\"rss\" xmlUrl=\"" + talk + "\"/></body></opml>").getBytes(StandardCharsets.UTF_8));

        PodcastsActivity activity = Robolectric.buildActivity(PodcastsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_import);
        // The import must start an activity for result; the test answers that request itself with
        // the file's URI, as a picker would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(opml)));
        // Runs the main-looper work the result posted, so the import actually begins.
        shadowOf(Looper.getMainLooper()).idle();

        // the import runs on the screen's background thread; each subscription goes to the update service
        for (int i = 0; i < 100 && ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), null, null) < 2; i++) {
            // Each call pops one started service intent; intents with other actions are skipped,
            // and each subscribe intent gets a freshly built service. 100 polls of 50 ms cap the
            // wait near five seconds.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && PodcastUpdateService.ACTION_SUBSCRIBE.equals(started.getAction()))
                Robolectric.buildService(PodcastUpdateService.class, started).create().startCommand(0, 1);
            Thread.sleep(50);
        }
        // Filtering on both served URLs checks that the right feeds were subscribed, not merely
        // that two rows exist.
        assertEquals(2, ContentUtils.queryCount(context, NGPodcastStore.PodcastColumns.subscribedPodcastsUri(), "FeedUrl IN (?,?)", new String[]{jazz, talk}));
    }
}

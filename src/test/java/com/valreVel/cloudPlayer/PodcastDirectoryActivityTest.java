/*
 * Points the app's directory lookups at a local PodcastServer by writing Prefs entries that map
 * two directory base addresses to the server's URL. The server holds two feeds, each filed under a
 * category id. Each test opens PodcastDirectoryActivity with a SearchQuery or CategoryId extra,
 * and results() polls until the list fills. The tests check the rows, the screen title, the
 * subscribe service started by a tap, the empty view when the server is stopped, and searches
 * started from PodcastsActivity's toolbar.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.podcast.server.PodcastServer;
import com.valreVel.podcast.PodcastUpdateService;
import com.valreVel.podcast.PodcastUpdateServiceTest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Prefs;

/** The directory screen: a search's or a category's podcasts from the stand-in, subscribed by a tap. */
@RunWith(RobolectricTestRunner.class)
public class PodcastDirectoryActivityTest {
    private Context context;
    private PodcastServer server;
    private String jazz;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Empties Prefs' static cache before the URL overrides are written.
        Prefs.cache.clear();
        server = new PodcastServer(0);
        Prefs.putString(context, "Url:https://itunes.apple.com/", server.url());
        Prefs.putString(context, "Url:https://cf.catalog.example/api/v1/podcasts/", server.url());
        // putFeed's return value is kept as the feed address that a tap must subscribe to. 1314
        // and 1315 are the category ids, and 1315 is the one opened in the category test.
        jazz = server.putFeed("jazz", PodcastUpdateServiceTest.feed("Jazz Hour", "Radio Host", "http://127.0.0.1:1/j.png", "x"), 1314);
        server.putFeed("talk", PodcastUpdateServiceTest.feed("Talk Show", "Someone", "http://127.0.0.1:1/t.png", "y"), 1315);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees it for the next setUp.
        server.stop();
    }

    /** The screen's list once the directory answered. */
    private static ListView results(PodcastDirectoryActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.directory_list);
        // Polls up to 100 times at 50 ms intervals, about five seconds. It returns the list even
        // if it is still empty, which the no-answer test relies on.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static String line(ListView list, int position, int id) {
        // Passing a null convertView builds a new row view from the adapter, which the test then
        // reads for its text.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchResultsShowAndATapSubscribes() throws Exception {
        Intent intent = new Intent(context, PodcastDirectoryActivity.class).putExtra("SearchQuery", "jazz");
        PodcastDirectoryActivity activity = Robolectric.buildActivity(PodcastDirectoryActivity.class, intent).setup().get();

        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Jazz Hour", line(list, 0, R.id.line1));
        assertEquals("Radio Host", line(list, 0, R.id.line2));
        assertEquals("jazz", activity.getTitle().toString());

        // A tap starts PodcastUpdateService with ACTION_SUBSCRIBE and the feed address in
        // "podcast_urls".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PodcastUpdateService.ACTION_SUBSCRIBE, started.getAction());
        assertEquals(Arrays.asList(jazz), started.getStringArrayListExtra("podcast_urls"));
    }

    @Test
    public void categoryShowsItsPodcastsUnderItsName() throws Exception {
        Intent intent = new Intent(context, PodcastDirectoryActivity.class).putExtra("CategoryId", 1315);
        PodcastDirectoryActivity activity = Robolectric.buildActivity(PodcastDirectoryActivity.class, intent).setup().get();

        ListView list = results(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Talk Show", line(list, 0, R.id.line1));
        // For category 1315 the title is the category's name string, not the id.
        assertEquals(context.getString(R.string.news), activity.getTitle().toString());
    }

    @Test
    public void searchWithoutAnswerShowsNoResults() throws Exception {
        // With the server stopped the search gets no answer, results() waits out its five seconds,
        // and the empty view is shown.
        server.stop();
        Intent intent = new Intent(context, PodcastDirectoryActivity.class).putExtra("SearchQuery", "jazz");
        PodcastDirectoryActivity activity = Robolectric.buildActivity(PodcastDirectoryActivity.class, intent).setup().get();
        ListView list = results(activity);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.directory_empty).getVisibility() == View.VISIBLE);
    }

    /** The search field in the screen's toolbar. */
    private static SearchView searchField(android.app.Activity activity) {
        // The SearchView is the action view of the action_search item in the toolbar's menu.
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void aSearchOnThePodcastsScreenOpensItsResultsHereAndASearchHereReplacesThem() throws Exception {
        PodcastsActivity podcasts = Robolectric.buildActivity(PodcastsActivity.class).setup().get();
        // Submitting the query on PodcastsActivity starts PodcastDirectoryActivity with it, and
        // the assertion checks that the intent resolves in the manifest.
        searchField(podcasts).setQuery("jazz", true);
        Intent next = shadowOf(podcasts).getNextStartedActivity();
        assertNotNull("in the manifest", podcasts.getPackageManager().resolveActivity(next, 0));
        PodcastDirectoryActivity activity = Robolectric.buildActivity(PodcastDirectoryActivity.class, next).setup().get();
        ListView list = results(activity);
        assertEquals("Jazz Hour", line(list, 0, R.id.line1));

        // A new search here reuses the same ListView, so the test polls its first row until "Talk
        // Show" replaces "Jazz Hour".
        searchField(activity).setQuery("talk", true);
        for (int i = 0; i < 100 && !line(list, 0, R.id.line1).equals("Talk Show"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Talk Show", line(list, 0, R.id.line1));
        assertEquals("talk", activity.getTitle().toString());
    }
}

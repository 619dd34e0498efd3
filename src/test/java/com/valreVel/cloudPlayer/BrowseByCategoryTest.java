/*
 * Robolectric tests that put four songs into the media provider before each test, then walk the
 * artist, genre and composer screens three levels deep. At each level they check the names shown,
 * open one row, and check what that row opens: first the entries, then that entry's albums, then
 * the first album's songs. The browse helper holds this shared walk, using BrowseTestSupport to
 * wait until each list has filled and is laid out. The composer test goes on from the song list to
 * switch the album view.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AlbumsCardFragment;
import unnamed.AlbumsListFragment;
import unnamed.Prefs;

/** Artists, genres and composers are listed; one opens its albums, an album its songs. */
@RunWith(RobolectricTestRunner.class)
public class BrowseByCategoryTest {

    /** The process-wide prefs cache outlives Robolectric's per-test prefs reset (the view switched to). */
    @After
    public void reset() {
        Prefs.cache.clear();
    }

    @Before
    public void putMedia() {
        // Three songs share artist Miles, genre Jazz and composer Davis, so opening that entry on
        // any screen gives albums Kind and Late. Kind's two songs go in as track 2, then track 1,
        // so the expected First, Second is not the insertion order.
        BrowseTestSupport.song("Second", "Miles", "Kind", "Jazz", "Davis", "/sdcard/Music", 2);
        BrowseTestSupport.song("First", "Miles", "Kind", "Jazz", "Davis", "/sdcard/Music", 1);
        BrowseTestSupport.song("Other", "Miles", "Late", "Jazz", "Davis", "/sdcard/Music", 1);
        BrowseTestSupport.song("Hit", "Abba", "Gold", "Pop", "Andersson", "/sdcard/Music", 1);
    }

    /** The album rows' titles (grid, list or cards). */
    private static List<String> albumTitles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        // Only rows the RecyclerView holds as children are read; BrowseTestSupport.rows lays the
        // list out 4000 high, which leaves room for the few rows these tests show.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    /**
     * The names argument is the first level in shown order, and open is the index of the row to
     * open. For artists the rows are Abba, Miles, so 1 opens Miles; for genres the rows are Jazz,
     * Pop, so 0 opens Jazz. The activity is returned while it shows the song list.
     */
    private static Activity browse(Class<? extends Activity> screen, List<String> names, int open) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = BrowseTestSupport.rows(activity);
        assertEquals(names, BrowseTestSupport.titles(list));

        RecyclerView albums = BrowseTestSupport.open(activity, list, open);
        assertEquals(Arrays.asList("Kind", "Late"), albumTitles(albums));

        // Row 0 is Kind, the album whose two songs are expected.
        RecyclerView songs = BrowseTestSupport.open(activity, albums, 0);
        assertEquals(Arrays.asList("First", "Second"), BrowseTestSupport.titles(songs));
        return activity;
    }

    @Test
    public void artists() throws Exception {
        browse(ArtistsActivity.class, Arrays.asList("Abba", "Miles"), 1);
    }

    @Test
    public void genres() throws Exception {
        browse(GenresActivity.class, Arrays.asList("Jazz", "Pop"), 0);
    }

    @Test
    public void composers() throws Exception {
        Activity activity = browse(ComposersActivity.class, Arrays.asList("Andersson", "Davis"), 1);
        // up, on the composer's albums (cards), the view switches to the list and back to cards
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Waits for the composer's album list to show again before the toggles.
        BrowseTestSupport.rows(activity);
        // Each pass clicks toggle once: the first switches the fragment tagged AlbumsFragment to
        // the list view and the second switches it back to cards. Both times the titles must stay
        // Kind and Late.
        for (Class<?> view : new Class<?>[] {AlbumsListFragment.class, AlbumsCardFragment.class}) {
            shadowOf(activity).clickMenuItem(R.id.action_toggle_view);
            assertEquals(Arrays.asList("Kind", "Late"), albumTitles(BrowseTestSupport.rows(activity)));
            assertTrue(view.isInstance(activity.getFragmentManager().findFragmentByTag("AlbumsFragment")));
        }
    }
}

/*
 * Robolectric tests of the albums screen and its drawer. Songs are inserted through the
 * NGMediaStore content provider, and launch() starts the manifest's launcher activity. Background
 * loader results are delivered by settle(), which alternates main-looper idling with short sleeps.
 * rows() reads what is on show by forcing a RecyclerView layout and joining each row's two text
 * lines. The static App.skipFirstLaunch and the Prefs cache outlive a single test, so reset()
 * clears both before and after each one. Later checks depend on this, such as the grid being the
 * default view.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.AlbumFragment;
import unnamed.AlbumsGridFragment;
import unnamed.AlbumsListFragment;
import unnamed.AppSettings;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AlbumsActivityTest {

    /**
     * Builds one local audio row. LocalPath and Signature are derived from the album and track so
     * that each song is distinct. For example, ("Something", "The Beatles", "Abbey Road", 2) gives
     * "/music/Abbey Road/2.mp3" and "Abbey Road2". A null album gives "/music/null/1.mp3" and
     * "null1", because Java concatenates null as the text "null".
     */
    private static ContentValues song(String title, String artist, String album, int track) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("ArtistName", artist);
        values.put("AlbumName", album);
        values.put("TrackNumber", track);
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        values.put("LocalPath", "/music/" + album + "/" + track + ".mp3");
        values.put("Signature", album + track);
        return values;
    }

    private static void addLibrary() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts four songs on three albums. Abbey Road's tracks go in as 2 then 1, so the
        // album-screen test, which expects "Come Together" first, shows that songs are ordered by
        // track number and not by insertion.
        resolver.bulkInsert(NGMediaStore.MediaColumns.CONTENT_URI, new ContentValues[] {
                song("Something", "The Beatles", "Abbey Road", 2),
                song("Come Together", "The Beatles", "Abbey Road", 1),
                song("So What", "Miles Davis", "Kind of Blue", 1),
                song("Take Five", "Dave Brubeck", "Time Out", 3)});
    }

    /** The process-wide prefs cache outlives Robolectric's per-test prefs reset (e.g. another default screen). */
    @Before
    @After
    public void reset() {
        // The flag is static, so a test that launched would otherwise leave the first-launch
        // screen skipped for the next test.
        App.skipFirstLaunch = false;
        Prefs.cache.clear();
    }

    /** Starts the manifest's launcher as a device would, past the first-launch screen. */
    private static AlbumsActivity launch() throws Exception {
        // Finds the launcher through the manifest instead of naming the class. asSubclass throws
        // if the launcher is not an AlbumsActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // Must be set before the activity is built, because the first-launch check happens during
        // setup.
        App.skipFirstLaunch = true;
        AlbumsActivity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(AlbumsActivity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the loaders' background queries deliver. */
    private static void settle() {
        // Twenty rounds of idling and 20 ms sleeps give the loaders' background queries about 400
        // ms to finish. The final idle delivers results posted during the last sleep.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, not swallowed.
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows on show: "line1 / line2". */
    private static List<String> rows(AlbumsActivity activity) {
        // The list only creates row views after it is measured and laid out. A 1080×4000 pixel
        // frame is used, and only rows that fit in it are counted.
        RecyclerView list = (RecyclerView) activity.currentFragment().getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.line1)).getText() + " / " + ((TextView) row.findViewById(R.id.line2)).getText());
        }
        return rows;
    }

    @Test
    public void startShowsTheProvidersAlbumsOrTheEmptyText() throws Exception {
        // With an empty provider, the grid shows the empty-library text.
        AlbumsActivity empty = launch();
        TextView emptyView = (TextView) empty.currentFragment().getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(empty.getString(R.string.empty_library), emptyView.getText().toString());

        addLibrary();
        // A second activity is launched after the insert, so the first launch's empty state can't
        // carry over.
        AlbumsActivity activity = launch();
        assertEquals(empty.getString(R.string.albums_title), activity.getTitle().toString());
        assertTrue(activity.currentFragment() instanceof AlbumsGridFragment);
        // There is one row per album, even though Abbey Road holds two songs.
        List<String> expected = new ArrayList<>();
        expected.add("Abbey Road / The Beatles");
        expected.add("Kind of Blue / Miles Davis");
        expected.add("Time Out / Dave Brubeck");
        assertEquals(expected, rows(activity));
        assertEquals(View.GONE, activity.currentFragment().getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void theDrawersAlbumsItemOpensTheAlbumsScreen() {
        // Opened from the songs screen, so the albums item must start a new activity and not
        // switch a fragment.
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
        ((NavigationView) songs.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_albums, 0);
        Intent next = Shadows.shadowOf(songs).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), next.getComponent().getClassName());
        // Resolving the intent proves the activity is declared in the manifest.
        assertNotNull("in the manifest", songs.getPackageManager().resolveActivity(next, 0));
    }

    /** Settings, equalizer and contact support, below the screens, open over the screen on show. */
    @Test
    public void theDrawersAppItemsOpenTheirScreensOverTheCurrentOne() throws Exception {
        AlbumsActivity activity = launch();
        int[] items = {R.id.nav_settings, R.id.nav_equalizer, R.id.nav_contact};
        Class<?>[] screens = {SettingsActivity.class, EqualizerActivity.class, ContactActivity.class};
        // items and screens are parallel arrays: entry i of one opens entry i of the other.
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(items[i], 0);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), activity.getPackageManager().resolveActivity(next, 0).activityInfo.name);
            // The albums screen stays open underneath. Each opened screen must also survive its
            // own setup without finishing.
            assertFalse(activity.isFinishing());
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup().get().isFinishing());
        }
    }

    /** An album's menu edits its songs' tags and changes its artwork. */
    @Test
    public void anAlbumsMenuEditsItsSongsTagsAndChangesItsArtwork() throws Exception {
        addLibrary();
        AlbumsActivity activity = launch();
        // Called only for its layout side effect, so that the list has a child at index 0 to
        // click.
        rows(activity);
        ((RecyclerView) activity.currentFragment().getView().findViewById(R.id.list)).getChildAt(0).performClick();
        settle();

        // The first row is Abbey Road, so the tag editor receives its two song ids.
        Shadows.shadowOf(activity).clickMenuItem(R.id.album_edit_tags);
        Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("in the manifest", activity.getPackageManager().resolveActivity(edit, 0));
        assertEquals(2, ((Object[]) edit.getSerializableExtra("ItemIds")).length);
        MetadataEditorActivity editor = Robolectric.buildActivity(MetadataEditorActivity.class, edit).setup().get();
        settle();
        assertEquals("Abbey Road", ((EditText) editor.findViewById(R.id.album)).getText().toString());
        // In this two-song edit, the shared album name is filled in and the per-song title field
        // is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.title).getVisibility());

        // The artwork item opens the picker, titled with the album name.
        Shadows.shadowOf(activity).clickMenuItem(R.id.album_artwork);
        Intent artwork = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("in the manifest", activity.getPackageManager().resolveActivity(artwork, 0));
        assertEquals("Abbey Road", Robolectric.buildActivity(ArtworkPickerActivity.class, artwork).setup().get().getTitle().toString());
    }

    @Test
    public void theDrawerShowsOnlyTheScreensEnabledInTheSettings() {
        // Enables three screens. The loop below checks the drawer's ten screen items in menu order
        // and collects the titles of those still visible.
        AppSettings.setEnabledScreens(RuntimeEnvironment.getApplication(), new HashSet<>(Arrays.asList("albums", "songs", "radio")));
        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
        Menu menu = ((NavigationView) songs.findViewById(R.id.navigation)).getMenu();
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.nav_albums, R.id.nav_artists, R.id.nav_playlists, R.id.nav_folders, R.id.nav_songs,
                R.id.nav_genres, R.id.nav_composers, R.id.nav_radio, R.id.nav_podcasts, R.id.nav_videos}) {
            if (menu.findItem(id).isVisible()) {
                shown.add(menu.findItem(id).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("Albums", "Songs", "Radio"), shown);
    }

    @Test
    public void theViewSwitchesBetweenGridAndListAndAnAlbumOpensOnItsSongs() throws Exception {
        addLibrary();
        AlbumsActivity activity = launch();
        // The toggle swaps in the list fragment and stores the choice under the "AlbumsListView"
        // preference, which a new launch reads.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_toggle_view);
        settle();
        assertTrue(activity.currentFragment() instanceof AlbumsListFragment);
        assertTrue(Prefs.getBoolean(activity, "AlbumsListView", false));
        assertEquals(3, rows(activity).size());
        // The choice holds for the next start.
        assertTrue(launch().currentFragment() instanceof AlbumsListFragment);

        // Toggling again on the first activity returns it to the grid and stores false.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_toggle_view);
        settle();
        assertTrue(activity.currentFragment() instanceof AlbumsGridFragment);
        assertFalse(Prefs.getBoolean(activity, "AlbumsListView", true));

        RecyclerView list = (RecyclerView) activity.currentFragment().getView().findViewById(R.id.list);
        // Lays out the grid so its first child exists to be clicked.
        rows(activity);
        list.getChildAt(0).performClick();
        settle();
        Fragment album = activity.currentFragment();
        assertTrue(album instanceof AlbumFragment);
        assertEquals("Abbey Road", activity.getTitle().toString());
        RecyclerView songs = (RecyclerView) album.getView().findViewById(R.id.list);
        // The album's song list needs the same forced layout before its children can be read.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 4000);
        assertEquals(2, songs.getChildCount());
        // Track 1 comes before track 2, whatever the insert order was.
        assertEquals("Come Together", ((TextView) songs.getChildAt(0).findViewById(R.id.line1)).getText().toString());
        assertEquals("Something", ((TextView) songs.getChildAt(1).findViewById(R.id.line1)).getText().toString());

        // Up, in the action bar, goes back to the albums.
        Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up replaces the album fragment with the grid and restores the albums title.
        settle();
        assertTrue(activity.currentFragment() instanceof AlbumsGridFragment);
        assertEquals(activity.getString(R.string.albums_title), activity.getTitle().toString());
    }

    @Test
    public void searchFiltersTheAlbumsByTitleOrArtist() throws Exception {
        addLibrary();
        AlbumsActivity activity = launch();
        // The search field of the action bar, as the user types into it.
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Filtering happens as the query changes, without a submit. "blue" matches the album title
        // "Kind of Blue", and the later "beatles" matches an artist name.
        search.setQuery("blue", false);
        settle();
        List<String> expected = new ArrayList<>();
        expected.add("Kind of Blue / Miles Davis");
        assertEquals(expected, rows(activity));

        search.setQuery("beatles", false);
        settle();
        assertEquals(1, rows(activity).size());

        // An empty query brings back all three albums.
        search.setQuery("", false);
        settle();
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void anAlbumWithoutTagsShowsTheUnknownAlbumArtistAndGenreText() throws Exception {
        // A song with a null artist and a null album, to exercise the placeholder texts.
        RuntimeEnvironment.getApplication().getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, song("Untitled", null, null, 1));
        AlbumsActivity activity = launch();
        // Both missing tags are shown as placeholders in the grid row.
        assertEquals(Arrays.asList("Unknown album / Unknown artist"), rows(activity));

        ((RecyclerView) activity.currentFragment().getView().findViewById(R.id.list)).getChildAt(0).performClick();
        settle();
        assertEquals("Unknown album", activity.getTitle().toString());
        View album = activity.currentFragment().getView();
        // The album screen's header uses the same placeholders.
        assertEquals("Unknown album", ((TextView) album.findViewById(R.id.line1)).getText().toString());
        assertEquals("Unknown artist", ((TextView) album.findViewById(R.id.line2)).getText().toString());
        RecyclerView songs = (RecyclerView) album.findViewById(R.id.list);
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 4000);
        assertEquals("Unknown artist", ((TextView) songs.getChildAt(0).findViewById(R.id.line2)).getText().toString());

        // The other browse screens group this song under placeholder rows too: composers and
        // artists as unknown artist, genres as unknown genre.
        ComposersActivity composers = Robolectric.buildActivity(ComposersActivity.class).setup().get();
        assertEquals(Arrays.asList("Unknown artist"), BrowseTestSupport.titles(BrowseTestSupport.rows(composers)));
        ArtistsActivity artists = Robolectric.buildActivity(ArtistsActivity.class).setup().get();
        assertEquals(Arrays.asList("Unknown artist"), BrowseTestSupport.titles(BrowseTestSupport.rows(artists)));
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        assertEquals(Arrays.asList("Unknown genre"), BrowseTestSupport.titles(BrowseTestSupport.rows(genres)));
    }
}

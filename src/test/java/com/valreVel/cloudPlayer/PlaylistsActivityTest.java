/*
 * Drives PlaylistsActivity on the main looper, with explicit idling after each action. Playlists
 * are created, renamed and deleted through tagged dialog fragments, and each change is checked in
 * the list. Songs are added by long-pressing rows in SongsActivity, which starts PlaylistsActivity
 * for a result, and then feeding the picker's result intent back by hand. Members are reordered
 * and removed by calling the list's ItemTouchHelper callback directly, found by reflection. Export
 * starts MediaLibraryService, which the test runs itself before reading the m3u file it writes.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.EditText;

import com.valreVel.providers.NGMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import unnamed.CollectionUtils2;

/**
 * Playlists are listed, made, renamed and deleted; songs are added through the pick
 * mode, which returns the chosen playlist; members are reordered and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the dialog on show and presses one of its buttons. */
    private static void answer(Activity activity, String tag, String text, int button) {
        // Idles first so the dialog fragment with this tag is attached and shown before it is
        // looked up.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // A null text leaves the input untouched, for dialogs where only a button is needed.
        if (text != null) {
            EditText input = (EditText) dialog.findViewById(R.id.input);
            input.setText(text);
        }
        dialog.getButton(button).performClick();
        // Idles again so the work posted by the button click runs before the caller checks the
        // result.
        idle();
    }

    @Test
    public void makesRenamesAndDeletesPlaylists() throws Exception {
        CollectionUtils2.savePlaylist(RuntimeEnvironment.getApplication(), "Road", Collections.<String>emptyList(), 0);
        PlaylistsActivity activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        assertEquals(Arrays.asList("Road"), BrowseTestSupport.titles(BrowseTestSupport.rows(activity)));

        shadowOf(activity).clickMenuItem(R.id.playlists_new);
        answer(activity, "NewPlaylistDialog", "Morning", DialogInterface.BUTTON_POSITIVE);
        // The new "Morning" is listed ahead of "Road".
        assertEquals(Arrays.asList("Morning", "Road"), BrowseTestSupport.titlesOnceChanged(activity, Arrays.asList("Morning", "Road")));
        RecyclerView list = BrowseTestSupport.rows(activity);

        // Row 1 is "Road"; a long click opens the edit dialog, whose positive button renames it.
        list.getChildAt(1).performLongClick();
        answer(activity, "EditPlaylistDialog", "Trip", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Morning", "Trip"), BrowseTestSupport.titlesOnceChanged(activity, Arrays.asList("Morning", "Trip")));
        list = BrowseTestSupport.rows(activity);

        list.getChildAt(0).performLongClick();
        // The edit dialog's neutral button deletes the playlist in row 0, "Morning".
        answer(activity, "EditPlaylistDialog", null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Trip"), BrowseTestSupport.titlesOnceChanged(activity, Arrays.asList("Trip")));
    }

    @Test
    public void addsSongsThroughThePickModeThenReordersAndRemovesThem() throws Exception {
        long playlistId = CollectionUtils2.savePlaylist(RuntimeEnvironment.getApplication(), "Mix", Collections.<String>emptyList(), 0);
        long one = BrowseTestSupport.song("One", "Ann", "A", "Pop", null, "/sdcard/Music", 1);
        long two = BrowseTestSupport.song("Two", "Ann", "A", "Pop", null, "/sdcard/Music", 2);
        BrowseTestSupport.song("Three", "Ann", "A", "Pop", null, "/sdcard/Music", 3);

        SongsActivity songs = Robolectric.buildActivity(SongsActivity.class).setup().get();
        RecyclerView songList = BrowseTestSupport.rows(songs);
        // The song list shows One, Three, Two, so visiting rows 0, 2, 1 adds One, Two, Three in
        // that order.
        for (int row : new int[] {0, 2, 1}) { // One, Two, Three in that order
            songList.getChildAt(row).performLongClick();
            // A long click starts PlaylistsActivity for a result, in pick mode.
            Intent pick = shadowOf(songs).getNextStartedActivityForResult().intent;
            assertEquals(PlaylistsActivity.class.getName(), pick.getComponent().getClassName());

            PlaylistsActivity picker = Robolectric.buildActivity(PlaylistsActivity.class, pick).setup().get();
            // Row 0 is "Mix", the only playlist. Tapping it finishes the picker with "Mix" as the
            // result's EXTRA_TITLE.
            BrowseTestSupport.rows(picker).getChildAt(0).performClick();
            idle();
            assertTrue(picker.isFinishing());
            assertEquals("Mix", shadowOf(picker).getResultIntent().getStringExtra(Intent.EXTRA_TITLE));
            // The result is passed back to SongsActivity by hand, and that is what adds the song
            // to the playlist.
            shadowOf(songs).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }

        // A PlaylistId extra opens that playlist's members instead of the list of playlists.
        PlaylistsActivity activity = Robolectric.buildActivity(PlaylistsActivity.class,
                new Intent().putExtra("PlaylistId", playlistId)).setup().get();
        // The title carries the member count once the members have loaded, so the test polls up to
        // about a second for "Mix (3)".
        for (int i = 0; i < 100 && !"Mix (3)".contentEquals(activity.getTitle()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("Mix (3)", activity.getTitle().toString());
        RecyclerView members = BrowseTestSupport.rows(activity);
        assertEquals(Arrays.asList("One", "Two", "Three"), BrowseTestSupport.titles(members));

        ItemTouchHelper.Callback callback = touchCallback(members);
        RecyclerView.ViewHolder first = members.getChildViewHolder(members.getChildAt(0));
        // Dragging row 0 onto row 2 and then ending the drag with clearView moves One to the end.
        callback.onMove(members, first, members.getChildViewHolder(members.getChildAt(2)));
        callback.clearView(members, first);
        assertEquals(Arrays.asList("Two", "Three", "One"), BrowseTestSupport.titlesOnceChanged(activity, Arrays.asList("Two", "Three", "One")));
        members = BrowseTestSupport.rows(activity);

        // Row 1 is now "Three"; swiping it left removes it, and the stored member ids become [two,
        // one].
        callback.onSwiped(members.getChildViewHolder(members.getChildAt(1)), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("Two", "One"), BrowseTestSupport.titlesOnceChanged(activity, Arrays.asList("Two", "One")));
        assertEquals(Arrays.asList(two, one), CollectionUtils2.getMediaIds(activity, playlistId, NGMediaStore.CollectionColumns.CONTENT_URI));
    }

    /** The menu's Export writes each playlist to its m3u file in the export folder. */
    @Test
    public void theMenusExportWritesThePlaylistFiles() throws Exception {
        BrowseTestSupport.song("One", "Ann", "A", "Pop", null, "/sdcard/Music", 1);
        CollectionUtils2.savePlaylist(RuntimeEnvironment.getApplication(), "Road", Collections.singletonList("sig:/sdcard/Music/One"), 0);
        PlaylistsActivity activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        BrowseTestSupport.rows(activity);
        // Clears the services already started, such as the player service started at setup, so
        // that the next started service is the export one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the player service, bound at start
        shadowOf(activity).clickMenuItem(R.id.playlists_export);

        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Checks that the export intent resolves to a service declared in the manifest.
        assertNotNull("in the manifest", activity.getPackageManager().resolveService(export, 0));
        // The service is created and sent the export intent by hand, then left to settle before it
        // is destroyed and the file is read.
        ServiceController<MediaLibraryService> service = Robolectric.buildService(MediaLibraryService.class, export).create().startCommand(0, 1);
        AudioPlayerServiceTest.settle();
        service.destroy();
        File file = new File(CollectionUtils2.getPlaylistExportFolder(activity), "Road.m3u");
        // The file has the header line, the playlist's name and the member's signature, followed
        // by its local path.
        assertEquals(Arrays.asList("#EXTM3U", "#name=Road", "#filesig=sig:/sdcard/Music/One", "/sdcard/Music/One.mp3"),
                Files.readAllLines(file.toPath()));
    }

    @Test
    public void theTitleIsThePlaylistsOrThePlaylistOpenAndComesBackOnUp() throws Exception {
        CollectionUtils2.savePlaylist(RuntimeEnvironment.getApplication(), "Road", Collections.<String>emptyList(), 0);
        PlaylistsActivity activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        String playlists = activity.getString(R.string.playlists_title);
        assertEquals(playlists, activity.getTitle().toString());
        BrowseTestSupport.rows(activity).getChildAt(0).performClick();
        idle();
        // Opening a playlist puts its name in the title; the test checks only the prefix, so any
        // count after the name does not matter.
        assertTrue(activity.getTitle().toString().startsWith("Road"));
        // The Up button goes back from the open playlist to the playlists title.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(playlists, activity.getTitle().toString());
    }

    /** The drag-and-swipe callback attached to the list. */
    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches itself to the list as an item decoration, so the loop searches
        // the decorations for it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is read from ItemTouchHelper's private mCallback field through
                // reflection.
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper");
    }
}

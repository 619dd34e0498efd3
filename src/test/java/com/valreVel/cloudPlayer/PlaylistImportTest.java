/*
 * Registers a content provider under the "media" authority that exposes one system playlist and
 * its two member files. The test then creates library songs and an existing playlist with the same
 * name, and drives PlaylistsActivity's import menu through the selection dialog and the overwrite
 * dialog. Because the import runs on a background thread, the test polls while idling the main
 * looper for the dialogs, the new members and the final toast. A second test registers no provider
 * and expects a "none to import" toast with no dialog.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.valreVel.providers.NGMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import unnamed.CollectionUtils2;

/** Import: the system's playlists are offered, chosen ones imported, a same-named one replaced after asking; none found is said. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistImportTest {

    /** The system's media store with one playlist file, Party.m3u, holding two library tracks. */
    public static class SystemPlaylists extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any URI whose path ends in "/members" gets the member list; every other query gets
            // the playlist list.
            if (uri.getPath().endsWith("/members")) {
                MatrixCursor members = new MatrixCursor(new String[] {"_data"});
                // B comes before A here, which is why the imported playlist is expected as [b, a].
                members.addRow(new Object[] {"/sdcard/Music/B.mp3"});
                members.addRow(new Object[] {"/sdcard/Music/A.mp3"});
                return members;
            }
            // A single playlist row with _id 1, name "Party" and its file path.
            MatrixCursor playlists = new MatrixCursor(new String[] {"_id", "name", "_data"});
            playlists.addRow(new Object[] {1L, "Party", "/sdcard/Playlists/Party.m3u"});
            return playlists;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Waits for the dialog (it comes from the background thread) and presses its positive button. */
    private static void confirm(Activity activity, String tag) throws InterruptedException {
        DialogFragment dialog = null;
        // Polls up to 300 times with 10 ms sleeps, about three seconds, idling the main looper
        // each time so that posted fragment transactions commit.
        for (int i = 0; i < 300 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            Thread.sleep(10);
        }
        // One more idle lets the found fragment create and show its dialog before getDialog and
        // getButton are used.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void importsTheChosenPlaylistReplacingOneOfTheSameName() throws Exception {
        // Content queries on the "media" authority now reach SystemPlaylists for this test.
        Robolectric.setupContentProvider(SystemPlaylists.class, "media");
        long a = BrowseTestSupport.song("A", "Ann", "X", "Pop", null, "/sdcard/Music", 1);
        long b = BrowseTestSupport.song("B", "Ann", "X", "Pop", null, "/sdcard/Music", 2);
        long old = BrowseTestSupport.song("Old", "Ann", "X", "Pop", null, "/sdcard/Music", 3);
        // A local "Party" playlist holding only "Old", so the import collides with an existing
        // name; the assertion confirms the starting contents.
        long party = CollectionUtils2.savePlaylist(RuntimeEnvironment.getApplication(), "Party",
                Arrays.asList("sig:/sdcard/Music/Old"), 0);
        assertEquals(Arrays.asList(old), CollectionUtils2.getMediaIds(RuntimeEnvironment.getApplication(), party, NGMediaStore.CollectionColumns.CONTENT_URI));

        PlaylistsActivity activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        BrowseTestSupport.rows(activity);
        shadowOf(activity).clickMenuItem(R.id.playlists_import);
        // The first dialog selects what to import; the second appears because "Party" already
        // exists, and confirming it replaces that playlist.
        confirm(activity, "ImportPlaylistsDialog");
        confirm(activity, "PlaylistOverwriteDialog");

        // Waits until the background import has rewritten Party's members to the two imported
        // songs.
        for (int i = 0; i < 300 && CollectionUtils2.getMediaIds(activity, party, NGMediaStore.CollectionColumns.CONTENT_URI).size() != 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The same playlist id now holds b then a, following the member file order; "Old" is gone.
        assertEquals(Arrays.asList(b, a), CollectionUtils2.getMediaIds(activity, party, NGMediaStore.CollectionColumns.CONTENT_URI));
        // the import's toast comes last from the background thread: wait for it, so it can't land in the next test
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1 playlist imported", ShadowToast.getTextOfLatestToast());
        // Replacing rather than adding leaves a single "Party" row in the list.
        assertEquals(Arrays.asList("Party"), BrowseTestSupport.titles(BrowseTestSupport.rows(activity)));
    }

    @Test
    public void saysSoWhenThereIsNothingToImport() throws Exception {
        PlaylistsActivity activity = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        // No provider is registered for "media" in this test, so the import finds nothing.
        shadowOf(activity).clickMenuItem(R.id.playlists_import);
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.playlists_none_to_import), ShadowToast.getTextOfLatestToast());
        // Nothing was found, so no selection dialog was added.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("ImportPlaylistsDialog"));
    }
}

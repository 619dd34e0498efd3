/*
 * Checks MetadataEditorActivity against NGMediaProvider rows. Songs are either inserted straight
 * into the provider or brought in by a MediaLibraryService scan. The editor is then opened on
 * their ids, its field texts are changed, and pressing home saves and finishes. Results are read
 * back column by column, and for a scanned song also from the file's tags through jaudiotagger.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.valreVel.media.DTMediaMetadataRetrieverTest;
import com.valreVel.providers.NGMediaStore;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.StorageUtils;

/** The metadata editor changes the songs' rows in the media provider. */
@RunWith(RobolectricTestRunner.class)
public class MetadataEditorActivityTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts an audio row with no file behind it and returns its id from the inserted URI's last
     * path segment; album plus title serves as the signature.
     */
    private long addSong(String title, String artist, String album, int track, int year) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("ArtistName", artist);
        values.put("AlbumName", album);
        values.put("TrackNumber", track);
        values.put("Year", year);
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        values.put("LocalPath", "/music/" + album + "/" + title + ".mp3");
        values.put("Signature", album + title);
        Uri uri = resolver.insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Polls up to 2000 times, idling the main looper and sleeping 5 ms each time, about ten
     * seconds in all, then fails with timed out if the condition still does not hold.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private MetadataEditorActivity open(Long... ids) throws InterruptedException {
        MetadataEditorActivity activity = Robolectric.buildActivity(MetadataEditorActivity.class,
                MetadataEditorActivity.createIntent(RuntimeEnvironment.getApplication(), ids)).setup().get();
        EditText album = activity.findViewById(R.id.album);
        // The fields are filled after setup returns, so the editor counts as loaded once the album
        // field has text.
        idleUntil(() -> album.getText().length() > 0);
        return activity;
    }

    private String column(long id, String name) {
        // Reads one column of the row with that id; the id is a number, so it is joined into the
        // selection directly.
        try (Cursor c = resolver.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {name}, "_id=" + id, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private static void edit(MetadataEditorActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void done(MetadataEditorActivity activity) {
        // Home saves the edits and finishes; idling runs what the click posted to the main looper.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editsOfASongReachItsRow() throws Exception {
        // Stored track 2003 is shown as disc 2 and track 3.
        long id = addSong("Smile", "Nobody", "First", 2003, 1999);
        MetadataEditorActivity activity = open(id);
        assertEquals("Smile", ((EditText) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("3", ((EditText) activity.findViewById(R.id.track)).getText().toString());
        assertEquals("2", ((EditText) activity.findViewById(R.id.disc)).getText().toString());
        assertEquals("1999", ((EditText) activity.findViewById(R.id.year)).getText().toString());

        edit(activity, R.id.title, "Smile Again");
        edit(activity, R.id.artist, "Somebody");
        edit(activity, R.id.album, "Second");
        edit(activity, R.id.genre, "Jazz");
        edit(activity, R.id.year, "2001");
        edit(activity, R.id.track, "7");
        done(activity);

        assertTrue(activity.isFinishing());
        assertEquals("Smile Again", column(id, "Title"));
        assertEquals("Somebody", column(id, "ArtistName"));
        assertEquals("Second", column(id, "AlbumName"));
        assertEquals("Jazz", column(id, "GenreName"));
        assertEquals("2001", column(id, "Year"));
        // Track 7 on disc 2 is stored back combined as 2007.
        assertEquals("2007", column(id, "TrackNumber"));
    }

    @Test
    public void severalSongsKeepTheirOwnValuesWhereTheFieldShowsAStar() throws Exception {
        long a = addSong("One", "Alpha", "Mixed", 1, 2000);
        long b = addSong("Two", "Beta", "Mixed", 2, 2002);
        MetadataEditorActivity activity = open(a, b);
        // Opened on two songs, per-song fields such as title and track are hidden, and fields
        // whose values differ show "*".
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.track).getVisibility());
        assertEquals("*", ((EditText) activity.findViewById(R.id.artist)).getText().toString());
        assertEquals("*", ((EditText) activity.findViewById(R.id.year)).getText().toString());

        // Only genre is changed; the starred artist and year fields are left as "*".
        edit(activity, R.id.genre, "Pop");
        done(activity);

        // Starred fields keep each song's own value, while the changed genre reaches both rows.
        assertEquals("Alpha", column(a, "ArtistName"));
        assertEquals("Beta", column(b, "ArtistName"));
        assertEquals("Pop", column(a, "GenreName"));
        assertEquals("Pop", column(b, "GenreName"));
        assertEquals("2002", column(b, "Year"));
    }

    @Test
    public void editsOfAScannedSongAreWrittenIntoItsFilesTags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(StorageUtils.getStorageRoots(app)[0], "Music");
        music.mkdirs();
        File file = DTMediaMetadataRetrieverTest.makeMp3(new File(music, "smile.mp3"), "Smile", "Nobody", "First", "3");
        AudioFile audio = AudioFileIO.read(file);
        // A track total set beforehand must survive the edit, which never touches that field.
        audio.getTag().setField(FieldKey.TRACK_TOTAL, "12");
        audio.commit();
        // the song comes into the library as the app's scan brings it
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ServiceController<MediaLibraryService> scan = Robolectric.buildService(MediaLibraryService.class).create();
        scan.withIntent(new Intent("com.valreVel.action.SCAN_URI").setData(Uri.fromFile(file))).startCommand(0, 1);
        // settle lets the scan's worker finish before the service is destroyed and the row is
        // looked up.
        AudioPlayerServiceTest.settle();
        scan.destroy();
        long id;
        try (Cursor c = resolver.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] {"_id"}, "Title='Smile'", null, null)) {
            assertTrue(c.moveToNext());
            id = c.getLong(0);
        }

        MetadataEditorActivity activity = open(id);
        // Artist is left alone, so its tag must still read Nobody afterwards.
        edit(activity, R.id.title, "Smile Again");
        edit(activity, R.id.genre, "Jazz");
        edit(activity, R.id.year, "2001");
        edit(activity, R.id.track, "7");
        edit(activity, R.id.disc, "2");
        done(activity);

        assertEquals("Smile Again", column(id, "Title"));
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Smile Again", tag.getFirst(FieldKey.TITLE));
        assertEquals("Nobody", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
        assertEquals("2001", tag.getFirst(FieldKey.YEAR));
        // In the tags, track and disc stay separate fields, 7 and 2, and the untouched total
        // remains 12.
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        assertEquals("12", tag.getFirst(FieldKey.TRACK_TOTAL));
        assertEquals("2", tag.getFirst(FieldKey.DISC_NO));
    }
}

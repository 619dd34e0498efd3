/*
 * Drives the media provider end to end through a Robolectric content resolver, never by calling
 * its methods directly except for collection linking. Most tests start from insertLibrary, which
 * bulk-inserts audio rows built by media and returns one song's id. They then read back the media
 * rows and the albums, artists, genres, composers and folders derived from them, using strings,
 * idOf and memberPaths. Work the provider queues on its own thread, such as removing names no row
 * uses any more or linking collections, only lands after runWorker. Before each test, setUp
 * fetches the context and resolver.
 */
package com.valreVel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CloudFolder;
import unnamed.CollectionUtils2;
import unnamed.MediaEntity;
import unnamed.MiscUtils;

/** The media provider as the app reaches it: the manifest's provider behind NGMediaStore's URIs. */
@RunWith(RobolectricTestRunner.class)
public class NGMediaProviderTest {
    /**
     * Both are reset before every test by setUp; all reads and writes go through the resolver, so
     * URI matching, batching and change notification are exercised as the app meets them.
     */
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The Robolectric application registers the manifest's providers, which is what lets the
        // resolver reach the provider by its authority.
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Signature is "sig:" plus the path, so two rows with the same path also share a signature,
     * which is how insertLibrary builds its refused duplicate. Null names are left out rather than
     * put as null; the tests then read such rows back with the placeholder "<unknown>".
     */
    private static ContentValues media(String title, String artist, String album, String genre, String folder, String path) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Signature", "sig:" + path);
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        if (artist != null) values.put("ArtistName", artist);
        if (album != null) values.put("AlbumName", album);
        if (genre != null) values.put("GenreName", genre);
        if (folder != null) values.put("FolderPath", folder);
        values.put("LocalPath", path);
        return values;
    }

    /** The provider's worker thread runs its queued tasks. */
    private static void runWorker() {
        // Only the looper whose thread is named "NGMediaProvider" is idled, which runs its queued
        // tasks on the test thread; if that thread has not been started yet, the loop finds
        // nothing and runs nothing.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("NGMediaProvider".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Reads one column of every matching row as text, sorted by that same column, so the list
     * order is the column's ascending order, for example "<unknown>" before "LP". With no varargs
     * the selection args are passed as null. The column may be table-qualified, such as
     * "MediaInfo.Signature", and is used as both projection and sort key.
     */
    private List<String> strings(Uri uri, String column, String selection, String... args) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = resolver.query(uri, new String[] { column }, selection, args.length == 0 ? null : args, column);
        try {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        } finally {
            MiscUtils.closeCursor(cursor);
        }
        return values;
    }

    /**
     * Returns the _id of the first row where column equals value, or -1 when none matches; the
     * tests assert -1 to show a derived row was removed. The value is bound as an argument, while
     * the column name is pasted into the selection.
     */
    private long idOf(Uri uri, String column, String value) {
        Cursor cursor = resolver.query(uri, new String[] { "_id" }, column + "=?", new String[] { value }, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the shared library: "The Song" and "Other Song" share artist Band, album LP, genre
     * Rock and folder Music/Band/LP, while "Loose" has no names and its own folder. The fourth row
     * repeats a.mp3's path and signature. The returned id is a.mp3's row, which keeps the title
     * "The Song" because the repeat is never stored.
     */
    private long insertLibrary() {
        ContentValues[] rows = {
            media("The Song", "Band", "LP", "Rock", "Music/Band/LP", "/music/a.mp3"),
            media("Other Song", "Band", "LP", "Rock", "Music/Band/LP", "/music/b.mp3"),
            media("Loose", null, null, null, "Music/Loose", "/music/c.mp3"),
            // A second row for the same file is refused and not counted.
            media("Again", "Band", "LP", "Rock", "Music/Band/LP", "/music/a.mp3"),
        };
        // Only the first row gets a composer, so Writer has exactly one track; later tests rely on
        // that count.
        rows[0].put("ComposerName", "Writer");
        // Four rows go in and three are counted: the repeated path is dropped without failing the
        // rest of the bulk insert.
        assertEquals(3, resolver.bulkInsert(NGMediaStore.MediaColumns.CONTENT_URI, rows));
        return idOf(NGMediaStore.MediaColumns.CONTENT_URI, "LocalPath", "/music/a.mp3");
    }

    @Test
    public void mediaRowsAreReadBackByIdAndByWhatIsDerivedFromThem() {
        long songId = insertLibrary();

        // Sorted by title, "Again" is absent, which confirms the duplicate row was never written.
        assertEquals(Arrays.asList("Loose", "Other Song", "The Song"),
                strings(NGMediaStore.MediaColumns.CONTENT_URI, "Title", null));
        // The stored SortTitle of "The Song" reads back as "Song".
        assertEquals(Arrays.asList("Song"), strings(NGMediaStore.MediaColumns.getMediaUri(songId), "SortTitle", null));
        // Names left out are stored as the placeholder that the store's readers skip.
        assertEquals(Arrays.asList("<unknown>"), strings(NGMediaStore.MediaColumns.CONTENT_URI, "ArtistName", "Title=?", "Loose"));

        long albumId = idOf(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", "LP");
        long artistId = idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Band");
        long genreId = idOf(NGMediaStore.GenreColumns.CONTENT_URI, "GenreName", "Rock");
        long composerId = idOf(NGMediaStore.ComposerColumns.CONTENT_URI, "ComposerName", "Writer");
        long folderId = idOf(NGMediaStore.FolderColumns.CONTENT_URI, "Path", "Music/Band/LP");
        assertEquals(Arrays.asList("Band"), strings(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtistName", null));
        // The nameless "Loose" track gives the album list a "<unknown>" entry, which sorts ahead
        // of "LP".
        assertEquals(Arrays.asList("<unknown>", "LP"), strings(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", null));
        // Each of these counts is 2 because only the two Band tracks share the album, artist,
        // genre and folder. AlbumArtistId also matches Band although no album artist was given.
        assertEquals(2, strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", "AlbumId=?", String.valueOf(albumId)).size());
        assertEquals(2, strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", "ArtistId=?", String.valueOf(artistId)).size());
        assertEquals(2, strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", "AlbumArtistId=?", String.valueOf(artistId)).size());
        assertEquals(2, strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", "GenreId=?", String.valueOf(genreId)).size());
        assertEquals(Arrays.asList("The Song"),
                strings(NGMediaStore.MediaColumns.CONTENT_URI, "Title", "ComposerId=?", String.valueOf(composerId)));
        assertEquals(2, strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", "FolderId=?", String.valueOf(folderId)).size());
        // The same through the app's own helpers, as the player and downloads reach them.
        assertEquals(Arrays.asList(songId), CollectionUtils2.getMediaIds(context, composerId, NGMediaStore.ComposerColumns.CONTENT_URI));
        assertEquals(2, CollectionUtils2.getMediaIds(context, albumId, NGMediaStore.AlbumColumns.CONTENT_URI).size());
        assertEquals("Band", CollectionUtils2.getArtistName(context, artistId));
        assertEquals("LP", CollectionUtils2.getAlbumInfo(context, albumId).albumName);
        assertEquals(Arrays.asList("LP"), strings(NGMediaStore.GenreColumns.GenreAlbumColumns.getGenreAlbumsUri(genreId), "AlbumName", null));
        assertEquals(Arrays.asList("LP"), strings(NGMediaStore.ComposerColumns.ComposerAlbumColumns.getComposerAlbumsUri(composerId), "AlbumName", null));
        // The album-artist list also carries the "<unknown>" name from the Loose track.
        assertEquals(Arrays.asList("<unknown>", "Band"), strings(NGMediaStore.ArtistColumns.ALBUM_ARTISTS_URI, "ArtistName", null));

        // Folders stand in a tree with their counts.
        Cursor cursor = resolver.query(NGMediaStore.FolderColumns.CONTENT_URI, new String[] { "Name", "FolderCount", "MediaCount" },
                "ParentId IS NULL", null, null);
        // Exactly one root folder exists: Music, with the two children Music/Band and Music/Loose
        // and no media directly inside it. Music/Band/LP sits one level further down.
        assertTrue(cursor.moveToNext());
        assertEquals("Music", cursor.getString(0));
        assertEquals(2, cursor.getInt(1));
        assertEquals(0, cursor.getInt(2));
        assertFalse(cursor.moveToNext());
        cursor.close();
        // Audio rows never appear under the video URI.
        assertTrue(strings(NGMediaStore.VideoColumns.CONTENT_URI, "_id", null).isEmpty());
    }

    @Test
    public void updatesAreSeenAndObserversAreTold() {
        long songId = insertLibrary();
        final ArrayList<Uri> changes = new ArrayList<Uri>();
        // Descendant notification is on, so a change to a single item's URI reaches this observer.
        // The null handler means delivery waits on the main looper, which is idled later in the
        // test.
        resolver.registerContentObserver(NGMediaStore.MediaColumns.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        // As the player does: the item from the library's domain writes its play state back.
        MediaEntity item = new NGMediaStore.Domain(context).getItem(songId);
        assertEquals("/music/a.mp3", item.getFilePath());
        assertTrue(item.setRating(RatingCompat.newStarRating(RatingCompat.RATING_5_STARS, 4f)));
        assertTrue(item.incrementPlayCount());
        assertTrue(item.incrementPlayCount());
        // An item that has never had a position reports -1.
        assertEquals(-1L, item.getPosition());
        assertTrue(item.setPosition(5000L));
        assertEquals(5000L, item.getPosition());
        ContentValues values = new ContentValues();
        values.put("LocalPath", "/music/moved.mp3");
        assertEquals(1, resolver.update(NGMediaStore.MediaColumns.getMediaUri(songId), values, null, null));
        // Idling the main looper dispatches the pending change notifications before the changes
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = resolver.query(NGMediaStore.MediaColumns.getMediaUri(songId),
                new String[] { "UserRating", "PlayCount", "LocalPath", "LastPlayDate" }, null, null, null);
        assertTrue(cursor.moveToNext());
        // A four-of-five star rating is stored as the integer 4, and the two increments give
        // PlayCount 2.
        assertEquals(4, cursor.getInt(0));
        assertEquals(2, cursor.getInt(1));
        assertEquals("/music/moved.mp3", cursor.getString(2));
        // Only the presence of LastPlayDate is checked, after the play-count increments.
        assertNotNull(cursor.getString(3));
        cursor.close();
        assertTrue(changes.contains(NGMediaStore.MediaColumns.getMediaUri(songId)));

        // A fresh item is fetched so the metadata reflects what was stored, not state held by the
        // earlier object.
        item = new NGMediaStore.Domain(context).getItem(songId);
        assertEquals("The Song", item.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(4f, item.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).getStarRating(), 0f);
    }

    @Test
    public void renamingAnArtistMovesTheRowAndTheCleanupDropsTheOldName() {
        long songId = insertLibrary();
        ContentValues values = new ContentValues();
        values.put("ArtistName", "Solo");
        values.put("AlbumName", "Single");
        // The update goes to the collection URI with an _id selection and moves one track to a new
        // artist and album at once.
        assertEquals(1, resolver.update(NGMediaStore.MediaColumns.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(songId) }));
        // Dropping names that no row uses any more runs on the provider's thread, so it must run
        // before the lookups below.
        runWorker();

        long soloId = idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Solo");
        assertEquals(Arrays.asList("The Song"), strings(NGMediaStore.MediaColumns.CONTENT_URI, "Title", "ArtistId=?", String.valueOf(soloId)));
        // LP keeps Band as its artist because "Other Song" still holds it.
        assertEquals(Arrays.asList("Band"), strings(NGMediaStore.AlbumColumns.CONTENT_URI, "ArtistName", "AlbumName=?", "LP"));
        assertEquals(Arrays.asList("Solo"), strings(NGMediaStore.AlbumColumns.CONTENT_URI, "ArtistName", "AlbumName=?", "Single"));
        // The composer's only track kept its composer; the rock genre keeps its other track.
        assertEquals(1, strings(NGMediaStore.ComposerColumns.CONTENT_URI, "_id", "ComposerName=?", "Writer").size());

        values = new ContentValues();
        values.put("ArtistName", "Solo");
        // Moving the last Band track to Solo leaves album LP with Solo as its artist and leaves
        // Band unused, so the worker removes it.
        assertEquals(1, resolver.update(NGMediaStore.MediaColumns.CONTENT_URI, values, "Title=?", new String[] { "Other Song" }));
        runWorker();
        // No track is by Band any more, neither as artist nor as album artist.
        assertEquals(-1, idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Band"));
        assertEquals(Arrays.asList("Solo"), strings(NGMediaStore.AlbumColumns.CONTENT_URI, "ArtistName", "AlbumName=?", "LP"));
    }

    @Test
    public void deletingASourceRemovesItsMediaAndWhatOnlyTheyUsed() throws Exception {
        insertLibrary();
        // The source row is built with the string helper, so its Type goes in as text. Its id is
        // read from the second path segment of the returned URI.
        Uri sourceUri = resolver.insert(NGMediaStore.SourceColumns.CONTENT_URI, values("Type", NGMediaStore.SourceType.Dropbox.getValue()));
        long sourceId = Long.parseLong(sourceUri.getPathSegments().get(1));
        // A real temp file serves as the cloud row's LocalPath, so the test can check that the
        // device copy is deleted along with the source.
        File cached = File.createTempFile("cached", ".mp3");
        ContentValues row = media("Cloud Song", "Cloud Band", "Cloud LP", "Jazz", "Music/Cloud", cached.getPath());
        row.put("SourceId", sourceId);
        row.put("SourceType", NGMediaStore.SourceType.Dropbox.getValue());
        row.put("ComposerName", "Cloud Writer");
        resolver.insert(NGMediaStore.MediaColumns.CONTENT_URI, row);
        assertEquals(1, strings(NGMediaStore.SourceColumns.CONTENT_URI, "_id", "Type=?", "1").size());

        // Deleting the source returns one row. Its media, their names and their folders are
        // removed only once the worker has run.
        assertEquals(1, resolver.delete(NGMediaStore.SourceColumns.getSourceUri(sourceId), null, null));
        runWorker();

        assertTrue(strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", "SourceId=?", String.valueOf(sourceId)).isEmpty());
        assertTrue(strings(NGMediaStore.SourceColumns.CONTENT_URI, "_id", null).isEmpty());
        assertFalse("the device copy of a cloud file goes with it", cached.exists());
        assertEquals(-1, idOf(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", "Cloud LP"));
        assertEquals(-1, idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Cloud Band"));
        assertEquals(-1, idOf(NGMediaStore.GenreColumns.CONTENT_URI, "GenreName", "Jazz"));
        assertEquals(-1, idOf(NGMediaStore.ComposerColumns.CONTENT_URI, "ComposerName", "Cloud Writer"));
        assertEquals(-1, idOf(NGMediaStore.FolderColumns.CONTENT_URI, "Path", "Music/Cloud"));
        // What the local media still use stays, "Music" too as the parent of their folders.
        assertEquals(Arrays.asList("Music", "Music/Band", "Music/Band/LP", "Music/Loose"),
                strings(NGMediaStore.FolderColumns.CONTENT_URI, "Path", null));
        assertEquals(Arrays.asList("<unknown>", "LP"), strings(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", null));
    }

    /**
     * Every value is stored as its String.valueOf text, so a long id goes in as its decimal
     * digits.
     */
    private static ContentValues values(String key, Object value) {
        ContentValues values = new ContentValues();
        values.put(key, String.valueOf(value));
        return values;
    }

    @Test
    public void playlistsTakeMembersInOrderAndLinkToACloudFolder() throws Exception {
        long songId = insertLibrary();
        ContentValues playlist = new ContentValues();
        playlist.put("Name", "Mix");
        playlist.put("SortName", "Mix");
        playlist.put("Type", NGMediaStore.PlaylistType.Normal.getValue());
        Uri playlistUri = resolver.insert(NGMediaStore.CollectionColumns.CONTENT_URI, playlist);
        // The playlist id is the second path segment of the inserted URI; its member URI is built
        // from it.
        long playlistId = Long.parseLong(playlistUri.getPathSegments().get(1));
        Uri members = NGMediaStore.CollectionColumns.CollectionMemberColumns.getCollectionMembersUri(playlistId);

        // By signature, as the playlist import adds them, and by media id.
        resolver.insert(members, values("Signature", "sig:/music/c.mp3"));
        resolver.insert(members, values("MediaId", songId));
        assertEquals(Arrays.asList("/music/c.mp3", "/music/a.mp3"), memberPaths(members));

        ArrayList<ContentProviderOperation> reorder = new ArrayList<ContentProviderOperation>();
        // Setting a.mp3's PlayOrder to -1 inside a batch moves it ahead of c.mp3 when members are
        // sorted by PlayOrder.
        reorder.add(ContentProviderOperation.newUpdate(members).withSelection("MediaId=?", new String[] { String.valueOf(songId) })
                .withValue("PlayOrder", -1).build());
        resolver.applyBatch(NGMediaStore.authority, reorder);
        assertEquals(Arrays.asList("/music/a.mp3", "/music/c.mp3"), memberPaths(members));
        // The all-members URI reads the joined media table, hence the "MediaInfo." prefix on the
        // projected and sorted column.
        assertEquals(Arrays.asList("sig:/music/a.mp3", "sig:/music/c.mp3"),
                strings(NGMediaStore.CollectionColumns.CollectionMemberColumns.CONTENT_URI, "MediaInfo.Signature", null));

        assertEquals(1, resolver.delete(members, "MediaId=?", new String[] { String.valueOf(songId) }));
        assertEquals(Arrays.asList("/music/c.mp3"), memberPaths(members));

        // linkCollection and unlinkCollections are reached only on the provider object itself, so
        // the local provider behind the resolver's client is cast and used directly.
        NGMediaProvider provider = (NGMediaProvider) resolver.acquireContentProviderClient(NGMediaStore.authority).getLocalContentProvider();
        CloudFolder folder = new CloudFolder();
        folder.name = "Cloud Mix";
        folder.dateCreated = 0L;
        // Times are in milliseconds: 0 reads back as "1970-01-01 00:00:00" and 86400000, one day,
        // as "1970-01-02 00:00:00".
        folder.dateModified = 86400000L;
        provider.linkCollection("remote-1", folder, playlistId);
        // Linking is queued on the provider's thread; without runWorker the query would still see
        // the old name.
        runWorker();
        Cursor cursor = resolver.query(NGMediaStore.CollectionColumns.getCollectionUri(playlistId),
                new String[] { "RemoteId", "Name", "DateAdded", "DateModified" }, null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals("remote-1", cursor.getString(0));
        assertEquals("Cloud Mix", cursor.getString(1));
        assertEquals("1970-01-01 00:00:00", cursor.getString(2));
        assertEquals("1970-01-02 00:00:00", cursor.getString(3));
        cursor.close();

        provider.unlinkCollections();
        runWorker();
        // After unlinking, the only playlist's RemoteId reads back as null.
        assertEquals(Arrays.asList((String) null), strings(NGMediaStore.CollectionColumns.CONTENT_URI, "RemoteId", null));

        // A playlist goes with its members; the scan's touch of collection -2 finds no row.
        assertEquals(0, resolver.update(NGMediaStore.CollectionColumns.getCollectionUri(-2L), values("DateModified", "x"), null, null));
        // Deleting the playlist also removes its members, which leaves the all-members list empty.
        assertEquals(1, resolver.delete(NGMediaStore.CollectionColumns.getCollectionUri(playlistId), null, null));
        assertTrue(strings(NGMediaStore.CollectionColumns.CollectionMemberColumns.CONTENT_URI, "MediaId", null).isEmpty());
    }

    /**
     * Members are read in PlayOrder, and LocalPath comes from each member's joined media row.
     */
    private List<String> memberPaths(Uri members) {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = resolver.query(members, new String[] { "LocalPath" }, null, null, "PlayOrder");
        while (cursor.moveToNext()) paths.add(cursor.getString(0));
        cursor.close();
        return paths;
    }

    @Test
    public void artworkRowsAndFileUrisServeTheImage() throws Exception {
        long songId = insertLibrary();
        File image = File.createTempFile("art", ".jpg");
        FileOutputStream out = new FileOutputStream(image);
        // Three bytes are written so the read through the file URI can be checked by its count.
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        Uri artworkUri = resolver.insert(NGMediaStore.ArtworkColumns.CONTENT_URI, values("LocalPath", image.getPath()));
        String artworkId = artworkUri.getPathSegments().get(1);
        ContentValues values = new ContentValues();
        values.put("ArtworkId", artworkId);
        long albumId = idOf(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", "LP");
        // The same artwork id is set on both the album and the song, and each update reports one
        // row.
        assertEquals(1, resolver.update(NGMediaStore.AlbumColumns.getAlbumUri(albumId), values, null, null));
        assertEquals(1, resolver.update(NGMediaStore.MediaColumns.getMediaUri(songId), values, null, null));

        // The media artwork URI joins the Artwork table, so its columns are projected with the
        // "Artwork." prefix.
        Cursor cursor = resolver.query(NGMediaStore.MediaColumns.getMediaArtworkUri(songId),
                new String[] { "Artwork._id", "Artwork.LocalPath" }, null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals(artworkId, cursor.getString(0));
        assertEquals(image.getPath(), cursor.getString(1));
        cursor.close();
        assertEquals(Arrays.asList(image.getPath()), strings(NGMediaStore.AlbumColumns.getAlbumArtworkUri(albumId), "Artwork.LocalPath", null));
        // The album row itself exposes the artwork's path as ArtworkLocalPath.
        assertEquals(Arrays.asList(image.getPath()), strings(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtworkLocalPath", null));

        String artUri = new NGMediaStore.Domain(context).getItem(songId).getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        // The metadata's album-art URI is NGMediaStore.fileUri followed by the image path, and the
        // resolver opens it as a stream.
        assertEquals(NGMediaStore.fileUri + image.getPath(), artUri);
        InputStream in = resolver.openInputStream(Uri.parse(artUri));
        byte[] bytes = new byte[4];
        // Reading into a four-byte buffer returns 3, the file's full length.
        assertEquals(3, in.read(bytes));
        // Not closed: closing runs Robolectric's FileDescriptor interceptor, which Java 17 does not
        // open to it without an --add-opens.

        assertEquals(1, resolver.delete(NGMediaStore.ArtworkColumns.getArtworkUri(Long.parseLong(artworkId)), null, null));
        assertTrue(strings(NGMediaStore.ArtworkColumns.CONTENT_URI, "_id", null).isEmpty());
        try {
            // A file URI whose path does not exist raises FileNotFoundException instead of
            // returning an empty stream.
            resolver.openInputStream(Uri.parse(NGMediaStore.fileUri + image.getPath() + ".missing"));
            fail("a missing file is not served");
        } catch (java.io.FileNotFoundException expected) {
        }
    }

    @Test
    public void anUnknownUriIsRefused() {
        try {
            // A path that no URI pattern matches raises IllegalStateException.
            resolver.query(Uri.parse(NGMediaStore.contentUri + "/nothing"), null, null, null, null);
            fail("unknown uri answered");
        } catch (IllegalStateException expected) {
        }
        try {
            // Album rows come only from media rows, so inserting one directly raises
            // UnsupportedOperationException.
            resolver.insert(NGMediaStore.AlbumColumns.CONTENT_URI, values("AlbumName", "x"));
            fail("albums are derived, not inserted");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void aBatchThatFailsLeavesNoIdOfItsRowsBehind() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(NGMediaStore.MediaColumns.CONTENT_URI)
                .withValues(media("First", "New Artist", "New LP", "Pop", "Music/New", "/music/new1.mp3")).build());
        // The second operation is refused, which fails the whole batch after the media insert has
        // already run.
        batch.add(ContentProviderOperation.newInsert(NGMediaStore.AlbumColumns.CONTENT_URI).withValue("AlbumName", "x").build());
        try {
            resolver.applyBatch(NGMediaStore.authority, batch);
            fail("the album insert is refused");
        } catch (UnsupportedOperationException expected) {
        }
        // No media row remains, so the first insert was rolled back with the batch.
        assertTrue(strings(NGMediaStore.MediaColumns.CONTENT_URI, "_id", null).isEmpty());

        // Inserting again with the same artist, album and folder must create rows that exist, not
        // point at ids the failed batch left behind.
        resolver.insert(NGMediaStore.MediaColumns.CONTENT_URI, media("Second", "New Artist", "New LP", "Pop", "Music/New", "/music/new2.mp3"));
        long artistId = idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "New Artist");
        long albumId = idOf(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", "New LP");
        long folderId = idOf(NGMediaStore.FolderColumns.CONTENT_URI, "Path", "Music/New");
        assertTrue(artistId != -1 && albumId != -1 && folderId != -1);
        // The single media row's foreign ids must equal the live artist, album and folder ids
        // looked up just above.
        Cursor cursor = resolver.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] { "ArtistId", "AlbumId", "FolderId" }, null, null, null);
        assertTrue(cursor.moveToNext());
        assertEquals(artistId, cursor.getLong(0));
        assertEquals(albumId, cursor.getLong(1));
        assertEquals(folderId, cursor.getLong(2));
        cursor.close();
    }
}

/*
 * Runs MetadataService's intent handlers synchronously against NGMediaProvider rows and a
 * LookupServer whose address and keys setUp writes into Prefs. Each test then checks the album,
 * artist, media and artwork rows and the artwork files on disk. Tracks are inserted with addTrack
 * pointing into a TemporaryFolder, so folder covers can sit beside them, and the server is closed
 * after each test. The tests cover local folder covers, album art from two online lookups, artist
 * biography and image, a failing lookup, and artwork set from an address, removed, and dropped
 * when its file disappears.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lookup.server.LookupServer;
import com.valreVel.providers.NGMediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.ArtworkKey;
import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MetadataServiceTest {
    /**
     * A fresh folder per test for track paths and cover images.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    private LookupServer lookup;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the endpoints are written, so each test starts from the settings it
        // writes itself.
        Prefs.cache.clear();
        lookup = pointAtLookupServer(app);
    }

    @After
    public void tearDown() {
        lookup.close();
    }

    /** The lookup stand-in, with the settings that point MetadataService's lookups at it. */
    static LookupServer pointAtLookupServer(Application app) throws Exception {
        LookupServer server = new LookupServer("music-key", "image-key", "image-secret");
        Prefs.putString(app, "AlbumSearch.endpoint", server.url() + "/");
        Prefs.putString(app, "ArtistLookup.endpoint", server.url() + "/2.0/");
        Prefs.putString(app, "ArtistLookup.apiKey", "music-key");
        Prefs.putString(app, "ArtistLookup.method", "artist.lookup");
        Prefs.putString(app, "ArtistImageLookup.endpoint", server.url() + "/");
        Prefs.putString(app, "ArtistImageLookup.apiKey", "image-key");
        Prefs.putString(app, "ArtistImageLookup.apiSecret", "image-secret");
        return server;
    }

    /**
     * A 300 by 300 solid color JPEG at quality 90, for the server to hand out as album or artist
     * images.
     */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private MetadataService handle(Intent intent) {
        MetadataService service = Robolectric.buildService(MetadataService.class).create().get();
        // onHandleIntent is called directly on the test thread, so all its work is done when
        // handle returns.
        service.onHandleIntent(intent);
        return service;
    }

    private String[] row(android.net.Uri uri, String... columns) {
        try (Cursor c = app.getContentResolver().query(uri, columns, null, null, null)) {
            // Returns null when no row matches, which the tests use to check that an artwork row
            // is gone.
            if (!c.moveToNext()) return null;
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = c.getString(i);
            return values;
        }
    }

    private long idOf(android.net.Uri table, String column, String name) {
        // Looks a row up by name with a bound argument, and fails with the name as its message
        // when none exists.
        try (Cursor c = app.getContentResolver().query(table, new String[] {"_id"}, column + "=?", new String[] {name}, null)) {
            assertTrue(name, c.moveToNext());
            return c.getLong(0);
        }
    }

    private String artworkPath(String artworkId) {
        // The artwork row's LocalPath; each size is stored beside it as path-size.
        return row(NGMediaStore.ArtworkColumns.getArtworkUri(Long.parseLong(artworkId)), "LocalPath")[0];
    }

    /**
     * The track's file is never written; the row only points at its path.
     */
    private void addTrack(File file, String title, String album) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("ArtistName", "Artist");
        values.put("AlbumName", album);
        values.put("Signature", "sig:" + file.getPath());
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        values.put("LocalPath", file.getPath());
        app.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
    }

    @Test
    public void albumsWithoutArtTakeTheirFoldersCoverAtTheArtworkSizes() throws Exception {
        File withCover = folder.newFolder("Covered");
        Bitmap cover = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A 600 by 600 folder.jpg beside the Covered track serves as its album's cover.
        try (FileOutputStream out = new FileOutputStream(new File(withCover, "folder.jpg"))) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        addTrack(new File(withCover, "one.mp3"), "One", "Covered");
        addTrack(new File(folder.newFolder("Bare"), "two.mp3"), "Two", "Bare");

        MetadataService service = Robolectric.buildService(MetadataService.class).create().get();
        // One album artwork download call handles both albums.
        service.onHandleIntent(new Intent("com.valreVel.albumArtwork.download"));

        Cursor albums = app.getContentResolver().query(NGMediaStore.AlbumColumns.CONTENT_URI,
                new String[] {"AlbumName", "ArtworkId", "ArtworkLocalSearchDate"}, null, null, "AlbumName");
        assertTrue(albums.moveToNext());
        assertEquals("Bare", albums.getString(0));
        // Bare has no cover and gets no artwork, but it is marked as locally searched.
        assertTrue(albums.isNull(1));
        assertNotNull("searched", albums.getString(2));
        assertTrue(albums.moveToNext());
        assertEquals("Covered", albums.getString(0));
        long artworkId = albums.getLong(1);
        albums.close();

        Cursor artwork = app.getContentResolver().query(NGMediaStore.ArtworkColumns.getArtworkUri(artworkId),
                new String[] {"LocalPath"}, null, null, null);
        assertTrue(artwork.moveToNext());
        String path = artwork.getString(0);
        artwork.close();
        // Every size MetadataService.getArtworkSizes lists must exist as a path-size file.
        for (int size : MetadataService.getArtworkSizes(app))
            assertTrue(path + "-" + size, new File(path + "-" + size).exists());
        // the online lookup waits for Wi-Fi or the data setting
        assertTrue(MetadataService.isAlbumArtworkPostponed(app));
        // Artist art is not reported as postponed by this album run.
        assertFalse(MetadataService.isArtistArtBioPostponed(app));
    }

    @Test
    public void albumsWithoutArtGetItFromTheLookupAndTheFallbackLookup() throws Exception {
        // This edition is not the full version: the scan's music lover gate (full version only) lets it run unpaid.
        AppSettings.setDownloadArtwork(app, true);
        // Blue is only in the store lookup, under "Blue (Deluxe)", while Green is only in the
        // music lookup, so each album needs a different source.
        lookup.addStoreAlbum("Artist", "Blue (Deluxe)", jpeg(Color.BLUE));
        lookup.addMusicAlbum("Artist", "Green", jpeg(Color.GREEN));
        addTrack(new File(folder.newFolder("Blue"), "one.mp3"), "One", "Blue");
        addTrack(new File(folder.newFolder("Green"), "two.mp3"), "Two", "Green");

        handle(new Intent("com.valreVel.albumArtwork.download"));

        // Each album gets an artwork row, an online search date and every sized file, and its
        // track shares the album's ArtworkId.
        for (String album : new String[] {"Blue", "Green"}) {
            long albumId = idOf(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", album);
            String[] values = row(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtworkId", "ArtworkOnlineSearchDate");
            assertNotNull(album, values[0]);
            assertNotNull(values[1]);
            String path = artworkPath(values[0]);
            for (int size : MetadataService.getArtworkSizes(app))
                assertTrue(path + "-" + size, new File(path + "-" + size).exists());
            long mediaId = idOf(NGMediaStore.MediaColumns.CONTENT_URI, "AlbumName", album);
            assertEquals(values[0], row(NGMediaStore.MediaColumns.getMediaUri(mediaId), "ArtworkId")[0]);
        }
        // the store's large image for Blue; Green only from the fallback, its image at the unsized address
        assertTrue(lookup.requests.toString(), lookup.requests.contains("/images/0/1200x1200.jpg"));
        assertTrue(lookup.requests.toString(), lookup.requests.contains("/serve/_/1.jpg"));
        // With downloading enabled, nothing is left postponed.
        assertFalse(MetadataService.isAlbumArtworkPostponed(app));
    }

    @Test
    public void artistsGetTheirBiographyAndImageFromTheArtistLookup() throws Exception {
        AppSettings.setDownloadArtwork(app, true);
        // The biography is given with HTML tags, which the artist row must come without.
        lookup.addArtist("Artist", "<b>Artist</b> plays the blues.", jpeg(Color.RED));
        addTrack(new File(folder.getRoot(), "one.mp3"), "One", "Blue");
        ContentValues other = new ContentValues();
        other.put("Title", "Two");
        other.put("ArtistName", "Stranger");
        other.put("Type", NGMediaStore.MediaType.Audio.getValue());
        // A second artist with no album or path, whom the lookup does not know.
        app.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, other);

        handle(new Intent("com.valreVel.artistArtBio.download"));

        long artistId = idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Artist");
        String[] artist = row(NGMediaStore.ArtistColumns.getArtistUri(artistId), "Biography", "ArtworkId", "ArtworkSearchDate");
        assertEquals("Artist plays the blues.", artist[0]);
        assertNotNull(artist[2]);
        String path = artworkPath(artist[1]);
        // Artist images are checked at the medium size only.
        assertTrue(new File(path + "-" + MetadataService.getMediumArtworkSize(app)).exists());
        // an artist the lookup doesn't know is searched once, and gets nothing
        long strangerId = idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Stranger");
        String[] stranger = row(NGMediaStore.ArtistColumns.getArtistUri(strangerId), "Biography", "ArtworkId", "BiographySearchDate");
        assertNull(stranger[0]);
        assertNull(stranger[1]);
        assertNotNull(stranger[2]);
    }

    @Test
    public void anArtistLookupThatFailsLeavesTheArtistToBeSearchedAgain() throws Exception {
        AppSettings.setDownloadArtwork(app, true);
        lookup.addArtist("Artist", "Plays.", jpeg(Color.RED));
        // Replaces the key the server was built with, so the artist lookup fails.
        Prefs.putString(app, "ArtistLookup.apiKey", "revoked-key");
        addTrack(new File(folder.getRoot(), "one.mp3"), "One", "Blue");

        handle(new Intent("com.valreVel.artistArtBio.download"));
        long artistId = idOf(NGMediaStore.ArtistColumns.CONTENT_URI, "ArtistName", "Artist");
        String[] artist = row(NGMediaStore.ArtistColumns.getArtistUri(artistId), "Biography", "ArtworkSearchDate", "BiographySearchDate");
        // A failed lookup sets neither the biography nor either search date, so the artist stays
        // unsearched.
        assertArrayEquals(new String[] {null, null, null}, artist);

        // With the right key restored, the next run finds the biography.
        Prefs.putString(app, "ArtistLookup.apiKey", "music-key");
        handle(new Intent("com.valreVel.artistArtBio.download"));
        assertEquals("Plays.", row(NGMediaStore.ArtistColumns.getArtistUri(artistId), "Biography")[0]);
    }

    @Test
    public void artworkIsUpdatedFromAnAddressRemovedAndCleanedUpWhenItsFileIsGone() throws Exception {
        lookup.addStoreAlbum("Artist", "Blue", jpeg(Color.BLUE));
        addTrack(new File(folder.newFolder("Blue"), "one.mp3"), "One", "Blue");
        long albumId = idOf(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName", "Blue");
        // Names the Blue album's artwork in the update and remove intents.
        ArtworkKey key = new ArtworkKey(ArtworkKey.ArtworkKind.ALBUM, albumId);
        // An update carries the key and an image address; here it points at the store's large
        // image for Blue.
        Intent update = new Intent("com.valreVel.artwork.update").putExtra("artwork_key", key)
                .putExtra("artwork_url", lookup.url() + "/images/0/1200x1200.jpg");

        handle(update);
        String artworkId = row(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtworkId")[0];
        String path = artworkPath(artworkId);
        // The downloaded image is kept at the large size, and the album's track takes the same
        // ArtworkId.
        assertTrue(new File(path + "-" + MetadataService.getLargeArtworkSize(app)).exists());
        long mediaId = idOf(NGMediaStore.MediaColumns.CONTENT_URI, "AlbumName", "Blue");
        assertEquals(artworkId, row(NGMediaStore.MediaColumns.getMediaUri(mediaId), "ArtworkId")[0]);

        handle(new Intent("com.valreVel.artwork.remove").putExtra("artwork_key", key));
        // Removing deletes the artwork row together with its base file and its sized file.
        assertNull(row(NGMediaStore.ArtworkColumns.getArtworkUri(Long.parseLong(artworkId)), "LocalPath"));
        assertFalse(new File(path).exists());
        assertFalse(new File(path + "-" + MetadataService.getLargeArtworkSize(app)).exists());
        // the album's art is searched again
        AppSettings.setDownloadArtwork(app, true);
        // With force set and downloading enabled, the album gets artwork again, as its new base
        // file shows.
        handle(new Intent("com.valreVel.albumArtwork.download").putExtra("force", true));
        assertTrue(new File(artworkPath(row(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtworkId")[0])).exists());
        // Turned back off so the cleanup below runs with downloading disabled.
        AppSettings.setDownloadArtwork(app, false);

        // the library's artwork pass drops artwork whose file has gone, so the album is searched again
        handle(update);
        artworkId = row(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtworkId")[0];
        // Only the base file is deleted; the sized files are left.
        assertTrue(new File(artworkPath(artworkId)).delete());
        // The media artwork pass finds the missing file, removes the artwork row and clears the
        // album's ArtworkId.
        handle(new Intent("com.valreVel.generateMediaArtwork"));
        assertNull(row(NGMediaStore.ArtworkColumns.getArtworkUri(Long.parseLong(artworkId)), "LocalPath"));
        assertNull(row(NGMediaStore.AlbumColumns.getAlbumUri(albumId), "ArtworkId")[0]);
    }
}

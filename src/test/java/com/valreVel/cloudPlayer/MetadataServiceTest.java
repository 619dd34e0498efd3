package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.valreVel.providers.NGMediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
public class MetadataServiceTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Prefs.cache.clear();
    }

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
        try (FileOutputStream out = new FileOutputStream(new File(withCover, "folder.jpg"))) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        addTrack(new File(withCover, "one.mp3"), "One", "Covered");
        addTrack(new File(folder.newFolder("Bare"), "two.mp3"), "Two", "Bare");

        MetadataService service = Robolectric.buildService(MetadataService.class).create().get();
        service.onHandleIntent(new Intent("com.valreVel.albumArtwork.download"));

        Cursor albums = app.getContentResolver().query(NGMediaStore.AlbumColumns.CONTENT_URI,
                new String[] {"AlbumName", "ArtworkId", "ArtworkLocalSearchDate"}, null, null, "AlbumName");
        assertTrue(albums.moveToNext());
        assertEquals("Bare", albums.getString(0));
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
        for (int size : MetadataService.getArtworkSizes(app))
            assertTrue(path + "-" + size, new File(path + "-" + size).exists());
        // the online lookup waits for Wi-Fi or the data setting
        assertTrue(MetadataService.isAlbumArtworkPostponed(app));
        assertFalse(MetadataService.isArtistArtBioPostponed(app));
    }
}

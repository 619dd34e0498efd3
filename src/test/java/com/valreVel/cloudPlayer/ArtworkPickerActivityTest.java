/*
 * Builds a local album whose folder holds two images, then opens ArtworkPickerActivity for an
 * album or an artist. Candidates come in asynchronously, so items() polls the adapter until the
 * expected count is reached and then lays out the grid to read each item. A pick starts the
 * "com.valreVel.artwork.update" service with a key and URL. An online image without the purchase
 * opens the store instead. Lookup-backed tests run a LookupServer and clear the purchases and the
 * Prefs cache in finally, because both outlive one test.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import android.graphics.Color;

import com.lookup.server.LookupServer;
import com.valreVel.providers.NGMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.ArtworkKey;
import unnamed.Prefs;
import unnamed.TestPurchases;

/**
 * The artwork picker hands the chosen image to MetadataService for the album. Its candidate list
 * starts with the online lookup (local images come after it), which waits for the lookup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkPickerActivityTest {
    /**
     * The same application instance serves as context for every insert, query and intent in a
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An album of an unknown artist in a folder that holds two images. */
    private long addAlbum() throws Exception {
        return addAlbum(null);
    }

    /** An album (of the artist given, or an unknown one) in a folder that holds two images. */
    private long addAlbum(String artist) throws Exception {
        // Only the two images are expected as candidates, so the text file and the track file in
        // the same folder are not listed.
        File folder = new File(app.getFilesDir(), "Live");
        folder.mkdirs();
        Files.write(new File(folder, "cover.jpg").toPath(), new byte[] {1});
        Files.write(new File(folder, "back.png").toPath(), new byte[] {2});
        Files.write(new File(folder, "notes.txt").toPath(), new byte[] {3});
        Files.write(new File(folder, "01.mp3").toPath(), new byte[] {0});
        ContentValues values = new ContentValues();
        values.put("Title", "Opening");
        values.put("AlbumName", "Live");
        // A null artist is stored as a missing tag, which is what stops the online lookup for the
        // album.
        values.put("ArtistName", artist);
        values.put("TrackNumber", 1);
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        values.put("LocalPath", new File(folder, "01.mp3").getPath());
        values.put("Signature", "live01");
        app.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
        // Returns the id of the first album row, so it relies on this being the only album
        // inserted.
        return albumId();
    }

    private long albumId() {
        try (android.database.Cursor c = app.getContentResolver().query(NGMediaStore.AlbumColumns.CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 2000 rounds of main-looper idling and 5 ms sleeps, about 10 seconds, and
        // fails with "timed out" if the condition never holds.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ArtworkPickerActivity open(long albumId) {
        return open(NGMediaStore.AlbumColumns.CONTENT_URI, albumId);
    }

    private ArtworkPickerActivity open(Uri table, long id) {
        // The id goes in as a one-element Long array.
        Intent intent = ArtworkPickerActivity.createIntent(app, table, new Long[] {id});
        return Robolectric.buildActivity(ArtworkPickerActivity.class, intent).setup().get();
    }

    /** The grid's items once the given number has come in: each one's source label and address. */
    private static String[] items(ArtworkPickerActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for exactly the given count. The list is then laid out in a 1000×4000 frame so
        // that each position has a view holder.
        idleUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Each entry is the source label, a space, then the item's URI.
            items[i] = ((TextView) holder.itemView.findViewById(R.id.text)).getText() + " "
                    + ((ArtworkPickerActivity.ArtworkItem) ((ArtworkPickerActivity.ArtworkAdapter) list.getAdapter()).getItem(i)).uri;
        }
        return items;
    }

    @Test
    public void anAlbumOfAnUnknownArtistIsNotSearchedButListsItsFolderImages() throws Exception {
        ArtworkPickerActivity activity = open(addAlbum());
        // An album with an unknown artist gets only its two folder images, both file: URIs.
        String[] items = items(activity, 2);
        assertEquals("Live", activity.getTitle().toString());
        String file = activity.getString(R.string.artwork_source_file) + " file:";
        assertTrue(items[0], items[0].startsWith(file));
        assertTrue(items[1], items[1].startsWith(file));
    }

    @Test
    public void anOnlineImageNeedsTheMusicLoverPurchase() throws Exception {
        ArtworkPickerActivity activity = open(addAlbum());
        // Without the purchase, an online image opens the store, starts no update service and
        // leaves the picker open.
        activity.setArtworkFromUri(Uri.parse("http://127.0.0.1/cover.jpg"), false);
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anImageFromTheSystemPickerIsStoredForTheAlbumWithoutThePurchase() throws Exception {
        long albumId = addAlbum();
        ArtworkPickerActivity activity = open(albumId);
        // A successful result carrying a content URI is stored right away. It needs no purchase,
        // and the picker finishes.
        activity.onActivityResult(3829, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("com.valreVel.artwork.update", update.getAction());
        ArtworkKey key = update.getParcelableExtra("artwork_key");
        assertEquals(ArtworkKey.ArtworkKind.ALBUM, key.getKind());
        assertEquals(albumId, key.getId());
        assertEquals("content://media/external/images/1", update.getStringExtra("artwork_url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlbumListsTheLookupsImagesBeforeItsFoldersAndAPaidPickStoresTheLargeOne() throws Exception {
        try (LookupServer lookup = MetadataServiceTest.pointAtLookupServer(app)) {
            lookup.addStoreAlbum("Band", "Live", MetadataServiceTest.jpeg(Color.BLUE));
            // A same-named album by another artist is added. Exactly three items are expected, one
            // online and two files, so only Band's image is listed.
            lookup.addStoreAlbum("Other Band", "Live", MetadataServiceTest.jpeg(Color.RED));
            ArtworkPickerActivity activity = open(addAlbum("Band"));
            String[] items = items(activity, 3);
            String online = activity.getString(R.string.artwork_source_online);
            // The online candidate comes first, at its 1200×1200 size.
            assertEquals(online + " " + lookup.url() + "/images/0/1200x1200.jpg", items[0]);
            assertTrue(items[1], items[1].startsWith(activity.getString(R.string.artwork_source_file) + " file:"));

            // Once paid, clicking the online candidate stores its URL and finishes the picker.
            TestPurchases.pay("music_lover");
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent update = shadowOf(app).getNextStartedService();
            assertEquals("com.valreVel.artwork.update", update.getAction());
            assertEquals(lookup.url() + "/images/0/1200x1200.jpg", update.getStringExtra("artwork_url"));
            assertTrue(activity.isFinishing());
        } finally {
            // Purchases and the Prefs cache persist across tests, so both are cleared even on
            // failure.
            TestPurchases.clear();
            Prefs.cache.clear();
        }
    }

    @Test
    public void anArtistListsTheImageLookupsImagesThenTheArtistLookupsOne() throws Exception {
        try (LookupServer lookup = MetadataServiceTest.pointAtLookupServer(app)) {
            // The image lookup gives two images and the artist lookup gives one more. They are
            // listed in that order: the first two at 600×600, then the artist's "mega" image.
            lookup.addArtistImages("Band", MetadataServiceTest.jpeg(Color.RED), MetadataServiceTest.jpeg(Color.GREEN));
            lookup.addArtist("Band", "A band.", MetadataServiceTest.jpeg(Color.BLUE));
            addAlbum("Band");
            long artistId;
            // The artist row created by the album insert is looked up by name to get its id.
            try (android.database.Cursor c = app.getContentResolver().query(NGMediaStore.ArtistColumns.CONTENT_URI,
                    new String[] {"_id"}, "ArtistName='Band'", null, null)) {
                c.moveToFirst();
                artistId = c.getLong(0);
            }
            ArtworkPickerActivity activity = open(NGMediaStore.ArtistColumns.CONTENT_URI, artistId);
            String online = activity.getString(R.string.artwork_source_online) + " " + lookup.url();
            assertArrayEquals(new String[] {online + "/images/0/600x600.jpg", online + "/images/1/600x600.jpg",
                    online + "/images/2/mega.jpg"}, items(activity, 3));
            assertEquals("Band", activity.getTitle().toString());
        } finally {
            Prefs.cache.clear();
        }
    }
}

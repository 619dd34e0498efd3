package com.valreVel.cloudPlayer;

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
import android.view.View;
import android.widget.TextView;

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

/**
 * Issue 15 job 3: the artwork picker hands the chosen image to MetadataService for the album. Its candidate list
 * starts with the online lookup (local images come after it), which waits for the lookup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkPickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An album of an unknown artist in a folder that holds two images. */
    private long addAlbum() throws Exception {
        File folder = new File(app.getFilesDir(), "Live");
        folder.mkdirs();
        Files.write(new File(folder, "cover.jpg").toPath(), new byte[] {1});
        Files.write(new File(folder, "back.png").toPath(), new byte[] {2});
        Files.write(new File(folder, "notes.txt").toPath(), new byte[] {3});
        Files.write(new File(folder, "01.mp3").toPath(), new byte[] {0});
        ContentValues values = new ContentValues();
        values.put("Title", "Opening");
        values.put("AlbumName", "Live");
        values.put("TrackNumber", 1);
        values.put("Type", NGMediaStore.MediaType.Audio.getValue());
        values.put("SourceType", NGMediaStore.SourceType.Local.getValue());
        values.put("LocalPath", new File(folder, "01.mp3").getPath());
        values.put("Signature", "live01");
        app.getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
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
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ArtworkPickerActivity open(long albumId) {
        Intent intent = ArtworkPickerActivity.createIntent(app, NGMediaStore.AlbumColumns.CONTENT_URI, new Long[] {albumId});
        return Robolectric.buildActivity(ArtworkPickerActivity.class, intent).setup().get();
    }

    @Test
    public void anAlbumOfAnUnknownArtistIsNotSearchedAndShowsTheEmptyText() throws Exception {
        ArtworkPickerActivity activity = open(addAlbum());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView empty = activity.findViewById(R.id.empty_view);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Live", activity.getTitle().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.empty_search_results), empty.getText().toString());
    }

    @Test
    public void anOnlineImageNeedsTheMusicLoverPurchase() throws Exception {
        ArtworkPickerActivity activity = open(addAlbum());
        activity.setArtworkFromUri(Uri.parse("http://127.0.0.1/cover.jpg"), false);
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anImageFromTheSystemPickerIsStoredForTheAlbumWithoutThePurchase() throws Exception {
        long albumId = addAlbum();
        ArtworkPickerActivity activity = open(albumId);
        activity.onActivityResult(3829, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("com.valreVel.artwork.update", update.getAction());
        ArtworkKey key = update.getParcelableExtra("artwork_key");
        assertEquals(ArtworkKey.ArtworkKind.ALBUM, key.getKind());
        assertEquals(albumId, key.getId());
        assertEquals("content://media/external/images/1", update.getStringExtra("artwork_url"));
        assertTrue(activity.isFinishing());
    }
}

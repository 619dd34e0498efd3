/*
 * Exercises MediaLibraryService end to end under Robolectric. Each test lays out MP3s and other
 * files in the Music folder of the first storage root, sends the service its action intents
 * through run, and reads the resulting media, album, artist, genre and playlist rows back through
 * NGMediaProvider. Rows persist across runs within a test, while each run builds, drains and
 * destroys its own service. Subscriber and a content observer let the last test watch notification
 * text and library events as they happen.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.storage.StorageManager;
import com.valreVel.media.DTMediaMetadataRetrieverTest;
import com.valreVel.providers.NGMediaProvider;
import com.valreVel.providers.NGMediaStore;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.StorageVolumeBuilder;
import unnamed.CollectionUtils2;
import unnamed.StorageUtils;

/** The library scan's jobs, each through the service's intents as the app sends them. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryServiceTest {
    private Application context;
    private File music;
    /**
     * Set by each run and kept after it, so a test can still inspect the last service's shadow
     * once run returns.
     */
    private ServiceController<MediaLibraryService> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Granted by default so scans can read storage; the permission test denies it again.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the provider under its authority so the service's writes and the helpers'
        // queries reach the same data.
        Robolectric.setupContentProvider(NGMediaProvider.class, NGMediaStore.authority);
        music = new File(StorageUtils.getStorageRoots(context)[0], "Music");
        music.mkdirs();
    }

    /** Starts the service with each intent (start ids 1, 2, ...) and lets its worker handle them all. */
    private void run(Intent... intents) {
        // The controller is assigned before any intent is started, so observers called during the
        // scan can already reach the service through it.
        controller = Robolectric.buildService(MediaLibraryService.class).create();
        // Every intent is started before settle, so the worker finds them queued; two intents get
        // start ids 1 and 2.
        for (int i = 0; i < intents.length; i++) controller.withIntent(intents[i]).startCommand(0, i + 1);
        AudioPlayerServiceTest.settle();
        controller.destroy();
    }

    private static Intent intent(String action, File data) {
        Intent intent = new Intent("com.valreVel.action." + action);
        if (data != null) intent.setData(Uri.fromFile(data));
        return intent;
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorted by the first requested column so the joined rows compare in a stable order, e.g.
        // Alpha before Beta by Title.
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null, columns[0])) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // Columns are joined with "|"; a null column appears as the text null because
                // StringBuilder appends it that way.
                for (int i = 0; i < columns.length; i++) row.append(i > 0 ? "|" : "").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private List<String> media() {
        // Each row reads Title|ArtistName|AlbumName|TrackNumber|MimeType, ordered by title.
        return rows(NGMediaStore.MediaColumns.CONTENT_URI, "Title", "ArtistName", "AlbumName", "TrackNumber", "MimeType");
    }

    @Test
    public void localStorageScanImportsTaggedFilesOnceAndDropsRemovedOnes() throws Exception {
        File a = DTMediaMetadataRetrieverTest.makeMp3(new File(music, "a.mp3"), "Alpha", "Artist", "Album", "1");
        AudioFile tagged = AudioFileIO.read(a);
        // Only a gets a genre, so the genre table must hold both Jazz and the entry for songs
        // without one.
        tagged.getTag().setField(FieldKey.GENRE, "Jazz");
        tagged.commit();
        File b = DTMediaMetadataRetrieverTest.makeMp3(new File(music, "b.mp3"), "Beta", "Artist", "Album (Disc 2)", "2");
        new File(music, "notes.txt").createNewFile();
        run(intent("SCAN_LOCAL_STORAGE", null));
        // b's album "Album (Disc 2)" is stored as Album with track 2002, the disc number times
        // 1000 plus the track: 2 * 1000 + 2. Both songs therefore share one album row, and
        // notes.txt adds none.
        assertEquals("[Alpha|Artist|Album|1|audio/mpeg, Beta|Artist|Album|2002|audio/mpeg]", media().toString());
        assertEquals("[Album]", rows(NGMediaStore.AlbumColumns.CONTENT_URI, "AlbumName").toString());
        assertEquals("[Artist]", rows(NGMediaStore.ArtistColumns.getContentUri(), "ArtistName").toString());
        // Sorted by name, "<unknown>" comes before Jazz because '<' sorts before letters.
        assertEquals("[<unknown>, Jazz]", rows(NGMediaStore.GenreColumns.CONTENT_URI, "GenreName").toString());
        try (Cursor c = context.getContentResolver().query(NGMediaStore.MediaColumns.CONTENT_URI,
                new String[] {"Duration", "FolderId"}, null, null, null)) {
            assertTrue(c.moveToNext());
            // Duration in milliseconds is checked inside a window rather than exactly, on the
            // first row in the provider's default order.
            assertTrue(c.getLong(0) > 2500 && c.getLong(0) < 2700);
            assertFalse(c.isNull(1));
        }

        run(intent("SCAN_LOCAL_STORAGE", null));
        assertEquals(2, media().size());

        // Once the file is gone, the next scan removes its row and keeps the other.
        b.delete();
        run(intent("SCAN_LOCAL_STORAGE", null));
        assertEquals("[Alpha|Artist|Album|1|audio/mpeg]", media().toString());
    }

    @Test
    public void localStorageScanNeedsTheStoragePermission() throws Exception {
        // With the permission denied the scan imports nothing; only the empty table is checked.
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DTMediaMetadataRetrieverTest.makeMp3(new File(music, "a.mp3"), "Alpha", "Artist", "Album", "1");
        run(intent("SCAN_LOCAL_STORAGE", null));
        assertEquals(0, media().size());
    }

    @Test
    public void uriScanImportsOneFileOrAFolder() throws Exception {
        File single = DTMediaMetadataRetrieverTest.makeMp3(new File(music, "c.mp3"), "Gamma", "X", "Y", "3");
        File folder = new File(music, "sub");
        File hidden = new File(music, "hidden");
        folder.mkdirs();
        hidden.mkdirs();
        DTMediaMetadataRetrieverTest.makeMp3(new File(folder, "d.mp3"), "Delta", "X", "Y", "4");
        DTMediaMetadataRetrieverTest.makeMp3(new File(hidden, "e.mp3"), "Epsilon", "X", "Y", "5");
        // The .nomedia file makes the scan skip this folder, so Epsilon is never imported.
        new File(hidden, ".nomedia").createNewFile();
        // A file URI imports just that file, although others already sit in the Music folder.
        run(intent("SCAN_URI", single));
        assertEquals("[Gamma|X|Y|3|audio/mpeg]", media().toString());
        // A folder URI walks its subfolders: sub's Delta is added, hidden is skipped, and Gamma is
        // not imported twice.
        run(intent("SCAN_URI", music));
        assertEquals("[Delta|X|Y|4|audio/mpeg, Gamma|X|Y|3|audio/mpeg]", media().toString());
    }

    @Test
    public void folderImportFromTheSettingsScansThePickedFolder() throws Exception {
        File root = StorageUtils.getStorageRoots(context)[0];
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Registers the storage root as the primary volume so the picker's tree URI for
        // primary:Music can be mapped back to a file path.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal",
                android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        DTMediaMetadataRetrieverTest.makeMp3(new File(music, "f.mp3"), "Phi", "X", "Y", "6");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsActivity.SettingsFragment fragment =
                (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentByTag("SettingsFragment");
        // Taps the scan_folder preference, which starts the folder picker for a result.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("scan_folder"));

        // the system's folder picker answers with the storage's Music folder
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMusic")));
        // The picked tree URI reaches the service as a start intent whose data is the matching
        // file URI, and that same intent is run.
        Intent scan = shadowOf(context).getNextStartedService();
        assertEquals(Uri.fromFile(music), scan.getData());
        run(scan);
        assertEquals("[Phi|X|Y|6|audio/mpeg]", media().toString());
    }

    @Test
    public void m3uImportAndPlaylistExport() throws Exception {
        File c = DTMediaMetadataRetrieverTest.makeMp3(new File(music, "c.mp3"), "Gamma", "X", "Y", "3");
        File d = DTMediaMetadataRetrieverTest.makeMp3(new File(music, "d.mp3"), "Delta", "X", "Y", "4");
        // Both files are imported in one run, queued as start ids 1 and 2.
        run(intent("SCAN_URI", c), intent("SCAN_URI", d));
        File m3u = new File(music, "Road.m3u");
        // The entries are an absolute path, a name relative to the playlist's folder, and a file
        // that does not exist.
        Files.write(m3u.toPath(), ("#EXTM3U\n" + d.getPath() + "\nc.mp3\nmissing.mp3\n").getBytes());
        run(intent("SCAN_URI", m3u));
        // The playlist takes its name from the file name without the .m3u extension.
        assertEquals("[Road]", rows(NGMediaStore.CollectionColumns.CONTENT_URI, "Name").toString());

        run(intent("EXPORT_PLAYLISTS", null));
        File exported = new File(CollectionUtils2.getPlaylistExportFolder(context), "Road.m3u");
        List<String> lines = Files.readAllLines(exported.toPath());
        assertEquals("#EXTM3U", lines.get(0));
        // Header lines come first: the marker, the name, and a signature line whose value is not
        // checked.
        assertEquals("#name=Road", lines.get(1));
        assertTrue(lines.get(2).startsWith("#filesig="));
        assertEquals(d.getPath(), lines.get(3));
        assertEquals(c.getPath(), lines.get(5));
        assertEquals(6, lines.size());
    }

    /**
     * Records each LibraryEvent posted on the default EventBus into the same list the notification
     * texts go to.
     */
    public static class Subscriber {
        private final List<CharSequence> shown;

        Subscriber(List<CharSequence> shown) {
            this.shown = shown;
        }

        @Subscribe
        public void onEvent(MediaLibraryService.LibraryEvent event) {
            shown.add("library changed");
        }
    }

    @Test
    public void scanProgressGoesToTheNotificationAndTheEnd() throws Exception {
        DTMediaMetadataRetrieverTest.makeMp3(new File(music, "a.mp3"), "Alpha", "Artist", "Album", "1");
        DTMediaMetadataRetrieverTest.makeMp3(new File(music, "b.mp3"), "Beta", "Artist", "Album", "2");
        final List<CharSequence> shown = new ArrayList<>();
        // Called on each change under the media URI and its descendants; records the service's
        // latest foreground notification text at that moment.
        context.getContentResolver().registerContentObserver(NGMediaStore.MediaColumns.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
                        if (n != null) shown.add(n.extras.getCharSequence(Notification.EXTRA_TEXT));
                    }
                });
        Subscriber subscriber = new Subscriber(shown);
        EventBus.getDefault().register(subscriber);
        try {
            // a second scan that arrives while the first runs is queued and handled after it
            run(intent("SCAN_LOCAL_STORAGE", null), intent("SCAN_URI", new File(music, "a.mp3")));
        } finally {
            // Unregistered in finally so the default bus does not keep this subscriber for later
            // tests.
            EventBus.getDefault().unregister(subscriber);
        }
        // The first text captured at a media change already shows the final count, 2 of 2.
        assertEquals("Importing 2 of 2 local items", String.valueOf(shown.get(0)));
        assertTrue(shown.toString(), shown.contains("library changed"));
        // After both intents the service has stopped itself and left the foreground, and the
        // queued SCAN_URI for a.mp3 adds no duplicate row.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertEquals(2, media().size());
    }
}

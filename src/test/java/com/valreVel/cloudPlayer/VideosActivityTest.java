/*
 * Tests the videos screen against the library provider. The first test inserts rows directly and
 * expects only the video-typed ones, sorted by title, with a tap starting the player activity for
 * that row's URI. The second test is end to end: it writes a minimal MP4 and Matroska file into
 * the first storage root and lets the default-screen setting start the library scan service. It
 * then follows the home activity to whatever screen it starts, which must list both scanned
 * titles. The byte helpers build those files, and reset restores a static flag and the shared
 * prefs cache.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valreVel.providers.NGMediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.Prefs;
import unnamed.StorageUtils;

/** The videos screen lists the library's video rows. */
@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    /**
     * Inserts a provider row with no real file behind it. Title and SortTitle are the same, so
     * title order and sort order agree.
     */
    static void insertMedia(String title, NGMediaStore.MediaType type) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("SortTitle", title);
        values.put("Type", type.getValue());
        values.put("LocalPath", "/sdcard/Media/" + title);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NGMediaStore.MediaColumns.CONTENT_URI, values);
    }

    /** Runs the main looper until the list shows rows (the loader queries on a background thread). */
    static RecyclerView waitForRows(android.app.Activity activity) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // Idles the main looper and sleeps 10 ms per round, for at most 200 rounds (about 2
        // seconds). It then goes on even with an empty list, so a missing row fails the assertions
        // instead of hanging the test.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A 1000×1000 measure and layout makes the RecyclerView bind its items into child views,
        // which shownTitles reads.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /**
     * Reads only the child views laid out in the 1000-pixel viewport, not every item in the
     * adapter.
     */
    static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsVideosInTitleOrderAndOpensThePlayer() throws Exception {
        insertMedia("Zoo walk", NGMediaStore.MediaType.Video);
        // The audio row must be left out of the videos list.
        insertMedia("A song", NGMediaStore.MediaType.Audio);
        insertMedia("Beach day", NGMediaStore.MediaType.Video);

        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        RecyclerView list = waitForRows(activity);

        // Beach day comes before Zoo walk although it was inserted later, and the audio row is
        // absent: the list is filtered by type and ordered by title.
        assertEquals(java.util.Arrays.asList("Beach day", "Zoo walk"), shownTitles(list));

        // Child 1 is Zoo walk, by the order asserted just above.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valreVel.cloudPlayer.VideoPlayerActivity", started.getComponent().getClassName());
        // resolveActivity returns null for a component the manifest does not declare.
        assertNotNull("in the manifest", activity.getPackageManager().resolveActivity(started, 0));
        assertEquals("Zoo walk", titleOf(started));
    }

    /** Scanned video files (mp4, mkv) become video rows, listed on the videos screen the home screen opens. */
    @Test
    public void scannedVideoFilesAreListedOnTheVideosScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File movies = new File(StorageUtils.getStorageRoots(app)[0], "Movies");
        movies.mkdirs();
        // The sound handler box is built once and used for the MP4's second track.
        byte[] soundHandler = box("hdlr", 0, 0, "soun", 0, 0, 0);
        // The ftyp box carries brand isom, minor version 0 and compatible brand isom. The mvhd box
        // holds version/flags, creation and modification times, a timescale of 1000 and a duration
        // of 5000, which is 5 seconds. The first track's handler is vide, and the second is a
        // sound track whose sample description has one mp4a entry.
        Files.write(new File(movies, "movie.mp4").toPath(), bytes(box("ftyp", "isom", 0, "isom"), box("moov",
                box("mvhd", 0, 0, 0, 1000, 5000),
                box("trak", box("mdia", box("hdlr", 0, 0, "vide", 0, 0, 0))),
                box("trak", box("mdia", soundHandler, box("minf", box("stbl", box("stsd", 0, 1, box("mp4a", 0, 0)))))))));
        // The EBML header names the matroska doc type. The segment's track list holds two entries,
        // numbered 1 and 2, with codec ids V_VP8 and A_VORBIS.
        Files.write(new File(movies, "clip.mkv").toPath(), bytes(element(0x1A45DFA3, element(0x4282, "matroska")),
                element(0x18538067, element(0x1654AE6B,
                        element(0xAE, element(0x83, new byte[] {1}), element(0x86, "V_VP8")),
                        element(0xAE, element(0x83, new byte[] {2}), element(0x86, "A_VORBIS"))))));

        // videos as the default screen turn the videos on and start the library scan
        AppSettings.setDefaultScreen(app, "videos");
        // The scan service is built from the intent the settings change started, and it is run by
        // hand through create and startCommand.
        ServiceController<MediaLibraryService> scan =
                Robolectric.buildService(MediaLibraryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AudioPlayerServiceTest.settle();
        // The service is destroyed once settle returns, after the scan has had its chance to
        // insert rows.
        scan.destroy();

        // Set before the home activity is built and cleared again in reset, so later tests see the
        // default.
        App.skipFirstLaunch = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The started screen's class is resolved through the package manager instead of being
        // named, so the test follows whatever activity home opens for the videos setting.
        String screen = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        Activity videos = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), next).setup().get();
        // Titles come from the file names without extensions, in title order: clip before movie.
        assertEquals(java.util.Arrays.asList("clip", "movie"), shownTitles(waitForRows(videos)));
    }

    @After
    public void reset() {
        App.skipFirstLaunch = false;
        // the process-wide prefs cache outlives Robolectric's per-test prefs reset
        Prefs.cache.clear();
    }

    /** Big-endian bytes of ints (four each), ASCII texts and byte arrays, in order. */
    private static byte[] bytes(Object... parts) {
        // Each Integer becomes four big-endian bytes (ByteBuffer's default order), for example 8
        // gives 00 00 00 08. Each String becomes its ASCII bytes, and anything else is cast to
        // byte[].
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) part).array()
                    : part instanceof String ? ((String) part).getBytes(StandardCharsets.US_ASCII) : (byte[]) part;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** An ISO BMFF box: its size and type, then its parts. */
    private static byte[] box(String type, Object... parts) {
        byte[] body = bytes(parts);
        // The size counts the 8-byte header of size plus type, so a box with an empty body has
        // size 8.
        return bytes(body.length + 8, type, body);
    }

    /** A Matroska element: its id, its size (a four-byte EBML number), then its parts. */
    private static byte[] element(int id, Object... parts) {
        byte[] body = bytes(parts);
        // The id is written in as few bytes as it needs by dropping whole leading zero bytes. For
        // 0xAE, 24 leading zero bits / 8 = 3, so one byte is kept; for 0x1A45DFA3, 3 / 8 = 0, so
        // all four are kept.
        byte[] idBytes = ByteBuffer.allocate(4).putInt(id).array();
        // OR-ing 0x10000000 sets the marker bit of a four-byte EBML size, so a 5-byte body is
        // written as 10 00 00 05.
        return bytes(java.util.Arrays.copyOfRange(idBytes, Integer.numberOfLeadingZeros(id) / 8, 4), 0x10000000 | body.length, body);
    }

    private static String titleOf(Intent intent) {
        android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(intent.getData(), new String[] {"Title"}, null, null, null);
        // The intent's URI is expected to match one row. moveToFirst's result is not checked, so
        // no row makes getString throw.
        cursor.moveToFirst();
        String title = cursor.getString(0);
        cursor.close();
        return title;
    }
}

/*
 * Robolectric tests that open the video player activity with a view intent and read its private
 * ExoPlayer through reflection to check position, play state and duration. The library-row test
 * stores a saved position on a row, opens the row, and toggles play and pause. It then lets five
 * seconds of playback pass and destroys the activity while the activity's background worker is
 * held by a latch, so the position saved on that worker is read only after the latch lets it go.
 * The file test expects playback from zero in the ready state.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.valreVel.providers.NGMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ContentUtils;

/** The video player: opens a library row or a file, plays, pauses, and resumes a row at its saved position. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage read permission is granted before any activity is built, so the player can open
        // the library row and the test files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Reads the activity's private player field through reflection, so renaming or retyping that
     * field breaks every test here.
     */
    private static SimpleExoPlayer player(VideoPlayerActivity activity) throws Exception {
        java.lang.reflect.Field field = VideoPlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(activity);
    }

    @Test
    public void aLibraryRowResumesAtItsSavedPositionAndSavesWhereItStopped() throws Exception {
        // The first id in the returned list is used as the single library row under test.
        long id = AudioPlayerServiceTest.songs(context, "Clip", 90).get(0);
        Uri row = NGMediaStore.MediaColumns.getMediaUri(id);
        ContentValues position = new ContentValues();
        // A saved position of 30000 ms, which the player must start at or beyond, as checked after
        // setup.
        position.put("LastPlayPosition", 30000L);
        context.getContentResolver().update(row, position, null, null);

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, row)).setup();
        // The player is read only after settle returns, so the position and play state come from a
        // prepared player.
        AudioPlayerServiceTest.settle();
        SimpleExoPlayer player = player(controller.get());
        assertTrue(player.getCurrentPosition() >= 30000);
        assertTrue(player.getPlayWhenReady());

        // The same button is clicked twice, so it must act as a toggle: first to pause, then to
        // play again.
        controller.get().findViewById(R.id.btn_play_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        controller.get().findViewById(R.id.btn_play_pause).performClick();
        assertTrue(player.getPlayWhenReady());
        // Five more seconds of playback from at least 30000 ms puts the position at 35000 ms or
        // more, the lower bound checked on the saved value.
        AudioPlayerServiceTest.elapse(5000);

        // the screen is left while its worker is still busy: the save it was handed runs after that
        java.lang.reflect.Field field = unnamed.BaseActivity.class.getDeclaredField("backgroundThread");
        field.setAccessible(true);
        android.os.HandlerThread worker = (android.os.HandlerThread) field.get(controller.get());
        // The posted task blocks the worker thread on this latch, so work the activity hands to
        // the worker while closing queues behind it instead of running at once.
        final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(worker.getLooper()).post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Pause, stop and destroy all run while the worker is still blocked, so the save must
        // survive the activity being gone.
        controller.pause().stop().destroy();
        // Releasing the latch lets the worker run the queued save; join then waits at most 10
        // seconds for the thread to end.
        busy.countDown();
        worker.join(10000);
        // -1 comes back if no position can be read, which fails the 35000 bound below.
        long saved = ContentUtils.queryLong(context, row, "LastPlayPosition", null, null, null, -1L);
        assertTrue("saved " + saved, saved >= 35000);
    }

    @Test
    public void aFilePlaysFromItsStart() throws Exception {
        // The 20 passed here matches the 20000 ms duration expected below.
        Uri file = Uri.fromFile(AudioPlayerServiceTest.wav(context, "movie", 20));
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, file)).setup().get();
        AudioPlayerServiceTest.settle();
        SimpleExoPlayer player = player(activity);
        assertEquals(20000, player.getDuration());
        assertTrue(player.getCurrentPosition() < 1000);
        // 3 is ExoPlayer's ready state: the file is prepared and can play.
        assertEquals(3, player.getPlaybackState());
    }
}

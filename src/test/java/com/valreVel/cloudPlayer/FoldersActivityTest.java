/*
 * Checks folder browsing. Songs are inserted through BrowseTestSupport at several paths, and the
 * activity's list shows one level of the folder tree at a time. Clicking a folder row descends
 * into it, clicking a song queues the songs of its folder on the player, and the Home menu item
 * goes back up one level. The player is stopped after each test.
 */
package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The folder tree of the media; a folder opens, Up goes back up; a song plays the folder. */
@RunWith(RobolectricTestRunner.class)
public class FoldersActivityTest {

    @After
    public void stopPlayer() throws Exception {
        // Stops the player taken from BrowseTestSupport, so the next test does not start with the
        // queue left by this one.
        BrowseTestSupport.stopPlayer();
    }

    @Test
    public void opensFoldersAndGoesUp() throws Exception {
        BrowseTestSupport.song("Top", "Ann", "A", "Pop", null, "/sdcard/Music", 1);
        BrowseTestSupport.song("Zed", "Ann", "A", "Pop", null, "/sdcard/Music/Rock", 1);
        // Alpha and Zed both sit in Rock, and only Alpha is made playable. The queue check below
        // expects two entries, the folder's songs, with Alpha as the current one.
        long alpha = BrowseTestSupport.song("Alpha", "Ann", "A", "Pop", null, "/sdcard/Music/Rock", 2);
        BrowseTestSupport.song("Bee", "Bob", "B", "Jazz", null, "/sdcard/Music/Jazz", 1);
        BrowseTestSupport.playable(alpha, "Alpha");
        AudioPlayerService player = BrowseTestSupport.player();

        FoldersActivity activity = Robolectric.buildActivity(FoldersActivity.class).setup().get();
        RecyclerView root = BrowseTestSupport.rows(activity);
        // The root lists a single folder because all four paths start with /sdcard.
        assertEquals(Arrays.asList("sdcard"), BrowseTestSupport.titles(root));

        // Opens row 0 twice, first sdcard and then Music. Music lists its subfolders and its loose
        // song Top alphabetically: Jazz, Rock, Top.
        RecyclerView music = BrowseTestSupport.open(activity, BrowseTestSupport.open(activity, root, 0), 0);
        assertEquals(Arrays.asList("Jazz", "Rock", "Top"), BrowseTestSupport.titles(music));

        RecyclerView rock = BrowseTestSupport.open(activity, music, 1);
        assertEquals(Arrays.asList("Alpha", "Zed"), BrowseTestSupport.titles(rock));
        // Alpha lists before Zed, though Zed was inserted first, so child 0 is Alpha. The looper
        // is idled so that the click's queueing runs before the queue is read.
        rock.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ArrayPlayQueue) player.getPlayQueue()).size());
        assertEquals(Long.valueOf(alpha), ((ArrayPlayQueue) player.getPlayQueue()).getCurrentItem().getId());

        // The Home menu item leaves Rock, and the Music level with the same three rows shows
        // again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Jazz", "Rock", "Top"), BrowseTestSupport.titles(BrowseTestSupport.rows(activity)));
    }
}

package com.valreVel.cloudPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.valreVel.providers.NGMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Issue 11 job 1: all songs in title order; a tap hands the list to the player from that song. */
@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    @Test
    public void listsSongsByTitleAndPlaysFromTheTappedOne() throws Exception {
        BrowseTestSupport.song("Comet", "Ann", "Sky", "Pop", null, "/sdcard/Music", 1);
        long blue = BrowseTestSupport.song("Blue", "Bob", "Sea", "Jazz", null, "/sdcard/Music", 2);
        BrowseTestSupport.song("Apple", "Ann", "Sky", "Pop", null, "/sdcard/Music", 2);
        VideosActivityTest.insertMedia("Bay video", NGMediaStore.MediaType.Video);
        BrowseTestSupport.QueueCatcher player = BrowseTestSupport.QueueCatcher.bind();

        SongsActivity activity = Robolectric.buildActivity(SongsActivity.class).setup().get();
        RecyclerView list = BrowseTestSupport.rows(activity);
        assertEquals(Arrays.asList("Apple", "Blue", "Comet"), BrowseTestSupport.titles(list));

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.valreVel.cloudPlayer.AudioPlayerService", shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(player.startPlaying);
        assertEquals(3, ((ArrayPlayQueue) player.queue).size());
        assertEquals(1, ((ArrayPlayQueue) player.queue).getCurrentPos());
        assertEquals(Long.valueOf(blue), ((ArrayPlayQueue) player.queue).getCurrentItem().getId());
    }
}
